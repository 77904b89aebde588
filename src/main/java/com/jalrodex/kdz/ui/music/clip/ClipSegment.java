/*
 * Holder for a track's title, its AudioInfo and a path; the title is played and clipped, the path
 * returned.
 */
package com.jalrodex.kdz.ui.music.clip;

import com.quaneto.tools.media.codec.AudioInfo;

public class ClipSegment {

    public String title;
    public AudioInfo media;
    public String path;

    public ClipSegment(String title, AudioInfo media, String path) {
        this.title = title;
        this.media = media;
        this.path = path;
    }

}
