/*
 * A reusable title bar whose constructor inflates the layout named by getLayoutRes, which
 * subclasses override, then finds the back, title and options views and sets them up from the
 * TitleBar styleable attributes. Taps go to onClick, which hands them to an optional
 * TitleBarCallback and falls back to the hosting Activity's back handling. The XML height and
 * top-margin choices are kept in fields and applied later in setLayoutParams.
 */
package com.quaneto.ui.custom.bar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrodex.kdz.R;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.util.PressFeedback;
import com.quaneto.ui.util.PressListener;
import com.quaneto.ui.util.inflate.InflaterHelper;

public class TitleBar extends RelativeLayout implements View.OnClickListener, PressListener<TextView> {

    private TextView backView, optionsView, titleView;
    private TitleBarCallback callback;

    private boolean topMarginEnabled;
    private boolean backgroundEnabled = true;

    private int statusBarHeight = SystemUtils.getStatusBarHeight(getContext());

    /**
     * Pixel height from XML, or -2 when the attribute is absent; setLayoutParams treats -2 as "use
     * the default height".
     */
    protected int barHeight;


    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getLayoutRes is a virtual call made from this constructor, so a subclass override runs
        // before that subclass's own fields are initialized and must not depend on them.
        InflaterHelper.inflateView(getClass().getSimpleName(), context, getLayoutRes(), this, true);
        backView = findViewById(R.id.tv_back);
        optionsView = findViewById(R.id.tv_options);
        titleView = findViewById(R.id.tv_title);

        backView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        optionsView.setOnClickListener(this);

        // 下标对应 R.styleable.TitleBar 中的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // 样式内的数据
        String backText = typedArray.getString(1);
        String title = typedArray.getString(10);
        barHeight = typedArray.getDimensionPixelSize(4, -2);
        boolean backVisible = typedArray.getBoolean(2, true);
        boolean optionsVisible = typedArray.getBoolean(9, false);
        String optionsText = typedArray.getString(8);
        topMarginEnabled = typedArray.getBoolean(5, false);
        Drawable backDrawable = typedArray.getDrawable(0);
        Drawable optionsDrawable = typedArray.getDrawable(7);
        int majorColor = typedArray.getColor(6, 0xFF000000);
        // 自定义属性
        if (null != backDrawable) {
            // The text attributes below pass the same icon along, so the drawable set here is kept.
            setBack(backDrawable, null);
        }
        if (null != optionsDrawable) {
            setOptions(optionsDrawable, optionsText);
        }
        titleView.setTextColor(majorColor);
        optionsView.setTextColor(majorColor);
        backView.setTextColor(majorColor);
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        // Order matters here: a non-empty back text further down calls setBack, which shows the
        // back view again even when the back-visible attribute is false.
        if (backVisible) {
            showBack();
        } else {
            hideBack();
        }
        if (!TextUtils.isEmpty(optionsText)) {
            setOptions(optionsDrawable, optionsText);
        }
        // This runs after setOptions, which shows the view whenever it has an icon or text, so
        // options end hidden unless the options-visible attribute is true, for example options
        // text with the default false.
        if (optionsVisible) {
            showOptions();
        } else {
            hideOptions();
        }
        if (!TextUtils.isEmpty(backText)) {
            setBack(backDrawable, backText);
        }
        backgroundEnabled = typedArray.getBoolean(3, true);
        if (!backgroundEnabled) {
            // This calls the superclass directly because the override ignores setBackground once
            // backgroundEnabled is false; it clears any background the XML already applied.
            super.setBackground(null);
        }
        typedArray.recycle();

        // Passes this as the PressListener, whose onPress and onRelease below dim the back and
        // options views to 0.7 alpha and restore full alpha; the title gets no press feedback.
        PressFeedback.bindPressListeners(this, new TextView[]{backView, optionsView});
    }

    protected int getLayoutRes() {
        return R.layout.ui_title_bar;
    }

    public void setBack(Drawable icon, String text) {
        backView.setText(text);
        ViewUtils.setCompoundDrawables(backView, icon, null, null, null);
        if (null == icon && TextUtils.isEmpty(text)) {
            hideBack();
        } else {
            showBack();
        }
    }

    @Override
    public void onPress(TextView view) {
        view.setAlpha(0.7F);
    }

    public void setOptions(Drawable icon, String text) {
        optionsView.setText(text);
        ViewUtils.setCompoundDrawables(optionsView, icon, null, null, null);
        if (null == icon && TextUtils.isEmpty(text)) {
            hideOptions();
        } else {
            showOptions();
        }
    }

    @Override
    public void onRelease(TextView view) {
        view.setAlpha(1F);
    }

    public void showBack() {
        backView.setVisibility(VISIBLE);
    }

    public void hideBack() {
        backView.setVisibility(GONE);
    }

    public void showOptions() {
        optionsView.setVisibility(VISIBLE);
    }

    public void hideOptions() {
        optionsView.setVisibility(GONE);
    }

    public void showTitle() {
        titleView.setVisibility(VISIBLE);
    }

    public TextView getBack() {
        return backView;
    }

    public TextView getOptions() {
        return optionsView;
    }

    public TextView getTitle() {
        return titleView;
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            // A callback returning true from onBackPressed3 consumes the tap; otherwise the
            // context must be an Activity, since it is cast to one.
            if (null == callback || !callback.onBackPressed3()) {
                ((Activity) getContext()).onBackPressed();
            }
        } else if (view == titleView) {
            if (null != callback) {
                callback.onTitleClick();
            }
        } else if (view == optionsView) {
            if (null != callback) {
                callback.onOptionsClick();
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // During the RelativeLayout constructor this override can already run for the XML
        // background, while backView is still null and backgroundEnabled still holds false because
        // field initializers have not run yet; the null check lets that first background through.
        if (backgroundEnabled || null == backView) {
            super.setBackground(background);
        }
    }

    public void setCallback(TitleBarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The top margin moves only on KitKat or later, only for margin-capable params and only
        // when the top-margin attribute was set; it then equals the status bar height read at
        // construction.
        if (SystemUtils.isKitKatOrLater()) {
            if ((params instanceof MarginLayoutParams) && topMarginEnabled) {
                ((MarginLayoutParams) params).topMargin = statusBarHeight;
            }
        }
        // Height is rewritten before super stores the params; with no XML height, barHeight is -2
        // and the bar takes ViewUtils.percentToPx of 50.
        params.height = -2 == barHeight ? ViewUtils.percentToPx(getContext(), 50.0F) : barHeight;
        super.setLayoutParams(params);
    }

    public void setMajorColor(int color) {
        titleView.setTextColor(color);
        optionsView.setTextColor(color);
        backView.setTextColor(color);
    }

    public void setTitle(int res) {
        if (0 != res) {
            showTitle();
        }
        titleView.setText(res);
    }

    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            showTitle();
        }
        titleView.setText(text);
    }

    /**
     * Overridable hooks with no-op defaults; onBackPressed3 returns false, so the Activity's back
     * handling runs unless a subclass returns true.
     */
    public static class TitleBarCallback {

        public boolean onBackPressed3() {
            return false;
        }

        public void onTitleClick() {

        }

        public void onOptionsClick() {
        }
    }
}
