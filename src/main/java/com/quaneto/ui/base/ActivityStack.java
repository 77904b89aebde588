/*
 * Tracks live BaseActivity instances by instance id: a map from id to activity, plus a stack of
 * ids in registration order, bottom to top. Activities register through addActivity.
 * getActivityClasses and hasActivity first purge entries whose activity is finishing or destroyed.
 * popTo, removeActivities and clear finish activities by class or all at once, then drop their
 * keys. getTopActivity and backActivity read the stack top. State changes go through methods that
 * hold the instance lock; the private finishActivity relies on its callers holding it.
 */
package com.quaneto.ui.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.quaneto.tools.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

final class ActivityStack {
    private final Logger logger = Logger.forObject(this);
    /**
     * Keyed by getInstanceId(); entries are added and removed together with keyStack by
     * putActivity, removeKey and cleanupDestroyed.
     */
    private final ArrayMap<Integer, BaseActivity> activities = new ArrayMap<>();
    private final ActivityStarter launcher = new ActivityStarter();
    private ActivityStarter.StartListener fallback;
    /**
     * Ids in registration order; registering an id again moves it to the top.
     */
    private Stack<Integer> keyStack = new Stack<>();

    private synchronized void removeKey(int t) {
        activities.remove(Integer.valueOf(t));
        keyStack.remove(Integer.valueOf(t));
    }

    /**
     * Key 0 is rejected. A key already present is first taken out of both structures, and a
     * different old instance is finished, so the key ends up once, on top: stack [5, 7] plus key 5
     * again gives [7, 5].
     */
    private synchronized void putActivity(int key, BaseActivity activity) {
        logger.error("createActivity()---> " + activity.getClass().getSimpleName() + "; key: " + key);
        if (key == 0) {
            throw new IllegalArgumentException("Key not exits.");
        }
        if (activities.containsKey(key)) {
            BaseActivity existActivity = activities.get(key);
            if (existActivity != activity) {
                removeActivity(existActivity);
            } else {
                activities.remove(Integer.valueOf(key));
            }
            keyStack.remove(Integer.valueOf(key));
        }
        keyStack.push(key);
        activities.put(key, activity);
        // Runs after the put, so an activity that is already finishing is purged at once, even the
        // one just added.
        cleanupDestroyed();
    }

    /**
     * Caller must hold the lock. Finishes the activity unless it is already finishing or, from API
     * 17 where isDestroyed exists, destroyed, and returns its class; the map entry is left for
     * removeKey. An unknown key only loses its stack slot and yields BaseActivity.class.
     */
    private Class<? extends BaseActivity> finishActivity(int key) {
        Class<? extends BaseActivity> res;
        BaseActivity activity = activities.get(key);
        if (activity == null) {
            logger.error("finishActivity()---> unknown; key: " + key);
            keyStack.remove(Integer.valueOf(key));
            return BaseActivity.class;
        }

        res = activity.getClass();
        logger.error("finishActivity()---> " + activity.getClass().getSimpleName() + "; key: " + key);
        boolean finished;
        if (Build.VERSION.SDK_INT >= 17) {
            finished = activity.isDestroyed() || activity.isFinishing();
        } else {
            finished = activity.isFinishing();
        }
        if (!finished) {
            activity.finishWithAnimation();
        }
        return res;
    }

    private void cleanupDestroyed() {
        synchronized (this) {
            // Keys are gathered first and removed afterwards, since removing from the map while
            // iterating its key set would break the iteration.
            List<Integer> delKeys = new ArrayList<>(2);
            for (int key : activities.keySet()) {
                BaseActivity activity = activities.get(key);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    delKeys.add(key);
                }
            }
            for (int key : delKeys) {
                keyStack.remove(Integer.valueOf(key));
                activities.remove(Integer.valueOf(key));
            }
        }
    }

    /**
     * Returns classes bottom to top in keyStack order; ids with no map entry or a finishing
     * activity are skipped, so the list can be shorter than the stack.
     */
    final List<Class<? extends BaseActivity>> getActivityClasses() {
        synchronized (this) {
            cleanupDestroyed();
            List<Class<? extends BaseActivity>> list = new ArrayList<>();
            ListIterator<Integer> titr = keyStack.listIterator();
            while (titr.hasNext()) {
                BaseActivity activity = activities.get(titr.next());
                if (activity != null && !activity.isFinishing()) {
                    list.add(activity.getClass());
                }
            }
            return list;
        }
    }

    final synchronized void addActivity(BaseActivity val) {
        int key = val.getInstanceId();
        putActivity(key, val);
    }

    final boolean startActivity(UiHost ac, Intent intent, int code, Bundle options) {
        return launcher.launch(ac, code, intent, options, fallback);
    }

    /**
     * Uses isInstance, so a subclass of cls also counts, whereas removeActivities matches exact
     * classes only.
     */
    final boolean hasActivity(Class<? extends BaseActivity> cls) {
        synchronized (this) {
            cleanupDestroyed();
            for (BaseActivity act : activities.values()) {
                if (cls.isInstance(act) && !act.isFinishing() && !act.isDestroyed()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Trace with stack [A, B, C, D] and cls B: excludeTop false walks bottom up and adds classes
     * after the first B, giving C, D; excludeTop true walks top down and adds until the top-most
     * B, giving D, C; containsTarget also adds B. If cls is absent, excludeTop true adds every
     * class and false adds none. removeActivities matches by class, so every instance of a listed
     * class is finished, even below the target.
     */
    final boolean popTo(Class<? extends BaseActivity> cls,
                        boolean excludeTop,
                        boolean containsTarget,
                        boolean startIfMiss) {
        synchronized (this) {
            Vector<Class<? extends BaseActivity>> toRemoves = new Vector<>();
            List<Class<? extends BaseActivity>> classes = getActivityClasses();
            if (excludeTop) {
                Collections.reverse(classes);
            }
            // Collects the classes on one side of the first match of cls; the side depends on excludeTop
            boolean found = false;
            for (Class<? extends BaseActivity> clazz : classes) {
                if (!found && clazz.equals(cls) && excludeTop) {
                    if (containsTarget) {
                        toRemoves.add(clazz);
                    }
                    found = true;
                }
                if (found ^ excludeTop) {
                    toRemoves.add(clazz);
                }
                if (!found && clazz.equals(cls) && !excludeTop) {
                    if (containsTarget) {
                        toRemoves.add(clazz);
                    }
                    found = true;
                }
            }

            // The launch uses the top activity as context with CLEAR_TOP and SINGLE_TOP; the
            // returned value still reflects only the removals.
            if (!found && startIfMiss) {
                BaseActivity top = getTopActivity();
                if (top != null) {
                    Intent intent = new Intent(top, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(top, intent, 0, null);
                }
            }

            return removeActivities(toRemoves.toArray(new Class[0]));
        }
    }

    /**
     * Matches each registered activity's exact runtime class; all matching keys are collected
     * before any is finished so the map is not changed mid-iteration. Returns true if any key
     * matched, even one whose activity was already finishing.
     */
    @SafeVarargs
    final boolean removeActivities(Class<? extends BaseActivity>... classes) {
        synchronized (this) {
            Iterator<Integer> itr = activities.keySet().iterator();
            Set<Integer> list = new HashSet<>();
            while (itr.hasNext()) {
                int key = itr.next();
                BaseActivity activity = activities.get(key);
                for (Class<? extends BaseActivity> c : classes) {
                    if (activity != null && c.equals(activity.getClass())) {
                        list.add(key);
                    }
                }
            }

            for (int t : list) {
                finishActivity(t);
                removeKey(t);
            }

            return list.size() > 0;
        }
    }

    /**
     * With an empty stack but a non-empty map it falls back to index 0 of ArrayMap's own ordering,
     * not a stack position.
     */
    final synchronized BaseActivity getTopActivity() {
        if (keyStack.isEmpty() && !activities.isEmpty()) {
            return activities.valueAt(0);
        }
        if (keyStack.isEmpty()) {
            return null;
        }
        return activities.get(keyStack.peek());
    }

    /**
     * Only purges finished entries; this activity stays registered until it reports finishing or
     * destroyed.
     */
    final synchronized Class<? extends BaseActivity> detachActivity(BaseActivity activity) {
        int key = activity.getInstanceId();
        logger.error("removeActivity()---> " + activity.getClass().getSimpleName() + "; key: " + key);
        cleanupDestroyed();
        return activity.getClass();
    }

    /**
     * Peeks below the top without changing the stack: pop, read, push back. With one entry
     * previous stays 0, a key putActivity never stores, so null is returned.
     */
    final synchronized BaseActivity backActivity() {
        if (!keyStack.empty()) {
            int top = keyStack.pop();
            int previous = 0;
            if (!keyStack.empty()) {
                previous = keyStack.peek();
            }
            keyStack.push(top);
            return activities.get(previous);
        }
        return null;
    }

    /**
     * Finishes but does not unregister; cleanupDestroyed drops the entry once the activity reports
     * finishing.
     */
    final synchronized Class<? extends BaseActivity> removeActivity(BaseActivity activity) {
        int key = activity.getInstanceId();
        return finishActivity(key);
    }

    /**
     * finishActivity keeps the entry, so it is removeKey that shrinks keyStack and ends the loop.
     */
    final void clear() {
        synchronized (this) {
            while (!keyStack.empty()) {
                int key = keyStack.peek();
                finishActivity(key);
                removeKey(key);
            }
            // Clearing both outright after the loop also drops map entries whose ids were not on
            // the stack.
            activities.clear();
            keyStack.clear();
        }
    }

    /**
     * Counts map entries, which can include finishing activities not yet purged.
     */
    final int size() {
        return activities.size();
    }

    /**
     * Reports the class the launcher started within the last 50 ms: a start at t=1000 is reported
     * up to t=1049, after that null.
     */
    final Class<? extends BaseActivity> getPendingClass() {
        long delta = 50L;
        if (System.currentTimeMillis() - launcher.getLastStartTime() < delta) {
            return launcher.getLastStartedClass();
        }
        return null;
    }
}
