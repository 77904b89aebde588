/*
 * Immutable snapshot of a video's width, height, rotation, duration, frame rate and bitrate, with
 * copies through Object.clone and a multi-line toString for logs.
 */
package com.quaneto.tools.media.codec;

public final class VideoInfo
  implements Cloneable
{
  public final int bitrate;
  public final int duration;
  public final int frameRate;
  public final int height;
  public final int rotation;
  public final int width;

  public VideoInfo(int width, int height, int rotation, int duration, int frameRate, int bitrate)
  {
    this.width = width;
    this.height = height;
    this.rotation = rotation;
    this.duration = duration;
    this.frameRate = frameRate;
    this.bitrate = bitrate;
  }

  /**
   * Every field is a final int, so the shallow clone is a full copy; the fallback builds an equal
   * instance from the same values.
   */
  public VideoInfo copy() {
    try {
      return ((VideoInfo)super.clone());
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return new VideoInfo(this.width, this.height, this.rotation, this.duration, this.frameRate, this.bitrate);
    }
  }

  public Object clone() {
    return copy();
  }

  public String toString() {
    return "VideoInfo [\nwidth = " + this.width + "\n" + "height = " + this.height + "\n" + "bitrate = " + this.bitrate + "\n" + "duration = " + this.duration + "\n" + "rotation = " + this.rotation + "\n" + "frameRate = " + this.frameRate + "\n" + "]";
  }
}
