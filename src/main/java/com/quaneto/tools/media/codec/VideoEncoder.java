package com.quaneto.tools.media.codec;

/**
 * Set resolution, bitrate, frame count and writer before calling start.
 */
public abstract interface VideoEncoder extends EncoderControl
{
  public abstract void setBitrate2(int value);

  public abstract void setFrameCount2(int count);

  public abstract void setListener(TrackWriter writer);

  public abstract void setResolution2(int width, int height);

  public abstract void start();
}
