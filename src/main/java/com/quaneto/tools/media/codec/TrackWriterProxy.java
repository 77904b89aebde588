/*
 * Forwards each TrackWriter call to an optional delegate and does nothing when no delegate is set.
 * An encoder can therefore call it whether or not a writer was attached.
 */
package com.quaneto.tools.media.codec;

import android.media.MediaMuxer;

public final class TrackWriterProxy implements TrackWriter
{
  private TrackWriter delegate = null;

  public void addTrack(MediaMuxer muxer) {
    if (this.delegate != null) {
      this.delegate.addTrack(muxer);
    }
  }

  public void clearDelegate() {
    this.delegate = null;
  }

  public void release() {
    if (this.delegate != null)
      this.delegate.release();
  }

  public void setDelegate(TrackWriter writer) {
    this.delegate = writer;
  }

  public void writeSamples(MediaMuxer muxer) {
    if (this.delegate != null)
      this.delegate.writeSamples(muxer);
  }
}
