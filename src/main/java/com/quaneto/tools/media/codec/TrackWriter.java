/*
 * A source of one extra muxer track: register it, write its samples, then release it.
 */
package com.quaneto.tools.media.codec;

import android.media.MediaMuxer;

public abstract interface TrackWriter
{
  public abstract void addTrack(MediaMuxer muxer);

  public abstract void release();

  public abstract void writeSamples(MediaMuxer muxer);
}
