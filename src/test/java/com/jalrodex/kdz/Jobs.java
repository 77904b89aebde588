package com.jalrodex.kdz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrodex.kdz.model.Muser;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.host.HostMedia;
import com.jalrodex.kdz.stub.StubServer;
import com.jalrodex.kdz.ui.main.ActLauncher;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.preview.ActPreview;
import com.quaneto.tools.media.MediaMetadataUtils;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import third.asr.xunfei.RecognizeResult;
import third.asr.xunfei.ResultParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * What the job tests share: the back-end stand-in (one per JVM), a signed-in non-VIP user, the app's
 * start from the launcher, waiting on the main looper for replies that come over the network, and the
 * preview opened as the recogniser opens it.
 */
public final class Jobs {
    /** The stand-in's music files, as it serves them. */
    public static final Path STUB_MUSIC = Paths.get("stubs/com/jalrodex/kdz/stub/data/files/music");
    private static boolean serverUp;

    private Jobs() {
    }

    /** Brings the stand-in up once per JVM (test classes of other sandboxes may have done so). */
    public static synchronized void server() {
        if (serverUp) return;
        try {
            StubServer.start(Integer.getInteger("kdz.stub.port", StubServer.DEFAULT_PORT));
        } catch (BindException alreadyUp) {
            // started by a test class that runs in another Robolectric sandbox of this JVM
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        serverUp = true;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The host's part for FFmpegAndroid: its binary is built for devices, so once App's loadBinary
     * (a serial AsyncTask) has run, this machine's ffmpeg is put where the library runs it from.
     */
    public static void useHostFfmpeg() throws IOException {
        final boolean[] loaded = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                loaded[0] = true;
            }
        }.execute();
        waitFor("FFmpeg's binary load", () -> loaded[0]);
        File binary = new File(App.getApp().getFilesDir(), "ffmpeg");
        binary.delete();
        Files.createSymbolicLink(binary.toPath(), Paths.get("/usr/bin/ffmpeg"));
    }

    /** Signs in through the stand-in's WeChat and app login, as a user who is not VIP. */
    public static Muser signIn() {
        try {
            return signInThroughStandIn();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Muser signInThroughStandIn() throws Exception {
        server();
        final String[] body = new String[1];
        final JSONObject[] reply = new JSONObject[1];
        call(cb -> Api.requestWechatAccessToken(null, "test-code", cb), r -> reply[0] = new JSONObject(r));
        call(cb -> Api.requestWechatUserInfo(null, reply[0].getString("access_token"), reply[0].getString("openid"), cb),
                r -> body[0] = r);
        String unionId = new JSONObject(body[0]).getString("unionid");
        call(cb -> Api.loginWithWechat(null, body[0], unionId, cb), r -> reply[0] = new JSONObject(r));
        Muser user = new Gson().fromJson(reply[0].getJSONObject("data").toString(), Muser.class);
        NativeUser.getInstance().setUser(user);
        return user;
    }

    interface Request {
        void send(HttpCallback<String> callback) throws Exception;
    }

    interface Reply {
        void take(String body) throws Exception;
    }

    private static void call(Request request, Reply reply) throws Exception {
        final Response<String>[] got = new Response[1];
        request.send(new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                got[0] = response;
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                got[0] = response;
            }
        });
        waitFor("reply", () -> got[0] != null);
        try {
            reply.take(got[0].get());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher and returns the main screen it hands over to. */
    public static ActMain launchMain() {
        server();
        ActLauncher launcher = Robolectric.buildActivity(ActLauncher.class).setup().get();
        ShadowLooper.idleMainLooper();
        return startNext(launcher, ActMain.class);
    }

    /** Builds, as the system would, the activity that {@code from} started last. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Copies the stand-in's track {@code name} to {@code to}; returns it. */
    public static File copyStubMusic(String name, File to) throws IOException {
        Files.copy(STUB_MUSIC.resolve(name), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** A sentence of Xunfei's lattice: one word said from bg to ed (word times in 10 ms frames). */
    public static String sentence(int bg, int ed, String word) {
        return "{\"json_1best\":{\"st\":{\"bg\":\"" + bg + "\",\"ed\":\"" + ed + "\",\"rt\":[{\"ws\":[{\"wb\":0,\"we\":"
                + (ed - bg) / 10 + ",\"cw\":[{\"w\":\"" + word + "\"}]}]}]}}}";
    }

    /** What the recogniser makes of Xunfei's lattice of these sentences. */
    public static RecognizeResult recognised(String... sentences) throws JSONException {
        return ResultParser.parse("{\"lattice\":[" + String.join(",", sentences) + "]}");
    }

    /** Opens the preview as the recogniser does: the voice, its duration as the media classes read it, its sentences. */
    public static ActPreview openPreview(ActMain main, File voice, String... sentences) throws JSONException {
        main.startIntent(new Intent(main, ActPreview.class).putExtra("duration", MediaMetadataUtils.getDuration(voice.getPath()))
                .putExtra("id", voice.getPath()).putExtra("entity", recognised(sentences)), 0, null);
        return startNext(main, ActPreview.class);
    }

    /**
     * Passes the clock through the recogniser's wait until {@code from} starts the preview; the
     * audio it extracts is registered (HostMedia) once FFmpeg has written it. Returns the start.
     */
    public static Intent awaitPreview(Activity from) {
        File dir = App.getApp().component.getFile("recognize");
        waitFor("the preview", () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (File f : dir.listFiles((d, name) -> name.endsWith(".m4a"))) {
                long ms = HostMedia.probeMillis(f);
                if (ms > 0) HostMedia.register(f, ms);
            }
            return Shadows.shadowOf(from).peekNextStartedActivity() != null;
        });
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(ActPreview.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The system's part: the TextureViews in the view get their surface once they are on screen. */
    public static void showSurface(View view, int width, int height) {
        if (view instanceof TextureView) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), width, height);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showSurface(((ViewGroup) view).getChildAt(i), width, height);
        }
    }

    /** Lays the view out at the given size, as a screen would. */
    public static <T extends View> T layout(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** The VIP gate: the latest dialog, showing the message that the item is for VIP members. */
    public static Dialog assertVipGate() {
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertEquals("该功能为VIP会员专享", ((TextView) gate.findViewById(R.id.tv_major_msg)).getText().toString());
        return gate;
    }

    /** WeChat is not installed here: its SDK turns a request down and logs so. */
    public static boolean wechatRefusedARequest() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.startsWith("sendReq failed")) return true;
        }
        return false;
    }

    /** The value of the named field, declared in the object's class or a superclass. */
    public static Object field(Object of, String name) throws Exception {
        for (Class<?> c = of.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(of);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
