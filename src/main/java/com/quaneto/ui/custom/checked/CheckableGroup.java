/*
 * LinearLayout that keeps track of one selected Checkable child, the way a radio group does. After
 * each touch ends it posts a rescan that adopts a checked child and unchecks the previous
 * selection. The selected child has auto-check turned off, so clicking it again can't uncheck it;
 * it gets auto-check back when another child replaces it or the selection is cleared. A listener
 * hears of each new selection and of each clear.
 */
package com.quaneto.ui.custom.checked;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableGroup extends LinearLayout {

    private OnCheckChangeListener listener;

    private Checkable checkedView;

    public CheckableGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes view the selected child and returns true. It returns false, with no callback, when
     * view is already selected or isn't Checkable, which includes the null that setCheck passes
     * for an unknown id.
     */
    private boolean checkView(View view) {
        boolean handled = false;
        if (checkedView != view && view instanceof Checkable) {
            if (checkedView != null) {
                checkedView.setChecked(false);
                if (checkedView instanceof AutoCheckable) {
                    ((AutoCheckable) checkedView).setAutoCheck(true);
                }
            }

            checkedView = (Checkable) view;
            checkedView.setChecked(true);

            // With auto-check off, a later click on the selected child cannot toggle it back to
            // unchecked.
            if (checkedView instanceof AutoCheckable) {
                ((AutoCheckable) checkedView).setAutoCheck(false);
            }

            if (null != listener) {
                listener.onCheckedChanged(this, view.getId());
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Scans children in order. A checked child that is already selected makes checkView return
     * false, so the scan goes on and a newly clicked child later in the list still takes over. If
     * no child is checked at all, the selection is cleared.
     */
    private void checkFirstChecked() {
        int count = getChildCount();
        boolean anyChecked = false;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof Checkable) {
                Checkable c = (Checkable) view;
                if (c.isChecked()) {
                    anyChecked = true;
                    if (checkView(view)) {
                        return;
                    }
                }

            }
        }
        if (!anyChecked) {
            clearCheck();
        }
    }

    private void updateCheck() {
        checkFirstChecked();
    }

    public void clearCheck() {
        // Clears only while the selected child is still clickable, so after setCheckable(false)
        // the selection and its checked state stay put.
        if (null != checkedView && ((View) checkedView).isClickable()) {
            checkedView.setChecked(false);
            if (checkedView instanceof AutoCheckable) {
                ((AutoCheckable) checkedView).setAutoCheck(true);
            }
            checkedView = null;
            if (null != listener) {
                listener.onCleared();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = super.dispatchTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Posted so the rescan runs after this ACTION_UP's click has been handled and has
                // toggled the touched child.
                post(this::updateCheck);
                break;
        }
        return result;
    }

    /**
     * An id that isn't found or isn't Checkable is ignored.
     */
    public void setCheck(int id) {
        View v = findViewById(id);
        checkView(v);
    }

    /**
     * Disabling makes every child unclickable and stops self-toggling, which also makes clearCheck
     * do nothing. Enabling turns auto-check back on for every child, the selected one included.
     */
    public void setCheckable(boolean enable) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof AutoCheckable) {
                ((AutoCheckable) child).setAutoCheck(enable);
            }
            child.setClickable(enable);
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckChangeListener {
        void onCheckedChanged(CheckableGroup group, int id);

        void onCleared();
    }

}
