package com.quaneto.tools;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.quaneto.tools.data.KeyValuePair;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 系统工具
 * <p>
 * Device, process, package, network, screen and keyboard helpers.
 */
public final class SystemUtils {

    /**
     * Set by checkDebuggable; false until then.
     */
    private static boolean debuggable;

    private SystemUtils() {
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.contains("Flyme");
    }

    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppoOrVivo() {
        return isOppo() || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Reads the debuggable flag of the application's manifest once; isDebuggable returns it.
     */
    public static void checkDebuggable(Application application) {
        debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * ART (VM 2.1 and later) loads every dex file itself, so MultiDex needs no installing there.
     */
    public static boolean hasMultidexSupport() {
        String version = System.getProperty("java.vm.version");
        if (TextUtils.isEmpty(version)) return false;
        String[] parts = version.split("\\D+");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The name of this process, e.g. "com.jalrodex.kdz" or "com.jalrodex.kdz:log"; null when it
     * cannot be found.
     */
    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !TextUtils.isEmpty(Application.getProcessName())) {
            return Application.getProcessName();
        }
        for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses(context)) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * True when a process of this package is listed as running.
     */
    public static boolean hasRunningAppProcess(Context context) {
        return getMainProcess(context) != null;
    }

    /**
     * The running process named after the package; null when it is not listed.
     */
    static ActivityManager.RunningAppProcessInfo getMainProcess(Context context) {
        for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses(context)) {
            if (context.getPackageName().equals(info.processName)) {
                return info;
            }
        }
        return null;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        return processes != null ? processes : Collections.<ActivityManager.RunningAppProcessInfo>emptyList();
    }

    /**
     * Runs the task once on a new thread with a looper, which quits after the task.
     */
    public static void runInHandlerThread(String name, final Runnable runnable) {
        final HandlerThread thread = new HandlerThread(name);
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    thread.quitSafely();
                }
            }
        });
    }

    /**
     * Kills the app's other processes (same uid) first, then this one.
     */
    public static void killAppProcesses(Context context) {
        for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses(context)) {
            if (info.uid == Process.myUid() && info.pid != Process.myPid()) {
                Process.killProcess(info.pid);
            }
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Each pair becomes an extra under its key.
     */
    @SafeVarargs
    public static Intent newIntentWithExtras(Context context, Class<?> cls, KeyValuePair<String, Serializable>... extras) {
        Intent intent = new Intent(context, cls);
        for (KeyValuePair<String, Serializable> extra : extras) {
            intent.putExtra(extra.key, extra.value);
        }
        return intent;
    }

    /**
     * A request code for the class. Requests from support fragments may use only the low 16 bits.
     */
    public static int classBucket(Class<?> cls) {
        return cls.getName().hashCode() & 0xffff;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * ANDROID_ID: fixed for this app, user and device until a factory reset.
     */
    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True when an su binary is found in one of the usual places.
     */
    public static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * NONE without a network, UNAVAILABLE when not connected, WIFI for Wi-Fi and Ethernet, ISP for
     * the mobile (metered) network.
     */
    @SuppressWarnings("deprecation")
    public static NetworkState getNetworkState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) return NetworkState.NONE;
        if (!info.isConnected()) return NetworkState.UNAVAILABLE;
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET
                ? NetworkState.WIFI : NetworkState.ISP;
    }

    /**
     * e.g. "WIFI", "MOBILE LTE", or "NONE" without a network.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) return "NONE";
        return TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getTypeName() + " " + info.getSubtypeName();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Display cutouts are reported by the system from Android 10.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasNotchScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager != null && manager.getDefaultDisplay().getCutout() != null;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @SuppressWarnings("deprecation")
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows the keyboard for the focused view.
     */
    public static void ensureSoftInputVisible(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The keyboard counts as shown when it covers more than a quarter of the window.
     */
    public static boolean isKeyboardShowing(View view) {
        Rect frame = new Rect();
        view.getRootView().getWindowVisibleDisplayFrame(frame);
        int height = view.getRootView().getHeight();
        return height - frame.bottom > height / 4;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) manager.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * Opens the system settings page of this app (permissions etc.).
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A folder in the public DCIM directory, created if missing.
     */
    public static File getDcimFile(String path) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Copies the video into DCIM/dirName as "title_timestamp.mp4" and, when scan is set, hands it
     * to the media scanner so the gallery shows it.
     *
     * @return the path of the copy
     */
    public static String saveVideoToDcim(Context context, String dirName, String srcPath, String title, boolean scan) {
        File dest = new File(getDcimFile(dirName), title + "_" + System.currentTimeMillis() + ".mp4");
        FileUtils.copyFile(srcPath, dest.getAbsolutePath());
        if (scan) {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{dest.getAbsolutePath()}, new String[]{"video/mp4"}, null);
        }
        return dest.getAbsolutePath();
    }
}
