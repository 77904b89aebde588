/*
 * Image view that keeps a checked flag, shows it as the checked drawable state, and can flip it on
 * each click.
 */
package com.quaneto.ui.custom.checked;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jalrodex.kdz.R;

public class CheckImageView extends AppCompatImageView implements AutoCheckable {

    private boolean autoCheck = true;

    private boolean checked = false;

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so a tap reaches performClick and toggles even with no click listener
        // attached.
        setClickable(true);
        if (null != attrs) {
            // Index 0 sets autoCheck and index 1 the starting checked value; each keeps its field
            // default (true, false) when the attribute is absent.
            TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.CheckImageView);
            autoCheck = params.getBoolean(0, autoCheck);
            checked = params.getBoolean(1, checked);
            params.recycle();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to add the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new state.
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
        // Redraws the drawable state only on a real change.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void toggle() {
        setChecked(!this.checked);
    }

}
