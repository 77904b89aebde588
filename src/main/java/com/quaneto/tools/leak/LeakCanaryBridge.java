/*
 * Hooks LeakCanary only through reflection. installLeakCanary loads the library class by name and,
 * outside the analyzer process, installs it. It keeps the returned object in a static Reflector
 * that watchObject later calls. Until that install succeeds, watchObject does nothing.
 */
package com.quaneto.tools.leak;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.reflect.Reflector;

public class LeakCanaryBridge {

    private static Reflector leakReflector;

    /** 使用内存泄露监测 */
    public static void watchObject(Object object) {
        if (leakReflector != null) {
            try {
                // Reflector matches parameter types exactly, so Object.class selects a
                // watch(Object) method on the installed object's class, its superclasses or its
                // interfaces.
                leakReflector.invoke("watch", new KeyValuePair<>(Object.class, object));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /** 返回false说明运行在LeakCanary的analyzer进程中；不在该进程或出现异常时返回true */
    public static boolean installLeakCanary(final Application application) {

        // Logs the heap limit in MB, e.g. 268435456 bytes / 1024 / 1024 = 256, alongside the two
        // ActivityManager memory classes.
        Log.i("maxMem", "Mem:" + (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024) + "Mem1:" +
                                ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() + "maxMem1:" +
                ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass());

        try {
            // The class is found by name through reflection; if it cannot be loaded, the Reflector
            // constructor throws, which is caught below, so the method returns true.
            Reflector reflector = new Reflector("com.squareup.leakcanary.LeakCanary");
            boolean inAnalyzerProcess = reflector.invokeStatic("isInAnalyzerProcess", new KeyValuePair<Class<?>, Object>(Context.class, application));
            if (!inAnalyzerProcess) {
                // The result of install becomes the instance target for later invoke calls.
                leakReflector = new Reflector((Object) reflector.invokeStatic("install", new KeyValuePair<Class<?>, Object>(Application.class, application)));
            }
            return !inAnalyzerProcess;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
