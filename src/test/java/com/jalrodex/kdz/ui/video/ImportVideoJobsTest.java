package com.jalrodex.kdz.ui.video;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.host.HostMedia;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.host.MediaStoreStandIn;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.video.clip.ActClipVideo;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipInfo;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipSeekBar;
import com.jalrodex.kdz.ui.video.select.ActSelectVideo;
import com.quaneto.ui.custom.player.ExoPlayerView;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import third.asr.xunfei.RecognizeResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 12: import a video from the media store, cut a segment of it, and turn its speech into the
 * preview. The video is a real MP4 made with this machine's ffmpeg.
 */
@RunWith(HostRunner.class)
public class ImportVideoJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActMain main;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Jobs.signIn();
        main = Jobs.launchMain();
        Jobs.useHostFfmpeg();
    }

    @Test
    public void aVideoFromTheMediaStoreIsClippedRecognisedAndOpensThePreview() throws Exception {
        ActClipVideo clip = openClip(5);
        ExoPlayerView player = clip.findViewById(R.id.video_player);
        assertTrue("a landscape video's box is wider than tall", player.getLayoutParams().width > player.getLayoutParams().height);
        Jobs.showSurface(player, 1080, 810);
        Jobs.waitFor("the video playing", player::isPlaying);
        // the end handle is drawn one handle's width past the block's end; a fifth of 5 s is cut off
        ClipSeekBar bar = clip.findViewById(R.id.clip_seek_bar);
        float end = bar.getLeftBlockRight() + bar.getBlockWidth();
        drag(bar, end, end - bar.getBlockWidth() / 5);
        assertEquals("00:04:0", text(clip, R.id.tv_selected_duration));

        clip.findViewById(R.id.tv_next).performClick();
        Intent preview = Jobs.awaitPreview(clip);
        long audio = HostMedia.probeMillis(new File(preview.getStringExtra("id")));
        assertEquals(4000, audio, 200);
        assertEquals(audio, preview.getLongExtra("duration", 0));
        assertFalse(((RecognizeResult) preview.getSerializableExtra("entity")).isEmpty());
    }

    @Test
    public void aSegmentIsNeverCutShorterThanThreeSeconds() throws Exception {
        ActClipVideo clip = openClip(5);
        ClipSeekBar bar = clip.findViewById(R.id.clip_seek_bar);
        float end = bar.getLeftBlockRight() + bar.getBlockWidth();
        drag(bar, end, bar.getLeftBlockRight());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(320));
        assertEquals("无法再选取更短了!", ShadowToast.getTextOfLatestToast());
        assertEquals("00:03:0", text(clip, R.id.tv_selected_duration));
    }

    @Test
    public void aSegmentOverSixtySecondsIsRefused() throws Exception {
        ActClipVideo clip = openClip(70);
        // the first 60.025 s are chosen from the middle; the start handle is drawn at the block's start
        ClipSeekBar bar = clip.findViewById(R.id.clip_seek_bar);
        // pulling the end handle in a little leaves the start where it was
        float end = bar.getLeftBlockRight() + bar.getBlockWidth();
        drag(bar, end, end - 10);
        assertEquals((70000 - 60025) / 2, ((ClipInfo) Jobs.field(clip, "clipParams")).channelCount, 200);
        drag(bar, bar.getContentLength() * (70000 - 60025) / 2f / 70000, 0);
        clip.findViewById(R.id.tv_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("视频剪取不得超过60秒", ShadowToast.getTextOfLatestToast());
    }

    /** Makes a video of the given seconds, adds it to the media store, and picks it from the app's list. */
    private ActClipVideo openClip(int seconds) throws Exception {
        File video = HostMedia.ffmpeg(tmp.newFile("walk.mp4"), "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
        addToMediaStore(video);

        main.findViewById(R.id.iv_import_video).performClick();
        ActSelectVideo select = Jobs.startNext(main, ActSelectVideo.class);
        RecyclerViewWrapper list = select.findViewById(R.id.rv_videos);
        Jobs.waitFor("the media store's videos", () -> list.getDataAdapter().getItemCount() == 1);
        Jobs.layout(select.getWindow().getDecorView(), 1080, 1920);
        firstItem(list).performClick();
        ActClipVideo clip = Jobs.startNext(select, ActClipVideo.class);
        Jobs.layout(clip.getWindow().getDecorView(), 1080, 1920);
        return clip;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View firstItem(RecyclerViewWrapper list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.iv_cover) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no video shown");
    }

    /** A finger's drag on the view, in ten steps. */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The host's part: a device's media store and media classes read a file's facts from the file;
     * Robolectric's are told them, here as ffprobe reads them.
     */
    private static void addToMediaStore(File video) throws Exception {
        String[] size = HostMedia.probe(video, "-select_streams", "v:0", "-show_entries", "stream=width,height").split(",");
        long ms = HostMedia.probeMillis(video);
        long seconds = video.lastModified() / 1000;
        MediaStoreStandIn.install().videos.add(new Object[]{1, video.getName(), video.getPath().getBytes(), size[0], size[1],
                ms, video.length(), seconds, seconds, video.getParentFile().getName(), "video/mp4", 0.0, 0.0});
        HostMedia.registerVideo(video, ms, size[0], size[1]);
    }
}
