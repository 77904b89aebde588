/*
 * Declares what a screen host offers to components and dialogs: its context and owning activity,
 * passing results and arguments, attaching and removing fragments, and starting activities by
 * intent or class with request codes. It also covers a handler with post and delayed runs, and
 * loading, waiting and toast feedback. It extends DialogFactory, so implementers also supply
 * dialog creation.
 */
package com.quaneto.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quaneto.tools.data.KeyValuePair;

import java.io.Serializable;
import java.util.Map;

public interface UiHost extends DialogFactory {
    Context getContext();

    void setResult(int code, Intent data);

    void setArguments(Map<String, Serializable> arguments);

    BaseDialog hideLoading();

    void attachFragment(Object type, ComponentBase component);

    void finish();

    void addFragment(ComponentBase component);

    BaseActivity getHostActivity();

    boolean startIntent(Intent intent, int reqCode, Bundle options);

    android.support.v4.app.FragmentManager getSupportFragmentManager();

    Handler getHandler();

    void startActivityForResult(Intent intent, int reqCode, Bundle options);

    void runDelayed(Runnable task, int timeDelta);

    boolean startActivityOf(Class<? extends BaseActivity> cls, int reqCode, Bundle options);

    boolean startActivityWithParams(Class<? extends UiHost> cls,
                                    int reqCode,
                                    Bundle options,
                                    KeyValuePair<String, Serializable>... args);

    boolean startIntentIf(boolean exp, Class<? extends UiHost> cls, Intent args);

    void post(Runnable task);

    BaseDialog showWaiting(String msg);

    void removeFragment(ComponentBase component);

    void showToast(String msg);
}
