/*
 * Two tests run under HostRunner with native graphics: one checks what start-up leaves behind
 * (directories, signed-out user, no logged stack trace), the other launches through
 * Jobs.launchMain and renders the main screen it reaches to a PNG with writePng.
 */
package com.jalrodex.kdz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.ui.main.ActMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.jalrodex.kdz.host.HostRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its host does: the manifest's launcher activity through App, with the back-end
 * stand-in up; prints the screen it reached and writes a PNG of it to target/screen.png.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void startUpRunsThroughItsClassesWithoutASwallowedError() {
        App app = App.getApp();
        // Each of these directories, resolved through app.component, must exist as a directory
        // once the app has started.
        for (String dir : new String[]{"recognize", "music", "fonts", "textures", "temp"}) {
            assertTrue(dir, app.component.getFile(dir).isDirectory());
        }
        assertFalse(NativeUser.getInstance().isLogin());
        // An ERROR entry whose text holds a stack frame line means an exception was caught and
        // logged; its message becomes the failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.type == Log.ERROR && item.msg.contains("\tat "));
        }
    }

    @Test
    public void launcherHandsOverToMainScreen() throws Exception {
        ActMain act = Jobs.launchMain();
        assertTrue(act.getWindow().getDecorView().findViewById(R.id.civ_record).isShown());
        System.out.println("Reached screen: " + act.getClass().getName());
        writePng(act, new File("target/screen.png"));
    }

    static void writePng(Activity activity, File file) throws Exception {
        // Measured and laid out at the bitmap's 1080x1920 first; without it the views have no size
        // and draw nothing.
        View root = Jobs.layout(activity.getWindow().getDecorView(), 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
