/*
 * A Handler that runs on the main looper unless another is given. It delivers only while it is
 * enabled and its weakly held host, if any, plus any parent handler, are alive. Messages arriving
 * while inactive are copied into pendingMessages and removed from the queue; resume() re-enables
 * and flush() resends them. Delivered messages also reach listeners whose key matches msg.what.
 * release() is final: it sets paused, which nothing here resets, so later messages are dropped.
 */
package com.quaneto.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quaneto.tools.data.KeyValuePair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SafeHandler<T> extends Handler {
    private List<KeyValuePair<Integer, MessageListener>> listeners = new ArrayList<>();
    private Map<MessageListener, HashSet<Integer>> listenerKeys = new android.support.v4.util.ArrayMap<>();
    private Set<Integer> handledKeys = new HashSet<>();
    private WeakReference<T> hostRef;
    private WeakReference<SafeHandler> parentRef;
    private boolean queueWhenInactive = true;
    private final List<Message> pendingMessages = new ArrayList<>();
    private final List<DelayedTask> pendingTasks = new ArrayList<>();
    private boolean enabled = true;
    /**
     * Set only by release(); pause() just clears enabled.
     */
    private boolean paused;

    public SafeHandler() {
        this((Looper) null);
    }

    public SafeHandler(Looper looper) {
        super(looper == null ? Looper.getMainLooper() : looper);
    }

    public SafeHandler(Looper looper, T host) {
        super(looper == null ? Looper.getMainLooper() : looper);
        this.hostRef = new WeakReference<>(host);
    }

    public SafeHandler(T host) {
        this((Looper) null, host);
    }

    /**
     * A handler built without a host counts as alive.
     */
    private synchronized boolean isHostAlive() {
        return hostRef == null || hostRef.get() != null;
    }

    public SafeHandler<T> clearListeners() {
        this.listeners.clear();
        return this;
    }

    public synchronized void pause() {
        enabled = false;
    }

    /**
     * pendingMessages is cleared even when inactive, so a flush() while paused discards held
     * messages rather than sending them. A task whose deliverAt has passed is posted with delay 0
     * through the Math.max clamp.
     */
    public void flush() {
        synchronized (this) {
            if (isActive()) {
                for (Message pending : pendingMessages) {
                    sendMessage(pending);
                }
                for (DelayedTask delayed : pendingTasks) {
                    if (delayed.deliverAt == 0L) {
                        post(delayed);
                    } else {
                        long delta = Math.max(0L, delayed.deliverAt - System.currentTimeMillis());
                        postDelayed(delayed, delta);
                    }
                }
            }
            pendingMessages.clear();
        }
    }

    /**
     * Returns false and stays disabled once the host has been collected.
     */
    public synchronized boolean resume() {
        if (isHostAlive()) {
            enabled = true;
            flush();
        }
        return enabled;
    }

    @Override
    public final void dispatchMessage(Message msg) {

        // A parent whose reference was cleared does not block delivery.
        boolean active = isActive()
                && (parentRef == null || parentRef.get() == null || parentRef.get().isActive());

        if (active) {
            // A DelayedTask seen the first time is not run: it is marked dispatched, held in
            // pendingMessages and removed from the queue, so it runs when flush() resends it.
            // Copies are kept because the looper recycles the original message after dispatch.
            if (msg.getCallback() instanceof DelayedTask && !((DelayedTask) msg.getCallback()).dispatched) {
                ((DelayedTask) msg.getCallback()).dispatched = true;
                pendingMessages.add(Message.obtain(msg));
                removeCallbacks(msg.getCallback());
                removeCallbacksAndMessages(msg.what);
            } else {
                super.dispatchMessage(msg);
            }
        } else {
            if (paused) {
                return;
            }
            // While inactive, messages are kept for a later flush() and dropped from the queue
            if (queueWhenInactive || msg.getCallback() instanceof DelayedTask) {
                pendingMessages.add(Message.obtain(msg));
            }
            removeCallbacks(msg.getCallback());
            removeCallbacksAndMessages(msg.what);
        }
    }

    /**
     * Clearing the host reference makes isActive() false for good, so resume() cannot re-enable
     * afterwards.
     */
    public synchronized void release() {
        paused = true;
        pause();
        pendingMessages.clear();
        clearListeners();
        removeCallbacksAndMessages(null);

        if (hostRef != null) {
            hostRef.clear();
        }
    }

    public boolean isActive() {
        return isHostAlive() && enabled;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!paused && isActive()
                && (parentRef == null || parentRef.get() == null || parentRef.get().isActive())) {
            super.handleMessage(msg);
            // Listeners run in registration order, after Handler's own handling.
            for (KeyValuePair<Integer, MessageListener> item : listeners) {
                // -1111 registers a listener for every message
                if (-1111 == item.key.intValue() || item.key.intValue() == msg.what) {
                    item.value.onMessage(msg);
                }
            }
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }

    /**
     * Wraps a runnable with a target time; flush() posts a deliverAt of 0 without delay.
     */
    private static class DelayedTask implements Runnable {
        long deliverAt;
        boolean dispatched;
        private Runnable task;

        @Override
        public void run() {
            Runnable task = this.task;
            if (task != null) {
                task.run();
            }
        }
    }
}
