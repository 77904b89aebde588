/*
 * Unchecked start and end pair that AudioTransfer.newInstance copies into a ClipRange.
 */
package com.quaneto.tools.media.codec;

public final class TimeRange
{
  public int end;
  public int start;
}
