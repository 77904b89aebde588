/*
 * Keeps one process-wide registry of broadcast receivers on the application context and passes
 * their events to Listener lists. getInstance builds the single instance, and its constructor
 * registers a network-change receiver and a system-dialog-close receiver. The same instance also
 * gets activity lifecycle callbacks. It uses the shared AppFocusChange.available flag to report
 * the app leaving and returning to the foreground, so each transition reaches the focus listeners
 * once, whether it came from a broadcast or from a lifecycle call.
 */
package com.quaneto.ui.content;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quaneto.tools.AppUtils;
import com.quaneto.ui.base.BaseActivity;
import com.quaneto.ui.base.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

public final class BroadcastManager implements LifecycleListener {

    /**
     * Created lazily under lock, so every caller gets the same instance.
     */
    private static BroadcastManager instance;
    private static final Object lock = new Object();

    private final Application appContext;

    private List<BroadcastReceiver> receivers;
    private android.support.v4.util.ArrayMap<Filter, NotifyingReceiver> receiverByFilter;

    private BroadcastManager(Context context) {
        // Only the application context is kept, so the singleton holds on to no activity.
        appContext = (Application) context.getApplicationContext();
        receivers = new ArrayList<>();
        receiverByFilter = new android.support.v4.util.ArrayMap<>();
        // The two NotifyingReceiver fields are already set here: Java runs field initializers
        // before the constructor body, even though those fields are declared further down.
        registerReceivers();
    }

    public static BroadcastManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new BroadcastManager(context);
            }
        }
        return instance;
    }


    private void registerReceivers() {
        register(this.networkReceiver, new IntentFilter(networkReceiver.filter));
        register(this.focusReceiver, new IntentFilter(focusReceiver.filter));
    }

    /**
     * Registration is on the application context, so receivers stay active across activities; the
     * list records each one added.
     */
    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        appContext.registerReceiver(receiver, filter);
        receivers.add(receiver);
    }


    public static abstract class NotifyingReceiver extends BroadcastReceiver {

        private String filter;
        private ReceiverType type;

        protected List<Listener> listeners = new ArrayList<>();

        public NotifyingReceiver(String filter, ReceiverType type) {
            this.filter = filter;
            this.type = type;
        }

    }

    public interface Listener {
        boolean onEvent(Context context, Intent message, Filter filter);
    }

    /**
     * Each constant pairs a Filter with the broadcast action its receiver listens for; available
     * is mutable state shared across the whole process.
     */
    public enum Filter {
        Network(ConnectivityManager.CONNECTIVITY_ACTION),
        AppFocusChange(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        private String filter;
        /**
         * For AppFocusChange this starts false and flips on each focus transition, which tells a
         * listener which direction an event means.
         */
        private boolean available;

        Filter(String filter) {
            this.filter = filter;
        }

        public String getFilter() {
            return filter;
        }

        public boolean isAvailable() {
            return available;
        }
    }

    public enum ReceiverType {
        Local, System
    }

    @Override
    public void onActivityStarted(BaseActivity activity) {

    }

    @Override
    public void onActivityExited(Class<? extends BaseActivity> clz) {

    }

    @Override
    public void onActivityResumed(BaseActivity activity) {

    }

    @Override
    public void onActivityRemoved(BaseActivity activity) {
        // A removed activity is taken as the app regaining focus; the flag check keeps repeated
        // calls from notifying twice, and listeners get an empty Intent.
        if (!Filter.AppFocusChange.isAvailable()) {
            Filter.AppFocusChange.available = true;
            for (Listener listener : focusReceiver.listeners) {
                listener.onEvent(appContext, new Intent(), Filter.AppFocusChange);
            }
        }
    }

    @Override
    public void onActivityStopped(BaseActivity activity) {
        // Leaving counts only once the app is no longer in the foreground, so stopping one
        // activity while another is shown does nothing.
        if (Filter.AppFocusChange.isAvailable() && !AppUtils.isAppForeground(appContext)) {
            Filter.AppFocusChange.available = false;
            for (Listener listener : focusReceiver.listeners) {
                listener.onEvent(appContext, new Intent(), Filter.AppFocusChange);
            }
        }
    }


    private final NotifyingReceiver networkReceiver = new NotifyingReceiver(
            Filter.Network.filter, ReceiverType.System) {
        @Override
        public void onReceive(Context context, Intent message) {
            // Every listener sees every connectivity broadcast; the boolean that onEvent returns
            // is not read.
            for (Listener l : listeners) {
                l.onEvent(context, message, Filter.Network);
            }
        }
    };

    private final NotifyingReceiver focusReceiver = new NotifyingReceiver(
            Filter.AppFocusChange.filter, ReceiverType.System) {
        @Override
        public void onReceive(Context context, Intent message) {
            // Matches the lifecycle path: a dialog-close broadcast that arrives after
            // onActivityStopped has already cleared the flag is ignored.
            if (Filter.AppFocusChange.isAvailable()) {
                Filter.AppFocusChange.available = false;
                for (Listener l : listeners) {
                    l.onEvent(context, message, Filter.AppFocusChange);
                }
            }
        }
    };


}
