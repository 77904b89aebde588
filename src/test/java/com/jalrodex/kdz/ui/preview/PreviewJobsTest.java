/*
 * Exercises the preview screen built from a generated voice take and two timed sentences. setUp
 * signs in, opens the main screen, records every MediaPlayer shadow created, makes a six-second
 * sine tone with the host's ffmpeg and opens the preview with it. Tests reach internal state
 * through Jobs.field reflection on fields such as player, textPackage and drawingManager. Checks
 * that depend on timing advance the main looper in step with real time. Media checks find the live
 * player for a file by matching its data source among the recorded shadows.
 */
package com.jalrodex.kdz.ui.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrodex.kdz.App;
import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.host.HostMedia;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.model.MStyle;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.ui.edit.TextPackage;
import com.jalrodex.kdz.ui.edit.TextStyle;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.music.ActChooseMusic;
import com.quaneto.ui.custom.player.buffering.MultiTrackPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import summer.textanimation.view.drawingElement.TextElement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 13-16 on the preview screen, opened as the recogniser opens it: a voice take made with this
 * machine's ffmpeg, its duration, and the sentences recognised from it.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewJobsTest {
    /**
     * Every MediaPlayer shadow created during the test, in creation order. Ended players stay in
     * the list, and live filters them out.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActPreview preview;
    private File voice;

    @Before
    public void setUp() throws Exception {
        Jobs.signIn();
        ActMain main = Jobs.launchMain();
        // The listener is set before the preview opens, so the voice's own player is captured too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        voice = HostMedia.ffmpeg(new File(App.getApp().component.getFile("recognize"), "take.m4a"), "-f", "lavfi", "-i",
                "sine=frequency=440:duration=6");
        HostMedia.register(voice);
        // 早上好 is said from 0.5 s to 2.5 s, 晚安啦 from 3.5 s to 5.5 s
        preview = Jobs.openPreview(main, voice, Jobs.sentence(500, 2500, "早上好"), Jobs.sentence(3500, 5500, "晚安啦"));
    }

    @Test
    public void previewDrawsTheSentenceDueAtTheVoicesTime() throws Exception {
        // The surface has to exist before playback can drive any drawing.
        showSurface();
        MultiTrackPlayer audio = (MultiTrackPlayer) Jobs.field(Jobs.field(preview, "player"), "audioPlayer");
        // 1800 ms lies inside the first sentence's 500 to 2500 window, and 4700 inside the
        // second's 3500 to 5500, so each position should show exactly one of the two sentences.
        assertEquals("早上好", textAt(audio, 1800));
        assertEquals("晚安啦", textAt(audio, 4700));
    }

    @Test
    public void backAsksBeforeLeavingWithoutSaving() {
        preview.onBackPressed();
        // The confirmation dialog appears through a posted message, so the looper is drained
        // before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("确定不保存直接返回吗？", ((TextView) ask.findViewById(R.id.tv_major_msg)).getText().toString());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void aStylePresetRepaintsThePreviewWithItsColoursAndDownloadedBackground() throws Exception {
        showSurface();
        DialogStyle dialog = openStyles();
        List<String> names = new ArrayList<>();
        for (Object item : ((PreviewStyleAdapter) Jobs.field(dialog, "styleAdapter")).getItems(true)) names.add(((MStyle) item).name);
        // The default preset has an empty name, which is why the list's text begins with an empty
        // entry.
        assertEquals("[, 经典, 纸张, 夜空]", names.toString());      // the default, then each server preset once
        style(dialog, "经典").performClick();                         // the first tap applies it
        assertEquals(Color.parseColor("#FFD200"), ((TextPackage) Jobs.field(preview, "textPackage")).getStyle().getKeyTextColor());
        style(dialog, "纸张").performClick();
        Object drawing = Jobs.field(Jobs.field(Jobs.field(preview, "player"), "engine"), "drawingManager");
        // The background changes only after the image has been fetched, so the wait polls the
        // class name of the drawing manager's background until it becomes BitmapBackground.
        Jobs.waitFor("the style's background image drawn",
                () -> Jobs.field(drawing, "background").getClass().getSimpleName().equals("BitmapBackground"));
        TextStyle style = ((TextPackage) Jobs.field(preview, "textPackage")).getStyle();
        assertEquals(Color.parseColor("#264653"), style.getTextColor());
        // The texture path has to name a non-empty file, showing that the image was written to
        // disk.
        assertTrue(new File(style.getBackground().getTexture().imagePath).length() > 0);
        style(dialog, "").performClick();                             // the default preset
        // Going back to the default must give a style equal to the default preset converted by
        // transformMStyle.
        assertEquals(TextStyle.transformMStyle(MStyle.DEFAULT_STYLE), ((TextPackage) Jobs.field(preview, "textPackage")).getStyle());
    }

    @Test
    public void aVipPresetShowsItsLockAndTheVipGateAndChangesNothing() throws Exception {
        DialogStyle dialog = openStyles();
        TextStyle before = ((TextPackage) Jobs.field(preview, "textPackage")).getStyle();
        // The lock is hidden on a free preset and shown on the VIP one.
        assertEquals(View.GONE, style(dialog, "纸张").findViewById(R.id.iv_lock).getVisibility());
        View vip = style(dialog, "夜空");
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_lock).getVisibility());
        vip.performClick();
        Jobs.assertVipGate();
        // assertSame demands the very same style object, so even an equal copy set by the tap
        // would fail here.
        assertSame(before, ((TextPackage) Jobs.field(preview, "textPackage")).getStyle());
    }

    @Test
    public void aVipUserRemovesTheWatermark() {
        View watermark = preview.findViewById(R.id.cl_watermark);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        // The user is flagged VIP in memory before the tap, so the click hides the watermark
        // straight away.
        NativeUser.getInstance().getUser().vip = 1;
        watermark.performClick();
        assertEquals(View.GONE, watermark.getVisibility());
    }

    @Test
    public void forOthersTheWatermarkStaysBehindTheVipGate() {
        View watermark = preview.findViewById(R.id.cl_watermark);
        watermark.performClick();
        // The gate opens through a posted message, so the looper is drained before it is checked.
        ShadowLooper.idleMainLooper();
        Jobs.assertVipGate();
        assertEquals(View.VISIBLE, watermark.getVisibility());
    }

    @Test
    public void musicIsAddedPlayedAtTheSetVolumesAndRemoved() throws Exception {
        showSurface();
        preview.findViewById(R.id.iv_preview_music).performClick();
        Dialog music = ShadowDialog.getLatestDialog();
        File tone = chooseMusic(music, "tone1.mp3", "晨光 Morning");
        assertEquals("晨光 Morning", ((TextView) music.findViewById(R.id.tv_bgm_name)).getText().toString());
        // Right after the choice, the voice plays at 1 and the music at 0.5. The delta is zero, so
        // the values must match exactly.
        assertEquals(1f, playing(voice).getLeftVolume(), 0);
        assertEquals(0.5f, playing(tone).getLeftVolume(), 0);

        // drag returns progress divided by max, and the player's left volume must equal that
        // value; progress 90 of 100, for example, gives 0.9.
        assertEquals(drag(music.findViewById(R.id.seek_bar_origin)), playing(voice).getLeftVolume(), 0);
        assertEquals(drag(music.findViewById(R.id.seek_bar_bgm)), playing(tone).getLeftVolume(), 0);

        File other = chooseMusic(music, "tone2.mp3", "微风 Breeze");
        playing(other);
        // Choosing a second track starts its player and ends the first one, so live finds no
        // player for the first track.
        assertNull(live(tone));

        music.findViewById(R.id.iv_clear_bgm).performClick();
        playing(voice);
        // Clearing leaves the voice playing, empties the bgm in the text package and ends the
        // music player.
        assertTrue(((TextPackage) Jobs.field(preview, "textPackage")).getBgm().isEmpty());
        assertNull(live(other));
    }

    /**
     * Taps add (or change) in the music dialog, and hands the preview what ActChooseMusic returns
     * for the stand-in's track: its launching intent with the downloaded file and the track's name.
     */
    private File chooseMusic(Dialog music, String file, String name) throws Exception {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        music.findViewById(R.id.tv_change_bgm).performClick();
        // The preview started ActChooseMusic for a result. The reply puts the file path under "id"
        // and the track name under "entity".
        Intent started = Shadows.shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(ActChooseMusic.class.getName(), started.getComponent().getClassName());
        File track = Jobs.copyStubMusic(file, new File(App.getApp().component.getFile("music"), file));
        HostMedia.register(track);
        Intent result = new Intent(started).putExtra("id", track.getPath()).putExtra("entity", name);
        Shadows.shadowOf(preview).receiveResult(started, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        return track;
    }

    /** A user's step down on a volume bar (a key press to the left); returns the volume it shows. */
    private static float drag(SeekBar bar) {
        int before = bar.getProgress();
        // A left key-down lowers the progress by the bar's key step, and the assertion proves that
        // a step was taken.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        ShadowLooper.idleMainLooper();
        assertTrue(bar.getProgress() < before);
        return bar.getProgress() * 1f / bar.getMax();
    }

    /** Waits until the file plays in a MediaPlayer, and returns that player's shadow. */
    private ShadowMediaPlayer playing(File file) {
        // Polls until a player for the file exists that has not ended and is in STARTED state.
        Jobs.waitFor(file.getName() + " playing", () -> live(file) != null && live(file).getState() == ShadowMediaPlayer.State.STARTED);
        return live(file);
    }

    private ShadowMediaPlayer live(File file) {
        for (ShadowMediaPlayer player : players) {
            // The match goes through DataSource built from the path. Players in END are skipped,
            // so a released player for the same file is never returned.
            if (player.getState() != ShadowMediaPlayer.State.END
                    && DataSource.toDataSource(file.getPath()).equals(player.getDataSource())) return player;
        }
        return null;
    }

    private DialogStyle openStyles() throws Exception {
        preview.findViewById(R.id.iv_preview_exchange).performClick();
        // The dialog is taken through DialogStyle.obtain for this preview. A count above one means
        // the server presets have arrived beyond the default.
        DialogStyle dialog = DialogStyle.obtain(preview, null);
        PreviewStyleAdapter adapter = (PreviewStyleAdapter) Jobs.field(dialog, "styleAdapter");
        Jobs.waitFor("the style presets", () -> adapter.getDataCount() > 1);
        return dialog;
    }

    /** The row of the named preset, laid out as the sheet shows it. */
    private static View style(DialogStyle dialog, String name) {
        // The list is laid out at 1080 by 400 so that rows exist as children. Only laid-out rows
        // are searched, so a preset outside that area throws.
        Jobs.layout(dialog.rvStyle, 1080, 400);
        for (int i = 0; i < dialog.rvStyle.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = dialog.rvStyle.getChildViewHolder(dialog.rvStyle.getChildAt(i));
            if (holder instanceof PreviewStyleAdapter.ViewHolder
                    && name.equals(((PreviewStyleAdapter.ViewHolder) holder).getItem().name)) return holder.itemView;
        }
        throw new AssertionError("no preset " + name);
    }

    /** The system's part: the preview's TextureView gets its surface once it is on screen. */
    private void showSurface() {
        Jobs.showSurface(preview.findViewById(R.id.sc_player), 540, 960);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets time pass, the scheduler's clock kept in step with the real one the text is drawn by,
     * until the voice has played to positionMs; returns the text of the element being drawn.
     */
    private String textAt(MultiTrackPlayer audio, long positionMs) throws Exception {
        Object drawing = Jobs.field(Jobs.field(Jobs.field(preview, "player"), "engine"), "drawingManager");
        long last = System.currentTimeMillis();
        // The loop fails once 15 seconds of real time have passed without the voice reaching the
        // position.
        long end = last + 15000;
        while (audio.getCurrentPosition() < positionMs) {
            assertTrue("the voice did not reach " + positionMs, System.currentTimeMillis() < end);
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            // The looper is advanced by exactly the real time elapsed since the last step, for
            // example 12 ms after a sleep of 10, which keeps the scheduler's clock level with the
            // wall clock.
            ShadowLooper.idleMainLooper(now - last, java.util.concurrent.TimeUnit.MILLISECONDS);
            last = now;
        }
        // Once the position is reached, the element the drawing manager is currently drawing holds
        // the text on screen.
        return ((TextElement) Jobs.field(drawing, "currentElement")).text;
    }
}
