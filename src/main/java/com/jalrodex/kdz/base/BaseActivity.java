/*
 * Common base for the app's activities. It owns one LoadingDialog for loading and waiting prompts,
 * sends analytics resume, pause and events, limits tap rate through canProceed, and keeps an extra
 * savedData bundle across recreation. At construction it copies NativeUser's login, uid, VIP flag
 * and expiry. On each resume, animateSlide compares these copies with the current values and, on a
 * change, pushes the new state to each BaseFragment in the fragment manager and to any
 * StateListeners. initAndLoad has to run before the loading methods, because it creates the
 * dialog.
 */
package com.jalrodex.kdz.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.ui.main.ActLauncher;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.annotation.PermissionUtils;
import com.quaneto.tools.motion.Throttle;
import com.quaneto.ui.base.BaseApplication;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.binding.ButterKnifeActivity;
import com.quaneto.ui.custom.dialog.LoadingDialog;

import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends ButterKnifeActivity {

    private LoadingDialog loading;
    protected Bundle savedData = new Bundle();
    /**
     * These copies come from NativeUser at construction and are refreshed only by animateSlide
     * when it detects a change.
     */
    private boolean wasLoggedIn = NativeUser.getInstance().isLogin();
    private int lastUid = NativeUser.getInstance().getUser().uid;
    private boolean wasVip = NativeUser.getInstance().isVip();
    private long lastExpire = NativeUser.getInstance().getUser().expire;
    private Throttle motionDetector = new Throttle();


    public BaseDialog showLoading(String msg) {
        // The dialog is shown only while the activity is not destroyed, but it is returned either
        // way. This needs loading, which initAndLoad creates.
        if (!isDestroyed()) {
            loading.setHint(msg).configure(false, true, false, -1, -1).show();
        }
        return loading;
    }

    @Override
    public BaseDialog hideLoading() {
        if (!isDestroyed()) {
            loading.dismiss();
        }
        return loading;
    }

    @Override
    public BaseDialog showWaiting(String msg) {
        if (!isDestroyed()) {
            // Same as showLoading except that the second configure flag is false.
            loading.setHint(msg).configure(false, false, false, -1, -1).show();
        }
        return loading;
    }

    public boolean interceptBackPress() {
        return false;
    }

    /**
     * False for a tap that follows the last accepted one too quickly.
     */
    protected boolean canProceed() {
        return motionDetector.tryAcquire();
    }

    public final void logEvent(String category, String action, String label) {
        AnalyticsKit.onEvent(category, action, label);
    }

    @Override
    protected void onFocusChange(boolean hasFocus) {

    }

    public boolean checkNetwork() {
        // With no network, it shows the network prompt with the code in brackets after it, as in
        // the prompt text followed by (C-1000), and returns false.
        if (!SystemUtils.isNetworkAvailable(getContext())) {
            showToast(getString(R.string.prompt_network_unavailable) + "(" + "C-1000" + ")");
            return false;
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces savedData with the bundle stored under the data key. If there is no such entry,
        // Bundle.getBundle returns null and savedData becomes null.
        savedData = savedInstanceState.getBundle("data");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under the same data key that onRestoreInstanceState reads.
            outState.putBundle("data", savedData);
        }
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    /**
     * Calls updateVisibility on each BaseFragment listed by the support fragment manager, and each
     * of those repeats the pass inside itself. Then every StateListener in listeners2 is notified
     * if the map is set. A null fragment list is skipped.
     */
    protected void dispatchUserState(boolean userChanged, boolean vipChanged) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).updateVisibility(userChanged, vipChanged);
                }
            }
        }
        if (listeners2 != null) {
            for (StateListener listener : listeners2.values()) {
                listener.onStateChanged(userChanged, vipChanged);
            }
        }
    }

    /**
     * Gives the new login and VIP values to each top-level BaseFragment. Unlike dispatchUserState,
     * it does not notify listeners2.
     */
    protected void dispatchFullState(boolean loggedIn, boolean vip, boolean animate) {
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private Map<Object, StateListener> listeners2;

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        // When there are no live activities and this is not ActLauncher, it opens ActLauncher in a
        // cleared task without animation and finishes itself. super.initAndLoad and the dialog
        // creation below still run afterwards.
        if (!BaseApplication.hasActivities() && !(this instanceof ActLauncher)) {
            logger.debug("应用由于某种原因重启，跳转启动页重新初始化");
            Intent intent = new Intent(getContext(), ActLauncher.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startIntent(intent, 0, null);
            finishWithAnimation();
        }
        super.initAndLoad(savedInstanceState);
        // Created after super.initAndLoad, and the loading, waiting and finish paths all depend on
        // this dialog.
        loading = LoadingDialog.create(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public final void animateSlide(boolean animate) {
        // userChanged means the login state or uid differs from the copy, and vipChanged means the
        // VIP flag or expiry differs. Example: the copy is logged out, and the user is now logged
        // in as uid 42 with the same VIP flag and expiry. That gives userChanged true and
        // vipChanged false, so the copies are refreshed, dispatchFullState(true, vip, animate)
        // runs, and then dispatchUserState(true, false) runs. When nothing changed, nothing is
        // dispatched.
        boolean loggedIn = NativeUser.getInstance().isLogin(), userChanged = loggedIn != wasLoggedIn ||
                NativeUser.getInstance().getUser().uid != lastUid;
        boolean vip = NativeUser.getInstance().isVip(), vipChanged = vip != wasVip || NativeUser.getInstance().getUser().expire != lastExpire;
        if (userChanged || vipChanged) {
            // The copies are refreshed before dispatching, so a callback that calls animateSlide
            // again finds no change.
            wasLoggedIn = NativeUser.getInstance().isLogin();
            wasVip = NativeUser.getInstance().isVip();
            lastUid = NativeUser.getInstance().getUser().uid;
            lastExpire = NativeUser.getInstance().getUser().expire;
            dispatchFullState(wasLoggedIn, wasVip, animate);
            dispatchUserState(userChanged, vipChanged);
        }
    }

    @Override
    protected void dispatchStart() {
        super.dispatchStart();
    }

    @Override
    protected void dispatchResume() {
        super.dispatchResume();
        AnalyticsKit.onResume(this);
        // Runs on every resume with animate false, so changes made while this activity was in the
        // background reach its fragments when it comes back.
        animateSlide(false);
    }

    @Override
    protected void dispatchPostResume() {
        super.dispatchPostResume();
    }

    @Override
    protected void dispatchPauseHandlers() {
        super.dispatchPauseHandlers();
        // Pairs with the AnalyticsKit.onResume call in dispatchResume.
        AnalyticsKit.onPause(this);
    }

    @Override
    protected void dispatchStop() {
        super.dispatchStop();
    }

    @Override
    protected void dispatchRestart() {
        super.dispatchRestart();
    }

    @Override
    protected void dispatchDestroy() {
        super.dispatchDestroy();
    }

    @Override
    protected void dispatchFinish() {
        super.dispatchFinish();
        // Dismisses the shared dialog once the superclass has handled the finish.
        loading.dismiss();
    }

    @Override
    public void showToast(String msg) {
        BaseApplication.showToast(msg);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // An activity class for which PermissionUtils reports the USER permission finishes right
        // after it is created.
        if (PermissionUtils.hasPermissions(getClass(), "USER")) {
            finishWithAnimation();
        }
        loading.setFullscreen(hasAnyFlag(1));
    }
}
