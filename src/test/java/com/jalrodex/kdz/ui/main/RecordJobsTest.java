package com.jalrodex.kdz.ui.main;

import android.Manifest;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.host.HostMedia;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.ui.main.wave.Mp3WaveRecorder;
import com.quaneto.tools.workspace.WorkspaceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;

import third.asr.xunfei.RecognizeResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: record speech on the home screen, have it recognised, and open the preview with the
 * sentences. The microphone gives a tone in step with Robolectric's clock, so passing the clock
 * records that long.
 */
@RunWith(HostRunner.class)
public class RecordJobsTest {
    private ActMain main;
    private Mp3WaveRecorder recorder;
    private long tapped;

    @Before
    public void setUp() {
        Map<AudioRecord, ClockedMic> mics = new WeakHashMap<>();
        // the microphone hears from the tap that starts the take, however late the recorder's thread first reads
        ShadowAudioRecord.setSourceProvider(audioRecord -> mics.computeIfAbsent(audioRecord, r -> new ClockedMic(tapped)));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Jobs.signIn();
        main = Jobs.launchMain();
        recorder = main.findViewById(R.id.mp3WaveRecorder);
        // the recording clock's frames come only as the test passes time
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        recorder.stop(null);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordedSpeechIsRecognisedAndOpensThePreview() {
        tapRecord();
        assertTrue(recorder.isRecording());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_wave_view).getVisibility());
        record(Duration.ofSeconds(5));
        assertTrue(((TextView) main.findViewById(R.id.tv_timer)).getText().toString().matches("[45]\\.\\ds"));

        tapRecord();
        Intent preview = awaitPreview();
        assertTrue(preview.getLongExtra("duration", 0) >= 4800);
        // the stand-in's transcript, about four characters a second of it
        assertTrue(((RecognizeResult) preview.getSerializableExtra("entity")).getTotalSentence().startsWith("今天天气真不错"));
    }

    @Test
    public void aTakeUnderThreeSecondsIsRefusedAndRecordingGoesOn() {
        tapRecord();
        record(Duration.ofSeconds(2));
        tapRecord();
        assertEquals("录得太短啦", ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.isRecording());
    }

    @Test
    public void aTakeEndsByItselfAtSixtySecondsAndIsRecognised() {
        tapRecord();
        record(Duration.ofSeconds(61));
        Intent preview = awaitPreview();
        assertTrue(preview.getLongExtra("duration", 0) >= 59000);
        assertFalse(((RecognizeResult) preview.getSerializableExtra("entity")).isEmpty());
    }

    private void tapRecord() {
        tapped = SystemClock.uptimeMillis();
        main.findViewById(R.id.civ_record).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Passes the clock in frames, waiting each time for the recorder to take the microphone's samples. */
    private void record(Duration length) {
        long end = SystemClock.uptimeMillis() + length.toMillis();
        while (SystemClock.uptimeMillis() < end && recorder.isRecording()) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int recorded = (int) (length.toMillis() - (end - SystemClock.uptimeMillis()));
            Jobs.waitFor("samples", () -> !recorder.isRecording() || recorder.getDuration() >= recorded - 200);
        }
    }

    /**
     * Waits for the take's file (complete once its WAV header is written), registers its real
     * duration with the metadata shadow, and passes the clock through the recogniser's wait until
     * the preview is started.
     */
    private Intent awaitPreview() {
        File take = WorkspaceRegistry.get(CacheDirectories.class).getFile("recognize", "record.mp3");
        Jobs.waitFor("the take's file", () -> new String(Files.readAllBytes(take.toPath()), 0, 4, "US-ASCII").equals("RIFF"));
        HostMedia.register(take, millis(take));
        Intent next = Jobs.awaitPreview(main);
        assertEquals(take.getPath(), next.getStringExtra("id"));
        assertEquals(millis(take), next.getLongExtra("duration", 0));
        return next;
    }

    /** A 16 kHz 16-bit mono WAV's length. */
    private static long millis(File wav) {
        return (wav.length() - 44) / 32;
    }

    /** The device's microphone, hearing a 440 Hz tone: as many samples as the clock has passed since the take began. */
    private static final class ClockedMic implements ShadowAudioRecord.AudioRecordSource {
        private final long begin;
        private long given;

        ClockedMic(long begin) {
            this.begin = begin;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            int n;
            // blocks until a buffer's worth has passed, for at most about 50 ms of real time
            for (int i = 0; (n = (int) Math.min(size, (SystemClock.uptimeMillis() - begin) * 16 - given)) < size && i < 50; i++) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    break;
                }
            }
            n = Math.max(0, n);
            for (int i = 0; i < n; i++) {
                buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (given + i) / 16000));
            }
            given += n;
            return n;
        }
    }
}
