/*
 * Receives the Surface an encoder reads its input frames from, once that surface exists.
 */
package com.quaneto.tools.media.codec;

import android.view.Surface;

public abstract interface SurfaceCallback
{
  public abstract void onSurfaceReady(Surface surface);
}
