package com.jalrodex.kdz.host;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.assertEquals;

/**
 * The host's part for media files: this machine's ffmpeg makes them; a device's media classes read a
 * file's facts from the file, Robolectric's are told them, here as ffprobe reads them.
 */
public final class HostMedia {
    private HostMedia() {
    }

    /** Makes {@code out} with this machine's ffmpeg and the given arguments; returns it. */
    public static File ffmpeg(File out, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        command.add(out.getPath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out;
    }

    /** The entries ffprobe reads from the file, comma-separated. */
    public static String probe(File file, String... what) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-of", "csv=p=0", file.getPath()));
        command.addAll(Arrays.asList(what));
        return new Scanner(new ProcessBuilder(command).start().getInputStream()).next().trim();
    }

    /** The file's duration as ffprobe reads it; 0 while it cannot be read. */
    public static long probeMillis(File file) {
        try {
            return (long) (Double.parseDouble(probe(file, "-show_entries", "format=duration")) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Tells Robolectric's retriever and player the file's duration as ffprobe reads it; returns it. */
    public static long register(File file) {
        long ms = probeMillis(file);
        register(file, ms);
        return ms;
    }

    /** Tells Robolectric's retriever and player the file's duration. */
    public static void register(File file, long ms) {
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_DURATION, "" + ms);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
    }

    /** Tells them an mp4 video's duration and size, unrotated. */
    public static void registerVideo(File file, long ms, String width, String height) {
        register(file, ms);
        int[] keys = {METADATA_KEY_VIDEO_WIDTH, METADATA_KEY_VIDEO_HEIGHT, METADATA_KEY_VIDEO_ROTATION, METADATA_KEY_MIMETYPE};
        String[] values = {width, height, "0", "video/mp4"};
        for (int i = 0; i < keys.length; i++) ShadowMediaMetadataRetriever.addMetadata(file.getPath(), keys[i], values[i]);
    }
}
