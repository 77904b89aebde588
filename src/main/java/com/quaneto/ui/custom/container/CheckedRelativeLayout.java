/*
 * RelativeLayout that derives its height from its width by an aspect ratio and carries a checked
 * state. The state is shown as the checked drawable state and toggles on click while auto-check is
 * on.
 */
package com.quaneto.ui.custom.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.checked.AutoCheckable;

public class CheckedRelativeLayout extends RelativeLayout implements AutoCheckable {

    private float ratio;

    private boolean autoCheck = true;

    private boolean checked;

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute 0 of SurfaceContainer picks the ratio, default 1. Values 1 to 4 map to 1:1,
        // 4:3, 16:9 and 9:16. Any other value leaves ratio at 0, which onMeasure treats as no
        // ratio.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SurfaceContainer);
        switch (typedArray.getInt(0, 1)) {
            case 1:
                ratio = AspectRatio.Ratio_1x1.getRatio();
                break;
            case 2:
                ratio = AspectRatio.Ratio_4x3.getRatio();
                break;
            case 3:
                ratio = AspectRatio.Ratio_16x9.getRatio();
                break;
            case 4:
                ratio = AspectRatio.Ratio_9x16.getRatio();
                break;
        }
        typedArray.recycle();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot leaves room for the merged checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = widthMeasureSpec;
        int h;
        // A positive ratio forces the height to exactly width / ratio. For example, 1080 wide at
        // 16:9 gives 1080 / 1.777… = 607.5, cut to 607. A ratio of zero or less keeps the parent's
        // height spec.
        if (0.0f < ratio) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / ratio);
            h = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else {
            h = heightMeasureSpec;
        }

        super.onMeasure(w, h);
    }

    @Override
    public boolean performClick() {
        // Toggling first lets click listeners see the updated state.
        if (autoCheck) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    /**
     * Always requests layout, unlike the enum overload, which skips an unchanged ratio. Passing 0
     * or a negative value turns off ratio sizing.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setRatio(AspectRatio ratio) {
        if (this.ratio != ratio.getRatio()) {
            this.ratio = ratio.getRatio();
            requestLayout();
        }
    }

    public void toggle() {
        setChecked(!this.checked);
    }

}
