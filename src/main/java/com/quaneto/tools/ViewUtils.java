/*
 * Static helpers for Android views and windows. They cover the on-screen geometry of views,
 * drawable loading, the text baseline offset, full-screen and status-bar appearance, compound
 * drawables and watching a view's layout size. Most geometry helpers build on getScreenRect, which
 * turns a view's size and on-screen position into one Rect. Status-bar changes go through
 * setStatusBarDarkMode. On Android M and later it uses standard system UI flags via
 * setTransparentStatusBar; otherwise it picks one reflective vendor helper after platform checks
 * in SystemUtils. Size observation keeps its only state in each SizeListener's last reported
 * ViewSize.
 */
package com.quaneto.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrodex.kdz.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {
    // Invisible placeholder used in place of null compound drawables
    private static final Drawable emptyDrawable = new ColorDrawable();

    static {
        // Hidden and detached from any callback because this one instance is shared by every
        // TextView passed to setCompoundDrawables.
        emptyDrawable.setVisible(false, true);
        emptyDrawable.setCallback(null);
    }


    /**
     * Returns half the difference between the font's absolute ascent and descent; adding it to a
     * vertical centre gives a baseline that centres the span from ascent to descent. Example:
     * ascent -20 and descent 6 give 10 - 3 = 7, so text centred at y=100 is drawn with baseline
     * 107.
     */
    public static float getTextVerticalOffset(final Paint textPaint) {
        final float ascentAbsolute = Math.abs(textPaint.ascent());
        final float descentAbsolute = Math.abs(textPaint.descent());
        return ascentAbsolute / 2.0f - descentAbsolute / 2.0f;
    }

    public static int percentToPx(Context context, float percent) {
        // Scales the pixel size of the base_dp dimension by percent/100 and truncates toward zero.
        // If base_dp resolved to 360 px, 50 gives 180 and 33.3 gives 119.
        return (int) (context.getResources().getDimensionPixelSize(R.dimen.base_dp) / 100D * percent);
    }

    public static Rect getScreenRect(View view) {
        return getScreenRect(view, null);
    }

    /**
     * Fills result, or a new Rect when result is null, with the view's width and height, then
     * moves its top-left corner to the view's on-screen location. A 100x40 view at screen (20,
     * 300) yields (20, 300, 120, 340). Passing a Rect lets callers avoid an allocation.
     */
    public static Rect getScreenRect(View view, Rect result) {
        if (result == null) {
            result = new Rect(0, 0, view.getWidth(), view.getHeight());
        } else {
            result.set(0, 0, view.getWidth(), view.getHeight());
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        result.offsetTo(location[0], location[1]);
        return result;
    }

    public static Drawable loadDrawable(Context context, TypedArray colors, int colorIndex) {
        Drawable drawable;
        // getResourceId gives 0 when the entry is absent or is not a resource reference, and that
        // case falls back to white.
        int color = colors.getResourceId(colorIndex, 0);
        if (color != 0) {
            // decodeResource returns null when the resource cannot be decoded as a bitmap, which
            // is how a colour resource is told apart from an image; the id is then read as a
            // colour.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), color);
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            } else {
                drawable = new ColorDrawable(context.getResources().getColor(color));
            }
        } else {
            drawable = new ColorDrawable(Color.WHITE);
        }
        return drawable;
    }

    /**
     * In full-screen mode the status and navigation bars are hidden in sticky immersive mode, and
     * keepBottomSpace only matters on Lollipop or later. Otherwise the status bar returns while
     * content still lays out behind it. In that branch setFlags changes only the bits in its
     * FLAG_FULLSCREEN mask, so FLAG_FULLSCREEN is cleared and FLAG_FORCE_NOT_FULLSCREEN, outside
     * the mask, is not set.
     */
    public static void setFullScreen(Activity activity, boolean fullscreen, boolean keepBottomSpace) {
        if (fullscreen) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //Add draggable translucent black navigation bar
            if (SystemUtils.isLollipopOrLater()) {
                // Alpha 0x33 out of 0xFF on black, about 20 percent opacity.
                activity.getWindow().setNavigationBarColor(0x33000000);
                if (keepBottomSpace) {
                    // Translucent navigation lets window content extend under the navigation bar.
                    activity.getWindow().addFlags(WindowManager.LayoutParams
                            .FLAG_TRANSLUCENT_NAVIGATION);
                }
            }
            View decorView = activity.getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // With the immersive-sticky flags, an edge swipe shows the bars only briefly before
            // they hide again. LAYOUT_STABLE and the LAYOUT_ flags keep content from resizing as
            // the bars come and go.
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            //Show status bar
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (SystemUtils.isLollipopOrLater()) {
                // Opaque black navigation bar, and the translucent flag is cleared so content no
                // longer extends beneath it.
                activity.getWindow().setNavigationBarColor(0xFF000000);
                activity.getWindow().clearFlags(WindowManager.LayoutParams
                        .FLAG_TRANSLUCENT_NAVIGATION);
            }
            // LAYOUT_FULLSCREEN still lays content out as if the status bar were absent, so views
            // at the top must allow for its height.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            // On M and later, true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark
            // status-bar icons; on older systems one vendor helper is tried.
            setStatusBarDarkMode(activity.getWindow(), true);
        }
    }

    /**
     * After each global layout, reports the view's size, its screen position (rawX/rawY) and its
     * window position (x/y), but only when a value differs from the listener's last report. The
     * first layout always reports because lastSize starts null. View and listener are held weakly,
     * so the caller must keep a strong reference to the listener. The callback stays registered
     * until either one is collected.
     */
    public static void observeViewSize(final View view, final SizeListener listenner) {
        final ViewTreeObserver va = view.getViewTreeObserver();
        final WeakReference weakView = new WeakReference(view);
        final WeakReference weakListener = new WeakReference(listenner);
        // A dead observer cannot accept listeners, so in that case nothing is registered and
        // nothing is ever reported.
        if (va.isAlive()) {
            va.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final View readyView = (View) weakView.get();
                    final SizeListener listener = (SizeListener) weakListener.get();
                    if (readyView != null && listener != null) {
                        ViewSize size = new ViewSize();
                        size.height = readyView.getHeight();
                        size.width = readyView.getWidth();
                        int[] xy = new int[2];
                        readyView.getLocationOnScreen(xy);
                        size.rawX = xy[0];
                        size.rawY = xy[1];
                        int[] c = new int[2];
                        readyView.getLocationInWindow(c);
                        size.x = c[0];
                        size.y = c[1];

                        // ViewSize.equals compares all six fields, so moving without resizing also
                        // counts as a change.
                        if (!size.equals(listener.lastSize)) {
                            listener.lastSize = size;
                            listener.onSizeChanged(size);
                        }
                        return;
                    }
                    // The captured observer may have died since registration, and removing from a
                    // dead observer throws, hence the check.
                    if (va.isAlive()) {
                        va.removeOnGlobalLayoutListener(this);
                    }
                }
            });
            // Forces a layout pass so the first report arrives without waiting for some unrelated
            // layout.
            view.requestLayout();
        }
    }

    /**
     * Does nothing below Android M. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
     * setStatusBarColor to take effect. LAYOUT_FULLSCREEN is OR-ed into the current flags so
     * content extends under the transparent bar without dropping other bits.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTransparentStatusBar(Window window) {
        if (SystemUtils.isMarshmallowOrLater()) {
            try {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility() |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * On M and later the bar is first made transparent, then only the LIGHT_STATUS_BAR bit is set
     * or cleared, keeping the other visibility bits. Below M the first matching platform check
     * wins, and if none matches nothing changes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarDarkMode(Window window, boolean darkmode) {
        if (SystemUtils.isMarshmallowOrLater()) {
            setTransparentStatusBar(window);
            if (darkmode) {
                window.getDecorView().setSystemUiVisibility(
                        window.getDecorView().getSystemUiVisibility() |
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(
                        window.getDecorView().getSystemUiVisibility() &
                                ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else if (SystemUtils.isMiui()) {
            setMiuiStatusBarDark(window, darkmode);
        } else if (SystemUtils.isFlyme()) {
            setMeizuStatusBarDark(window, darkmode);
        } else if (SystemUtils.isOppoOrVivo()) {
            setStatusBarLightFlag(window, darkmode);
        }
    }

    /**
     * Swaps each null for the shared hidden placeholder before calling
     * setCompoundDrawablesWithIntrinsicBounds, which sizes each drawable from its intrinsic width
     * and height.
     */
    public static void setCompoundDrawables(TextView txt, Drawable leftDrawable, Drawable
            topDrawable, Drawable rightDrawable, Drawable bottomDrawable) {
        leftDrawable = leftDrawable == null ? emptyDrawable : leftDrawable;
        topDrawable = topDrawable == null ? emptyDrawable : topDrawable;
        rightDrawable = rightDrawable == null ? emptyDrawable : rightDrawable;
        bottomDrawable = bottomDrawable == null ? emptyDrawable : bottomDrawable;
        txt.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable,
                bottomDrawable);
    }

    /**
     * True on Android M and later, or when one of three vendor checks in SystemUtils matches.
     */
    public static boolean supportsStatusBarTint() {
        return SystemUtils.isMarshmallowOrLater() || SystemUtils.isMiui() ||
                SystemUtils.isFlyme() || SystemUtils.isOppo();
    }

    /**
     * x and y are screen coordinates, truncated to int before testing. Null targets are skipped
     * and an empty list gives false. Rect.contains includes the left and top edges but not the
     * right and bottom, so for a view at (0,0,100,100) the point (99.9, 50) hits and (100, 50)
     * does not.
     */
    public static boolean containsPoint(float x, float y, View... targets) {
        for (View v : targets) {
            if (v != null && getScreenRect(v).contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param a anchor view
     * @param b test if the second view overlap on the the first view
     * @return true if the screen rects of both views intersect
     */
    public static boolean isOverlapping(ViewGroup a, View b) {
        // intersect modifies the first rect, but both rects are freshly built, so no caller state
        // changes. Rects that only touch at an edge do not count as overlapping.
        return (getScreenRect(a).intersect(getScreenRect(b)));
    }


    /**
     * the visible frame of this view. can be used with navigation bar drawer etc.
     *
     * @param view the view to get visible frame of
     * @return visible frame of this view
     */
    public static Rect getVisibleFrame(View view) {
        Rect frame = new Rect();
        // The root's measured height spans the whole view tree, while the display frame leaves out
        // areas covered by system windows. When the root is taller on M and later, top is reset to
        // 0. Example: a 2000 px root and a frame of (0, 63, 1080, 2000) yield (0, 0, 1080, 2000).
        int rootViewHeight = view.getRootView().getMeasuredHeight();
        view.getRootView().getWindowVisibleDisplayFrame(frame);
        if (rootViewHeight > frame.height() && SystemUtils.isMarshmallowOrLater()) {
            //for M+ the top is 0
            frame.top = 0;
        }
        return frame;
    }

    /**
     * @param a anchor view
     * @param b test if the second view lies inside the first view
     * @return true if the screen rect of the first view contains that of the second
     */
    public static boolean isViewInside(ViewGroup a, View b) {
        // Rect.contains(Rect) is true when b's rect lies within a's, shared edges included, and
        // false whenever a's rect is empty.
        return (getScreenRect(a)).contains((getScreenRect(b)));
    }

    /**
     * Sets or clears SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR while keeping other visibility bits.
     * Returns false only if a call throws; a null window still returns true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean setStatusBarLightFlag(Window window, boolean enableLight) {
        boolean result = false;
        if (window != null) {
            try {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int vis = window.getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (enableLight) {
                        vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    } else {
                        vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                }
                window.getDecorView().setSystemUiVisibility(vis);
            } catch (Exception e) {
                return result;
            }
        }
        return true;
    }

    public static View detachFromParent(View v) {
        // Returns the same view so the call can be chained into adding it elsewhere; a view
        // without a parent is returned unchanged.
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }
        return v;
    }

    /**
     * By reflection, reads a static bit constant and an instance flags field of the window's
     * LayoutParams, then sets or clears that bit. setAttributes reapplies the params so the window
     * picks up the change. Any missing field or access failure returns false, and a null window
     * returns true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean setMeizuStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
            } catch (Exception e) {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * Looks up a vendor LayoutParams class and flag constant by name, then calls
     * setExtraFlags(value, mask) on the window. Passing the flag as value sets it, 0 clears it,
     * and the mask limits the change to that bit. Returns false when any reflective step throws,
     * otherwise true, including for a null window.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean setMiuiStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams =
                        Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field =
                        layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is not used.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
                return result;
            }
        }
        result = true;
        return result;
    }


    /**
     * lastSize belongs to the listener, so one listener registered on several views compares each
     * report with whichever view reported last.
     */
    public abstract static class SizeListener {
        private ViewSize lastSize;

        public abstract void onSizeChanged(ViewSize size);
    }

    /**
     * Value holder filled by observeViewSize: width and height in pixels, x/y relative to the
     * window, rawX/rawY relative to the screen.
     */
    public final static class ViewSize {

        public int height = 0;
        public int rawX = 0;
        public int rawY = 0;
        public int width = 0;
        public int x = 0;
        public int y = 0;

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof ViewSize &&
                    ((ViewSize) o).x == x &&
                    ((ViewSize) o).y == y &&
                    ((ViewSize) o).width == width &&
                    ((ViewSize) o).height == height &&
                    ((ViewSize) o).rawX == rawX &&
                    ((ViewSize) o).rawY == rawY;
        }

        @Override
        public String toString() {
            return "ViewSize{" +
                    "x=" + x +
                    ", y=" + y +
                    ", width=" + width +
                    ", height=" + height +
                    ", lawX=" + rawX +
                    ", lawY=" + rawY +
                    '}';
        }
    }
}
