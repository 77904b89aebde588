/*
 * Installs MultiDex in this process, then creates the marker file in the cache dir (".dexcached"
 * plus the app version code) that BaseApplication.attachBaseContext polls for, and finishes itself
 * after 500 ms.
 */
package com.quaneto.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;

import com.quaneto.tools.SystemUtils;

import java.io.File;
import java.io.IOException;

/**
 * the app loading activity
 */
public class AppLoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = getWindow().getDecorView();
        final Runnable runnable = this::finish;
        MultiDex.install(getApplicationContext());
        Log.e("ActAppLoading", "MultiDex.install complete");
        try {
            File dir = getApplicationContext().getCacheDir();
            String fileName = ".dexcached" + SystemUtils.getAppVersionCode(this);
            new File(dir, fileName).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // Any non-IO failure posts an extra delayed finish alongside the one posted below.
            getWindow().getDecorView().postDelayed(runnable, 500);
        }
        view.postDelayed(runnable, 500);
    }
}
