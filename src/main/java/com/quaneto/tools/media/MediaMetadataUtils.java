/*
 * Reads metadata from a media file at a path through MediaMetadataRetriever. Each getter checks
 * that the path exists and opens its own retriever. It then parses one metadata value and releases
 * the retriever in a finally block through releaseQuietly, so release happens on success and on
 * failure alike. If the file is missing or a value will not parse, the getter returns 0, a 0x0
 * size or an empty string instead of throwing.
 */
package com.quaneto.tools.media;

import android.annotation.TargetApi;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.quaneto.tools.FileUtils;
import com.quaneto.tools.motion.IntPair;

public final class MediaMetadataUtils {

    public static long getDuration(String sourcePath) {
        if (!FileUtils.pathsExist(sourcePath)) {
            return 0;
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        long millisecond;
        try {
            retr.setDataSource(sourcePath);
            // extractMetadata returns null when the key is absent, so parseLong throws
            // NumberFormatException and the catch turns that into 0.
            millisecond = Long.parseLong(
                    retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            releaseQuietly(retr);
        }
        return millisecond;
    }

    public static int getFrameRate(String sourcePath) {
        // On API level 23 and below this returns 0 without opening the file.
        if (!FileUtils.pathsExist(sourcePath)
                || Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return 0;
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        double frameRate;
        try {
            retr.setDataSource(sourcePath);
            // The capture frame rate is parsed as a float and floored, so 29.97 becomes 29 after
            // the int cast on return.
            frameRate = Math.floor(Float.parseFloat(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            releaseQuietly(retr);
        }
        return (int) frameRate;
    }

    public static IntPair getVideoSize(String sourcePath) {
        // The pair stays 0x0 unless both dimensions parse, because set runs only after both
        // parseInt calls succeed.
        IntPair widthHeight = new IntPair(0, 0);
        if (!FileUtils.pathsExist(sourcePath)) {
            return widthHeight;
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(sourcePath);
            int width = Integer.parseInt(
                    retr.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(
                    retr.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            widthHeight.set(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseQuietly(retr);
        }
        return widthHeight;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getRotation(String sourcePath) {
        if (!FileUtils.pathsExist(sourcePath)) {
            return 0;
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(sourcePath);
            // Returning from inside try still runs the finally release before the caller gets the
            // value.
            return Integer.parseInt(
                    retr.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseQuietly(retr);
        }
        return 0;
    }

    public static String getMimeType(String sourcePath) {
        if (!FileUtils.pathsExist(sourcePath)) {
            return "";
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(sourcePath);
            // Only exceptions fall back to the empty string, so an absent MIME key yields whatever
            // extractMetadata returns for it.
            return retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseQuietly(retr);
        }
        return "";
    }

    /**
     * Swallowing release errors keeps the finally blocks from replacing a getter's result with an
     * exception.
     */
    public static void releaseQuietly(MediaMetadataRetriever retr) {
        try {
            retr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
