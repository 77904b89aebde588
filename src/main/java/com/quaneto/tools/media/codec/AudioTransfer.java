/*
 * Copies the compressed samples of a file's first audio track into a MediaMuxer track without
 * re-encoding, limited to a ClipRange built from the given TimeRange, or a default ClipRange when
 * none is given. newInstance opens the file and selects the track, addTrack registers its format
 * with the muxer, writeSamples streams the samples, and release frees the extractor. addTrack must
 * run before the muxer starts and before writeSamples, which writes to the index that addTrack
 * records.
 */
package com.quaneto.tools.media.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;

import com.quaneto.tools.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class AudioTransfer
  implements TrackWriter
{
  private static final Logger log = Logger.forClass(AudioTransfer.class);
  private ClipRange mRange;
  /**
   * Stays -1 until addTrack stores the muxer's index.
   */
  private int mTrackIndex = -1;
  private MediaExtractor extractor;
  private long startTimeUs;
  private TrackInfo track;

  private AudioTransfer(MediaExtractor extractor, TrackInfo track, ClipRange timeRange) {
    this.track = track;
    this.mRange = timeRange;
    this.extractor = extractor;
    // The first sample's timestamp after track selection. writeSamples measures each sample's
    // offset from it, so the range is relative to the track's start.
    this.startTimeUs = extractor.getSampleTime();
  }

  /**
   * Returns null, with the extractor released, when the source has no audio track or setDataSource
   * throws IOException.
   */
  public static AudioTransfer newInstance(String path, TimeRange range)
  {
    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(MediaUtils.resolvePath(path));
      TrackInfo trackInfo = MediaUtils.selectAudioTrack(extractor);
      if (trackInfo == null) {
        extractor.release();
        log.error("AudioTransfer newInstance selectAudioTrack == null");
        return null;
      }
      if (range != null) {
        return new AudioTransfer(extractor, trackInfo, new ClipRange(range.start, range.end));
      }

      return new AudioTransfer(extractor, trackInfo, new ClipRange());
    }
    catch (IOException e) {
      extractor.release();
      e.printStackTrace();
    }

    return null;
  }

  public void addTrack(MediaMuxer muxer)
  {
    this.mTrackIndex = muxer.addTrack(this.track.format);
  }

  public void release()
  {
    this.extractor.release();
  }

  public void writeSamples(MediaMuxer muxer)
  {
    // One 8192-byte direct buffer is reused for every sample; readSampleData refills it on each
    // pass.
    ByteBuffer buffer = ByteBuffer.allocateDirect(0x2000);
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    while (true) {
      int readSize = this.extractor.readSampleData(buffer, 0);

      // A negative size means the extractor has no more samples.
      if (readSize < 0) {
        break;
      }

      bufferInfo.offset = 0;
      bufferInfo.size = readSize;
      bufferInfo.flags = this.extractor.getSampleFlags();
      bufferInfo.presentationTimeUs = this.extractor.getSampleTime();
      long elapsedUs = bufferInfo.presentationTimeUs - this.startTimeUs;
      // samples before the range start are skipped, the first one past its end stops the copy
      if (elapsedUs >= this.mRange.start) {
        if (elapsedUs >= this.mRange.end) {
          break;
        }

        muxer.writeSampleData(this.mTrackIndex, buffer, bufferInfo);
      }

      this.extractor.advance();
    }
  }
}
