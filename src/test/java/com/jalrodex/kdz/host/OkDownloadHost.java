package com.jalrodex.kdz.host;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The host's part for OkDownload: on a device the merged manifest registers the library's
 * OkDownloadProvider, which hands OkDownload the app's context, and each App lives in a new process
 * with no OkDownload yet. Here the app's own manifest is the merged one, so this drops the
 * OkDownload of an earlier test's App and registers the provider for this one. OkDownload also asks
 * StatFs for the free space before it writes; Robolectric's StatFs reports none until told, so it is
 * told this machine's.
 */
public final class OkDownloadHost {
    private OkDownloadHost() {
    }

    public static void install() throws Exception {
        Field singleton = OkDownload.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        File disk = RuntimeEnvironment.getApplication().getCacheDir();
        int blocks = (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / 4096);
        ShadowStatFs.registerStats("/", blocks, blocks, blocks);
        Robolectric.setupContentProvider(OkDownloadProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".com.liulishuo.okdownload");
    }
}
