/*
 * Default no-op versions of the host callbacks a component may override. The void hooks do
 * nothing, the boolean key, touch and back hooks return false, and shouldKeepAlive returns true.
 * attach records the host for the component.
 */
package com.quaneto.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * 组件base
 * component base, it should be implements methods of componentHost
 */
public class ComponentBase<T> {
    private final T placeholder=null;

    public boolean onTouch(MotionEvent ev) {
        return false;
    }

    public boolean onKeyUp2(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Held through a WeakReference so the component does not keep its host reachable.
     */
    private WeakReference<UiHost> componentRef;

    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    public void onCreate2() {

    }

    public void onRestoreState(Bundle savedInstanceState) {

    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult2(int requestCode, String[] permissions, int[] grantResults) {

    }

    public boolean onKeyLongPress2(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onBackPressed2() {
        return false;
    }

    public void onWindowFocus(boolean hasFocus) {

    }

    public void onResume2() {

    }

    public void onStart2() {

    }

    public void onPause2() {

    }

    public void onStop2() {

    }

    public void onDestroy2() {

    }

    public void onPostResume2() {

    }

    public void onLowMemory2() {

    }

    public void onRestart2() {

    }

    /**
     * Called by a BaseFragment host after its setupViews has run.
     */
    public void onPostSetup() {

    }

    /**
     * Package-private; replaces any host recorded earlier.
     */
    void attach(UiHost componentHost) {
        componentRef = new WeakReference<>(componentHost);
    }

    /**
     * @return true by default
     */
    public boolean shouldKeepAlive() {
        return true;
    }
}
