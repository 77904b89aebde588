/*
 * Opens the music chooser as the preview screen does and drives it through choosing, searching,
 * clipping and failing. openChooser makes every MediaPlayer report 4000 ms and collects each one
 * created, so playing() can tell whether any preview is sounding. firstPage waits for three
 * categories and the first page of two tracks before a test touches a row. A chosen or clipped
 * track comes back in the result intent, with the name under "entity" and the file's path under
 * "id". While a preview plays, the main looper is stepped with runUntil rather than idled, and
 * touches are made with drag.
 */
package com.jalrodex.kdz.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.host.HostMedia;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.model.MMusic;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.music.list.FragMusicList;
import com.jalrodex.kdz.ui.music.search.ActSearchMusic;
import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.custom.recycler.DragRefreshRecyclerView;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 17-19: choosing, searching and clipping background music, from the chooser started the way
 * ActPreview starts it (the video's duration in ms under "id", request code 2).
 */
@RunWith(HostRunner.class)
public class MusicJobsTest {
    /**
     * Filled by the create listener set in openChooser and scanned by playing(). JUnit makes a new
     * test instance for each test, so the list starts empty every time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Detaching the data with setAdapter(null) leaves an empty list that still lays out. */
    @Test
    public void aListWhoseAdapterIsDetachedIsEmpty() throws Exception {
        RecyclerViewWrapper list = firstPage(openChooser(2000L));
        list.setAdapter(null);
        // An exact 320x480 measure and layout, so the emptiness check follows a real layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        assertTrue(list.isDataEmpty());
    }

    /** A screen short enough for the first page (2 tracks) to scroll, so scrolling on loads more. */
    @Test
    @Config(qualifiers = "w320dp-h280dp")
    public void chooseMusicFromTheOnlineList() throws Exception {
        ActChooseMusic act = openChooser(2000L);
        RecyclerViewWrapper list = firstPage(act);
        // The second category's title, read from the pager's adapter.
        assertEquals("轻快", ((ViewPager) act.findViewById(R.id.vp_music)).getAdapter().getPageTitle(1));
        MusicRecyclerView music = act.findViewById(R.id.rv_music);
        // Dragging up 300 px scrolls past the end of the two-track first page, which loads a
        // second page and brings the list to four.
        drag(music, 0, -300);
        Jobs.waitFor("page 2", () -> list.getDataSize() == 4);

        list.scrollToPosition(0);
        Jobs.waitFor("layout", () -> true);
        // pulling the top down past the trigger reloads page 1
        drag(music, 0, 300);
        frames(music, 600);
        // The refresh replaces the list with page 1, so the size falls from 4 back to 2.
        Jobs.waitFor("the refresh", () -> list.getDataSize() == 2);
        MMusic track = (MMusic) ((MusicDetailAdapter) list.getDataAdapter()).getItem(0);
        // The first track's row comes after the list's header rows, so its position is the header
        // count.
        View row = list.getLayoutManager().findViewByPosition(list.getRealHeaderCount());
        row.performClick();
        // The first tap starts the preview; the second stops it and leaves the track selected but
        // not prepared.
        runUntil("playing", this::playing);
        row.performClick();
        assertFalse(playing());
        assertEquals(MMusic.SELECTED_UN_PREPARED, track.itemState);

        // Confirming downloads the track and, once the file is written, finishes the chooser with
        // it.
        row.findViewById(R.id.tv_confirm).performClick();
        Jobs.waitFor("download", act::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(act).getResultCode());
        Intent result = Shadows.shadowOf(act).getResultIntent();
        assertEquals(track.name, result.getStringExtra("entity"));
        File file = new File(result.getStringExtra("id"));
        // The downloaded file is named after the track's number and must match the served
        // tone1.mp3 byte for byte.
        assertEquals("full_1.mp3", file.getName());
        assertArrayEquals(Files.readAllBytes(Jobs.STUB_MUSIC.resolve("tone1.mp3")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void searchMusicAndChooseAMatch() throws Exception {
        ActChooseMusic chooser = openChooser(2000L);
        chooser.findViewById(R.id.tv_jump_search).performClick();
        // The request is taken before startNext uses it, so it can be answered at the end.
        Intent request = Shadows.shadowOf(chooser).peekNextStartedActivityForResult().intent;
        ActSearchMusic search = Jobs.startNext(chooser, ActSearchMusic.class);
        RecyclerViewWrapper list = results(search);

        enter(search, "安静");
        Jobs.waitFor("matches", () -> list.getDataSize() == 2);
        MMusic track = (MMusic) ((MusicDetailAdapter) list.getDataAdapter()).getItem(0);
        assertEquals("微风 Breeze", track.name);
        View row = list.getLayoutManager().findViewByPosition(list.getRealHeaderCount());
        row.performClick();
        runUntil("playing", this::playing);
        row.findViewById(R.id.tv_confirm).performClick();
        Jobs.waitFor("download", search::isFinishing);

        Intent result = Shadows.shadowOf(search).getResultIntent();
        assertEquals("full_3.mp3", new File(result.getStringExtra("id")).getName());
        // Handing the search screen's result to the chooser makes the chooser pass it on and
        // finish.
        Shadows.shadowOf(chooser).receiveResult(request, Activity.RESULT_OK, result);
        assertTrue(chooser.isFinishing());
        assertEquals("微风 Breeze", Shadows.shadowOf(chooser).getResultIntent().getStringExtra("entity"));
    }

    @Test
    public void blankKeywordOnlyShowsAToastAndNoMatchShowsNoMusic() throws Exception {
        ActChooseMusic chooser = openChooser(2000L);
        chooser.findViewById(R.id.tv_jump_search).performClick();
        ActSearchMusic search = Jobs.startNext(chooser, ActSearchMusic.class);
        RecyclerViewWrapper list = results(search);
        enter(search, "Chord");
        // A first search that matches one track, so the next step can show that a blank keyword
        // leaves the list alone.
        Jobs.waitFor("a match", () -> list.getDataSize() == 1);

        enter(search, "   ");
        Jobs.waitFor("toast", () -> "请输入搜索的关键词".equals(ShadowToast.getTextOfLatestToast()));
        // The blank keyword gives only the toast; the earlier match is still listed.
        assertEquals(1, list.getDataSize());
        enter(search, "nothing like this");
        Jobs.waitFor("no music", () -> search.findViewById(R.id.ll_no_music).isShown());
        // A search with no match empties the list and shows the no-music view.
        assertEquals(0, list.getDataSize());
    }

    /** tone1.mp3 lasts 4.075 s; a 2 s video gives a 2 s window; dragging it half a screen moves it 1 s on. */
    @Test
    public void clipATrackToTheVideosLength() throws Exception {
        ActChooseMusic act = openChooser(2000L);
        // Lets the cut actually run here; the failure test leaves this out and sees the cut fail.
        Jobs.useHostFfmpeg();
        View dialog = openClipDialog(act);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString().startsWith("左右滑动剪裁音乐"));

        drag(((ViewGroup) dialog.findViewById(R.id.fl_seek_bar)).getChildAt(0), -160, 0);
        assertEquals("当前从00:01开始", ((TextView) dialog.findViewById(R.id.tv_clip_start)).getText().toString());
        dialog.findViewById(R.id.tv_use).performClick();
        runUntil("clip", act::isFinishing);
        Intent result = Shadows.shadowOf(act).getResultIntent();
        assertEquals("晨光 Morning", result.getStringExtra("entity"));
        // Probed length of the clip, within 100 ms of the video's 2000 ms.
        assertEquals(2000, HostMedia.probeMillis(new File(result.getStringExtra("id"))), 100);
    }

    /** The window is never longer than the music: music shorter than the video is used whole, undragged. */
    @Test
    public void musicShorterThanTheVideoIsUsedWhole() throws Exception {
        // A 10000 ms video against a track of about 4 s, so the window cannot move.
        ActChooseMusic act = openChooser(10000L);
        Jobs.useHostFfmpeg();
        View dialog = openClipDialog(act);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString().startsWith("配乐时长太短, 不支持拖动"));
        drag(((ViewGroup) dialog.findViewById(R.id.fl_seek_bar)).getChildAt(0), -160, 0);
        assertEquals("当前从00:00开始", ((TextView) dialog.findViewById(R.id.tv_clip_start)).getText().toString());
        dialog.findViewById(R.id.tv_use).performClick();
        runUntil("clip", act::isFinishing);
        // The whole track, about 4 s, is used, within 100 ms.
        assertEquals(4000, HostMedia.probeMillis(new File(Shadows.shadowOf(act).getResultIntent().getStringExtra("id"))), 100);
    }

    @Test
    public void failedDownloadOrCutShowsItsMessageAndTheScreenStays() throws Exception {
        ActChooseMusic act = openChooser(2000L);
        RecyclerViewWrapper list = firstPage(act);
        // The cache path where the first track's download is written.
        File target = new File(WorkspaceRegistry.get(CacheDirectories.class).getFile("music"), "full_1.mp3");
        // A directory with something inside it sits at the download's path, so the file cannot be
        // written and the download fails.
        assertTrue(new File(target, "blocked").mkdirs());
        View row = list.getLayoutManager().findViewByPosition(list.getRealHeaderCount());
        row.performClick();
        row.findViewById(R.id.tv_confirm).performClick();
        Jobs.waitFor("toast", () -> "音乐下载失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());

        // The inner directory goes first, because File.delete does not remove a directory that
        // still has entries.
        new File(target, "blocked").delete();
        target.delete();
        // FFmpegAndroid's own binary, built for devices, cannot run here: the cut fails
        View dialog = openClipDialog(act);
        dialog.findViewById(R.id.tv_use).performClick();
        runUntil("toast", () -> "音乐处理异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
    }

    private View openClipDialog(ActChooseMusic act) throws Exception {
        RecyclerViewWrapper list = firstPage(act);
        View row = list.getLayoutManager().findViewByPosition(list.getRealHeaderCount());
        // The host's part: the duration a device reads from the downloaded file
        HostMedia.register(new File(WorkspaceRegistry.get(CacheDirectories.class).getFile("music"), "full_1.mp3"), 4075);
        row.performClick();
        row.findViewById(R.id.tv_clip).performClick();
        // The dialog only shows after the download, so the looper is stepped until it is on
        // screen.
        runUntil("clip dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        runUntil("the window playing", this::playing);
        // The dialog's decor view, so tests can find the dialog's own views.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private ActChooseMusic openChooser(long videoDuration) {
        // Every source reports a 4000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Each MediaPlayer the app creates is kept so playing() can find it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActMain main = Jobs.launchMain();
        Jobs.signIn();
        // Request code 2 with the video's duration in ms under "id", as the chooser expects.
        main.startActivityWithParams(ActChooseMusic.class, 2, null, new KeyValuePair[]{new KeyValuePair<>("id", videoDuration)});
        return Jobs.startNext(main, ActChooseMusic.class);
    }

    private static RecyclerViewWrapper firstPage(ActChooseMusic act) {
        ViewPager pager = act.findViewById(R.id.vp_music);
        // The three category pages must exist before page 0 can be read.
        Jobs.waitFor("categories", () -> pager.getAdapter().getCount() == 3);
        FragMusicList page = (FragMusicList) ((MusicPagerAdapter) pager.getAdapter()).getItem(0);
        // The pager's first fragment holds the list; getOriginView unwraps the inner list that
        // holds the data.
        RecyclerViewWrapper list = (RecyclerViewWrapper) ((MusicRecyclerView) page.getView().findViewById(R.id.rv_music)).getOriginView();
        Jobs.waitFor("page 1", () -> list.getDataSize() == 2);
        return list;
    }

    private static RecyclerViewWrapper results(ActSearchMusic search) {
        // The search screen's list, unwrapped the same way as the chooser's.
        return (RecyclerViewWrapper) ((DragRefreshRecyclerView) search.findViewById(R.id.rv_music)).getOriginView();
    }

    private boolean playing() {
        for (MediaPlayer player : players)
            if (player.isPlaying()) return true;
        return false;
    }

    private static void enter(ActSearchMusic search, String keyword) {
        EditText field = search.findViewById(R.id.et_search);
        field.setText(keyword);
        // A down and up of Enter submits the keyword typed into the field.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * While a preview plays, its progress ticker reposts itself without delay (LoopController sets
     * interval 0), so the main looper never idles: this runs it one task at a time.
     */
    private static void runUntil(String what, Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time, not the shadow clock, bound the wait.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // When the looper has nothing queued, a short sleep lets background threads post their
            // results; otherwise one task runs and the condition is checked again.
            if (Shadows.shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** A device's frames for the given time: each one steps the pull's scroll animation. */
    private static void frames(MusicRecyclerView music, int millis) throws Exception {
        // The pull's scrolling view, read through reflection from the field named scrollContainer.
        View container = (View) Jobs.field(music, "scrollContainer");
        // One step per 16 ms, about 60 frames a second: 600 ms gives 38 steps, at t = 0, 16, up to
        // 592.
        for (int t = 0; t < millis; t += 16) {
            // The clock moves first so that computeScroll sees the frame's time pass and moves the
            // animation on.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            container.computeScroll();
        }
    }

    private static void drag(View view, int dx, int dy) {
        // The gesture starts at the view's centre, at the current shadow time.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 100 ms apart, each a tenth of the way: a dx of -160 moves 16 px at a time.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        // the finger rests before it lifts, so the drag ends without a fling
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        // The finger lifts 100 ms after the resting move, at the drag's end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
