/*
 * Static helpers for the codec package: clamping and size alignment for encoder resolutions, path
 * resolution against external storage with directory creation, background handler threads, sleeps,
 * audio track selection and the VideoEncoder factory.
 */
package com.quaneto.tools.media.codec;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;

public final class MediaUtils
{
  public static int clamp(int value, int min, int max) {
    if (value > max) {
      value = max;
    }
    else if (value < min) {
      value = min;
    }

    return value;
  }

  /**
   * Sizes that are already aligned come back unchanged; otherwise fitToStandard picks a size.
   * Example with aligns 16 and 4: for 1080x1920, 1080 % 16 = 8, so the size goes to fitToStandard
   * and, as 16:9 portrait, becomes 720x1280.
   */
  public static Size2i alignedSize(int width, int height, int widthAlign, int heightAlign)
  {
    if ((width % widthAlign != 0) || (height % heightAlign != 0)) {
      return fitToStandard(new Size2i(width, height), widthAlign, heightAlign);
    }

    return new Size2i(width, height);
  }

  public static VideoEncoder createVideoEncoder(EncoderListener encoderListener, SurfaceCallback surfaceCallback, String videoPath)
  {
    return new VideoEncoderImpl(encoderListener, surfaceCallback, videoPath);
  }

  public static Handler createHandler(String name, Handler.Callback callback)
  {
    HandlerThread handlerThread = new HandlerThread(name);
    handlerThread.start();
    return new Handler(handlerThread.getLooper(), callback);
  }

  public static Handler createSimpleHandler(String name) {
    HandlerThread thread = new HandlerThread(name);
    thread.start();
    return new Handler(thread.getLooper());
  }

  private static void deleteFile(File file) {
    if (file.exists()) {
      if (!file.delete()) {
        throw new IllegalStateException("not delete file: " + file.getAbsolutePath());
      }
    }
  }

  private static void ensureDirectory(File file) {
    if (!file.exists()) {
      if (!file.mkdirs()) {
        throw new IllegalStateException("not create folder: " + file.getAbsolutePath());
      }
    }
  }

  /**
   * Known aspect ratios map to fixed sizes and are checked in this order; any size with equal
   * sides counts as square. Other sizes fall through to rounding: with aligns 16 and 4, 1000x300
   * becomes 1008x300, since 1000 floors to 992 and is raised by 16, while 300 already divides by
   * 4.
   */
  private static Size2i fitToStandard(Size2i size, int widthAlign, int heightAlign)
  {
    if (size.isSquare()) {
      return new Size2i(480, 480);
    }

    if (size.isLandscape4to3()) {
      return new Size2i(640, 480);
    }

    if (size.isPortrait4to3()) {
      return new Size2i(480, 640);
    }

    if (size.isLandscape16to9()) {
      return new Size2i(960, 540);
    }
    else if (size.isPortrait16to9())
    {
      return new Size2i(720, 1280);
    }

    // round each side up to the next multiple of its alignment
    int alignedWidth = size.width / widthAlign * widthAlign;
    int alignedHeight = size.height / heightAlign * heightAlign;
    if (alignedWidth != size.width) {
      alignedWidth += widthAlign;
    }
    if (alignedHeight != size.height) {
      alignedHeight += heightAlign;
    }

    return new Size2i(alignedWidth, alignedHeight);
  }

  private static File resolveFile(String path) {
    // Paths starting with '/' are absolute; anything else is taken relative to external storage.
    if (path.charAt(0) == '/') {
      return new File(path);
    }

    return new File(Environment.getExternalStorageDirectory(), path);
  }

  /**
   * Creates the parent directory and deletes any existing file, so the returned absolute path is
   * free for a new output. Failure of either step throws IllegalStateException.
   */
  public static String prepareOutputPath(String path)
  {
    File file = resolveFile(path);
    ensureDirectory(file.getParentFile());
    deleteFile(file);
    return file.getAbsolutePath();
  }

  /**
   * Unlike prepareOutputPath, this leaves an existing file in place, and absolute paths skip
   * directory creation.
   */
  public static String resolvePath(String path) {
    if (path.charAt(0) == '/') {
      return path;
    }

    File file = new File(Environment.getExternalStorageDirectory(), path);
    ensureDirectory(file.getParentFile());
    return file.getAbsolutePath();
  }

  public static void sleepMillis(long millis)
  {
    if (millis > 0L)
      try {
        Thread.sleep(millis, 0);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
  }

  public static void sleepNanos(long nanos)
  {
    if (nanos > 0L)
      try {
        // Splits nanoseconds into Thread.sleep's millisecond and nanosecond parts: 2,500,000 ns
        // becomes 2 ms plus 500,000 ns.
        long millis = nanos / 1000000L;
        Thread.sleep(millis, (int)(nanos - 1000000L * millis));
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
  }

  /**
   * Selects on the extractor the first track whose MIME type starts with "audio/" and returns it.
   * If there is no such track, nothing is selected and null comes back.
   */
  public static TrackInfo selectAudioTrack(MediaExtractor extractor)
  {
    int trackCount = extractor.getTrackCount();

    for (int i = 0; i < trackCount; i++) {
      MediaFormat format = extractor.getTrackFormat(i);

      String mime = format.getString("mime");
      if (mime.startsWith("audio/")) {
        extractor.selectTrack(i);
        Log.e("Helper", "audio track format: " + format.toString());
        return new TrackInfo(mime, format);
      }
    }

    return null;
  }

  public static int makeEven(int value) {
    return ((value & 0x1) == 0) ? value : value + 1;
  }
}
