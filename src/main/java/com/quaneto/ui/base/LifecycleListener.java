package com.quaneto.ui.base;

/**
 * 生命周期侦听器
 */
public interface LifecycleListener {
    /**
     * onActivityStarted
     */
    void onActivityStarted(BaseActivity activity);
    /**
     * onActivityResumed
     */
    void onActivityResumed(BaseActivity activity);
    /**
     * onActivityStopped
     */
    void onActivityStopped(BaseActivity activity);
    /**
     * onActivityExited
     */
    void onActivityExited(Class<? extends BaseActivity> clazz);

    /**
     * onActivityRemoved
     */
    void onActivityRemoved(BaseActivity activity);
}
