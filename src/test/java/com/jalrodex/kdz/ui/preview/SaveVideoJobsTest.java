package com.jalrodex.kdz.ui.preview;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.jalrodex.kdz.App;
import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.db.EditHistoryDao;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.host.ShadowSurfaceEncoder;
import com.jalrodex.kdz.model.AudioFile;
import com.jalrodex.kdz.ui.edit.TextPackage;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.user.ActShare;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.media.MediaMetadataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import third.asr.xunfei.ResultParser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 25 and 26: saving the preview as a video, opened as the recogniser opens it (a voice take
 * made with this machine's ffmpeg and the sentences recognised from it), for a signed-in user who is
 * not VIP; then sharing the saved video from the share screen.
 */
@RunWith(HostRunner.class)
@Config(shadows = ShadowSurfaceEncoder.class, instrumentedPackages = "com.quaneto.tools.SystemUtils")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveVideoJobsTest {
    private ActPreview preview;
    private File voice;

    @Test
    public void savingExportsTheWatermarkedVideoToTheGalleryAndHistoryAndOpensShare() throws Exception {
        open();
        preview.titleBar.getOptions().performClick();
        Intent share = awaitStarted(ActShare.class);

        File video = App.getApp().component.getFile("temp", "save.mp4");
        assertEquals(video.getPath(), share.getStringExtra("id"));
        assertTrue(video.isFile());
        assertTrue(App.getApp().component.getFile("temp", "audioMerge.aac").length() > 0);
        Object drawing = field(field(field(preview, "player"), "engine"), "drawingManager");
        assertNotNull("watermark drawn", field(drawing, "overlay"));

        describeGalleryCopy();
        ActShare shown = Jobs.startNext(preview, ActShare.class);
        File[] gallery = SystemUtils.getDcimFile("tanzi").listFiles();
        assertEquals(1, gallery.length);
        assertEquals(video.length(), gallery[0].length());
        List<AudioFile> rows = EditHistoryDao.getInstance(shown).queryAll();
        assertEquals(1, rows.size());
        assertEquals(gallery[0].getName(), rows.get(0).getName());
        TextPackage project = MiscUtils.readFromFile(rows.get(0).getTpPath(), TextPackage.class);
        assertArrayEquals(java.nio.file.Files.readAllBytes(voice.toPath()),
                java.nio.file.Files.readAllBytes(new File(project.audioPath).toPath()));
    }

    @Test
    public void aVoiceFfmpegCannotReadFailsTheSaveWithAToast() throws Exception {
        open();
        assertTrue(voice.delete());
        preview.titleBar.getOptions().performClick();
        Jobs.waitFor("the failure", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void shareHandsTheSavedVideoToTheSystemShareSheet() throws Exception {
        ActShare share = openShare();
        Robolectric.setupContentProvider(ScannedMedia.class, "media");
        share.findViewById(R.id.tv_share_video).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = Shadows.shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("content://media/external/video/media/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The host's part: a device's retriever reads the metadata of the mp4 that the share screen
     * copies to the gallery; Robolectric's is told it. The copy is named by SystemUtils's clock,
     * which instrumentedPackages makes Robolectric's, so its name is known before it is made.
     */
    private static void describeGalleryCopy() {
        String copy = new File(SystemUtils.getDcimFile("tanzi"), "小视频_" + ShadowSystem.currentTimeMillis() + ".mp4").getPath();
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_MIMETYPE, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
        String[] values = {"video/mp4", "544", "960", "3000", "0"};
        for (int i = 0; i < keys.length; i++) ShadowMediaMetadataRetriever.addMetadata(copy, keys[i], values[i]);
    }

    /** The system's part: its media store, holding the files its scanner was asked to index. */
    public static class ScannedMedia extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor found = new MatrixCursor(projection);
            int id = new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths()).indexOf(args[0]) + 1;
            if (id > 0) found.addRow(new Object[]{id});
            return found;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the share screen as the preview does once its video is saved. */
    private ActShare openShare() throws Exception {
        Jobs.signIn();
        ActMain main = Jobs.launchMain();
        File video = App.getApp().component.getFile("temp", "save.mp4");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=size=544x960:duration=1", video.getPath()).inheritIO().start().waitFor());
        Intent intent = new Intent(main, ActShare.class);
        intent.putExtra("id", video.getPath());
        intent.putExtra("entity", new TextPackage(video.getPath(), ResultParser.parse("{\"lattice\":[" + sentence(0, 900, "你好") + "]}")));
        main.startIntent(intent, 0, null);
        describeGalleryCopy();
        return Jobs.startNext(main, ActShare.class);
    }

    /** Opens the preview as ActMain does after recognition and lets its surface come up. */
    private void open() throws Exception {
        Jobs.signIn();
        ActMain main = Jobs.launchMain();
        Jobs.useHostFfmpeg();
        voice = new File(App.getApp().component.getFile("recognize"), "record.m4a");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=3", voice.getPath()).inheritIO().start().waitFor());
        // the host's part: Robolectric's media classes are told the take's length (3 s)
        ShadowMediaMetadataRetriever.addMetadata(voice.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(main, ActPreview.class);
        intent.putExtra("duration", MediaMetadataUtils.getDuration(voice.getPath()));
        intent.putExtra("id", voice.getPath());
        intent.putExtra("entity", ResultParser.parse("{\"lattice\":[" + sentence(200, 1400, "今天天气")
                + "," + sentence(1600, 2800, "真不错") + "]}"));
        main.startIntent(intent, 0, null);
        preview = Jobs.startNext(main, ActPreview.class);
        // the system's part: the preview's TextureView gets its surface once it is on screen
        preview.scPlayer.onSurfaceTextureAvailable(new SurfaceTexture(0), 540, 960);
        TextVideoPlayer player = (TextVideoPlayer) field(preview, "player");
        Jobs.waitFor("playback", player::isPlaying);
        while (Shadows.shadowOf(preview).getNextStartedActivity() != null) {
            // what was started before the save: the start-up's permission request
        }
    }

    /** Lets time pass until the preview starts the given screen (60 s at most); returns its intent. */
    private Intent awaitStarted(Class<?> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(preview).peekNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) return next;
            assertTrue("timed out waiting for " + type.getSimpleName(), System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static Object field(Object of, String name) throws Exception {
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** A sentence of Xunfei's lattice: one word said from bg to ed (word times in 10 ms frames). */
    static String sentence(int bg, int ed, String word) {
        return "{\"json_1best\":{\"st\":{\"bg\":\"" + bg + "\",\"ed\":\"" + ed + "\",\"rt\":[{\"ws\":[{\"wb\":0,\"we\":"
                + (ed - bg) / 10 + ",\"cw\":[{\"w\":\"" + word + "\"}]}]}]}}}";
    }
}
