/*
 * Encodes frames drawn onto a MediaCodec input Surface as "video/avc" and writes them, plus one
 * optional extra track from a TrackWriter, to a file through MediaMuxer. All codec and muxer work
 * runs on a private handler thread. start posts message 102 to build the encoder and pass the
 * surface to the SurfaceCallback. Each requestDrain posts 100 to move ready output into the muxer.
 * frameCompleted posts 103 to flush, append the extra track, stop and release. The EncoderListener
 * hears results on that thread, whose looper is quit after finishing or failing.
 */
package com.quaneto.tools.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.quaneto.tools.log.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class VideoEncoderImpl
  implements Handler.Callback, VideoEncoder
{
  private final Logger log = Logger.forClass(VideoEncoderImpl.class);
  private final TrackWriterProxy listenerProxy = new TrackWriterProxy();
  private EncoderListener listener = null;
  private SurfaceCallback surfaceCallback = null;
  private Handler handler;
  private int bitrate = 8000000;
  private MediaCodec codec;
  private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  private int frameCount = 1;
  private Size2i resolution;
  private MediaMuxer muxer;
  private int muxedFrames = 0;
  private final Signal signal = new Signal();
  private String outputPath;
  private int trackIndex = -1;
  /**
   * Set false on failure or by frameCompleted. While it is false, drain loops stop and later
   * requestDrain and frameCompleted calls return early.
   */
  private boolean running = true;

  public VideoEncoderImpl(EncoderListener listener, SurfaceCallback surfaceCallback, String outputPath) {
    this.listener = listener;
    this.surfaceCallback = surfaceCallback;
    // The output file is resolved and any old copy deleted here, so a bad path throws from the
    // constructor.
    this.outputPath = MediaUtils.prepareOutputPath(outputPath);
    handler = MediaUtils.createHandler("VideoEncoderImpl", this);
  }

  /**
   * Restricts the buffer to the bytes the encoder reported as valid before the muxer reads it,
   * then counts the sample and reports progress.
   */
  private void writeBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
    ((Buffer) buffer).position(info.offset);

    ((Buffer) buffer).limit(info.offset + info.size);

    this.muxedFrames += 1;
    muxer.writeSampleData(trackIndex, buffer, info);
    listener.onProgress(muxedFrames, frameCount);
  }


  /**
   * Runs one drain; on an exception it marks the encoder stopped, reports onError and tears
   * everything down.
   */
  private void handleMessage100() {
    try {
      drainEncoder();
    } catch (Exception e) {
      running = false;
      e.printStackTrace();
      listener.onError(e);
      releaseAfterError();
    } catch (Throwable t) {
      signal.signal();
    }
    signal.signal();
  }

  private void handleMessage102() {
    try {
      setupEncoder();
      listener.onStart();
    } catch (Exception e) {
      running = false;
      e.printStackTrace();
      log.error("VideoEncoderImpl", "create_encoder_internal() fail");
      listener.onError(e);
      releaseAfterError();
    }
  }

  private void releaseAfterError() {
    if (codec != null)
      codec.release();
    try {
      // A started muxer stops on release, which throws when no sample was written.
      if (muxer != null)
        muxer.release();
    } catch (Exception e) {
      e.printStackTrace();
    }
    listenerProxy.release();
    listenerProxy.clearDelegate();
    // Quitting the looper ends the handler thread, so any message still queued is dropped.
    handler.getLooper().quit();
  }

  /**
   * Remaining encoder output is flushed before the extra track is copied, while the muxer is still
   * started. The signal fires before the listener callbacks, so a thread waiting in frameCompleted
   * can return.
   */
  private void finish(boolean success) {
    flushEncoder();
    listenerProxy.writeSamples(muxer);
    codec.stop();
    muxer.stop();
    muxer.release();
    codec.release();
    listenerProxy.release();
    listenerProxy.clearDelegate();
    signal.signal();
    if (success)
      listener.onComplete(outputPath);
    else {
      listener.onStop();
    }

    handler.getLooper().quit();
    log.debug("VideoEncoderImpl", "encode finish");
  }

  private void setupEncoder() throws IOException {
    log.debug("VideoEncoderImpl", "start create_encoder_internal()");
    this.muxer = new MediaMuxer(outputPath, 0);
    this.codec = MediaCodec.createEncoderByType("video/avc");
    MediaFormat avcFormat = MediaFormat.createVideoFormat("video/avc", resolution.width, resolution.height);
    avcFormat.setInteger("color-format", 2130708361);
    avcFormat.setInteger("bitrate", bitrate);
    avcFormat.setInteger("frame-rate", 30);
    avcFormat.setInteger("i-frame-interval", 1);
    log.debug("VideoEncoderImpl", "output format: " + avcFormat.toString());
    codec.configure(avcFormat, null, null, 1);

    // createInputSurface has to come after configure and before start, the order MediaCodec
    // requires for surface input.
    Surface surface = codec.createInputSurface();
    running = true;

    codec.start();

    // Keeps the progress total at 1 or more, so setFrameCount(0) reports a total of 1.
    frameCount = Math.max(frameCount, 1);
    log.debug("VideoEncoderImpl", "create_encoder_internal() success");
    surfaceCallback.onSurfaceReady(surface);
  }

  /**
   * Moves all output that is ready now into the muxer. It returns when the codec has nothing ready
   * within the 10 ms wait, or when running turns false.
   */
  private void drainEncoder()
  {
    ByteBuffer[] outputBuffers = codec.getOutputBuffers();

    while (this.running) {
      int outputIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
      if (outputIndex >= 0) {
        if ((this.bufferInfo.flags & 0x2) != 0) {
          this.log.debug("VideoEncoderImpl", "ignoring BUFFER_FLAG_CODEC_CONFIG ");
          this.bufferInfo.size = 0;
        }

        if (this.bufferInfo.size != 0) {
          writeBuffer(outputBuffers[outputIndex], this.bufferInfo);
        }

        this.codec.releaseOutputBuffer(outputIndex, false);
      }
      else {
        // The format-changed index (-2) adds the video track and then the writer's track before
        // muxer.start, since a muxer accepts no tracks once it has started. Any other negative
        // index ends this drain.
        if (outputIndex != -2)
          break;
        MediaFormat outputFormat = this.codec.getOutputFormat();
        this.log.debug("VideoEncoderImpl", "encoder output format changed: " + outputFormat);

        trackIndex = this.muxer.addTrack(outputFormat);
        this.listenerProxy.addTrack(this.muxer);
        this.muxer.start();
      }
    }
  }

  /**
   * After end of input is signaled, this keeps dequeuing until a buffer carries flag 0x4, and
   * empty polls just retry. A format change that arrives here still sets up the tracks, for the
   * case where no drain saw it.
   */
  private void flushEncoder()
  {
    log.debug("VideoEncoderImpl", "flush encoder and sending EOS to encoder");

    codec.signalEndOfInputStream();

    ByteBuffer[] outputBuffers = codec.getOutputBuffers();
    int outputIndex;
    while (true) {
      outputIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
      if (outputIndex >= 0) {
        if ((this.bufferInfo.flags & 0x2) != 0) {
          this.bufferInfo.size = 0;
        }

        if (this.bufferInfo.size != 0) {
          writeBuffer(outputBuffers[outputIndex], this.bufferInfo);
        }

        this.codec.releaseOutputBuffer(outputIndex, false);
        if ((this.bufferInfo.flags & 0x4) != 0) {
          break;
        }
      } else if (outputIndex == -2) {
        trackIndex = this.muxer.addTrack(this.codec.getOutputFormat());
        this.listenerProxy.addTrack(this.muxer);
        this.muxer.start();
      }
    }

    this.log.debug("VideoEncoderImpl", "end of stream reached");
  }

  /**
   * Waits 100 ms, rearms the signal, stops drain loops, drops queued drains and queues finish. It
   * then blocks for up to one second for finish to signal. The success flag chooses between
   * onComplete and onStop.
   */
  public void frameCompleted(boolean success) {
    this.log.debug("VideoEncoderImpl", "frameCompleted()");
    if (!this.running) {
      this.log.error("VideoEncoderImpl", "avc encoder not configure");
      return;
    }

    MediaUtils.sleepMillis(100L);
    this.signal.reset();
    this.running = false;
    this.handler.removeMessages(100);
    this.handler.obtainMessage(103, Boolean.valueOf(success)).sendToTarget();
    this.signal.awaitTimeout(1000L);
  }

  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case 100:
        handleMessage100();
        break;
      case 102:
        handleMessage102();
        break;
      case 103:
        finish(((Boolean)msg.obj).booleanValue());
        break;
    }

    return true;
  }

  public void requestDrain()
  {
    if (!this.running) {
      this.log.debug("VideoEncoderImpl", "avc encoder not configure");
      return;
    }

    this.handler.sendEmptyMessage(100);
  }

  public void setBitrate(int bitrate)
  {
    this.bitrate = MediaUtils.clamp(bitrate, 50000, 32000000);
    this.log.debug("VideoEncoderImpl", "setBitrate(): " + bitrate);
  }

  public void setFrameCount(int count)
  {
    this.frameCount = count;
    this.log.debug("VideoEncoderImpl", "setFrameCount(): " + count);
  }

  public void setListener(TrackWriter writer) {
    this.listenerProxy.setDelegate(writer);
  }

  public void setResolution(int width, int height) {
    // Width is aligned to 16 and height to 4, so 1080x1920 becomes 720x1280.
    this.resolution = MediaUtils.alignedSize(width, height, 16, 4);
    this.log.debug("VideoEncoderImpl", "setResolution(): " + this.resolution);
  }

  public void start() {
    if ((this.resolution == null) || (!this.resolution.isValid())) {
      throw new IllegalStateException("not set video resolution");
    }

    this.handler.sendEmptyMessage(102);
  }
}
