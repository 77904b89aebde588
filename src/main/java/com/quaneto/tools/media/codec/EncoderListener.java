/*
 * Callbacks that report an encoder's start, progress, completion with the output path, stop and
 * errors.
 */
package com.quaneto.tools.media.codec;

public abstract interface EncoderListener
{
  public abstract void onComplete(String path);

  public abstract void onError(Exception exception);

  public abstract void onProgress(int current, int total);

  public abstract void onStart();

  public abstract void onStop();
}
