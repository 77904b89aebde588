package com.quaneto.ui.custom.player.buffering;

/**
 * Describes a single media source segment within the playback timeline.
 */
class PlaySource {
    // URI of the source.
    final String uri;
    // Start time of this segment in its original media, in milliseconds.
    long start;
    // End time of this segment in its original media, in milliseconds.
    long end;

    PlaySource(String path, long start, long end) {
        // start and end are stored as given, with no check that end is not before start.
        this.uri = path;
        this.start = start;
        this.end = end;
    }


    /**
     * Duration in ms.
     */
    long getDuration() {
        // For example, start 500 and end 3500 give 3000. It is negative if end is before start.
        return end - start;
    }

    /**
     * Compares by uri, start, and end with null and class checks.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof PlaySource)) return false;
        PlaySource that = (PlaySource) o;
        // Segments with the same uri and bounds are equal, so a rebuilt identical list compares
        // equal element by element.
        return uri.equals(that.uri) && start == that.start && end == that.end;
    }

    @Override
    public int hashCode() {
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "PlaySource{" +
                "uri='" + uri + '\'' +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
