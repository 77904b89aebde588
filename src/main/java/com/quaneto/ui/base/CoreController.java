package com.quaneto.ui.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.data.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * core controller
 */
final class CoreController {
    /**
     * component registry
     */
    private final ComponentRegistry componentRegistry = new ComponentRegistry();
    /**
     * lifecycle listeners
     */
    private List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    private final Application application;
    private final Bundle extras = new Bundle();
    private final ActivityStack navigator = new ActivityStack();
    /**
     * Created only in the main process; null elsewhere.
     */
    private SafeHandler mainHandler;

    CoreController(Application application) {
        this.application = application;
        if (SystemUtils.isMainProcess(application)) {
            mainHandler = new SafeHandler<Object>(Looper.getMainLooper());
        }
    }

    private static void applyExtras(KeyValuePair<String, Serializable>[] extras, UiHost componentHost) {
        // Extras reach the host as its arguments, converted to a map.
        componentHost.setArguments(KeyValuePair.convert2Map(extras));
    }

    final void reset() {
        // Primary entries are kept; only secondary and tertiary entries and the activity stack are
        // cleared.
        componentRegistry.clearTransient();
        navigator.clear();
    }

    final void handleActivityStarted(BaseActivity baseActivity) {
        // The activity is pushed before its actions run. Dispatch removes both the primary and the
        // secondary entry for this class, so each runs for only one start.
        navigator.addActivity(baseActivity);
        componentRegistry.dispatch(baseActivity, true);
    }

    final void addListener(LifecycleListener lifecycleListener) {
        lifecycleListeners.add(lifecycleListener);
    }

    /**
     * register activity
     *
     * @param clz        class
     * @param priority   priority
     * @param extras     extras
     * @param <T>        T
     */
    @SafeVarargs
    final <T extends UiHost> void registerActivity(Class<T> clz, int priority,
            final KeyValuePair<String, Serializable>... extras) {
        // The extras go to the next instance of clz that starts. The priority is how many
        // dispatches for other classes the entry survives.
        componentRegistry.registerPrimary(clz, new ComponentAction<T>() {
            @Override
            public void onExecute(T componentHost) {
                applyExtras(extras, componentHost);
            }
        }, priority);
    }

    /**
     * register a component action
     */
    final <Component extends UiHost> void registerComponent(Class<Component> clz, ComponentAction<Component> action, int priority) {
        // Runs on start after any primary action. Dispatch removes it after that one run.
        componentRegistry.registerSecondary(clz, action, priority);
    }

    /**
     * start intent
     *
     * @param componentHost componentHost
     * @param intent        intent
     * @param requestCode   requestCode
     * @param extraOptions  extraOptions
     * @return boolean
     */
    final boolean startIntent(UiHost componentHost, Intent intent, int requestCode, Bundle extraOptions) {
        return navigator.startActivity(componentHost, intent, requestCode, extraOptions);
    }

    /**
     * must be extends from BaseActivity
     */
    @SuppressWarnings("unchecked")
    @SafeVarargs
    final boolean startActivity(UiHost componentHost, Class<? extends BaseActivity> cls, final int requestCode, Bundle extraOptions,
            KeyValuePair<String, Serializable>... extras) {

        Intent intent = SystemUtils.newIntentWithExtras(application, cls, extras);
        return navigator.startActivity(componentHost, intent, requestCode, extraOptions);
    }

    /**
     * start activity with extra options
     *
     * @param componentHost componentHost
     * @param cls           need start activity class
     * @param extraOptions  extra options
     * @return boolean
     */
    final boolean startActivityWith(UiHost componentHost, Class<? extends BaseActivity> cls, Bundle extraOptions) {
        // Always started with request code 0.
        return navigator.startActivity(componentHost, new Intent(application, cls), 0, extraOptions);
    }

    /**
     * pop activity
     *
     * @param cls activity class
     * @return boolean
     */
    final boolean popActivity(Class<? extends BaseActivity> cls) {
        return navigator.popTo(cls, true, false, true);
    }

    /**
     * get current activity class
     */
    final Class<? extends BaseActivity> getCurrentActivityClass() {
        return navigator.getPendingClass();
    }

    /**
     * handle activity removed
     *
     * @param baseActivity baseActivity
     */
    final void handleActivityRemoved(BaseActivity baseActivity) {
        // fire listeners first
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityRemoved(baseActivity);
        }
        // then, dispatch the tertiary callbacks
        componentRegistry.dispatchTertiary(baseActivity, true);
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
    final <T extends UiHost> boolean startComponent(UiHost componentHost, Class<T> clz,
            int requestCode, Bundle extraOptions, KeyValuePair<String, Serializable>... extras) {
        BaseFragmentUtils.checkActivityClass(clz);
        BaseFragmentUtils.checkNotNull(extras);
        // With priority 1, a dispatch for any other class first drops the count to 0, and the
        // extras are then discarded instead of applied. Example: start A with extras, B starts
        // first, and A arrives without them.
        registerActivity(clz, 1, extras);
        // Neither branch puts extras on the intent; they reach the new host only through the
        // registration above.
        if (requestCode == 0)
            return startActivityWith(componentHost, (Class) clz, extraOptions);
        else
            return startActivity(componentHost, (Class) clz, requestCode, extraOptions);
    }

    /**
     * go to activity
     * @param clazz clazz
     * @return boolean
     */
    final boolean goToActivity(Class<? extends BaseActivity> clazz) {
        return navigator.hasActivity(clazz);
    }

    final BaseActivity getCurrentActivity() {
        return navigator.backActivity();
    }

    /**
     * notify activity has resumed
     */
    final void notifyActivityResumed(BaseActivity baseActivity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityResumed(baseActivity);
        }
    }

    final void notifyActivityStarted(BaseActivity baseActivity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityStarted(baseActivity);
        }
    }

    final boolean hasActivities() {
        return getActivityCount() > 0;
    }

    final int getActivityCount() {
        return navigator.size();
    }

    final void notifyActivityStopped(BaseActivity baseActivity) {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityStopped(baseActivity);
        }
    }

    /**
     * activity exited
     *
     * @param baseActivity baseActivity
     */
    final void notifyActivityExited(BaseActivity baseActivity) {
        // Detached before the listeners run, so they receive the class the stack returns, not the
        // instance.
        Class<? extends BaseActivity> clazz = navigator.detachActivity(baseActivity);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityExited(clazz);
        }
    }
}
