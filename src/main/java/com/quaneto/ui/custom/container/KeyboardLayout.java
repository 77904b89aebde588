/*
 * Panel sized to the soft keyboard's height plus an input box, which slides by translationY and
 * tracks whether the keyboard is open. A global-layout listener on the root view compares the
 * window's visible frame with a baseline captured at construction. A shrink of more than 300 px
 * counts as the keyboard; its height goes into shared preferences and into a static field shared
 * by all instances, then triggers a relayout. setKeyboardShown either animates the panel from
 * translation 0 or toggles visibility. The back key is routed to it while the panel rests near
 * translation 0.
 */
package com.quaneto.ui.custom.container;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.ViewUtils;

public class KeyboardLayout extends RelativeLayout implements
        ValueAnimator.AnimatorUpdateListener, View.OnFocusChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

    /**
     * Static, so every instance reads the latest measured keyboard height.
     */
    private static int softKeyboardHeight;
    private static int inputFieldHeight;
    /**
     * Pixels of visible-frame shrink needed to count as a keyboard; stored heights at or below
     * this count as unknown.
     */
    private final int keyboardThreshold = 300;
    /**
     * translationY that the current animation ends at.
     */
    private float targetY;
    private boolean showing;
    private EditText editText;
    private EditText otherEditText;
    private ValueAnimator animator;
    private int defaultHeight;
    private Runnable pendingAction;
    private boolean ready;
    protected int inputBoxHeight;
    private SharedPreferences prefs;
    /**
     * Visible window frame captured in the constructor; it serves as the keyboard-closed baseline.
     */
    private Rect visibleFrame = new Rect();
    private boolean keyboardOpen;
    private SoftKeyboardListener softKeyboardListener;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in edit mode, so a layout preview runs without prefs or a layout listener.
        if (!isInEditMode()) {
            inputBoxHeight = ViewUtils.percentToPx(getContext(), 38.0F);
            View rootView = getRootView();
            rootView.getWindowVisibleDisplayFrame(visibleFrame);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

            Resources resources = getResources();
            // Fallback keyboard height is half the screen plus the input box. For example, a 2000
            // px screen and a 100 px box give 1100.
            defaultHeight = resources.getDisplayMetrics().heightPixels / 2 + getInputBoxHeight();
            prefs = context.getSharedPreferences("ui.dat", Context.MODE_PRIVATE);
            softKeyboardHeight = defaultHeight;
            // A height saved by an earlier measurement overrides the fallback.
            softKeyboardHeight = prefs.getInt("sk_height", softKeyboardHeight);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Holding focus lets dispatchKeyEvent receive the back key.
        requestFocus();
        requestFocusFromTouch();
    }

    public static int getInputFieldHeight() {
        return inputFieldHeight;
    }

    /**
     * Heights of 300 px or less fall back to defaultHeight; for example, 0 gives defaultHeight.
     */
    private float getKeyboardHeight() {
        return keyboardThreshold >= softKeyboardHeight ? defaultHeight : softKeyboardHeight;
    }

    public static int getSoftKeyboardHeight() {
        return softKeyboardHeight;
    }

    /**
     * Subclass hook called after a new keyboard height is stored.
     */
    protected void onKeyboardHeightChanged(int mSoftKeyboardHeight) {
    }

    protected void onInputFocusChanged(boolean focus) {
    }


    /**
     * Subclasses return false to swallow back presses without hiding.
     */
    protected boolean canDismiss() {
        return true;
    }

    /**
     * True only while ready is set, the view is shown, and its translation is within 10 px of
     * zero.
     */
    protected boolean isKeyboardShown() {
        return ready
                && isShown()
                && Math.abs(getTranslationY()) < 10;
    }

    public boolean setKeyboardShown(boolean shown) {
        pendingAction = null;
        // shown targets the full measured height. Otherwise the target is measured height minus
        // keyboard height; for example, 1100 − 1000 = 100, the input box height.
        targetY = shown ? getMeasuredHeight() : getMeasuredHeight() - getKeyboardHeight();
        // Animates only from the resting position and when no animation has started; otherwise it
        // falls back to setting visibility.
        if (isKeyboardShown() && (animator == null || !animator.isStarted())) {
            // Clearing ready makes isKeyboardShown return false, so a repeat call takes the
            // visibility branch.
            ready = false;
            animator = ValueAnimator.ofFloat(0.0F, targetY);
            animator.addUpdateListener(this);
            animator.setDuration(300);
            animator.setStartDelay(150);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();

            SystemUtils.hideSoftInput(getContext().getApplicationContext(), editText);
            return true;
        } else {
            // shown hides the view with GONE, and false makes it VISIBLE; a view that is already
            // GONE is not made visible here.
            if (View.GONE != getVisibility() || shown) {
                setVisibility(!shown ? View.VISIBLE : View.GONE);
            }
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up while the panel rests; only the up event acts, and
        // only if canDismiss allows it.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
                && isKeyboardShown()) {
            if (canDismiss()) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    setKeyboardShown(!showing);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected int getInputBoxHeight() {
        return inputBoxHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            ViewTreeObserver observer = getRootView().getViewTreeObserver();
            // Removing first keeps the listener registered only once on the current root's
            // observer.
            observer.removeOnGlobalLayoutListener(this);
            observer.addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering stops a detached view from reacting to window layout.
        getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float y = (float) animation.getAnimatedValue();
        setTranslationY(y);

        float diff = Math.abs(getKeyboardHeight() - y);
        // Once the translation comes within 300 px of the keyboard height, the edit text loses
        // focus.
        if (diff < 300) {
            if (null != editText
                    && editText.hasFocus()) {
                editText.clearFocus();
            }
        }

        // Exact comparison works because the final frame yields exactly targetY.
        if (y == targetY &&
                pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus while an animator exists but isn't running snaps the panel back to 0 and
        // skips the focus hook.
        if (hasFocus) {
            if (null != animator
                    && !animator.isRunning()) {
                setTranslationY(0);
                return;
            }
        }
        onInputFocusChanged(otherEditText.isFocused() || editText.isFocused());
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleRect = new Rect();
        getWindowVisibleDisplayFrame(visibleRect);

        int visibleFrameHeight = visibleFrame.height();
        int visibleRectHeight = visibleRect.height();
        // Keyboard height is how far the visible frame shrank from the baseline. For example, 2000
        // − 1100 = 900 px.
        int localHeight = visibleFrameHeight - visibleRectHeight;
        if (localHeight > keyboardThreshold) {
            setTranslationY(0);
            // A new height is saved, reported to subclasses, and applied through a relayout, since
            // onMeasure reads it.
            if (softKeyboardHeight == 0 || softKeyboardHeight != localHeight) {
                softKeyboardHeight = localHeight;
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("sk_height", softKeyboardHeight);
                ed.apply();
                onKeyboardHeightChanged(softKeyboardHeight);
                requestLayout();
            }
            // The listener fires only on transitions, not on every layout pass.
            if (!keyboardOpen) {
                keyboardOpen = true;
                if (null != softKeyboardListener) {
                    softKeyboardListener.onKeyboardStateChanged(true);
                }
            }
        } else if (SystemUtils.getStatusBarHeight(getContext()) + 10 >= localHeight) {
            if (keyboardOpen) {
                keyboardOpen = false;
                if (null != softKeyboardListener) {
                    softKeyboardListener.onKeyboardStateChanged(false);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode()) {
            // UNSPECIFIED, so the parent's height limit is ignored. The default is defaultHeight
            // plus the input box, e.g. 1100 + 100 = 1200, until a height above 300 px is known.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    defaultHeight + inputBoxHeight,
                    MeasureSpec.UNSPECIFIED);
            if (keyboardThreshold < softKeyboardHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        getInputBoxHeight() + softKeyboardHeight,
                        MeasureSpec.UNSPECIFIED);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSoftKeyboardListener(SoftKeyboardListener listener) {
        softKeyboardListener = listener;
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    protected final void setTopHeight(int height) {
        inputBoxHeight = height;
        // Also updates the static value returned by getInputFieldHeight.
        inputFieldHeight = inputBoxHeight;
        requestLayout();
    }

    public void setTypeface(String familyName) {
        Typeface tp = Typeface.create(familyName, Typeface.NORMAL);
        // Falls back to the default typeface when create returns null.
        editText.setTypeface(tp == null ? Typeface.DEFAULT : tp);
    }

    public interface SoftKeyboardListener {
        void onKeyboardStateChanged(boolean opened);
    }
}
