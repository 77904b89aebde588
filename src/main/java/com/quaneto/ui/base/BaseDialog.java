/*
 * Wraps an AppCompatDialog in a component that a UiHost binds and tracks, and builds the dialog
 * lazily the first time content is set. Setters write into a shared Config and call applyConfig.
 * applyConfig does nothing until setContentView has created the dialog; after that it pushes each
 * value onto the window and posts layoutUpdater to clamp the height after layout. Tasks sent
 * through postWhenReady wait in a list until content exists and are then posted to the host.
 * Hiding, dismissing, cancelling and the back key are each gated by allowAction, and dialog
 * lifecycle callbacks reach the DialogListener through the notify methods.
 */
package com.quaneto.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalrodex.kdz.R;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.log.Logger;
import com.quaneto.ui.util.inflate.InflaterHelper;
import com.quaneto.ui.util.inflate.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialog extends ComponentBase {
    // Clamps the window height to the visible frame once the content has been laid out
    private Runnable layoutUpdater = new Runnable() {
        @Override
        public void run() {
            Window window = dialog.getWindow();
            if (window != null) {
                // The decor background is cleared so only the content and any frame backdrop are
                // drawn.
                window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
                int height = ViewUtils.getVisibleFrame(getDecorView()).height();
                // An explicit height at least as tall as the visible frame would push a
                // bottom-anchored window's top off screen, so gravity switches to TOP.
                // WRAP_CONTENT (-2) and MATCH_PARENT (-1) are negative and never trigger this.
                if (MiscUtils.anyMaskMatch(config.gravity, Gravity.BOTTOM) && config.height >= height) {
                    config.gravity = Gravity.TOP;
                    dialog.getWindow().setGravity(config.gravity);
                }
                // MATCH_PARENT or an oversized height is replaced by the measured pixel height,
                // e.g. a 1800-pixel frame makes config.height 1800. Later applyConfig calls then
                // reuse that number, and attributes are kept in step with the window.
                if (config.height == ViewGroup.LayoutParams.MATCH_PARENT || config.height > height) {
                    config.height = height;
                    window.setLayout(config.width, config.height);
                    attributes.width = config.width;
                    attributes.height = config.height;
                    if (SystemUtils.isLollipopOrLater()) {
                        ViewUtils.setTransparentStatusBar(window);
                    }
                }
            }
        }
    };

    /**
     * Supplies the activity, post queue, delayed runs and toasts; every context lookup goes
     * through it.
     */
    protected final UiHost host;
    private final ViewInflater mInflater;
    /**
     * Key under which the host binds this dialog; defaults to the hash code string.
     */
    private final Object mTag;
    /**
     * Null until setContentView; runOnUi, postDelayed and findView drop work or return null while
     * it is null.
     */
    private View contentView;

    /**
     * Binds to the host under a tag made from the hash code, then registers with the host through
     * addFragment.
     */
    public BaseDialog(UiHost host) {
        this.host = host;
        mInflater = InflaterHelper.getInflater(getContext());
        mTag = String.valueOf(hashCode());
        this.host.bind(this, this.mTag);
        host.addFragment(this);
        log.debug("init<>");
    }

    /**
     * Field initializers run before any constructor body, so log is usable in both constructors
     * even though it is declared after the first.
     */
    protected final Logger log = Logger.forObject(this);
    /**
     * Window attribute object captured when the dialog is created; applyConfig and layoutUpdater
     * write into it the same values they set on the window.
     */
    private WindowManager.LayoutParams attributes;

    public BaseDialog(UiHost host, String tag) {
        this.host = host;
        mInflater = InflaterHelper.getInflater(getContext());
        // An empty tag falls back to the hash code string, matching the other constructor.
        if ("".equals(tag)) {
            tag = String.valueOf(hashCode());
        }
        this.mTag = tag;
        this.host.bind(this, tag);
        host.addFragment(this);
        log.debug("init<>");
    }

    /**
     * Created once by createDialog and never cleared; until it exists, applyConfig has no effect.
     */
    private AppDialog dialog;
    private final Config config = new Config();
    private DialogFrame frame;
    /**
     * Allocated on the first early postWhenReady call and emptied after setContentView posts its
     * tasks.
     */
    private List<Runnable> contentReadyTasks;

    /**
     * Defaults: bottom gravity, full width, wrapped height, 0.4 dim, and cancelable by back key
     * and outside touch.
     */
    private class Config {
        int layoutId;
        int animation = R.style.PopAnim;
        int gravity = Gravity.BOTTOM;
        int width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean cancelable = true;
        boolean cancelOnOutside = true;
        float dimAmount = .4f;
        boolean fullscreen, adjustResize, framed;
        int offsetX, offsetY;

        boolean immersive;
    }

    /**
     * The cancel and touch-outside flags set here are provisional, because applyConfig overwrites
     * them from config. The dialog is registered as its own cancel and dismiss listener.
     */
    private void createDialog() {
        if (null == dialog)
        {
            dialog = new AppDialog(host.getHostActivity(), config.animation);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(dialog);
            Window window = dialog.getWindow();
            if (null != window) {
                this.attributes = window.getAttributes();
            }
        }
    }

    /**
     * Since the dialog is created only after contentView is assigned, contentView is non-null
     * whenever this gets past the dialog check.
     */
    private void applyConfig() {
        if (dialog != null) {
            Window window = this.dialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//背景
                if (SystemUtils.isLollipopOrLater() && !config.fullscreen) {
                    if (config.immersive) {
                        ViewUtils.setTransparentStatusBar(window);
                    } else {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }
                }
                // With adjustResize the keyboard is forced visible as well as resizing the window;
                // otherwise the window only resizes.
                window.setSoftInputMode(config.adjustResize ? (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) //输入法始终显示，大小调整
                        : (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE));

                // The frame is built once. applyBackdrop calls setSize, which re-enters
                // applyConfig, and the now non-null frame stops that nested call from building
                // another.
                if (config.framed && null == frame) {
                    frame = new DialogFrame(getContext());
                    dialog.setContentView(frame);
                    frame.setFitsSystemWindows(true);
                    frame.addView(contentView);
                    frame.applyBackdrop();
                }
                dialog.setCancelable(config.cancelable);
                dialog.setCanceledOnTouchOutside(config.cancelOnOutside);

                // Fullscreen is applied only when the host activity's window is fullscreen and
                // config asks for it; every other combination forces the dialog out of fullscreen.
                if (MiscUtils.anyMaskMatch(
                        host.getHostActivity().getWindow().getAttributes().flags,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN) && config.fullscreen) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
                attributes.x = config.offsetX;
                attributes.y = config.offsetY;
                //behaviour
                window.setDimAmount(config.dimAmount);
                attributes.dimAmount = config.dimAmount;
                window.setWindowAnimations(config.animation);
                attributes.windowAnimations = config.animation;
                window.setGravity(config.gravity);
                window.setLayout(config.width, config.height);
                attributes.width = config.width;
                attributes.height = config.height;
                // Removing before posting leaves a single pending layoutUpdater even when several
                // setters call applyConfig in a row.
                contentView.removeCallbacks(layoutUpdater);
                contentView.post(layoutUpdater);
            }
        }
    }

    /**
     * Forwards cancel and dismiss callbacks to the notify methods and gives the component first
     * refusal on touches and the back key.
     */
    private class AppDialog extends AppCompatDialog
            implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
        private AppDialog(Context context, int styleResource) {
            super(context, styleResource);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // When the component's onTouch returns true, the event is consumed before any dialog
            // view sees it.
            return BaseDialog.this.onTouch(event) || super.dispatchTouchEvent(event);
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            notifyCancel();
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            notifyDismiss();
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Releasing the back key is swallowed when allowAction(3) returns false; otherwise
            // default handling runs.
            return keyCode == KeyEvent.KEYCODE_BACK && !allowAction(3) || super.onKeyUp(keyCode, event);
        }
    }

    private DialogListener listener;

    public BaseDialog setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A dimAmount of -1f or an animation of -1 keeps the current value, e.g. configure(false,
     * true, true, -1f, -1) leaves the dim at 0.4.
     */
    public BaseDialog configure(
            boolean fullscreen, boolean cancelable, boolean cancelOnOutside, float dimAmount, int animation) {
        config.fullscreen = fullscreen;
        config.cancelable = cancelable;
        config.cancelOnOutside = cancelOnOutside;
        config.dimAmount = -1.f == dimAmount ? config.dimAmount : dimAmount;
        config.animation = -1 == animation ? config.animation : animation;
        applyConfig();
        return this;
    }

    protected final void setLayout(int layout, int animation) {
        inflateLayout(layout, animation, false);
    }

    /**
     * With ahead set, only the layout id and animation are stored, and inflation waits for show().
     * Otherwise the layout is inflated now, and a null result throws NullPointerException.
     */
    protected final void inflateLayout(int layoutId, int animation, boolean ahead) {
        config.layoutId = layoutId;
        config.animation = animation;
        if (!ahead) {
            @SuppressWarnings("ConstantConditions")
            View contentView = mInflater.createView2(getClass().getSimpleName(),
                    config.layoutId, null, false, null);
            if (contentView == null)
                throw new NullPointerException("layoutId");
            setContentView(contentView, animation);
        }//推迟执行布局加载
    }

    protected final void setLayoutRes(int layoutId, boolean ahead) {
        inflateLayout(layoutId, config.animation, ahead);
    }

    /**
     * Hook called with the new content view before the dialog exists, so subclasses can bind views
     * there but cannot reach the window.
     */
    protected void onContentReady(View contentView) {

    }

    /**
     * Order matters here. Content is stored first so applyConfig and runOnUi can see it. The
     * dialog is then created and configured, and only after that are queued tasks posted to the
     * host.
     */
    protected final void setContentView(View contentView, int animation) {
        config.animation = animation;
        this.contentView = contentView;
        onContentReady(this.contentView);
        createDialog();
        dialog.setContentView(this.contentView);
        applyConfig();
        if (null != this.contentReadyTasks) {
            for (Runnable task : this.contentReadyTasks) {
                runOnUi(task);
            }
            // Clearing after the loop stops queued tasks from being posted again by a later
            // setContentView.
            this.contentReadyTasks.clear();
        }
    }

    /**
     * Null tasks are ignored. Before content exists tasks are queued in order; afterwards they are
     * posted to the host at once.
     */
    public void postWhenReady(Runnable task) {
        if (null != task) {
            if (null != contentView) {
                runOnUi(task);
            } else {
                if (null == this.contentReadyTasks) this.contentReadyTasks = new ArrayList<>();
                this.contentReadyTasks.add(task);
            }
        }
    }

    /**
     * 在视图创建好后，执行重要操作。
     * 目前，该方法返回true以允许执行，若子类需要阻止其执行，则需重写方法返回false。
     */
    protected boolean allowAction(int action) {
        return true;
    }

    public BaseDialog setSize(int width, int height) {
        config.width = width;
        config.height = height;
        applyConfig();
        return this;
    }

    public BaseDialog setImmersive(boolean immersive) {
        if (config.immersive != immersive) {
            config.immersive = immersive;
            applyConfig();
        }
        return this;
    }

    /**
     * The task is dropped rather than queued when no content view exists yet.
     */
    public final void postDelayed(Runnable task, int delay) {
        if (null != this.contentView) {
            host.runDelayed(task, delay);
        }
    }

    protected void notifyDismiss() {
        if (listener != null) {
            listener.onDismiss(this);
        }
        log.debug("onDismiss");
    }

    /**
     * Inflates the given layout immediately and keeps the current animation.
     */
    protected final void setAnimation(int layoutId) {
        inflateLayout(layoutId, config.animation, false);
    }

    /**
     * Runs on the host's post queue. If no dialog exists yet, the stored layout id is inflated
     * first, and a null inflation result throws.
     */
    public void show() {
        host.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    @SuppressWarnings("ConstantConditions")
                    View contentView = mInflater.createView2(BaseDialog.this.getClass().getSimpleName(),
                            config.layoutId, null, false, null);
                    if (contentView == null) {
                        throw new NullPointerException("layoutRes");
                    }
                    setContentView(contentView, config.animation);
                }
                if (dialog != null) {
                    // applyConfig and notifyShow run only when the dialog goes from hidden to
                    // shown, so repeated show calls notify once.
                    if (!dialog.isShowing()) {
                        applyConfig();
                        dialog.show();
                        notifyShow();
                    }
                    dialog.show();
                }
            }
        });
    }

    /**
     * Silently drops the action while contentView is null; postWhenReady is the queuing variant.
     */
    public final void runOnUi(Runnable action) {
        if (this.contentView != null) {
            host.post(action);
        }
    }

    public void showMessage(String message) {
        host.showToast(message);
    }

    @SuppressWarnings("unchecked")
    protected final <T extends View> T findView(int id) {
        // Returns null before content exists. The cast is unchecked, so a wrong T fails at the
        // caller with ClassCastException.
        return contentView != null ? (T) contentView.findViewById(id) : null;
    }

    public BaseDialog setFramed(boolean framed) {
        if (config.framed != framed) {
            config.framed = framed;
            applyConfig();
        }
        return this;
    }

    public BaseDialog setFullscreen(boolean fullscreen) {
        if (config.fullscreen != fullscreen) {
            config.fullscreen = fullscreen;
            applyConfig();
        }
        return this;
    }

    public BaseDialog setGravity(int gravity) {
        if (config.gravity != gravity) {
            config.gravity = gravity;
            applyConfig();
        }
        return this;
    }

    public void hide() {
        runOnUi(() -> hideDialog());
    }

    /**
     * allowAction(0) gates the hide. After onHide fires, the dismiss step still has to pass
     * allowAction(1).
     */
    private void hideDialog() {
        if (dialog != null && allowAction(0)) {
            dialog.hide();
            notifyHide();
            dismiss();
        }
    }

    public BaseDialog setCancelable(boolean cancelable) {
        if (config.cancelable != cancelable) {
            config.cancelable = cancelable;
            applyConfig();
        }
        return this;
    }

    public BaseDialog setCancelOnOutside(boolean cancelOnOutside) {
        if (config.cancelOnOutside != cancelOnOutside) {
            config.cancelOnOutside = cancelOnOutside;
            applyConfig();
        }
        return this;
    }

    /**
     *
     * 用以派发对话框相关事件，目前包括一些显性事件。
     */


    protected void notifyCancel() {
        if (listener != null)
            listener.onCancel(this);
        log.debug("onCancel");
    }

    protected void notifyShow() {
        if (listener != null) {
            listener.onShow(this);
        }
        log.debug("onShow");
    }

    protected void notifyHide() {
        if (listener != null) {
            listener.onHide(this);
        }
        log.debug("onHide");
    }

    //region FragmentBridge

    public final void cancel() {
        // Gated by allowAction(2); doCancel skips the check. Cancelling an Android dialog also
        // dismisses it, so listeners get onCancel and then onDismiss.
        if (allowAction(2)) {
            doCancel();
        }
    }

    public final void doCancel() {
        if (null != dialog) {
            dialog.cancel();
        }
    }

    public final void dismiss() {
        // Gated by allowAction(1); doDismiss skips the check and reaches the listener through
        // AppDialog's onDismiss.
        if (allowAction(1)) {
            doDismiss();
        }
    }

    public final void doDismiss() {
        if (null != this.dialog) {
            this.dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public Context getContext() {
        return host.getHostActivity();
    }

    /**
     * Falls back to the bare content view before the dialog or its window exists; layoutUpdater
     * measures the visible frame from this view.
     */
    public View getDecorView() {
        return (dialog != null && dialog.getWindow() != null) ? dialog.getWindow().getDecorView() : contentView;
    }

    /**
     * Full-window container that draws the dim backdrop itself. Its content size is copied from
     * config at construction, before applyBackdrop widens the window to MATCH_PARENT. The content
     * therefore keeps its earlier size and gravity inside a screen-filling window.
     */
    private class DialogFrame extends FrameLayout {
        private int contentWidth = config.width, contentHeight = config.height;

        private DialogFrame(Context context) {
            super(context);
        }

        void applyBackdrop() {
            BaseDialog.this.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Backdrop alpha comes from the dim amount: 0.4 gives round(102.0), so black at alpha
            // 102 of 255.
            frame.setBackgroundColor(Color.argb(Math.round(255 * config.dimAmount), 0, 0, 0));
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            // Whatever the caller passed, the child is sized to the stored content size and placed
            // by config.gravity.
            params.width = contentWidth;
            params.height = contentHeight;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params);
            layoutParams.gravity = config.gravity;
            super.addView(child, index, layoutParams);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Every touch is consumed. A touch outside the content bounds dismisses the dialog
            // when cancelOnOutside is set, going through the allowAction(1) gate rather than
            // cancelling.
            if (ViewUtils.containsPoint(event.getX(), event.getY(), contentView)) {
                return super.dispatchTouchEvent(event);
            } else {
                if (config.cancelOnOutside) dismiss();
            }
            return true;
        }

        @Override
        protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
            // Applies the same sizing and gravity rule as addView to params generated for
            // children.
            p.height = contentHeight;
            p.width = contentWidth;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) super.generateLayoutParams(p);
            layoutParams.gravity = config.gravity;
            return layoutParams;
        }
    }
    //endregion
}
