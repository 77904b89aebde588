/*
 * Static helpers shared by BaseFragment: a main-thread check, callback timing logs, and delivery
 * of an intent down a tree of UiHost fragments. spreadIntentToChildren tries the children and,
 * when none accepts, parks the intent in the host's bundle under four keys. resumeSpreadIntent
 * later reads those keys when a child attaches, and retries until the intent is delivered or two
 * seconds have passed.
 */
package com.quaneto.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quaneto.tools.log.Logger;

import java.util.ArrayList;
import java.util.List;

final class BaseFragmentUtils {

    private static final String KEY_TIME = "time";
    private static final String KEY_SPREAD = "spread";
    private static final String KEY_RECEIVER = "receiver";
    private static final String KEY_INTENT = "intent";
    static final String KEY_DEPRECATED = "deprecated";

    static void ensureMainThread() {
        // Compares loopers, so any thread not running the main looper throws.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("Must be run in ui thread!");
        }
    }

    /**
     * Splits start-to-end into framework time and subclass time, each shown as seconds plus
     * milliseconds: start 1000, system done 1250, end 3300 gives System[0s250ms] and User[2s50ms].
     */
    static void logTiming(Logger logger, long startTime, long whenSystemDone, long endTime, String methodName) {
        long systemTime = whenSystemDone - startTime;
        long systemSeconds = systemTime / 1000;
        long systemMills = systemTime % 1000;

        long userTime = endTime - whenSystemDone;
        long userSeconds = userTime / 1000;
        long userMills = userTime % 1000;

        logger.error("It costs: System[" + systemSeconds + "s" + systemMills + "ms]; User[" + userSeconds + "s" + userMills + "ms] to " + methodName + ".");
    }

    static void resumeSpreadIntent(final UiHost host, final UiHost parent, final Bundle bundle) {
        // Needs the spread, receiver and intent keys; a missing time key defaults to 0, so the age
        // exceeds two seconds and the keys are removed at the first onPostSetup without any
        // delivery attempt.
        if (bundle.containsKey(KEY_SPREAD) && bundle.containsKey(KEY_RECEIVER) && bundle.containsKey(KEY_INTENT)) {
            final long time = bundle.getLong(KEY_TIME, 0);
            final Class<? extends UiHost> receiver = (Class<? extends UiHost>) bundle.getSerializable(KEY_RECEIVER);
            final Intent intent = bundle.getParcelable(KEY_INTENT);
            if (intent != null) {
                // Registered on the child, so the attempt waits until the child's own setup stage
                // calls onPostSetup.
                host.addFragment(new ComponentBase() {
                    @Override
                    public void onPostSetup() {
                        super.onPostSetup();
                        // Drop the pending intent once delivered or after two seconds
                        if (2000 <= (System.currentTimeMillis() - time) || host.startIntentIf(true, receiver, intent)) {
                            // Removing the keys from the shared bundle stops further retries; a
                            // failed attempt within two seconds leaves them in place.
                            bundle.remove(KEY_TIME);
                            bundle.remove(KEY_SPREAD);
                            bundle.remove(KEY_RECEIVER);
                            bundle.remove(KEY_INTENT);
                        }
                    }
                });
            }
        }
    }

    static void checkActivityClass(Class<? extends UiHost> clazz) {
        if (!BaseActivity.class.isAssignableFrom(clazz)) {
            throw new RuntimeException("Must be a class extend from the ActivityBase.");
        }
    }

    /**
     * Returns true at once when spreading is off or the host itself is an instance of the
     * receiver. Children of the receiver type are tried first and end the search on success; other
     * UiHost children are tried only afterwards, and a null receiver sends every child to that
     * second pass.
     */
    static boolean spreadIntentToChildren(final boolean spreadEnabled, final Class<? extends UiHost> receiver, final Intent intent, final UiHost host, final Bundle bundle) {
        if (!spreadEnabled || (receiver != null && receiver.isInstance(host))) {
            return true;
        }

        final List<Fragment> fragments = host.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            List<UiHost> children = new ArrayList<>(fragments.size());
            for (Fragment fragment : fragments) {
                if (fragment instanceof UiHost) {
                    if (receiver != null && receiver.isInstance(fragment)) {
                        if (((UiHost) fragment).startIntentIf(true, receiver, intent)) {
                            children.clear();
                            return true;
                        }
                    } else {
                        children.add((UiHost) fragment);
                    }
                }
            }

            for (UiHost child : children) {
                if (child.startIntentIf(true, receiver, intent)) {
                    return true;
                }
            }

            // Not delivered yet: keep it so a child attached later can receive it
            bundle.putLong(KEY_TIME, System.currentTimeMillis());
            bundle.putBoolean(KEY_SPREAD, true);
            bundle.putSerializable(KEY_RECEIVER, receiver);
            bundle.putParcelable(KEY_INTENT, intent);
        }

        // Also false when the fragment list is null, in which case nothing is stored.
        return false;
    }

    static void checkNotNull(Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException("Arguments must not be null.");
        }
    }
}
