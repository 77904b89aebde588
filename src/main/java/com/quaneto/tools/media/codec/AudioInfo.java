/*
 * Mutable holder for an audio track's duration, channel count, sample rate and bitrate, copied
 * through Object.clone.
 */
package com.quaneto.tools.media.codec;

public final class AudioInfo implements Cloneable
{
  public int bitrate;
  public int channels;
  public int duration;

  public int sampleRate;

  /**
   * Only the duration is set here; the other fields stay 0.
   */
  public AudioInfo(int duration) {
    this.duration = duration;
  }

  public AudioInfo(int duration, int channels, int sampleRate, int bitrate) {
    this.duration = duration;
    this.channels = channels;
    this.sampleRate = sampleRate;
    this.bitrate = bitrate;
  }

  /**
   * The clone is a shallow field copy, which is complete here since every field is an int.
   */
  public AudioInfo copy() {
    try {
      return ((AudioInfo)super.clone());
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return new AudioInfo(this.duration, this.sampleRate, this.channels, this.bitrate);
    }
  }

  public Object clone() {
    return copy();
  }

  public String toString() {
    return "AudioInfo [\nduration = " + this.duration + "\n" + "channels = " + this.channels + "\n" + "sampleRate = " + this.sampleRate + "\n" + "bitrate = " + this.bitrate + "\n" + "]";
  }
}
