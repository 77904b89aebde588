/*
 * Keeps a static map of storage roots under the keys internal, external and temp, filled by init
 * and read by the getters, which return null until init has run. init lists the device's storage
 * volumes through reflective StorageManager calls and keeps only mounted directories, filing each
 * as external or internal by its removable flag. When no internal volume is found, the primary
 * external storage directory is used for internal.
 */
package com.quaneto.tools;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StorageVolumes {
    private static final String EXTERNAL = "external";
    private static final String INTERNAL = "internal";
    private static final String TEMP = "temp";
    /**
     * init clears and refills this map, so the getters see only the results of the latest call.
     */
    private static final Map<String, File> volumes = new HashMap<>(2);

    public static File getExternalStorage() {
        return Environment.getExternalStorageDirectory();
    }

    public static void init(Application application) {
        volumes.clear();
        volumes.putAll(discoverVolumes(application));
        // The temp entry is the app's external cache directory, which can be null when shared
        // storage is unavailable.
        volumes.put(TEMP, application.getExternalCacheDir());
    }

    public static File getInternalDir() {
        return volumes.get(INTERNAL);
    }

    /**
     * An exception in any reflective call is printed and stops the scan, keeping the volumes
     * collected before it.
     */
    private static Map<String, File> discoverVolumes(Application application) {
        Map<String, File> map = new HashMap<>(2);
        ArrayList<VolumeInfo> infos = new ArrayList<>();
        StorageManager mStorageManager = (StorageManager) application.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeList.invoke(mStorageManager);
            if (volumes != null) {
                for (Object volume : volumes) {
                    VolumeInfo info = new VolumeInfo((String) volume.getClass().getMethod("getPath").invoke(volume));
                    File file = new File(info.path);
                    // State is read only for existing directories, and the removable flag only for
                    // mounted ones.
                    if (file.exists() && file.isDirectory()) {

                        Method isRemovable = volume.getClass().getMethod("isRemovable");
                        info.state = (String) StorageManager.class.getMethod("getVolumeState", String.class).invoke(mStorageManager, info.path);
                        if (info.isMounted()) {
                            info.removable = (Boolean) isRemovable.invoke(volume);
                            infos.add(info);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        infos.trimToSize();
        // A later volume overwrites an earlier one under the same key, so with two removable
        // volumes only the last becomes external.
        for (VolumeInfo info : infos) {
            String name;
            // Removable volumes are stored as external, all others as internal.
            if (info.removable) {
                name = EXTERNAL;
                map.put(name, new File(info.path));
            } else {
                name = INTERNAL;
                map.put(name, new File(info.path));
            }
        }
        if (!map.containsKey(INTERNAL)) {
            map.put(INTERNAL, getExternalStorage());
        }
        return map;
    }

    public static File getExternalDir() {
        return volumes.get(EXTERNAL);
    }

    public static boolean hasInternal() {
        return getInternalDir() != null;
    }

    public static boolean hasExternal() {
        return getExternalDir() != null;
    }

    /**
     * Holds the values read by reflection for one volume; a null state counts as not mounted,
     * since equals against MEDIA_MOUNTED is false.
     */
    private static final class VolumeInfo {
        String path;
        String state;
        boolean removable;

        VolumeInfo(String path) {
            this.path = path;
        }

        boolean isMounted() {
            return Environment.MEDIA_MOUNTED.equals(state);
        }
    }
}
