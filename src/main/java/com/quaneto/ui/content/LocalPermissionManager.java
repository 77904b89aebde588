/*
 * Maps a fixed set of Android runtime permissions to enum constants, checks whether they are
 * granted, and requests the missing ones. requestPermissions adds a temporary ComponentBase to the
 * host, then starts the system request from the host fragment or activity. The result arrives in
 * that component, which refreshes each permission's forbid flag, splits the answer into granted
 * and denied lists for the PermissionCallback, and removes itself. Permission constants carry
 * mutable public state, so their forbid values are shared by all callers.
 */
package com.quaneto.ui.content;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.quaneto.ui.base.ComponentBase;
import com.quaneto.ui.base.UiHost;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 权限管理工具类<br>
 * <i>内置简化一次性多权限请求<br>
 * <i>禁用的权限可以快速识别<br>
 * <i>可批量识别14种权限<br>
 * <i>不含电话拨打权限识别
 */
public final class LocalPermissionManager {

    private static final android.support.v4.util.ArrayMap<Integer, Permission> permissionsByCode =
            new android.support.v4.util.ArrayMap<>();


    private static final android.support.v4.util.ArrayMap<String, Permission> permissionsByName =
            new android.support.v4.util.ArrayMap<>();

    static {
        // Both lookup maps are filled once at class load from every constant, so later lookups
        // need no iteration.
        for (Permission p : EnumSet.allOf(Permission.class)) {
            permissionsByName.put(p.name, p);
            permissionsByCode.put(p.code, p);
        }
    }

    /**
     * 根据权限名称获取权限
     */
    @NonNull
    public static Permission fromName(String name) {
        Permission permission = permissionsByName.get(name);
        // Names not in the table give Unknown rather than null, so result handling never gets a
        // null constant.
        return permission == null ? Permission.Unknown : permission;
    }

    /**
     * 检查是否已授予全部权限
     */
    public static boolean hasPermissions(Context context, @NonNull Permission... permissions) {
        // Stops at the first missing permission; with no arguments the loop never runs and the
        // result is true.
        for (Permission p : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, p.name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请尚未授予的权限，全部已授予时返回true
     */
    public static boolean requestPermissions(final UiHost host,
                                             final PermissionCallback callback,
                                             @NonNull final Permission... permissions) {
        // Only permissions reported as denied are requested; if there are none, the method returns
        // true at once and no callback is made.
        final List<Permission> notGrantedTemp = new ArrayList<>();
        for (Permission p : permissions) {
            int status = ContextCompat.checkSelfPermission(host.getContext(), p.name);
            if (PackageManager.PERMISSION_DENIED == status) {
                notGrantedTemp.add(p);
            }
        }
        if (notGrantedTemp.isEmpty()) {
            return true;
        }
        final String[] notGranted = new String[notGrantedTemp.size()];
        for (int i = 0; i < notGrantedTemp.size(); i++) {
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(host.getHostActivity(), notGrantedTemp.get(i).name)) {
                notGranted[i] = notGrantedTemp.get(i).name;
            } else {
                notGranted[i] = notGrantedTemp.get(i).name;
            }
        }
        // The component is attached before the request starts, so it is in place to receive the
        // result.
        host.addFragment(new ComponentBase() {
            @Override
            public void onRequestPermissionsResult2(int requestCode, String[] permissionNames, int[] grantResults) {
                super.onRequestPermissionsResult2(requestCode, permissionNames, grantResults);
                // Forbid flags are refreshed for every requested permission before the callback
                // runs, so callbacks read current values. This cast needs the host's activity to
                // be a UiHost too.
                refreshForbid((UiHost) host.getHostActivity(), permissions);
                List<Permission> grantedList = new ArrayList<>(permissionNames.length);
                List<Permission> deniedList = new ArrayList<>(permissionNames.length);
                // permissionNames and grantResults are parallel arrays. If the system cancels the
                // request they can be empty; then neither callback runs, but the component is
                // still removed.
                for (int i = 0; i < permissionNames.length; i++) {
                    Permission p = fromName(permissionNames[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedList.add(p);
                    } else {
                        deniedList.add(p);
                    }
                }
                // A mixed answer calls onGranted and then onDenied; for example, granting Camera
                // but refusing RecordAudio gives onGranted(Camera) followed by
                // onDenied(RecordAudio).
                if (!grantedList.isEmpty()) {
                    callback.onGranted(grantedList.toArray(new Permission[grantedList.size()]));
                }
                if (!deniedList.isEmpty()) {
                    callback.onDenied(deniedList.toArray(new Permission[deniedList.size()]));
                }
                host.removeFragment(this);
            }
        });

        // A fragment host makes the request through the fragment so the result comes back through
        // the fragment; otherwise the activity asks. Request code 0 is used in both cases.
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(notGranted, 0);
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(host.getHostActivity(), notGranted, 0);
        }
        // false means a request is now pending and the answer will come through the callback.
        return false;
    }

    public static Permission[] refreshForbid(UiHost host, Permission... permissions) {
        for (Permission p : permissions) {
            // forbid is set when the permission is missing and the system would not show a
            // rationale. Before the first request the rationale check is also false, so a
            // permission that was never asked for is marked forbid too.
            p.forbid = !hasPermissions(host.getContext(), p) &&
                    !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(host.getHostActivity(), p.name);
        }
        // The same array is returned so the call can be chained.
        return permissions;
    }


    public interface PermissionCallback {
        abstract void onGranted(Permission... permission);
        abstract void onDenied(Permission... permission);
    }


    /**
     * Each code is a distinct single bit from 0x0001 to 0x4000, so codes can be combined into a
     * mask, and permissionsByCode maps a code back to its constant.
     */
    public enum Permission {

        Unknown("", 0x0001),

        StorageRead(Manifest.permission.READ_EXTERNAL_STORAGE, 0x0002),
        StorageWrite(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0x0004),

        CalendarRead(Manifest.permission.READ_CALENDAR, 0x0008),
        CalendarWrite(Manifest.permission.WRITE_CALENDAR, 0x0010),

        Camera(Manifest.permission.CAMERA, 0x0020),

        ContactsRead(Manifest.permission.READ_CONTACTS, 0x0040),
        ContactsWrite(Manifest.permission.WRITE_CONTACTS, 0x0080),

        RecordAudio(Manifest.permission.RECORD_AUDIO, 0x0100),

        SmsRead(Manifest.permission.READ_SMS, 0x0200),
        SmsSend(Manifest.permission.SEND_SMS, 0x0400),

        PhoneStatRead(Manifest.permission.READ_PHONE_STATE, 0x0800),
        PhoneStatWrite(Manifest.permission.MODIFY_PHONE_STATE, 0x1000),

        LocationFine(Manifest.permission.ACCESS_FINE_LOCATION, 0x2000),
        LocationCoarse(Manifest.permission.ACCESS_COARSE_LOCATION, 0x4000)

        ;

        public String name;
        public int code;
        /**
         * Written only by refreshForbid; it stays false until that runs for the constant.
         */
        public boolean forbid;

        Permission(String name, int code) {
            this.name = name;
            this.code = code;
        }

    }


}
