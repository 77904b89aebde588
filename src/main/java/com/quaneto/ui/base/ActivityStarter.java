/*
 * Starts activities for a UiHost while guarding against rapid repeats. launch resolves the
 * intent's target class and rejects a second start of the same BaseActivity subclass within 400
 * ms, or a start the StartListener vetoes. Otherwise it starts the target for a result and applies
 * an enter or exit animation. All launch work runs under the instance lock, and lastStartTime and
 * lastStartedClass carry the repeat-guard state from one call to the next. Intents without a
 * loadable component fall back to a plain context start that reports false.
 */
package com.quaneto.ui.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.jalrodex.kdz.R;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.annotation.SizeReader;
import com.quaneto.tools.log.Logger;

/**
 * activity starter
 */
public final class ActivityStarter {
    private final Logger logger = Logger.forObject(this);
    /**
     * Set at construction, but the time check only applies once lastStartedClass is non-null, so
     * the first launch is never rejected by it.
     */
    private long lastStartTime = System.currentTimeMillis();
    private Class<? extends BaseActivity> lastStartedClass;
    private boolean blocked;

    ActivityStarter() {
    }

    /**
     * apply transition
     */
    static boolean applyTransition(UiHost componentHost, Class<? extends Activity> activityClass) {
        // Looks up a two-slot resource array for the class through SizeReader. Slot 0 is used as
        // the enter animation and slot 1 as the exit animation, and zero or negative entries are
        // replaced by R.anim.fake_anim.
        int[] transitionRes = SizeReader.getSize(activityClass);
        if (transitionRes != null) {
            // When the host is itself an instance of the target class, only the exit slot is
            // applied; otherwise only the enter slot is, and the other side gets fake_anim.
            if (activityClass.isInstance(componentHost.getHostActivity())) {
                componentHost.getHostActivity().overridePendingTransition(R.anim.fake_anim, transitionRes[1] > 0 ?
                        transitionRes[1] : R.anim.fake_anim);
            } else {
                componentHost.getHostActivity().overridePendingTransition(transitionRes[0] > 0 ? transitionRes[0] : R.anim.fake_anim,
                        R.anim.fake_anim);
            }
        }
        return transitionRes != null;
    }

    Class<? extends BaseActivity> getLastStartedClass() {
        return lastStartedClass;
    }

    boolean launch(UiHost componentHost, int code, Intent intent, Bundle options, StartListener startListener) {
        synchronized (this) {
            if (blocked)
                return false;
            // Without a running app process NEW_TASK is added; otherwise setFlags(0) discards
            // every flag the caller put on the intent.
            if (!SystemUtils.hasRunningAppProcess(componentHost.getContext())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(0);
            }

            ComponentName cn = intent.getComponent();
            if (cn != null) {
                try {
                    Class from = componentHost.getHostActivity().getClass();
                    Class<? extends BaseActivity> activityClass = (Class<? extends BaseActivity>) Class.forName(cn.getClassName());
                    if (BaseActivity.class.isAssignableFrom(activityClass)) {
                        final long nowTime = System.currentTimeMillis();
                        // Example: the same class started at 1000 ms and again at 1300 ms gives
                        // 300 <= 400, so it is rejected; at 1401 ms it passes. The listener veto
                        // is consulted only when the time check passes.
                        if ((nowTime - lastStartTime <= 400 && lastStartedClass != null && lastStartedClass.getName().equals(activityClass.getName()))
                                || (startListener != null && !startListener.shouldStart(from, activityClass, intent, options))) {
                            logger.error("Start Activity " + activityClass.getSimpleName() + " failed.");
                            return false;
                        }
                        componentHost.startActivityForResult(intent, code, options);
                        // State is recorded only after startActivityForResult returns, so a
                        // rejected start does not move the 400 ms window.
                        lastStartTime = nowTime;
                        lastStartedClass = activityClass;
                        applyTransition(componentHost, activityClass);
                        if (startListener != null)
                            startListener.onStarted(from, lastStartedClass);
                        return true;
                    } else {
                        logger.error("Activity must be extends from " + BaseActivity.class.getName());
                        return false;
                    }
                } catch (ClassNotFoundException cae) {
                    // A target class that cannot be loaded here is started through the context
                    // with NEW_TASK, and the result is false whether or not that start succeeds.
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        componentHost.getContext().startActivity(intent);
                    } catch (Exception ee) {
                        logger.errorWithStack(ee);
                    }
                    return false;
                }
            } else {
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    componentHost.getContext().startActivity(intent);
                } catch (Exception e) {
                    logger.errorWithStack(e);
                }
                return false;
            }
        }
    }

    long getLastStartTime() {
        return lastStartTime;
    }

    public interface StartListener {
        /**
         * on started
         */
        void onStarted(Class<? extends BaseActivity> from, Class<? extends BaseActivity> to);

        /**
         * should start
         */
        boolean shouldStart(Class<? extends BaseActivity> from, Class<? extends BaseActivity> to,
                            Intent intent, Bundle options);
    }
}
