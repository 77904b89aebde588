package com.quaneto.tools.media.codec;

/**
 * Bounds of the samples AudioTransfer copies, measured from the track's first sample in the same
 * unit as the sample times (microseconds). The no-argument form covers the whole track.
 */
final class ClipRange
{
  final long end;
  final long start;

  ClipRange() {
    this(0L, Long.MAX_VALUE);
  }

  ClipRange(long start, long end) {
    this.start = start;
    this.end = end;
  }
}
