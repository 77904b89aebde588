/*
 * Wires Android fragment lifecycle callbacks into a registry of ComponentBase components, times
 * each callback, and adds a status-bar panel and a loading overlay around the inflated content. On
 * attach it registers one proxy component with its parent UiHost, which is the parent fragment or
 * else the host activity. That proxy passes key, touch and keep-alive queries to this fragment's
 * own components, then falls back to overridable hooks. View setup runs in two stages: initViews
 * right away, and setupViews about 100 ms later on the SafeHandler, which onCreateView, onStart
 * and onDestroy resume and release. Visibility is kept in one field and pushed down to child
 * BaseFragments. Dialogs bound by key are dismissed recursively when the view is destroyed, and
 * one integer bit mask switches timing logs, overlays and background choices.
 */
package com.quaneto.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.log.Logger;
import com.quaneto.ui.custom.PanelView;
import com.quaneto.ui.util.inflate.InflaterHelper;
import com.quaneto.ui.util.inflate.ViewInflater;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements UiHost {

    protected final Logger logger = Logger.forObject(this);
    /**
     * Components keyed by the object that registered them; lifecycle, result and input callbacks
     * reach every value through a snapshot taken by onCleared.
     */
    private final android.support.v4.util.ArrayMap<Object, ComponentBase> listeners = new android.support.v4.util.ArrayMap<>();
    /**
     * Separate from the framework arguments bundle; spreadIntentToChildren parks an undelivered
     * intent here, and onAttachFragment hands it to the next child UiHost.
     */
    protected Bundle arguments = new Bundle();
    /**
     * Dialogs bound by key through bind, read back by create and dismissed by releaseModel.
     */
    private final android.support.v4.util.ArrayMap<Object, BaseDialog> models = new android.support.v4.util.ArrayMap<>();
    /**
     * Gates post and runDelayed: resumed in onCreateView, dispatchCreate and onStart, released in
     * onDestroy.
     */
    private final SafeHandler<BaseFragment> handler;
    private boolean setupPending;
    private boolean timingEnabled;
    /**
     * Bit mask read through hasFlag; it starts with only 512 set, which makes the container
     * background transparent until setFlags replaces the mask.
     */
    private int flags = 512;
    /**
     * Index 0 colors the panel and backgrounds; index 2 replaces it on the status-bar panel when
     * tinting is not supported; setColors overwrites the entries in order.
     */
    private final int[] colors = new int[]{UiConfig.getMainColor(), Color.BLACK, UiConfig.getMaskColor()};
    private View rootView;
    private ViewGroup containerView;
    private boolean visible;
    private boolean setupComplete;
    private boolean touchEnabled;
    private final Runnable resetTouchRunnable = this::resetTouchFlag;
    private LoadingView loadingView;
    private PanelView panelView;
    public BaseFragment() {
        handler = new SafeHandler<>(this);
    }

    @Override
    public BaseActivity getHostActivity() {
        // Throws ClassCastException if the hosting activity is not a BaseActivity.
        return (BaseActivity) super.getActivity();
    }

    @Override
    public final Context getContext() {
        // Returns the application context, not the attaching activity; the overlay views use
        // super.getContext() instead, so they are built with the fragment's host context.
        return BaseApplication.getInstance();
    }

    @Override
    public final Handler getHandler() {
        return handler;
    }

    /**
     * Unlike onResume, this also walks added child BaseFragments through dispatchResume.
     */
    protected void onHostResume() {
        dispatchResume();
    }

    protected void onHostPause() {
        dispatchPause();
    }

    /**
     * Creates the framework arguments bundle on first use and seeds it with KEY_DEPRECATED set to
     * false through a recursive call, which then finds the bundle present. A null or empty name
     * stores nothing, so putArgument(null, null) only returns the bundle, and
     * getSerializableArgument relies on that.
     */
    public final Bundle putArgument(String name, Serializable value) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
            putArgument(BaseFragmentUtils.KEY_DEPRECATED, false);
        }

        if (!TextUtils.isEmpty(name)) {
            bundle.putSerializable(name, value);
        }

        return bundle;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long s = System.currentTimeMillis();
        containerView = container;
        handler.resume();
        setupComplete = false;

        // A view from createContentView wins; a layout is inflated only when it returns null.
        rootView = createContentView(inflater, container, savedInstanceState);

        int layoutId = getLayoutId();

        // getDefaultLayoutId is the fallback when getLayoutId returns 0; if both are 0 and no
        // custom view was made, rootView stays null and no overlays are added.
        if (layoutId == 0) {
            layoutId = getDefaultLayoutId();
        }

        if (rootView == null && layoutId != 0) {
            // The inflater may have been wrapped by onGetLayoutInflater; a ViewInflater builds the
            // view through createView2 and is given the logger tag.
            if (inflater instanceof ViewInflater) {
                rootView = ((ViewInflater) inflater).createView2(logger.getTag(), layoutId, container, false, null);
            } else {
                rootView = inflater.inflate(layoutId, container, false);
            }
        }

        if (rootView != null) {
            setupOverlays(rootView);
        }

        onPrepareView(savedInstanceState);

        long e = System.currentTimeMillis();

        if (timingEnabled) {
            // Start is passed twice, so the whole span is reported as user time and system time
            // shows as zero.
            BaseFragmentUtils.logTiming(logger, s, s, e, "onCreateView");
        }

        logger.debug("onCreateView");

        return rootView;
    }

    protected void onPrepareView(Bundle savedInstanceState) {
    }

    @Override
    public android.support.v4.app.FragmentManager getSupportFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public final BaseDialog bind(BaseDialog dialog, Object key) {
        // A dialog already bound to the key is dismissed before the new one takes its place; the
        // returned value is that previous dialog, or null if there was none.
        BaseDialog oldDialog = models.get(key);
        if (oldDialog != null) {
            oldDialog.dismiss();
            this.models.remove(oldDialog);
        }

        this.models.put(key, dialog);
        return oldDialog;
    }

    @Override
    public View getView() {
        // Prefers the view kept from onCreateView; performDestroyView clears it, and isActive
        // depends on this result.
        return rootView == null ? super.getView() : rootView;
    }

    @Override
    public void setResult(int resultCode, Intent data) {
        getHostActivity().setResult(resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every registered component gets the result in snapshot order, after the framework has
        // handled it.
        ComponentBase[] fragments = onCleared();
        for (ComponentBase fragment : fragments) {
            fragment.onActivityResult2(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ComponentBase[] fragments = onCleared();
        for (ComponentBase fragment : fragments) {
            fragment.onRequestPermissionsResult2(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof UiHost) {
            // Hands any spread intent still pending in this fragment's arguments field to the
            // newly attached child.
            BaseFragmentUtils.resumeSpreadIntent((UiHost) childFragment, this, arguments);
        }
    }

    protected void onPreAttach(Context context) {
    }

    @Override
    public final void onAttach(Context context) {
        // Runs before super.onAttach, so subclasses act before the framework attaches the
        // fragment.
        onPreAttach(context);

        long s = System.currentTimeMillis();
        super.onAttach(context);
        long e1 = System.currentTimeMillis();

        // Registration happens on every attach; performDetach undoes it.
        registerInputListener(context);

        long e2 = System.currentTimeMillis();

        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, s, e1, e2, "onAttach");
        }

        logger.debug("onAttach");
    }

    /**
     * Runs only from onCreateView after a root view exists. The panel needs bit 2048, KitKat or
     * later, and a container that is not a ViewPager; an earlier panel is detached first so
     * repeated view creation does not stack panels.
     */
    private void setupOverlays(View rootView) {
        if (!(containerView instanceof ViewPager) && SystemUtils.isKitKatOrLater() && hasFlag(2048)) {
            if (panelView != null && panelView.getParent() instanceof ViewGroup) {
                ((ViewGroup) panelView.getParent()).removeView(panelView);
            }
            panelView = new PanelView(super.getContext());
            int statusBarHeight = SystemUtils.getStatusBarHeight(getContext());

            ColorDrawable drawable = new ColorDrawable(colors[0]);
            if (!ViewUtils.supportsStatusBarTint()) {
                drawable.setColor(colors[2]);
            }

            panelView.setBackground(drawable);
            containerView.addView(panelView, ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        }

        // The loading view is created once per fragment instance and starts as GONE; bit 524288
        // gives it a white background.
        if (!(containerView instanceof ViewPager) && loadingView == null) {
            loadingView = new LoadingView(super.getContext());
            containerView.addView(loadingView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView.setVisibility(View.GONE);
            if (hasFlag(524288)) {
                loadingView.setBackgroundColor(Color.WHITE);
            }
        }

        applyInsetsAndBackground(rootView);
    }

    /**
     * Only a top-level fragment whose root uses MarginLayoutParams is adjusted. This runs again on
     * each visibility gain and each setColors call, so the topMargin < statusBarHeight test keeps
     * the offset from being added twice: with a 24-pixel status bar and topMargin 0, the first
     * call sets 24, and later calls see 24 and skip.
     */
    private void applyInsetsAndBackground(View rootView) {
        int statusBarHeight = SystemUtils.getStatusBarHeight(getContext());

        if (getParentFragment() == null && rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            if (lp != null) {
                // Push the content below the translucent status bar
                if ((!(containerView instanceof ViewPager)) && getHostActivity().isStatusBarTranslucent() && !hasFlag(2) && (hasFlag(2048) || containerView.getY() < statusBarHeight) && lp.topMargin < statusBarHeight) {
                    lp.topMargin = statusBarHeight + lp.topMargin;

                    // The loading view gets the same top margin, so it starts below the status bar
                    // like the content.
                    if (loadingView != null && loadingView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
                        llp.topMargin = lp.topMargin;
                    }
                }

                // Bit 512, set by default, makes the container transparent; otherwise the color
                // goes on the root when bit 2048 is set, and on the container when it is not.
                if (hasFlag(512)) {
                    containerView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    if (hasFlag(2048)) {
                        rootView.setBackgroundColor(colors[0]);
                    } else {
                        containerView.setBackgroundColor(colors[0]);
                    }
                }
            }
        }
    }

    private boolean hasFlag(int... flagSet) {
        return MiscUtils.allMasksMatch(flags, flagSet);
    }

    /**
     * Removes by key, which matches entries from addFragment because their key is the component
     * itself.
     */
    @Override
    public void removeFragment(ComponentBase fragment) {
        this.listeners.remove(fragment);
    }

    /**
     * Registers one proxy keyed by this fragment; performDetach removes that key from the parent
     * fragment's map or unregisters it from the activity.
     */
    protected void registerInputListener(Context context) {
        final UiHost host = getParentFragment() instanceof UiHost ? (UiHost) getParentFragment() : getHostActivity();
        host.attachFragment(this,
                new ComponentBase() {

                    @Override
                    public boolean onKeyDown2(int keyCode, KeyEvent event) {
                        // handled is OR-ed, so every child component sees the event even after one
                        // has consumed it; the fragment's own hook runs only if none did.
                        boolean handled = false;
                        ComponentBase[] fragments = BaseFragment.this.onCleared();
                        for (ComponentBase fragment : fragments) {
                            handled |= fragment.onKeyDown2(keyCode, event);
                        }

                        return handled || BaseFragment.this.onKeyUp(keyCode, event);
                    }

                    @Override
                    public boolean onKeyEvent(KeyEvent event) {
                        boolean handled = false;
                        ComponentBase[] fragments = BaseFragment.this.onCleared();
                        for (ComponentBase fragment : fragments) {
                            handled |= fragment.onKeyEvent(event);
                        }

                        return handled || BaseFragment.this.onKeyEvent(event);
                    }

                    @Override
                    public boolean onTouch(MotionEvent ev) {
                        boolean handled = false;
                        ComponentBase[] fragments = BaseFragment.this.onCleared();
                        for (ComponentBase fragment : fragments) {
                            handled |= fragment.onTouch(ev);
                        }

                        return handled || BaseFragment.this.shouldInterceptTouch(ev);
                    }

                    @Override
                    public boolean onKeyUp2(int keyCode, KeyEvent event) {
                        boolean handled = false;
                        ComponentBase[] fragments = BaseFragment.this.onCleared();
                        for (ComponentBase fragment : fragments) {
                            handled |= fragment.onKeyUp2(keyCode, event);
                        }

                        return handled || BaseFragment.this.onKeyDown(keyCode, event);
                    }

                    @Override
                    public boolean onKeyLongPress2(int keyCode, KeyEvent event) {
                        boolean handled = false;
                        ComponentBase[] fragments = BaseFragment.this.onCleared();
                        for (ComponentBase fragment : fragments) {
                            handled |= fragment.onKeyLongPress2(keyCode, event);
                        }

                        return handled || BaseFragment.this.onKeyLongPress(keyCode, event);
                    }

                    @Override
                    public boolean shouldKeepAlive() {
                        // Starts true, so an empty registry leaves the answer to allowFinish; the
                        // loop stops at the first component that refuses.
                        boolean shouldKeepAlive = true;

                        ComponentBase[] fragments = BaseFragment.this.onCleared();
                        for (ComponentBase fragment : fragments) {
                            shouldKeepAlive = fragment.shouldKeepAlive();
                            if (!shouldKeepAlive) {
                                break;
                            }
                        }

                        return shouldKeepAlive && BaseFragment.this.allowFinish();
                    }
                });
    }

    @Override
    public void addFragment(ComponentBase fragment) {
        // The component serves as its own key, so removeFragment with the same object removes it.
        attachFragment(fragment, fragment);
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Wraps the framework inflater with the fragment's context, or with the inflater's own
        // context while the fragment has none.
        return InflaterHelper.wrapInflater(super.getContext() == null ? inflater.getContext() : super.getContext(), inflater);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By default initViews runs here and setupViews about 100 ms later; when isDelayedSetup
        // returns true, both stages move to onActivityCreated instead.
        if (!isDelayedSetup()) {
            long s = System.currentTimeMillis();
            initViews(view, savedInstanceState);
            long e = System.currentTimeMillis();
            if (timingEnabled) {
                BaseFragmentUtils.logTiming(logger, s, s, e, "onSetupView");
            }

            logger.debug("onSetupView");

            // runDelayed drops the runnable if the view is gone or the handler is not active;
            // setupViews, onPostSetup and onSetupFinished then never run for this view.
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    long s = System.currentTimeMillis();

                    setupViews(view, savedInstanceState);

                    // Components get onPostSetup only after setupViews has returned.
                    for (ComponentBase component : onCleared()) {
                        component.onPostSetup();
                    }

                    long e = System.currentTimeMillis();

                    if (timingEnabled) {
                        BaseFragmentUtils.logTiming(logger, s, s, e, "onPostSetupView");
                    }

                    logger.debug("onPostSetupView");

                    // setupComplete is set before onSetupFinished, so an override already sees
                    // setup marked done.
                    markSetupDone();
                    onSetupFinished();
                }
            }, 100);
        }
    }

    /**
     * Return 0 to fall back to getDefaultLayoutId.
     */
    protected abstract int getLayoutId();

    protected int getDefaultLayoutId() {
        return 0;
    }

    /**
     * Returning a non-null view skips layout inflation entirely.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected boolean isDelayedSetup() {
        return false;
    }

    protected abstract void setupViews(View view, Bundle savedInstanceState);

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isDelayedSetup()) {
            long s = System.currentTimeMillis();
            // Uses rootView because no view parameter exists here; it is null when onCreateView
            // produced no view.
            initViews(rootView, savedInstanceState);
            long e = System.currentTimeMillis();
            if (timingEnabled) {
                BaseFragmentUtils.logTiming(logger, s, s, e, "onSetupView");
            }

            logger.debug("onSetupView");

            runDelayed(new Runnable() {
                @Override
                public void run() {
                    long s = System.currentTimeMillis();

                    setupViews(rootView, savedInstanceState);

                    for (ComponentBase component : onCleared()) {
                        component.onPostSetup();
                    }

                    long e = System.currentTimeMillis();

                    if (timingEnabled) {
                        BaseFragmentUtils.logTiming(logger, s, s, e, "onPostSetupView");
                    }

                    logger.debug("onPostSetupView");
                    markSetupDone();
                    onSetupFinished();
                }
            }, 100);
        }
    }

    @Override
    public void setArguments(Map<String, Serializable> map) {
        // Must be called on the main thread; each entry goes through putArgument, so entries with
        // empty keys are skipped.
        BaseFragmentUtils.ensureMainThread();
        for (String key : map.keySet()) {
            putArgument(key, map.get(key));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        long s = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        long e1 = System.currentTimeMillis();
        dispatchCreate(savedInstanceState);
        long e2 = System.currentTimeMillis();

        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, s, e1, e2, "onCreate");
        }
        logger.debug("onCreate");
    }

    protected void dispatchCreate(Bundle savedInstanceState) {
        // The handler is resumed before components restore state from the saved bundle, which is
        // null on first creation.
        handler.resume();
        for (ComponentBase component : onCleared()) {
            component.onRestoreState(savedInstanceState);
        }
    }

    @Override
    public final void onResume() {
        long s = System.currentTimeMillis();
        super.onResume();
        long e1 = System.currentTimeMillis();
        performResume();
        long e2 = System.currentTimeMillis();
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, s, e1, e2, "onResume");
        }
        logger.debug("onResume");
    }

    final void dispatchResume() {
        performResume();

        // Recurses only into added children that are BaseFragments; any other fragment is skipped
        // along with its own children.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).dispatchResume();
                }
            }
        }
    }

    protected void clearPending() {
        handler.resume();
    }

    protected void performResume() {
        for (ComponentBase component : onCleared()) {
            component.onCreate2();
        }

        // Only re-asserts the flag when setup had already finished; a fragment still in its
        // delayed setup stays unmarked.
        if (setupComplete) {
            markSetupDone();
        }

        if (getView() != null) {
            // Posting runs the visibility update after the current callback returns;
            // updateVisibility still checks the view, the user hint and the parent chain.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    updateVisibility(true, true);
                }
            });
        }
    }

    @Override
    public void onStart() {
        long s = System.currentTimeMillis();
        super.onStart();
        long e1 = System.currentTimeMillis();
        // Resumes the handler on every start, so post and runDelayed accept work again after a
        // stop.
        clearPending();
        long e2 = System.currentTimeMillis();

        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, s, e1, e2, "onStart");
        }
        logger.debug("onStart");
    }

    @Override
    public final void onPause() {
        long s = System.currentTimeMillis();
        super.onPause();
        long e1 = System.currentTimeMillis();
        performPause();
        // Pause reports invisibility directly rather than through a post; becoming hidden is not
        // blocked by the checks that guard becoming visible.
        updateVisibility(false, true);
        long e2 = System.currentTimeMillis();

        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, s, e1, e2, "onPause");
        }
        logger.debug("onPause");
    }

    final void dispatchPause() {
        performPause();

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).dispatchPause();
                }
            }
        }
    }

    protected void performPause() {
        for (ComponentBase component : onCleared()) {
            component.onLowMemory2();
        }
    }

    @Override
    public final void onStop() {
        long s = System.currentTimeMillis();
        super.onStop();
        long e1 = System.currentTimeMillis();

        performStop();

        long e2 = System.currentTimeMillis();

        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, s, e1, e2, "onStop");
        }
        logger.debug("onStop");
    }

    protected void performStop() {
        for (ComponentBase component : onCleared()) {
            component.onRestart2();
        }
    }

    @Override
    public final void onDestroyView() {
        long s = System.currentTimeMillis();

        // Dialogs here and in child fragments are dismissed before the framework tears down the
        // view hierarchy.
        releaseAllModels();

        super.onDestroyView();
        long e1 = System.currentTimeMillis();

        performDestroyView();
        long e2 = System.currentTimeMillis();

        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, s, e1, e2, "onDestroyView");
        }
        logger.debug("onDestroyView");
    }

    protected void performDestroyView() {
        // Clearing rootView makes getView fall back to the framework view, which is null after
        // onDestroyView, so isActive turns false and post and runDelayed stop accepting work.
        this.rootView = null;
        for (ComponentBase component : onCleared()) {
            component.onStop2();
        }
    }

    @Override
    public final void onDetach() {
        long s = System.currentTimeMillis();
        super.onDetach();
        long e1 = System.currentTimeMillis();

        performDetach();

        long e2 = System.currentTimeMillis();

        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, s, e1, e2, "onDetach");
        }
        logger.debug("onDetach");
    }

    protected void performDetach() {
        for (ComponentBase component : onCleared()) {
            component.onStart2();
        }

        // The fragment is removed from its host and its components are dropped only after they
        // have been notified.
        if (getParentFragment() instanceof BaseFragment) {
            ((BaseFragment) getParentFragment()).listeners.remove(this);
        } else {
            getHostActivity().unregisterListener(this);
        }

        // After this, onCleared returns an empty array and no component receives callbacks.
        listeners.clear();
    }

    @Override
    public final void onDestroy() {
        long s = System.currentTimeMillis();
        super.onDestroy();
        long e1 = System.currentTimeMillis();
        // Android calls onDestroy before onDetach, so components are still registered when
        // performDestroy notifies them.
        unregisterFromActivity();
        performDestroy();
        // Releases the handler again after performDestroy; bit 262144 also prints debug output
        // through BaseApplication.
        cleanupResources();
        long e2 = System.currentTimeMillis();
        if (timingEnabled) {
            BaseFragmentUtils.logTiming(logger, s, e1, e2, "onDestroy");
        }
        logger.debug("onDestroy");
    }

    protected void performDestroy() {
        for (ComponentBase component : onCleared()) {
            component.onResume2();
        }
    }

    @Override
    public final void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    protected void unregisterFromActivity() {
        handler.release();
        getHostActivity().unregisterListener(this);
    }

    @Override
    public <D extends BaseDialog> D create(Object key) {
        // Unchecked cast: a wrong D surfaces as ClassCastException where the caller assigns the
        // result; null when nothing is bound to the key.
        return (D) models.get(key);
    }

    protected final void addFlags(int flags) {
        // Adds bits without clearing any, so the default 512 stays unless setFlags replaces the
        // whole mask.
        setFlags(flags | this.flags);
    }

    protected final void setFlags(int flags) {
        this.flags = flags;
        // Bit 4 turns timing logs on; nothing in this method turns them off again.
        if (hasFlag(4)) {
            timingEnabled = true;
        }
    }

    public final <T extends Serializable> T getSerializableArgument(String name) {
        // Returns the framework bundle, creating it if needed, without storing anything.
        Bundle bundle = putArgument(null, null);
        T arg = (T) bundle.getSerializable(name);
        return arg == null ? null : arg;
    }

    @Override
    public void onHiddenChanged(boolean menuVisible) {
        super.onHiddenChanged(menuVisible);

        if (getView() != null) {
            // The parameter is the hidden flag, so it is negated into visibility; nothing happens
            // before a view exists.
            updateVisibility(!menuVisible, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility(isVisibleToUser, false);
    }

    /**
     * Repeats of the current state are ignored. Becoming visible also needs the fragment visible,
     * its user hint set and every ancestor visible; becoming hidden always passes through, with
     * visibleState forwarded as the internal argument.
     */
    private void updateVisibility(boolean isVisible, boolean visibleState) {
        if (this.visible == isVisible) {
            return;
        }

        if (isVisible) {
            if (!isVisible() || !getUserVisibleHint() || !isParentVisible()) {
                return;
            }
        }

        onVisibilityChanged(isVisible, visibleState);
    }

    /**
     * True only when this fragment is active and every ancestor is a visible BaseFragment; any
     * other parent type counts as not visible, and a top-level fragment counts as visible.
     */
    private boolean isParentVisible() {
        if (isActive()) {
            Fragment fragment = getParentFragment();
            if (fragment != null) {
                if (!(fragment instanceof BaseFragment)) {
                    return false;
                }

                BaseFragment bf = (BaseFragment) fragment;
                if (!bf.visible) {
                    return false;
                }

                return bf.isParentVisible();
            }

            return true;
        }

        return false;
    }

    protected void onVisibilityChanged(boolean visible, boolean internal) {
        logger.debug("onVisibilityChanged--->" + visible);
        this.visible = visible;

        if (isActive()) {
            // Children get internal set to true and still pass their own checks in
            // updateVisibility.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).updateVisibility(visible, true);
                    }
                }
            }
        }

        if (visible) {
            applyInsetsAndBackground(getView());
        } else {
            hideLoadingView();
        }

        ComponentBase[] widgets = onCleared();
        for (ComponentBase widget : widgets) {
            widget.onWindowFocus(visible);
        }

        // The handler is flushed only on becoming visible, after components have been told through
        // onWindowFocus.
        if (visible) {
            handler.flush();
        }
    }

    public final void setColors(int... values) {
        // Values are copied in order and any beyond the third are ignored: setColors(a, b, c, d)
        // keeps a, b and c.
        for (int i = 0; i < values.length; i++) {
            if (i >= colors.length) {
                break;
            }

            colors[i] = values[i];
        }

        if (isActive()) {
            applyInsetsAndBackground(getView());
        }
    }

    protected boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Overrides should call super, or the loading view stays up when bit 524288 is set.
     */
    protected void onSetupFinished() {
        setupPending = false;
        if (hasFlag(524288) && loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * Checked by finish and by the proxy's shouldKeepAlive.
     */
    protected boolean allowFinish() {
        return true;
    }

    protected boolean shouldInterceptTouch(MotionEvent event) {
        // True only when active, the event point lies within the root view, and touchEnabled is
        // set.
        if (!isActive()) {
            return false;
        }

        return ViewUtils.containsPoint(event.getX(), event.getY(), new View[]{getView()}) && touchEnabled;
    }

    @Override
    public boolean startIntent(Intent intent, int type, Bundle options) {
        return BaseApplication.startActivityIntent(this, intent, type, options);
    }

    @Override
    @SafeVarargs
    public final boolean startActivityWithParams(Class<? extends UiHost> clazz, int requestCode, Bundle bundle, KeyValuePair<String, Serializable>... args) {
        return BaseApplication.startComponent(this, clazz, requestCode, bundle, args);
    }

    @Override
    public boolean startActivityOf(Class<? extends BaseActivity> clazz, int requestCode, Bundle params) {
        return BaseApplication.startActivity2(this, clazz, requestCode, params, new KeyValuePair[0]);
    }

    @Override
    public boolean startIntentIf(boolean spreadEnabled, Class<? extends UiHost> receiver, Intent intent) {
        BaseFragmentUtils.ensureMainThread();
        // Inactive fragments refuse at once; otherwise delivery, and the parking of an undelivered
        // intent in the arguments field, happen in BaseFragmentUtils.
        return isActive() && BaseFragmentUtils.spreadIntentToChildren(spreadEnabled, receiver, intent, this, arguments);
    }

    @Override
    public void showToast(String title) {
        if (getHostActivity() != null) {
            getHostActivity().showToast(title);
        }
    }

    /**
     * Guards post, runDelayed, startIntentIf, child visibility updates and touch interception.
     */
    public final boolean isActive() {
        return getView() != null && isAdded();
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void finish() {
        if (allowFinish()) {
            finishHost();
        }
    }

    public void finishHost() {
        // Skips the allowFinish check that finish applies.
        getHostActivity().finishWithAnimation();
    }

    public void resetTouchFlag() {
        touchEnabled = false;
    }

    @Override
    public void post(Runnable r) {
        // On the main thread the runnable runs synchronously inside this call, and from other
        // threads it is queued on the handler. It is dropped silently when the fragment is
        // inactive, the runnable is null, or the handler is not active.
        if (isActive() && r != null && handler.isActive()) {
            if (SystemUtils.isMainThread()) {
                r.run();
            } else {
                handler.post(r);
            }
        }
    }

    @Override
    public void runDelayed(Runnable r, int delay) {
        if (isActive() && r != null && handler.isActive()) {
            handler.postDelayed(r, delay);
        }
    }

    protected void markSetupDone() {
        setupComplete = true;
    }

    protected void releaseAllModels() {
        // A null key selects every bound dialog here and in all child fragments.
        releaseModel(null);
    }

    /**
     * Dismisses a dialog without unbinding it, so create still returns it afterwards. A key not
     * bound here is looked up in child BaseFragments, but only while this fragment is not
     * detached.
     */
    public final void releaseModel(Object key) {
        if (key != null) {
            BaseDialog dialog = models.get(key);
            if (dialog != null) {
                dialog.dismiss();
            } else if (!isDetached()) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).releaseModel(key);
                    }
                }
            }
        } else {
            Collection<BaseDialog> dialogs = models.values();
            for (BaseDialog dialog : dialogs) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            if (!isDetached()) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).releaseModel(null);
                    }
                }
            }
        }
    }

    protected void cleanupResources() {
        handler.release();
        if (hasFlag(262144)) {
            BaseApplication.printDebug(this);
        }
    }

    @Override
    public void attachFragment(Object key, ComponentBase fragment) {
        // Attaches the component to this host before storing it; a second component under the same
        // key replaces the first.
        fragment.attach(this);
        this.listeners.put(key, fragment);
    }

    // Snapshot of the registered components, so callbacks may change the map while it is iterated
    private ComponentBase[] onCleared() {
        int size = listeners.size();
        ComponentBase[] fragments = new ComponentBase[size];
        Object[] objects = listeners.values().toArray();
        System.arraycopy(objects, 0, fragments, 0, size);
        return fragments;
    }
}
