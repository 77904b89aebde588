/*
 * Application base that binds a static singleton, builds a CoreController and offers static
 * helpers that pass activity starts, pops and lifecycle notices on to it. Startup runs
 * attachBaseContext first: the instance, the preference flags, the controller, and a MultiDex
 * handshake with AppLoadingActivity. onCreate follows with module, sync and async init hooks
 * chosen by process, and then writes the first-run and per-version flags so the next launch sees
 * them. Subclasses supply the error and exit hooks, and uncaughtException logs the error and calls
 * exit unless handleUncaught reports it handled.
 */
package com.quaneto.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.jalrodex.kdz.R;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.StorageVolumes;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.debug.DebugOutput;
import com.quaneto.tools.leak.LeakCanaryBridge;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.startup.StartupConfig;
import com.quaneto.tools.startup.StartupManager;
import com.quaneto.ui.content.BroadcastManager;
import com.quaneto.ui.content.ServiceStopper;
import com.quaneto.ui.custom.ToastUtils;

import java.io.File;
import java.io.Serializable;

/**
 * base application
 */
public abstract class BaseApplication extends Application implements Thread.UncaughtExceptionHandler {
    /**
     * Assigned by bindInstance at the start of attachBaseContext; every static helper reads it
     * through getInstance, so each needs that step to have run.
     */
    private static BaseApplication instance;
    /**
     * app start time
     */
    public final long startTime = System.currentTimeMillis();
    protected static final Logger logger = Logger.forClass(BaseApplication.class);
    /**
     * shared preferences
     */
    protected SharedPreferences prefs;
    /**
     * Turned on by feature 1; it gates the timing logs in attachBaseContext, onCreate and the
     * async init task.
     */
    private boolean tracePerformance;
    /**
     * Bit mask built by setFeatures. It starts at 0, so a feature checked in attachBaseContext
     * counts only if it was set before that method runs.
     */
    private int featureFlags;
    /**
     * True when the preferences already held the "initialized" key at attach time, which a
     * previous run writes at the end of onCreate; the init hooks receive this value.
     */
    private boolean initialized;
    /**
     * Same check for the key "version" plus the version name, so it is false on the first launch
     * of each new version.
     */
    private boolean versionInstalled;
    private CoreController coreController;
    private boolean exiting;

    /**
     * activity started
     *
     * @param activity activity  @see BaseActivity
     */
    static void activityStarted(BaseActivity activity) {
        getInstance().coreController.handleActivityStarted(activity);
    }

    /**
     * add lifecycle listener
     *
     * @param lifecycleListener lifecycle listener
     */
    public static void addLifecycleListener(LifecycleListener lifecycleListener) {
        getInstance().coreController.addListener(lifecycleListener);
    }

    /**
     * register component
     */
    public static <Component extends UiHost> void registerComponent(Class<Component> clz,
                                                                    ComponentAction<Component> action, int priority) {
        getInstance().coreController.registerComponent(clz, action, priority);
    }

    /**
     * print debug string
     *
     * @param str 字串
     */
    public static void printDebug(Object str) {
        DebugOutput.print(str);
    }

    /**
     * show a toast message
     */
    public static void showToast(String msg) {
        ToastUtils.showToastDelayed(getInstance(), msg, getInstance().getResources().getInteger(R.integer.app_toast_duration), 0);
    }

    /**
     * start activity
     *
     * @param componentHost componentHost
     * @param intent intent
     * @param requestCode request code
     * @param extraOptions extra options
     */
    public static boolean startActivityIntent(UiHost componentHost, Intent intent,
                                              int requestCode, Bundle extraOptions) {
        return getInstance().coreController.startIntent(componentHost, intent, requestCode, extraOptions);
    }

    /**
     * start activity extra options
     *
     * @param componentHost component host
     * @param cls need start activity class
     * @param requestCode request code
     * @param extraOptions extra options
     * @param extras 需要传递参数
     * @return boolean
     */
    @SafeVarargs
    public static boolean startActivity2(UiHost componentHost, Class<? extends BaseActivity> cls,
                                         int requestCode, Bundle extraOptions, KeyValuePair<String, Serializable>... extras) {
        return getInstance().coreController.startActivity(componentHost, cls, requestCode, extraOptions, extras);
    }

    /**
     * pop activity
     *
     * @param activityClass 活动类
     * @return boolean
     */
    public static boolean popActivity(Class<? extends BaseActivity> activityClass) {
        return getInstance().coreController.popActivity(activityClass);
    }

    /**
     * activity removed
     *
     * @param baseActivity 基础活动
     */
    static void activityRemoved(BaseActivity baseActivity) {
        getInstance().coreController.handleActivityRemoved(baseActivity);
    }

    /**
     * start component
     *
     * @param componentHost componentHost
     * @param clz           componentHost class
     * @param requestCode   requestCode
     * @param extraOptions  extraOptions
     * @param extras        extras
     * @return boolean
     */
    @SafeVarargs
    public static <T extends UiHost> boolean startComponent(UiHost componentHost, Class<T> clz,
                                                            int requestCode, Bundle extraOptions, KeyValuePair<String, Serializable>... extras) {
        return getInstance().coreController.startComponent(componentHost, clz, requestCode, extraOptions, extras);
    }

    /**
     * go to activity
     *
     * @param activityClass activity class
     * @return boolean
     */
    public static boolean goToActivity(Class<? extends BaseActivity> activityClass) {
        return getInstance().coreController.goToActivity(activityClass);
    }

    /**
     * activity resumed
     *
     * @param baseActivity baseActivity
     */
    static void activityResumed(BaseActivity baseActivity) {
        getInstance().coreController.notifyActivityResumed(baseActivity);
    }

    /**
     * activity paused
     *
     * @param baseActivity base activity
     */
    static void activityPaused(BaseActivity baseActivity) {
        getInstance().coreController.notifyActivityStarted(baseActivity);
    }

    /**
     * activity stopped
     *
     * @param baseActivity base activity
     */
    static void activityStopped(BaseActivity baseActivity) {
        getInstance().coreController.notifyActivityStopped(baseActivity);
    }

    /**
     * activity exited
     *
     * @param baseActivity base activity
     */
    static void activityExited(BaseActivity baseActivity) {
        getInstance().coreController.notifyActivityExited(baseActivity);
    }

    /**
     * get the global instance
     *
     * @return instance
     */
    public static BaseApplication getInstance() {
        // Returns null until attachBaseContext has called bindInstance.
        return instance;
    }

    static Class<? extends BaseActivity> getCurrentActivityClass() {
        return getInstance().coreController.getCurrentActivityClass();
    }

    /**
     * get current running activity
     */
    public static BaseActivity getCurrentActivity() {
        return getInstance().coreController.getCurrentActivity();
    }

    /**
     * check has any activities
     *
     * @return boolean
     */
    public static boolean hasActivities() {
        return getInstance().coreController.hasActivities();
    }

    /**
     * Receives failures from onCreate's init in the main process and from the async init task.
     */
    protected abstract void onUnhandledError(Throwable tr);

    /**
     * 初始化模块
     */
    protected void initModules(boolean isFirstInit) {
        printDebug(BroadcastManager.getInstance(getApplicationContext()));
        UiConfig.init(this);
        SystemUtils.checkDebuggable(this);
        StorageVolumes.init(this);
        StartupConfig.init(this);
        StartupManager.init(this);
    }

    /**
     * ORs the given bits together and replaces any earlier mask; for example setFeatures(1, 8)
     * gives 9, which enables both performance tracing and the leak/debug check in onCreate.
     */
    protected final void setFeatures(int... features) {
        featureFlags = 0;
        for (int feature : features) {
            featureFlags |= feature;
        }
    }

    /**
     * handle uncaught
     *
     * @param thread    exception thread
     * @param throwable throwable
     * @return boolean
     */
    protected abstract boolean handleUncaught(Thread thread, Throwable throwable);

    @Override
    protected final void attachBaseContext(Context base) {
        try {
            // The instance is bound before anything else so code reached from here can use the
            // static helpers. hasFeature(1) is read next, so feature bits set later do not turn
            // tracing on.
            bindInstance();
            // perf trace
            if (hasFeature(1)) {
                tracePerformance = true;
            }
            final long startTime = System.currentTimeMillis();
            super.attachBaseContext(base);
            // Preferences need the base context, so this must follow super.attachBaseContext. The
            // controller is created after it for the same reason, since its constructor checks the
            // current process.
            prefs = getSharedPreferences("config.ini", MODE_PRIVATE);
            initialized = prefs.contains("initialized");
            versionInstalled = prefs.contains("version" + SystemUtils.getVersionName(this));
            createCoreController();
            logger.error("initialized:" + initialized);
            // on first launch of this version, wait for the loading activity before installing MultiDex
            if ((!SystemUtils.hasMultidexSupport()) && SystemUtils.isMainProcess(this)) {
                if (!versionInstalled) {
                    // On the first launch of this version on a device without native multidex,
                    // this starts AppLoadingActivity and then blocks this thread, polling every 30
                    // ms, until that activity has created the ".dexcached" plus version code
                    // marker.
                    Intent intent = new Intent(this, AppLoadingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    File dir = getCacheDir();
                    String fileName = ".dexcached" + SystemUtils.getAppVersionCode(this);
                    File file = new File(dir, fileName);
                    boolean existed = false;
                    while (!existed) {
                        try {
                            Thread.sleep(30);
                        } catch (Throwable ignored) {
                            logger.errorWithStack(ignored);
                        }
                        existed = file.exists();
                    }
                }
                // Runs on every main-process start on such devices, and on a first launch of the
                // version only after the marker exists.
                MultiDex.install(this);
            }
            onPostAttach();
            final long endTime = System.currentTimeMillis();
            if (tracePerformance)
                BaseFragmentUtils.logTiming(logger, startTime, endTime, endTime, "attachBaseContext");
            logger.debug("attachBaseContext");
        } catch (Throwable e) {
            // Any failure is logged and swallowed, so the remaining steps, onPostAttach included,
            // are skipped for that launch.
            logger.errorWithStack(e);
        }
    }

    /**
     * on async init
     */
    protected void onAsyncInit(boolean firstInit) {}

    /**
     * Delegates to MiscUtils.anyMaskMatch with the mask built by setFeatures.
     */
    protected final boolean hasFeature(int... features) {
        return MiscUtils.anyMaskMatch(featureFlags, features);
    }

    /**
     * asyncInitTask
     */
    private final Runnable asyncInitTask = new Runnable() {
        @Override
        public void run() {
            // Runs onAsyncInit on the APP_ASYNC_INIT handler thread. An exception goes to
            // onUnhandledError, and in both cases the elapsed time is logged only when tracing is
            // on.
            final long start = System.currentTimeMillis();
            long end;
            try {
                onAsyncInit(initialized);
                end = System.currentTimeMillis();
                if (!tracePerformance) {
                    return;
                }
            } catch (Throwable e) {
                onUnhandledError(e);
                end = System.currentTimeMillis();
                if (!tracePerformance) {
                    return;
                }
                BaseFragmentUtils.logTiming(logger, start, end, end, "execute async tasks");
                return;
            }
            BaseFragmentUtils.logTiming(logger, start, end, end, "execute async tasks");
        }
    };

    protected void bindInstance() {
        instance = this;
    }

    /**
     * do sync init
     */
    protected void onSyncInit(boolean firstInit) {

    }

    /**
     * create core controller
     */
    protected void createCoreController() {
        coreController = new CoreController(this);
    }

    /**
     * on exit
     */
    protected abstract void onExit();

    /**
     * on post attach
     */
    protected void onPostAttach() {
    }

    /**
     * exit
     */
    public final void exit() {
        // The subclass hook runs while services and the controller's navigation state are still
        // intact; after it, services are stopped, the controller is reset and the app processes
        // are killed.
        logger.error("exit().");
        exiting = true;
        onExit();
        ServiceStopper.stopAll(this);
        coreController.reset();
        SystemUtils.killAppProcesses(this);
    }

    @Override
    public final void onCreate() {
        logger.debug("Application onCreate start.");
        final long startTime = System.currentTimeMillis();
        super.onCreate();
        // In the main process with feature 8, a failed LeakCanary install or a failed debug-output
        // init returns early and skips all init and the preference writes. DebugOutput.init is
        // tried only after LeakCanary installs.
        if (SystemUtils.isMainProcess(this) && hasFeature(8)
                && (!LeakCanaryBridge.installLeakCanary(this) || !DebugOutput.init(this))) {
            return;
        }
        // Taken before the init hooks, so the timing log gets three points: the start, the end of
        // super.onCreate plus the feature check, and the end of init.
        final long endTime = System.currentTimeMillis();
        try {
            if (SystemUtils.isMainProcess(this)) {
                initModules(initialized);
            }
            // Sync init runs in every process except the loading process, whose name is the
            // package name plus the app_loading_process_name string.
            String loadingProcessName = getPackageName() + getString(R.string.app_loading_process_name);
            if (!loadingProcessName.equals(SystemUtils.getCurrentProcessName(this))) {
                onSyncInit(initialized);
            }
            if (SystemUtils.isMainProcess(this))
                SystemUtils.runInHandlerThread("APP_ASYNC_INIT", asyncInitTask);
            final long endTime2 = System.currentTimeMillis();
            if (tracePerformance)
                BaseFragmentUtils.logTiming(logger, startTime, endTime, endTime2, "onCreate");
            logger.debug("Application onCreate end.");
            // Written after the hooks ran with the old values, so on a first run they receive
            // false and on later runs true.
            if (!initialized)
                prefs.edit().putBoolean("initialized", true).apply();
            if (!versionInstalled)
                prefs.edit().putBoolean("version" + SystemUtils.getVersionName(this), true).apply();
        } catch (Throwable e) {
            // The failure path repeats the tail of the try block, so the async init and the
            // preference writes still happen when a hook throws.
            if (SystemUtils.isMainProcess(this)) {
                onUnhandledError(e);
            }
            logger.errorWithStack(e);
            if (SystemUtils.isMainProcess(this))
                SystemUtils.runInHandlerThread("APP_ASYNC_INIT", asyncInitTask);
            final long endTime2 = System.currentTimeMillis();
            if (tracePerformance)
                BaseFragmentUtils.logTiming(logger, startTime, endTime, endTime2, "onCreate");
            logger.debug("Application onCreate end.");
            if (!initialized)
                prefs.edit().putBoolean("initialized", true).apply();
            if (!versionInstalled)
                prefs.edit().putBoolean("version" + SystemUtils.getVersionName(this), true).apply();
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        logger.debug("onTerminate");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        logger.debug("内存清理---onTrimMemory: " + level);
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // A false result from handleUncaught ends in exit(); a true result skips it.
        logger.errorWithStack(e);
        if (!handleUncaught(t, e)) {
            exit();
        }
    }
}
