/*
 * Common base for the app's fragments. It carries on BaseActivity's user-state pass by sending
 * updateVisibility and dispatchFullState to each BaseFragment in its fragment manager. It also
 * hands hideLoading and showWaiting to the host activity, sets the app major color before
 * attaching, and keeps its arguments bundle across state saves under the data key.
 */
package com.jalrodex.kdz.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.motion.Throttle;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.binding.ButterKnifeFragment;

import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends ButterKnifeFragment {

    /**
     * Listeners notified by updateVisibility. Nothing is notified while the map is null.
     */
    private Map<Object, StateListener> listeners3;

    private Throttle motionDetector = new Throttle();

    @Override
    protected int getLayoutId() {
        return 0;
    }

    public boolean isParentVisible() {
        return false;
    }

    @Override
    protected void clearPending() {
        super.clearPending();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void performResume() {
        super.performResume();
    }

    @Override
    protected void performPause() {
        super.performPause();
    }

    @Override
    protected void performStop() {
        super.performStop();
    }

    @Override
    protected void performDestroyView() {
        super.performDestroyView();
    }

    @Override
    protected void performDetach() {
        super.performDetach();
    }

    @Override
    protected void performDestroy() {
        super.performDestroy();
    }

    @Override
    public final BaseDialog hideLoading() {
        // Returns null when there is no host activity, so a detached fragment gets no dialog.
        return getHostActivity() != null ? getHostActivity().hideLoading() : null;
    }

    @Override
    public BaseDialog showWaiting(String msg) {
        // Like hideLoading, it returns null when there is no host activity to show the waiting
        // dialog.
        return getHostActivity() != null ? getHostActivity().showWaiting(msg) : null;
    }

    protected final void logEvent(String category, String action, String label) {
        AnalyticsKit.onEvent(category, action, label);
    }

    @Override
    protected void onVisibilityChanged(boolean visible, boolean firstInit) {
        super.onVisibilityChanged(visible, firstInit);
    }

    @Override
    protected void onPreAttach(Context context) {
        super.onPreAttach(context);
        // After the superclass pre-attach step, sets the color list to the single app major color
        // read from resources.
        setColors(new int[]{getResources().getColor(R.color.app_major_color)});
    }

    @Override
    protected void setupViews(View root, Bundle savedInstanceState) {

    }

    /**
     * Receives the pass from BaseActivity.dispatchUserState or from a parent fragment. It repeats
     * the pass for each BaseFragment listed by getSupportFragmentManager() and then notifies
     * listeners3. Fragments that are not BaseFragment are skipped, along with anything below them.
     */
    public void updateVisibility(boolean userChanged, boolean vipChanged) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).updateVisibility(userChanged, vipChanged);
                }
            }
        }
        if (listeners3 != null) {
            for (StateListener listener : listeners3.values()) {
                listener.onStateChanged(userChanged, vipChanged);
            }
        }
    }

    /**
     * Walks the fragments the same way updateVisibility does, carrying the login and VIP values
     * and the animate flag, but calls no listeners.
     */
    public void dispatchFullState(boolean loggedIn, boolean vip, boolean animate) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).dispatchFullState(loggedIn, vip, animate);
                }
            }
        }
    }

    @Override
    protected void registerInputListener(Context context) {
        super.registerInputListener(context);
    }

    @Override
    protected void dispatchCreate(Bundle savedInstanceState) {
        super.dispatchCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onViewStateRestored.
        outState.putBundle("data", arguments);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // There is no saved state on first creation, so arguments is kept as is.
        if (savedInstanceState != null) {
            arguments = savedInstanceState.getBundle("data");
        }
    }
}
