package com.jalrodex.kdz.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The host's part: a device starts a new process, with empty process-wide registries, for each App it
 * creates; Robolectric creates an App for every test in one JVM. This empties the registry that App
 * fills once per process before each test's App is created, re-arms ButterKnife's click debouncing
 * (process-wide too), and registers what the merged manifest
 * of a device build adds to the App (OkDownloadHost).
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Field workspaces = sandbox.bootstrappedClass(com.quaneto.tools.workspace.WorkspaceRegistry.class)
                .getDeclaredField("workspaces");
        workspaces.setAccessible(true);
        ((Map<?, ?>) workspaces.get(null)).clear();
        // ButterKnife's debounced clicks are re-armed by a main-looper task, which a test's end drops
        Field clicks = sandbox.bootstrappedClass(butterknife.internal.DebouncingOnClickListener.class)
                .getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // so is NativeUser's singleton, the signed-in user a new process reads from its own files
        Field user = sandbox.bootstrappedClass(com.jalrodex.kdz.model.NativeUser.class).getDeclaredField("instance");
        user.setAccessible(true);
        user.set(null, null);
        // and FFmpegAndroid's singleton, which keeps the first App's files dir as its binary's place
        Field ffmpeg = sandbox.bootstrappedClass(com.github.hiteshsondhi88.libffmpeg.FFmpeg.class).getDeclaredField("instance");
        ffmpeg.setAccessible(true);
        ffmpeg.set(null, null);
        // and EditHistoryDao's, which keeps the first App's database open
        Field history = sandbox.bootstrappedClass(com.jalrodex.kdz.db.EditHistoryDao.class).getDeclaredField("instance");
        history.setAccessible(true);
        history.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        sandbox.bootstrappedClass(OkDownloadHost.class).getMethod("install").invoke(null);
    }
}
