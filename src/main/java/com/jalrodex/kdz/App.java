/*
 * Application subclass that sets up app-wide services in stages. bindInstance passes the feature
 * list {1} to setFeatures, createCoreController registers CacheDirectories with WorkspaceRegistry
 * and keeps the resulting workspace in component, and initModules runs initLibraries. Unhandled
 * errors reach onUnhandledError, which logs them and reports them to AnalyticsKit. onExit releases
 * the logger and flushes analytics.
 */
package com.jalrodex.kdz;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.workspace.FileWorkspace;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.base.BaseApplication;
import com.yanzhenjie.nohttp.b.f;
import com.yanzhenjie.nohttp.c.e;
import com.yanzhenjie.nohttp.h;
import com.yanzhenjie.nohttp.l;
import com.yanzhenjie.nohttp.n;

import java.io.File;

public class App extends BaseApplication {

    /**
     * Casts the shared instance held by BaseApplication, so the cast holds only while the running
     * application object is this class.
     */
    public static App getApp() {
        return (App) getInstance();
    }

    public static App getInstance2() {
        return getApp();
    }

    /**
     * Workspace for CacheDirectories, which stays null until createCoreController has registered
     * it.
     */
    public FileWorkspace component;

    @Override
    protected void bindInstance() {
        super.bindInstance();
        setFeatures(new int[]{1});
    }

    @Override
    protected void createCoreController() {
        super.createCoreController();
        // marker file that is removed when the VM exits
        new File(getFilesDir(), ".x").deleteOnExit();
        // Registration has to come before get, because get looks up the workspace that was just
        // registered.
        WorkspaceRegistry.init(this, CacheDirectories.class);
        component = WorkspaceRegistry.get(CacheDirectories.class);
    }

    @Override
    protected void onAsyncInit(boolean firstActivity) {
        super.onAsyncInit(firstActivity);
    }

    @Override
    protected void initModules(boolean firstActivity) {
        super.initModules(firstActivity);
        initLibraries();
    }

    @Override
    protected boolean handleUncaught(Thread t, Throwable e) {
        return false;
    }

    @Override
    protected void onUnhandledError(Throwable e) {
        // The error is logged with its stack trace first and then passed to AnalyticsKit with a
        // null first argument.
        logger.errorWithStack(e);
        AnalyticsKit.reportError(null, e);
    }

    public void initLibraries() {
        l.a(h.a(this).a(new n()).a(new f(this)).a(new e(this)).a());
        AnalyticsKit.init();
        try {
            // On a device without support, FFmpegNotSupportedException is caught and ignored, so
            // the NativeUser read below still runs.
            FFmpeg.getInstance(getInstance2()).loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
        }
        // BaseActivity instances copy NativeUser's login, uid, VIP and expiry values when they are
        // constructed, so those copies reflect whatever this read leaves in place.
        NativeUser.getInstance().read(this, true);
    }

    @Override
    public void onExit() {
        Logger.release(this);
        AnalyticsKit.flush();
    }


}
