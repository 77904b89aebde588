package com.jalrodex.kdz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.jalrodex.kdz.model.Muser;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.stub.StubServer;
import com.jalrodex.kdz.ui.main.ActLauncher;
import com.jalrodex.kdz.ui.main.ActMain;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * What the job tests share: the back-end stand-in (one per JVM), a signed-in non-VIP user, the app's
 * start from the launcher, and waiting on the main looper for replies that come over the network.
 */
public final class Jobs {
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
}
