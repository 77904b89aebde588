/*
 * Base activity that styles the window, fans lifecycle and input events out to attached handlers,
 * and controls how the activity finishes. An int bit set, which starts at DEFAULT_FLAGS and is
 * replaced or extended through updateFlags, selects the theme in applyTheme, the window and
 * status-bar layout in setupWindow, and behaviours such as blocked finishing, swipe-back and
 * timing logs. Most lifecycle callbacks time themselves and forward to the ComponentBase handlers
 * kept in the handlers map, with created and finishRequested deciding whether that forwarding
 * happens. finish, canFinish and finishWithAnimation let handlers veto or animate finishing.
 * Dialogs are tracked by tag, and delayed or cross-thread work goes through mainHandler.
 */
package com.quaneto.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalrodex.kdz.R;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.cleanup.ActivityCleaner;
import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.media.BitmapUtils;
import com.quaneto.tools.motion.GestureAdapter;
import com.quaneto.tools.motion.TouchDispatcher;
import com.quaneto.ui.custom.PanelView;
import com.quaneto.ui.util.inflate.InflaterHelper;
import com.quaneto.ui.util.inflate.ViewInflater;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;

/**
 * <p>
 * Base activity for all activities will manage activity logic.
 * </p>
 */
public abstract class BaseActivity extends AppCompatActivity implements UiHost {

    /**
     * Set at the end of onCreate, onStart, onResume, onPause, onStop and onDestroy to the matching
     * LifeCycleState; onPostResume and onRestart leave it unchanged.
     */
    private LifeCycleState lifeCycleState;

    /**
     * Initial value of flags, used until updateFlags(int, int, int...) resets it.
     */
    private static int DEFAULT_FLAGS = 2050;
    /**
     * Method reference kept in a field so suspendHandler can cancel this exact Runnable through
     * mainHandler.removeCallbacks.
     */
    private final Runnable resumeHandlerTask = this::resumeHandler;
    protected final Logger logger = Logger.forObject(this);
    /**
     * Collects the launch intent's extras in applyStatusBar and the values from setArguments;
     * releaseResources clears it.
     */
    private final Bundle extras = new Bundle();
    /**
     * Attached handlers keyed by an arbitrary object; addFragment uses the handler itself as the
     * key, attachFragment takes a separate key.
     */
    private final ArrayMap<Object, ComponentBase> handlers = new ArrayMap<>();
    /**
     * Shared bundle handed to BaseFragmentUtils both when a UiHost fragment attaches and when
     * startIntentIf spreads an intent to children.
     */
    private final Bundle savedArgs = new Bundle();
    /**
     * Dialogs keyed by tag: bind replaces an entry, create reads one, and pauseListener dismisses
     * them without removing them from the map.
     */
    private final ArrayMap<Object, BaseDialog> listeners = new ArrayMap<>();
    private ViewGroup contentContainer;
    /**
     * timingEnabled is switched on by flag 131072 in updateFlags; created becomes true only after
     * onCreate has run onAfterCreate and initData, and gates the pause, stop, focus and setColors
     * work.
     */
    private boolean timingEnabled, created;
    /**
     * Bit set queried through hasFlag, hasAnyFlag and isStatusBarTranslucent; other activities
     * read it through hasFlag in finishWithAnimation.
     */
    private int flags = DEFAULT_FLAGS;
    /**
     * Shared by post, runDelayed and getHandler; the lifecycle resumes it in dispatchStart,
     * flushes it in dispatchPostResume, pauses it in dispatchFinish and releases it in
     * releaseResources.
     */
    private final SafeHandler<BaseActivity> mainHandler = new SafeHandler<>(this);
    /**
     * Raw x of the last ACTION_DOWN, stored in one of the two fields depending on where it landed;
     * 0 means no swipe is being tracked.
     */
    private float touchStartX, edgeTouchX;
    /**
     * While true, dispatchTouchEvent reports every touch as consumed, so the view hierarchy gets
     * none.
     */
    private boolean handlerPaused;
    /**
     * True during the exit window after a first back press on an activity whose instanceId equals
     * 1048576; a second back press in that window exits the application.
     */
    private boolean exitPending;
    /**
     * Captured once at construction from hashCode(); onKeyUp and updateFlags compare it with fixed
     * ids to pick the special back-key behaviour.
     */
    private int instanceId = hashCode();

    /**
     * Index 0 paints the content, the status-bar strip and the tint and decides the status-bar
     * text mode; index 1 colors the navigation bar when flag 1024 is set; index 2 replaces index 0
     * where the status bar tint is not supported.
     */
    private final int[] colors = new int[]{
            UiConfig.getMainColor(),
            Color.BLACK,
            UiConfig.getMaskColor()
    };

    /**
     * Set by the first finishWithAnimation call; after that finish goes straight to super.finish,
     * and onCreate, onStart, onResume, onPostResume and onRestart skip their dispatch.
     */
    private boolean finishRequested;
    private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;
    /**
     * Strip as tall as the status bar, appended to the content container on KitKat or later and
     * shown only in the layouts setupWindow chooses.
     */
    private PanelView statusBar;

    private final WeakReference<BaseActivity> selfRef = new WeakReference<>(this);

    /**
     * dispatch pause event
     */
    private void dispatchPause() {
        // Handlers get their pause hook before added BaseFragments get onHostPause; a swipe-back
        // drag calls this when it starts moving the window.
        dispatchPauseHandlers();
        // added fragments should also be paused
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Null entries from the fragment manager are skipped, and only added BaseFragment
            // instances are told.
            if (null != fragment) {
                if (fragment.isAdded() && fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onHostPause();
                }
            }
        }
    }

    /**
     * dispatch resume event
     */
    private void resumeAll() {
        // Counterpart of dispatchPause, run when a swipe-back slide snaps the window back instead
        // of finishing.
        dispatchResume();
        // added fragments should also be resumed
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (null != fragment) {
                if (fragment.isAdded() && fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onHostResume();
                }
            }
        }
    }

    private void clearExitPending() {
        exitPending = false;
    }

    private void finishIfInstance(final Class clazz, UiHost host) {
        // Callback registered by startWithCallback: this activity finishes only when the reported
        // host is an instance of the watched class.
        if (clazz.isInstance(host)) {
            finishWithAnimation();
        }
    }

    private void animateSlide(final boolean leftRight) {
        // Animates the decor view from its current offset to its full width when leaving, or to 0
        // when returning; for example, from 400 to 1080 on a 1080-pixel-wide view.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", leftRight ? new float[]{getDecorView().getTranslationX(), getDecorView().getWidth()} : new float[]{getDecorView().getTranslationX(), 0});
        ObjectAnimator oba = ObjectAnimator.ofPropertyValuesHolder(getDecorView(), translationX);
        oba.setDuration(300);
        oba.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The action waits until the animation ends, so the window is off screen before
                // finish() runs, or fully back before the handlers and fragments resume.
                if (leftRight) {
                    finish();
                } else {
                    resumeAll();
                }
            }
        });
        oba.start();
    }

    private void setupWindow() {
        // Looks up the content container by UiConfig.getContentId(); when it is absent, the window
        // is simply made transparent and the status-bar work is skipped.
        contentContainer = (ViewGroup) findViewById(UiConfig.getContentId());
        // Unless flag 512 is set, the container carries the main color itself and the window
        // background is dropped.
        if (null != contentContainer && !hasFlag(512)) {
            // remove the window background
            getWindow().setBackgroundDrawable(null);
            // set background of content with main color
            contentContainer.setBackgroundColor(colors[0]);
        } else {
            // Reached when there is no container or when flag 512 is set, so whatever lies behind
            // the window shows through.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (SystemUtils.isKitKatOrLater() && null != contentContainer) {
            int statusBarHeight = SystemUtils.getStatusBarHeight(this.getContext());
            statusBar = new PanelView(this);
            // The strip uses the main color, or the mask color where ViewUtils reports that status
            // bar tint is not supported.
            ColorDrawable background = new ColorDrawable(colors[0]);
            // without status bar tint support the mask color is used
            if (!ViewUtils.supportsStatusBarTint()) {
                background.setColor(colors[2]);
            }
            statusBar.setBackground(background);
            // addView appends the strip, so getChildAt(0) below is still the layout set by
            // setContentView; the casts below need that child to exist and to have
            // MarginLayoutParams.
            contentContainer.addView(statusBar, ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBar.setVisibility(View.GONE);
            // Runs only if hasAnyFlag finds none of 16, 1 and 1048576 set; otherwise the notch
            // branch below may still apply.
            if (!hasAnyFlag(16, 1, 1048576)) {
                // support status bar and navigation bar tint
                if (19 == Build.VERSION.SDK_INT) {
                    tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
                    tintManager.setStatusBarTintEnabled(true);
                    tintManager.setNavigationBarTintEnabled(false);
                    tintManager.setTintColor(!ViewUtils.supportsStatusBarTint() ? colors[2] : colors[0]);
                    contentContainer.getChildAt(0).setFitsSystemWindows(true);
                } else {
                    statusBar.setVisibility(View.VISIBLE);
                    ((ViewGroup.MarginLayoutParams) contentContainer.getChildAt(0)
                            .getLayoutParams()).topMargin = statusBarHeight;
                }
            } else if (hasFlag(1) && SystemUtils.hasNotchScreen(this.getContext())) {
                // A full-screen window on a notched screen still reserves the status-bar height,
                // so content does not sit under the notch.
                statusBar.setVisibility(View.VISIBLE);
                ((ViewGroup.MarginLayoutParams) contentContainer.getChildAt(0)
                        .getLayoutParams()).topMargin = statusBarHeight;
            }
            // Flag 1024 makes the navigation bar translucent and, on Lollipop or later, colors it
            // with index 1 of colors.
            if (hasFlag(1024)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                if (SystemUtils.isLollipopOrLater()) {
                    getWindow().setNavigationBarColor(colors[1]);
                }
            }
        }
    }

    private ComponentBase[] getHandlers() {
        // Returns a copy so that handlers attached or removed during a dispatch loop do not change
        // the pass in progress.
        ComponentBase[] values = new ComponentBase[handlers.values().size()];
        handlers.values().toArray(values);
        return values;
    }

    /**
     * init themes
     */
    private void applyTheme() {
        final Window window = getWindow();
        // Called from onCreate before super.onCreate, since Android applies an activity theme only
        // if it is set before the window content is created; ActivityNone is set first, and the
        // chain below may follow it with other styles.
        setTheme(R.style.ActivityNone);
        if (this.hasFlag(0)) {
            // In each branch, flag 32 picks the StatusNavigation style and otherwise the Status
            // style of the same family.
            setTheme(
                    hasFlag(32) ? R.style.ActivityNoneStatusNavigation : R.style.ActivityNoneStatus);
        } else if (hasFlag(2)) {
            setTheme(R.style.ActivityPull);
            setTheme(hasFlag(32) ? R.style.ActivityPullStatusNavigation
                    : R.style.ActivityPullStatus);
        } else if (hasFlag(4)) {
            setTheme(R.style.ActivityPop);
            setTheme(
                    hasFlag(32) ? R.style.ActivityPopStatusNavigation : R.style.ActivityPopStatus);
        } else if (hasFlag(8) || hasFlag(128)) {
            setTheme(R.style.ActivityFade);
            setTheme(
                    hasFlag(32) ? R.style.ActivityFadeStatusNavigation : R.style.ActivityFadeStatus);
        }
        // Flags 1 or 1048576 make the window full screen; failing both, flag 16 makes the status
        // bar translucent.
        if (hasAnyFlag(1, 1048576)) {
            // full screen
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (hasFlag(16)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (SystemUtils.isLollipopOrLater()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Stable full-screen layout lets content extend under the status bar, which is why
        // setupWindow adds the strip or a top margin.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Flag 256 also hides the navigation bar, with the immersive mode constant added only on
        // KitKat or later, the first release to define it.
        if (hasFlag(256)) {
            if (SystemUtils.isKitKatOrLater()) {
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
        }
        window.getDecorView().setFitsSystemWindows(false);
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    @Override public final BaseActivity getHostActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity, so callers get no activity theme or
        // window from it.
        return getApplicationContext();
    }

    public final Bundle getExtras() {
        return extras;
    }

    boolean isStatusBarTranslucent() {
        // Reports false when there is no window, otherwise whether flag 16 is set.
        if (getWindow() == null) {
            return false;
        }
        return hasFlag(16);
    }

    protected void releaseResources() {
        // Runs from onDestroy after the handlers were told and cleared; flag 262144 also prints
        // debug output for this activity.
        mainHandler.release();
        extras.clear();
        BaseApplication.activityExited(this);
        if (hasFlag(262144)) {
            BaseApplication.printDebug((Object) this);
        }
    }

    protected abstract void initData(Bundle bundle);

    protected abstract int getLayoutId();

    protected void initAndLoad(Bundle bundle) {
        // Runs as the very first step of onCreate, before the theme is set and before
        // super.onCreate.
        BaseApplication.activityStarted(this);
        getHandlers();
    }

    /**
     * called when the activity starts
     */
    protected void dispatchStart() {
        // mainHandler is resumed before handlers are notified.
        mainHandler.resume();
        BaseApplication.activityRemoved(this);
        // call fragment handlers
        for (ComponentBase handler : getHandlers()) {
            handler.onPostResume2();
        }
    }

    /**
     * <p>called after {@link #dispatchStart()}</p>
     */
    protected void dispatchResume() {
        BaseApplication.activityResumed(this);
        for (ComponentBase handler : getHandlers()) {
            handler.onCreate2();
        }
    }

    /**
     * <p>called after {@link #dispatchResume()}</p>
     */
    protected void dispatchPostResume() {
        // Only flushes mainHandler; onPostResume skips it once finishing was requested.
        mainHandler.flush();
    }

    protected void dispatchPauseHandlers() {
        BaseApplication.activityPaused(this);
        for (ComponentBase handler : getHandlers()) {
            handler.onLowMemory2();
        }
    }

    protected void dispatchStop() {
        BaseApplication.activityStopped(this);
        for (ComponentBase handler : getHandlers()) {
            handler.onRestart2();
        }
    }

    protected void dispatchRestart() {
        for (ComponentBase handler : getHandlers()) {
            handler.onDestroy2();
        }
    }

    protected void dispatchDestroy() {
        ComponentBase[] values = getHandlers();
        for (ComponentBase value : values) {
            value.onResume2();
        }
        // After this pass the map is empty, so later dispatches reach no handler.
        handlers.clear();
    }

    /**
     * called when the activity stops while finishing
     */
    protected void dispatchFinish() {
        // Reached from onStop only while isFinishing(): handlers are told, every dialog is
        // dismissed and every BaseFragment releases its models, mainHandler is paused, and the
        // soft keyboard is hidden.
        for (ComponentBase handler : getHandlers()) {
            handler.onStop2();
        }
        pauseListener(null);
        mainHandler.pause();
        supportInvalidateOptionsMenu();
        SystemUtils.hideSoftInput(this.getContext(), this.getDecorView());
    }

    protected void dispatchFinishing() {
        for (ComponentBase handler : getHandlers()) {
            handler.onPause2();
        }
    }

    public final void finishWithAnimation() {
        // A call while the activity is already finishing does nothing.
        if (isFinishing()) {
            return;
        }
        // Second request: finish right away with fake_anim for both directions of the transition.
        if (finishRequested) {
            super.finish();
            overridePendingTransition(R.anim.fake_anim, R.anim.fake_anim);
        } else {
            // The flag is set before finishAfterTransition, because that path calls finish(),
            // which then goes straight to super.finish() instead of looping back here.
            finishRequested = true;
            android.support.v4.app.ActivityCompat.finishAfterTransition(this);
            // Without a transition from ActivityStarter, the slide-in-from-left and right-out
            // animation is used only when the current activity has flag 128 or 64.
            if (!ActivityStarter.applyTransition(this, this.getClass())) {
                BaseActivity last = BaseApplication.getCurrentActivity();
                if (null != last && (last.hasFlag(128) || last.hasFlag(64))) {
                    super.overridePendingTransition(R.anim.ui_act_fade_in_slide_from_left, R.anim.ui_right_out);
                }
            }
            // Handlers are told after the finish has been started.
            dispatchFinishing();
        }
    }

    @Override
    public final Handler getHandler() {
        return mainHandler;
    }

    /**
     * get root view of this activity
     */
    public View getDecorView() {
        return getWindow().getDecorView();
    }

    public final void suspendHandler() {
        // Cancels a queued resumeHandlerTask so a pending resume cannot clear the pause it sets.
        mainHandler.removeCallbacks(resumeHandlerTask);
        handlerPaused = true;
    }

    public final void resumeHandler() {
        handlerPaused = false;
    }

    @Override
    public final BaseDialog bind(BaseDialog listener, Object tag) {
        // remove if has it before
        BaseDialog old = this.listeners.get(tag);
        if (null != old) {
            old.dismiss();
            this.listeners.remove(old);
        }
        this.listeners.put(tag, listener);
        return old;
    }

    /**
     * set the flags and the first two colors of this activity
     *
     * @param color          main color
     * @param statusBarColor second color
     * @param flags          flags, combined by bitwise or
     */
    public void updateFlags(int color, int statusBarColor, int... flags) {
        // Replaces the whole set: for example, updateFlags(c, s, 16, 32768) gives 16 | 32768 | 64
        // = 32832, because flag 32768 also brings in 64.
        this.flags = 0;
        for (int flag : flags) {
            this.flags = this.flags | flag;
        }
        if (hasFlag(32768)) {
            this.flags = this.flags | 0x40;
        }
        // activities with back disabled cannot finish normally
        if (2097152 == this.getInstanceId()) {
            this.flags = this.flags | 0x10000;
        }
        // Timing is only ever switched on here; clearing flag 131072 later does not switch it off.
        if (hasFlag(131072)) {
            timingEnabled = true;
        }
        // Only indexes 0 and 1 change; the mask color at index 2 is left as it was.
        colors[0] = color;
        colors[1] = statusBarColor;
    }

    @Override
    public final void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only fragments that implement UiHost get the shared savedArgs bundle.
        if (fragment instanceof UiHost) {
            BaseFragmentUtils.resumeSpreadIntent((UiHost) fragment, this, savedArgs);
        }
    }

    /**
     * <p>attach handler to this activity</p>
     *
     * @param fragment handler, also used as its key
     */
    @Override
    public final void addFragment(ComponentBase fragment) {
        // The handler is its own key, so removeFragment(handler) later finds it.
        attachFragment(fragment, fragment);
    }

    /**
     * finish this activity when an activity of [clazz] finishes,
     * the current activity class is used when clazz is null
     *
     * @param clazz
     */
    public void startWithCallback(Class<? extends UiHost> clazz) {
        Class current = clazz;
        if (null == current) {
            // A null class falls back to the class BaseApplication reports as current; if that is
            // null too, this activity finishes at once.
            current = BaseApplication.getCurrentActivityClass();
        }
        if (null != current) {
            final BaseActivity activity = this;
            final Class target = current;
            // The last argument is passed to BaseApplication unchanged; finishIfInstance then
            // filters the hosts it reports.
            BaseApplication.registerComponent(current, host ->
                    activity.finishIfInstance(target, host), 1);
        } else {
            this.finishWithAnimation();
        }
    }

    public final void pauseListener(Object tag) {
        // For a tag with a dialog only that dialog is dismissed; otherwise every BaseFragment is
        // asked to release the model under that tag.
        if (null != tag) {
            BaseDialog listener = listeners.get(tag);
            if (null != listener) {
                listener.dismiss();
            } else {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).releaseModel(tag);
                    }
                }
            }
        } else {
            // A null tag dismisses every stored dialog and has every BaseFragment release with a
            // null tag.
            for (BaseDialog value : listeners.values()) {
                if (null != value) {
                    value.dismiss();
                }
            }
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).releaseModel(null);
                }
            }
        }
    }

    /**
     * <p>add event handler to this activity and it's tag is key</p>
     *
     * @param key     event key
     * @param handler handler for tag key
     */
    @Override
    public final void attachFragment(Object key, ComponentBase handler) {
        // The handler is attached before it is stored, and a second handler under the same key
        // replaces the first in the map.
        handler.attach(this);
        handlers.put(key, handler);
    }

    @Override public void runDelayed(Runnable runnable, int delayMs) {
        // Dropped without notice when the runnable is null or mainHandler is not active.
        if (null != runnable && mainHandler.isActive()) {
            mainHandler.postDelayed(runnable, delayMs);
        }
    }

    /**
     * @param args serializable extras,should be serializable
     */
    @Override public void setArguments(Map<String, Serializable> args) {
        // Null values fail the instanceof test and are skipped; each kept value goes into both the
        // extras bundle and the launch intent.
        BaseFragmentUtils.ensureMainThread();
        for (String key : args.keySet()) {
            if (args.get(key) instanceof Serializable) {
                extras.putSerializable(key, args.get(key));
                getIntent().putExtra(key, args.get(key));
            }
        }
    }

    /**
     * called when the window focus changes after the activity was created
     *
     * @param hasFocus true means focus is on
     */
    protected void onFocusChange(boolean hasFocus) {

    }

    /**
     * update flags for this activity
     *
     * @param flags bits added to {@link #flags}
     */
    public void updateFlags(int... flags) {
        // Passes the current flags and the MiscUtils.bitOr result as two ints, which applyColors
        // hands on as the flag list, so updateFlags ORs them and the colors at indexes 0 and 1
        // stay the same.
        applyColors(this.flags, MiscUtils.bitOr(flags));
    }

    protected boolean hasAllFlags(int source, int... flags) {
        return MiscUtils.allMasksMatch(source, flags);
    }

    /**
     * start intent with activity result callback
     *
     * @param intent      start intent {@link Intent}
     * @param requestCode callback code
     * @param extras      extras to target {@link Intent}
     */
    @Override
    public boolean startIntent(final Intent intent, final int requestCode, final Bundle extras) {
        return BaseApplication.startActivityIntent(this, intent, requestCode, extras);
    }

    /**
     * start activity of class and add extras to intent
     *
     * @param clazz       class to start,must extends {@link BaseActivity}
     * @param requestCode request code for callback
     * @param extras      extras to intent
     */
    @Override
    public boolean startActivityOf(final Class<? extends BaseActivity> clazz, final int requestCode,
            final Bundle extras) {
        return BaseApplication.startActivity2(this, clazz, requestCode, extras, new KeyValuePair[0]);
    }

    /**
     * start activity with intent and add extras
     *
     * @param intent      class to start
     * @param requestCode callback request code
     * @param extras      extras as parameter of target activity
     * @param paris       extras of intent as parameters of target activity
     */
    @Override
    @SafeVarargs
    public final boolean startActivityWithParams(Class<? extends UiHost> intent, int requestCode,
            Bundle extras, KeyValuePair<String, Serializable>... paris) {
        return BaseApplication.startComponent(this, intent, requestCode, extras, paris);
    }

    @Override
    public boolean startIntentIf(boolean pass, Class<? extends UiHost> clazz, final Intent intent) {
        BaseFragmentUtils.ensureMainThread();
        return BaseFragmentUtils.spreadIntentToChildren(pass, clazz, intent, this, savedArgs);
    }

    @Override
    public final void post(Runnable runnable) {
        // A null runnable, or one posted while mainHandler is inactive, is dropped without
        // running.
        if (null != runnable && mainHandler.isActive()) {
            // On the main thread the runnable runs synchronously, before post returns.
            if (SystemUtils.isMainThread()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override public <D extends BaseDialog> D create(Object tag) {
        // Returns null for an unknown tag; the cast is unchecked, so a dialog of another type
        // fails only where the caller assigns it.
        return (D) listeners.get(tag);
    }

    @Override
    public final void removeFragment(ComponentBase handler) {
        // Removes by key, so it only finds handlers whose key is the handler itself, as with
        // addFragment.
        handlers.remove(handler);
    }

    /**
     * unregister an event handler of tag {@code key}
     *
     * @param key the tag of event handler
     */
    public void unregisterListener(Object key) {
        handlers.remove(key);
    }

    public void applyColors(int... colors) {
        // Keeps colors[0] and colors[1] and uses the passed ints as the flag list, which replaces
        // the current flags.
        updateFlags(this.colors[0], this.colors[1], colors);
    }

    /**
     * update colors of the activity in order, extra colors are ignored
     *
     * @param colors new colors
     */
    public final void setColors(int... colors) {
        // Copies at most three values in order; for example setColors(a) changes only the main
        // color.
        for (int i = 0; i < colors.length; i++) {
            if (i < this.colors.length) {
                this.colors[i] = colors[i];
            } else {
                break;
            }
        }
        // Before onCreate has finished nothing is redrawn, because onAfterCreate will run
        // setupWindow anyway.
        if (created) {
            if (!isFinishing()) {
                setupWindow();
            }
        }
    }

    /**
     * called before finish is real called,return true if activity can be finished
     */
    protected boolean canFinish(boolean normal) {
        // Every handler must answer true from shouldKeepAlive; the first false stops the loop and
        // vetoes the finish, and with no handlers only flag 65536 can block it.
        boolean handled = true;
        for (ComponentBase handler : getHandlers()) {
            handled = handler.shouldKeepAlive();
            if (!handled) {
                break;
            }
        }
        if (!handled) {
            return false;
        }
        return !hasFlag(65536);
    }

    protected void applyStatusBar(Bundle savedInstanceState) {
        if (SystemUtils.isKitKatOrLater()) {
            if (getWindow() != null) {
                // set status bar text color
                boolean brightControl = BitmapUtils.getColorBrightness(colors[0]) > 0.7;
                ViewUtils.setStatusBarDarkMode(getWindow(), brightControl);
                if (hasFlag(32768)) {
                    // Flag 32768 attaches the swipe-back handler, so touches reach its gesture
                    // detector through dispatchTouchEvent.
                    addFragment(new BackSwipeHandler());
                }
            }
        }
        if (this.getIntent().getExtras() != null) {
            // Intent extras are merged into extras before the layout is inflated, so initData can
            // read them.
            extras.putAll(this.getIntent().getExtras());
        }
    }

    protected boolean hasFlag(int... masks) {
        return hasAllFlags(flags, masks);
    }

    protected void onAfterCreate(Bundle savedInstanceState) {
        // Runs after setContentView, because setupWindow works on the first child of the content
        // container.
        setupWindow();
        for (ComponentBase handler : getHandlers()) {
            handler.onRestoreState(savedInstanceState);
        }
    }

    protected boolean hasAnyFlag(int... masks) {
        return MiscUtils.anyMaskMatch(flags, masks);
    }

    /**
     * called for a long horizontal swipe: 1 from the left side, 4 from the right edge
     */
    protected void onEdgeSwipe(int direction) {
        // Direction 4 is accepted but does nothing here; direction 1 finishes only with flag
        // 16384, and any other value is ignored.
        if (direction != 4) {
            if (direction != 1) {
                return;
            }
            if (hasFlag(16384)) {
                finish();
            }
        }
    }

    /**
     * <p>finish activity with animation unless {@link #canFinish(boolean)} returns {@code false}</p>
     */
    @Override
    public final void finish() {
        // A repeat call while finishing is ignored; once finishRequested is set, canFinish is
        // skipped.
        if (!isFinishing()) {
            if (finishRequested) {
                super.finish();
            } else if (canFinish(true)) {
                finishWithAnimation();
            }
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        LayoutInflater inflater = super.getLayoutInflater();
        // Every inflater this activity hands out goes through InflaterHelper, which onCreate
        // relies on when it checks for ViewInflater.
        return InflaterHelper.wrapInflater(this, inflater);
    }

    @Override
    public int hashCode() {
        // Combines logger, exit and timing state, touch start, container, mainHandler, flags,
        // colors and handlers with the factor 31, so the result changes whenever any of these
        // fields changes.
        int result = ((logger.hashCode() * 31 + (exitPending ? 1 : 0)) * 31 + (timingEnabled ? 1 : 0)) * 31;
        result = (result + (touchStartX != 0.0F ? Float.floatToIntBits(touchStartX) : 0)) * 31;
        result = ((((result + (contentContainer != null ? contentContainer.hashCode() : 0)) * 31
                + mainHandler.hashCode()) * 31 + flags) * 31 + Arrays.hashCode(colors)) * 31;
        return result + (handlers != null ? handlers.hashCode() : 0);
    }

    @Override
    public android.support.v4.app.FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        for (ComponentBase handler : getHandlers()) {
            // The handler call is on the left of the OR, so every handler sees the event even
            // after one has consumed it.
            handled = handler.onKeyEvent(event) || handled;
        }
        if (handled) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_CANCEL && action == MotionEvent.ACTION_DOWN) {
            // A down at least percentToPx(20) from the left and within percentToPx(10) of the
            // right screen edge starts a leftward edge swipe; any other down starts a rightward
            // swipe.
            if (ViewUtils.percentToPx(this, 20.0F) <= event.getRawX()
                    && UiConfig.getScreenWidth() - ViewUtils.percentToPx(this, 10.0F) < event.getRawX()) {
                edgeTouchX = event.getRawX();
            } else {
                touchStartX = event.getRawX();
            }
        }
        // A swipe counts once the finger passes a third of the screen width: on a 1080-pixel
        // screen, a down at x 100 fires direction 1 at x 461, and an edge down at 1050 fires
        // direction 4 at x 689.
        if (0.0F != touchStartX && UiConfig.getScreenWidth() / 3 < event.getRawX() - touchStartX) {
            onEdgeSwipe(1);
            touchStartX = 0.0F;
        } else if (0.0F != edgeTouchX && UiConfig.getScreenWidth() / 3 < edgeTouchX - event.getRawX()) {
            onEdgeSwipe(4);
            edgeTouchX = 0.0F;
        }
        // Lifting or cancelling clears both origins, so an unfinished swipe does not carry over to
        // the next gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchStartX = 0.0F;
            edgeTouchX = 0.0F;
        }
        boolean handled = false;
        for (ComponentBase handler : getHandlers()) {
            handled = handler.onTouch(event) || handled;
        }
        // Handlers see the event first; if any consumed it or handlerPaused is set, the view
        // hierarchy never receives it.
        return handled || handlerPaused || super.dispatchTouchEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.debug("onLowMemory");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ComponentBase handler : getHandlers()) {
            handler.onActivityResult2(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {
        // the fragment back stack handles back first, then the handlers
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            // Every handler is asked, and only when none consumes the press does finish() run,
            // which can still be vetoed by canFinish.
            boolean handle = false;
            for (ComponentBase handler : getHandlers()) {
                handle = handler.onBackPressed2() || handle;
            }
            if (!handle) {
                finish();
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the theme is set before super.onCreate, the intent extras are copied
        // before the layout, and the window setup runs after setContentView.
        initAndLoad(savedInstanceState);
        long start = System.currentTimeMillis();
        applyTheme();
        super.onCreate(savedInstanceState);
        long mid = System.currentTimeMillis();
        applyStatusBar(savedInstanceState);
        final int layoutId = getLayoutId();
        // A layout id of -1 skips setContentView and 0 is rejected; the layout is also skipped if
        // finishing was already requested.
        if (-1 != layoutId && !finishRequested) {
            if (0 == layoutId) {
                throw new RuntimeException("layoutId must not be null.");
            }
            // use custom inflater to inflate view
            LayoutInflater inflater = getLayoutInflater();
            // The wrapped inflater builds the root view through createView2 with the logger tag;
            // any other inflater falls back to setContentView(layoutId).
            if (inflater instanceof ViewInflater) {
                setContentView(((ViewInflater) inflater).createView2(logger.getTag(), layoutId, null, false, null));
            } else {
                setContentView(layoutId);
            }
        }
        // When finishing was requested during creation, window setup and initData are skipped and
        // created stays false.
        if (!finishRequested) {
            onAfterCreate(savedInstanceState);
            initData(savedInstanceState);
            created = true;
        }
        long end = System.currentTimeMillis();
        // start to mid covers the framework's super call, and mid to end covers this class's own
        // work.
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, start, mid, end, "onCreate");
        }
        logger.debug("onCreate");
        lifeCycleState = LifeCycleState.Create;
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override protected final void onDestroy() {
        // ActivityCleaner runs before super.onDestroy, and handlers are told and cleared before
        // releaseResources drops mainHandler and extras.
        ActivityCleaner.clean(this);
        long start = System.currentTimeMillis();
        super.onDestroy();
        long mid = System.currentTimeMillis();
        dispatchDestroy();
        releaseResources();
        long end = System.currentTimeMillis();
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, start, mid, end, "onDestroy");
        }
        logger.debug("onDestroy");
        lifeCycleState = LifeCycleState.Destroy;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        for (ComponentBase handler : getHandlers()) {
            // Each handler's onKeyUp2 gets the key-down event; the default handling runs only if
            // none consumes it.
            handled = handler.onKeyUp2(keyCode, event) || handled;
        }
        if (handled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean handled = false;
        for (ComponentBase handler : getHandlers()) {
            handled = handler.onKeyLongPress2(keyCode, event) || handled;
        }
        if (handled) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        // when no handler consumed the event, the back key is handled here
        boolean handled = false;
        for (ComponentBase handler : getHandlers()) {
            handled = handler.onKeyDown2(keyCode, event) || handled;
        }
        if (handled) {
            return true;
        }
        // Only a back key reaching a focused window gets the special handling; other keys fall
        // through to the default handling.
        if (hasWindowFocus() && KeyEvent.KEYCODE_BACK == keyCode) {
            // First back press: the exit tip entry is removed, exitPending is set, and a delayed
            // clear is scheduled after app_exit_timeout; a second press within that time calls
            // exit().
            if (1048576 == getInstanceId()) {
                if (exitPending) {
                    BaseApplication.getInstance().exit();
                } else {
                    unregisterListener(getString(R.string.app_exit_tips));
                    exitPending = true;
                    final BaseActivity activity = this;
                    // Scheduled through runDelayed, so if mainHandler is inactive the flag is
                    // never cleared and the next back press exits.
                    runDelayed(() -> activity.clearExitPending(),
                            getResources().getInteger(R.integer.app_exit_timeout));
                }
            } else if (2097152 == this.getInstanceId()) {
                logger.debug("Back disabled");
            } else {
                return super.onKeyUp(keyCode, event);
            }
            // The back key is reported as consumed for both special instance ids.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override protected final void onPause() {
        long start = System.currentTimeMillis();
        super.onPause();
        long mid = System.currentTimeMillis();
        // The pause fan-out is skipped for an activity whose creation was cut short.
        if (created) {
            dispatchPauseHandlers();
        }
        long end = System.currentTimeMillis();
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, start, mid, end, "onPause");
        }
        logger.debug("onPause");
        lifeCycleState = LifeCycleState.Pause;
    }

    @Override protected final void onPostResume() {
        long start = System.currentTimeMillis();
        super.onPostResume();
        long mid = System.currentTimeMillis();
        // Resume, start and restart dispatch are skipped once finishing has been requested.
        if (!finishRequested) {
            dispatchPostResume();
        }
        long end = System.currentTimeMillis();
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, start, mid, end, "onPostResume");
        }
        logger.debug("onPostResume");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ComponentBase handler : getHandlers()) {
            handler.onRequestPermissionsResult2(requestCode, permissions, grantResults);
        }
    }

    @Override protected final void onRestart() {
        long start = System.currentTimeMillis();
        super.onRestart();
        long mid = System.currentTimeMillis();
        if (!finishRequested) {
            dispatchRestart();
        }
        long end = System.currentTimeMillis();
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, start, mid, end, "onRestart");
        }
        logger.debug("onRestart");
    }

    @Override protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        mainHandler.resume();
    }

    @Override protected final void onResume() {
        long start = System.currentTimeMillis();
        super.onResume();
        long mid = System.currentTimeMillis();
        if (!finishRequested) {
            dispatchResume();
        }
        long end = System.currentTimeMillis();
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, start, mid, end, "onResume");
        }
        logger.debug("onResume");
        lifeCycleState = LifeCycleState.Resume;
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override protected final void onStart() {
        long start = System.currentTimeMillis();
        super.onStart();
        long mid = System.currentTimeMillis();
        if (!finishRequested) {
            dispatchStart();
        }
        long end = System.currentTimeMillis();
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, start, mid, end, "onStart");
        }
        logger.debug("onStart");
        lifeCycleState = LifeCycleState.Start;
    }

    @Override public final void onWindowFocusChanged(boolean hasFocus) {
        long start = System.currentTimeMillis();
        super.onWindowFocusChanged(hasFocus);
        long mid = System.currentTimeMillis();
        if (created) {
            onFocusChange(hasFocus);
        }
        long end = System.currentTimeMillis();
        if (timingEnabled) {
            if (hasFocus) {
                BaseFragmentUtils.logTiming(logger, start, mid, end, "onPerformDisplay");
            }
        }
        logger.debug("onWindowFocusChanged");
    }

    @Override
    protected final void onStop() {
        long start = System.currentTimeMillis();
        super.onStop();
        long mid = System.currentTimeMillis();
        if (created) {
            dispatchStop();
        }
        // An activity that stops while finishing also gets the dispatchFinish cleanup after
        // dispatchStop.
        if (isFinishing()) {
            dispatchFinish();
        }
        long end = System.currentTimeMillis();
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, start, mid, end, "onStop");
        }
        logger.debug("onStop");
        lifeCycleState = LifeCycleState.Stop;
    }

    @Override
    public final void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public final void startActivity(Intent intent, Bundle savedArgs) {
        super.startActivity(intent, savedArgs);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    public int getInstanceId() {
        return instanceId;
    }

    public UiHost asActivity() {
        return this;
    }

    /**
     * Drag-to-go-back gesture: a touch near the left edge moves the whole window with the finger,
     * and on release the window slides out and finishes or slides back.
     */
    private class SwipeBackListener extends GestureAdapter {
        private boolean fastFling;
        private boolean edgeTouch;
        private boolean translating;

        @Override public void translate(float distanceX, float distanceY) {
            super.translate(distanceX, distanceY);
            if (edgeTouch) {
                if (!translating) {
                    // The first movement pauses handlers and fragments once; later movements only
                    // shift the window.
                    dispatchPause();
                    translating = true;
                }
                // Movements accumulate on the decor view's translationX, which onFling and
                // onTouchEnd read to decide the outcome.
                getDecorView().setTranslationX(getDecorView().getTranslationX() + distanceX);
            }
        }

        @Override public boolean onTouchStart(MotionEvent e) {
            // only touches starting near the left edge move the window
            edgeTouch = e.getX() < 100;
            return true;
        }

        @Override public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
            // A fling counts as fast only once the window has moved past percentToPx(50) and the
            // horizontal speed is above 2000.
            if (getDecorView().getTranslationX() > ViewUtils.percentToPx(BaseActivity.this.getContext(), 50)) {
                if (velocityX > 2000) {
                    fastFling = true;
                }
            }
            return super.onFling(ev1, ev2, velocityX, velocityY);
        }

        @Override public boolean onTouchEnd(MotionEvent event) {
            if (translating) {
                // A fast fling or a drag past percentToPx(150) slides the window out and finishes;
                // otherwise it slides back and resumeAll undoes the pause.
                if (fastFling || getDecorView().getTranslationX() > ViewUtils.percentToPx(BaseActivity.this.getContext(), 150)) {
                    animateSlide(true);
                } else {
                    animateSlide(false);
                }
            }
            // All state is reset on every touch end, so the next gesture starts fresh.
            translating = false;
            edgeTouch = false;
            fastFling = false;
            return super.onTouchEnd(event);
        }
    }

    /*
     * @description 侧滑手势
     */
    private class BackSwipeHandler extends ComponentBase {
        /**
         * Set on the first shouldKeepAlive call that starts the exit slide, so that slide starts
         * only once.
         */
        private boolean triggered;
        private TouchDispatcher gestureDetector;

        private BackSwipeHandler() {
            // One SwipeBackListener serves as both the touch listener and the transform callback
            // of the dispatcher.
            SwipeBackListener handler = new SwipeBackListener();
            this.gestureDetector = new TouchDispatcher(BaseActivity.this.getContext(), handler);
            this.gestureDetector.setTouchListener(handler);
            this.gestureDetector.setTransformCallback(handler);
        }

        @Override
        public boolean onTouch(MotionEvent event) {
            // Every touch is fed to the gesture detector, and the result from the superclass
            // decides whether the event counts as consumed.
            gestureDetector.processTouch(event, false, false, false);
            return super.onTouch(event);
        }

        @Override public boolean shouldKeepAlive() {
            boolean active = super.shouldKeepAlive();
            // On the first call, when the superclass gives false, this pauses, starts the exit
            // slide and answers true so canFinish continues to the next handler; every later call
            // answers false, which makes canFinish return false.
            if (!triggered && !active) {
                dispatchPause();
                animateSlide(true);
                triggered = true;
                return true;
            }
            return false;
        }
    }
}
