package com.jalrodex.kdz.ui.preview;

import android.content.Intent;
import android.net.Uri;

import com.jalrodex.kdz.App;
import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.db.EditHistoryDao;
import com.jalrodex.kdz.host.HostMedia;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.host.MediaStoreStandIn;
import com.jalrodex.kdz.host.ShadowSurfaceEncoder;
import com.jalrodex.kdz.model.AudioFile;
import com.jalrodex.kdz.ui.edit.TextPackage;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.user.ActShare;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;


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
        Object drawing = Jobs.field(Jobs.field(Jobs.field(preview, "player"), "engine"), "drawingManager");
        assertNotNull("watermark drawn", Jobs.field(drawing, "overlay"));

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
        MediaStoreStandIn.install();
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
        File copy = new File(SystemUtils.getDcimFile("tanzi"), "小视频_" + ShadowSystem.currentTimeMillis() + ".mp4");
        HostMedia.registerVideo(copy, 3000, "544", "960");
    }

    /** Opens the share screen as the preview does once its video is saved. */
    private ActShare openShare() throws Exception {
        Jobs.signIn();
        ActMain main = Jobs.launchMain();
        File video = HostMedia.ffmpeg(App.getApp().component.getFile("temp", "save.mp4"), "-f", "lavfi", "-i", "color=size=544x960:duration=1");
        Intent intent = new Intent(main, ActShare.class);
        intent.putExtra("id", video.getPath());
        intent.putExtra("entity", new TextPackage(video.getPath(), Jobs.recognised(Jobs.sentence(0, 900, "你好"))));
        main.startIntent(intent, 0, null);
        describeGalleryCopy();
        return Jobs.startNext(main, ActShare.class);
    }

    /** Opens the preview as ActMain does after recognition and lets its surface come up. */
    private void open() throws Exception {
        Jobs.signIn();
        ActMain main = Jobs.launchMain();
        Jobs.useHostFfmpeg();
        voice = HostMedia.ffmpeg(new File(App.getApp().component.getFile("recognize"), "record.m4a"), "-f", "lavfi", "-i",
                "sine=frequency=440:duration=3");
        HostMedia.register(voice, 3000);   // Robolectric's media classes are told the take's length (3 s)
        preview = Jobs.openPreview(main, voice, Jobs.sentence(200, 1400, "今天天气"), Jobs.sentence(1600, 2800, "真不错"));
        Jobs.showSurface(preview.scPlayer, 540, 960);
        TextVideoPlayer player = (TextVideoPlayer) Jobs.field(preview, "player");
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
}
