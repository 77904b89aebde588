/*
 * Immutable pairing of a track's MIME type with its MediaFormat, produced by audio track
 * selection.
 */
package com.quaneto.tools.media.codec;

import android.media.MediaFormat;

public final class TrackInfo
{
  public final MediaFormat format;
  public final String mimeType;

  public TrackInfo(String mimeType, MediaFormat format)
  {
    this.mimeType = mimeType;
    this.format = format;
  }
}
