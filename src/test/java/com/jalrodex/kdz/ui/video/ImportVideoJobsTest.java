package com.jalrodex.kdz.ui.video;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Video;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrodex.kdz.App;
import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.preview.ActPreview;
import com.jalrodex.kdz.ui.video.clip.ActClipVideo;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipSeekBar;
import com.jalrodex.kdz.ui.video.select.ActSelectVideo;
import com.quaneto.ui.custom.player.ExoPlayerView;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import third.asr.xunfei.RecognizeResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        showSurface(player);
        Jobs.waitFor("the video playing", player::isPlaying);
        // the end handle is drawn one handle's width past the block's end; a fifth of 5 s is cut off
        ClipSeekBar bar = clip.findViewById(R.id.clip_seek_bar);
        float end = bar.getLeftBlockRight() + bar.getBlockWidth();
        drag(bar, end, end - bar.getBlockWidth() / 5);
        assertEquals("00:04:0", text(clip, R.id.tv_selected_duration));

        clip.findViewById(R.id.tv_next).performClick();
        Intent preview = awaitPreview(clip);
        long audio = probeMillis(new File(preview.getStringExtra("id")));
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
        drag(bar, bar.getContentLength() * (70000 - 60025) / 2f / 70000, 0);
        clip.findViewById(R.id.tv_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("视频剪取不得超过60秒", ShadowToast.getTextOfLatestToast());
    }

    /** Makes a video of the given seconds, adds it to the media store, and picks it from the app's list. */
    private ActClipVideo openClip(int seconds) throws Exception {
        File video = tmp.newFile("walk.mp4");
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=10", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath());
        addToMediaStore(video);

        main.findViewById(R.id.iv_import_video).performClick();
        ActSelectVideo select = Jobs.startNext(main, ActSelectVideo.class);
        RecyclerViewWrapper list = select.findViewById(R.id.rv_videos);
        Jobs.waitFor("the media store's videos", () -> list.getDataAdapter().getItemCount() == 1);
        layout(select);
        firstItem(list).performClick();
        ActClipVideo clip = Jobs.startNext(select, ActClipVideo.class);
        layout(clip);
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

    private static View layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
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

    /** The system's part: the player's TextureView gets its surface once it is on screen. */
    private static void showSurface(View view) {
        if (view instanceof TextureView) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 810);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showSurface(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Passes the clock through the recogniser's wait until the preview is started; the extracted
     * audio's real duration is registered with the metadata shadow once FFmpeg has written it.
     */
    private Intent awaitPreview(ActClipVideo clip) {
        File dir = App.getApp().component.getFile("recognize");
        Jobs.waitFor("the preview", () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (File f : dir.listFiles((d, name) -> name.endsWith(".m4a"))) {
                long ms = probeMillis(f);
                if (ms > 0) ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            }
            return Shadows.shadowOf(clip).peekNextStartedActivity() != null;
        });
        Intent next = Shadows.shadowOf(clip).getNextStartedActivity();
        assertEquals(ActPreview.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The host's part: a device's media store and media classes read a file's facts from the file;
     * Robolectric's are told them, here as ffprobe reads them.
     */
    private static void addToMediaStore(File video) throws Exception {
        String[] size = probe(video, "-select_streams", "v:0", "-show_entries", "stream=width,height").split(",");
        String ms = "" + probeMillis(video);
        String path = video.getPath();
        long seconds = video.lastModified() / 1000;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").videos.add(new Object[]{1, video.getName(),
                path.getBytes(), size[0], size[1], ms, video.length(), seconds, seconds, video.getParentFile().getName(),
                "video/mp4", 0.0, 0.0});
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE};
        String[] values = {ms, size[0], size[1], "0", "video/mp4"};
        for (int i = 0; i < keys.length; i++) ShadowMediaMetadataRetriever.addMetadata(path, keys[i], values[i]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(ms), 0));
    }

    /** The media store's video table, holding the rows the test adds. */
    public static class MediaStoreStandIn extends ContentProvider {
        final List<Object[]> videos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.equals(Video.Media.EXTERNAL_CONTENT_URI)) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{Video.Media._ID, Video.Media.DISPLAY_NAME, Video.Media.DATA,
                    Video.Media.WIDTH, Video.Media.HEIGHT, Video.Media.DURATION, Video.Media.SIZE, Video.Media.DATE_ADDED,
                    Video.Media.DATE_MODIFIED, Video.Media.BUCKET_DISPLAY_NAME, Video.Media.MIME_TYPE, Video.Media.LATITUDE,
                    Video.Media.LONGITUDE});
            for (Object[] row : videos) cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static long probeMillis(File file) {
        try {
            return (long) (Double.parseDouble(probe(file, "-show_entries", "format=duration")) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String probe(File file, String... what) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-of", "csv=p=0", file.getPath()));
        command.addAll(Arrays.asList(what));
        return new Scanner(new ProcessBuilder(command).start().getInputStream()).next().trim();
    }

    private static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
