/*
 * Calls a frame producer makes into an encoder: drain output, then finish.
 */
package com.quaneto.tools.media.codec;

public abstract interface EncoderControl
{
  public abstract void frameCompleted(boolean success);

  public abstract void requestDrain();
}
