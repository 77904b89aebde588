/*
 * Encoder setup: bitrate, expected frame count, extra track writer and resolution, all set before
 * start begins encoding.
 */
package com.quaneto.tools.media.codec;

public abstract interface VideoEncoder extends EncoderControl
{
  public abstract void setBitrate(int value);

  public abstract void setFrameCount(int count);

  public abstract void setListener(TrackWriter writer);

  public abstract void setResolution(int width, int height);

  public abstract void start();
}
