package com.jalrodex.kdz.ui.main.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.quaneto.tools.data.DataCallback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the microphone with AudioRecord on its own thread and draws the level of each buffer as
 * a scrolling wave. No MP3 encoder is at hand, so the output file, whatever its name, holds a
 * 16 kHz 16-bit mono WAV, which the recogniser, the players and FFmpeg all read. Listener calls
 * and the stop callback run on the main thread.
 */
public class Mp3WaveRecorder extends View {

    public interface OnRecordListener {
        void onRecordStart();

        /**
         * Called whenever a take ends, also after an error.
         */
        void onRecordFinish(File file);

        void onRecordError(Throwable error);
    }

    private static final int SAMPLE_RATE = 16000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Float> levels = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barStep;
    private String outputFile;
    private OnRecordListener listener;
    private volatile boolean recording;
    private volatile long pcmBytes;
    private volatile DataCallback<Boolean> stopCallback;
    private Thread recordThread;

    public Mp3WaveRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        barStep = 3 * getResources().getDisplayMetrics().density;
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(barStep / 2);
    }

    public void setOutputFile(String path) {
        outputFile = path;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Length of the current or last take in ms.
     */
    public int getDuration() {
        return (int) (pcmBytes / 2 * 1000 / SAMPLE_RATE);
    }

    /**
     * Length of the running take in ms, 0 when not recording.
     */
    public int getRecordingDuration() {
        return recording ? getDuration() : 0;
    }

    public void start() {
        if (recording) {
            return;
        }
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        recording = true;
        pcmBytes = 0;
        stopCallback = null;
        synchronized (levels) {
            levels.clear();
        }
        invalidate();
        recordThread = new Thread(this::record, "Mp3WaveRecorder");
        recordThread.start();
    }

    /**
     * Ends the take. The callback gets true once the file is complete, false if recording failed;
     * with a null callback nobody hears of the file.
     */
    public void stop(DataCallback<Boolean> callback) {
        if (recording) {
            stopCallback = callback;
            recording = false;
        }
    }

    private void record() {
        Throwable error = null;
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            out = new RandomAccessFile(outputFile, "rw");
            out.setLength(0);
            // room for the header, written once the length is known
            out.write(new byte[44]);
            audioRecord.startRecording();
            mainHandler.post(() -> {
                if (listener != null) listener.onRecordStart();
            });
            short[] samples = new short[bufferSize / 2];
            byte[] bytes = new byte[samples.length * 2];
            while (recording) {
                int n = audioRecord.read(samples, 0, samples.length);
                if (n < 0) {
                    throw new IOException("AudioRecord.read returned " + n);
                }
                int peak = 0;
                for (int i = 0; i < n; i++) {
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                    peak = Math.max(peak, Math.abs(samples[i]));
                }
                out.write(bytes, 0, n * 2);
                pcmBytes += n * 2;
                synchronized (levels) {
                    levels.add(peak / 32768f);
                }
                postInvalidate();
            }
            writeWavHeader(out, pcmBytes);
        } catch (Throwable e) {
            error = e;
        } finally {
            recording = false;
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                if (error == null) error = e;
            }
        }
        final Throwable failure = error;
        final DataCallback<Boolean> callback = stopCallback;
        mainHandler.post(() -> {
            if (listener != null) {
                if (failure != null) listener.onRecordError(failure);
                listener.onRecordFinish(new File(outputFile));
            }
            if (callback != null) callback.onComplete(failure == null);
        });
    }

    private static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) 2)); // block align
        out.writeShort(Short.reverseBytes((short) 16)); // bits per sample
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }

    /**
     * The newest level is drawn at the right edge, older ones scroll to the left.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getHeight() / 2f;
        synchronized (levels) {
            float x = getWidth() - barStep / 2;
            for (int i = levels.size() - 1; i >= 0 && x >= 0; i--, x -= barStep) {
                float half = Math.max(1, levels.get(i) * center);
                canvas.drawLine(x, center - half, x, center + half, paint);
            }
        }
    }
}
