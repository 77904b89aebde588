/*
 * Hosts the text editor screen: an EditorPanel showing the TextPackage passed as an argument, a
 * bottom group of four icon tabs (font, key text colour, text colour, background) and a
 * FragStylePicker child in fl_style_picker. Checking a tab locks the panel, makes the group
 * uncheckable and asks the picker to open the matching picker, handing it a runnable that makes
 * the group checkable again. The picker reports choices back through applyStyle, which applies one
 * change to the panel and logs an event, and onCleared hides the pickers and then unlocks the
 * panel. A finger lifted outside the picker frame while the panel is locked clears the tab check.
 */
package com.jalrodex.kdz.ui.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseFragment;
import com.jalrodex.kdz.model.NativeUser;
import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.custom.checked.CheckableGroup;

public class FragEditor extends BaseFragment implements FragStylePicker.StyleListener,
        CheckableGroup.OnCheckChangeListener {

    /**
     * The package travels as a serializable argument under "entity", so initViews can read it back
     * when the fragment is re-created.
     */
    static FragEditor newInstance(TextPackage textPackage) {
        FragEditor fragEditor = new FragEditor();
        fragEditor.putArgument("entity", textPackage);
        return fragEditor;
    }

    @BindView(R.id.cg_bottom)
    CheckableGroup cgBottom;
    @BindView(R.id.editor_panel)
    EditorPanel editorPanel;
    @BindView(R.id.fl_style_picker)
    FrameLayout flPickers;

    @BindView(R.id.iv_font)
    IconView ivFont;
    @BindView(R.id.iv_key_color)
    IconView ivKeyColor;
    @BindView(R.id.iv_text_color)
    IconView ivTextColor;
    @BindView(R.id.iv_background)
    IconView ivPreviewBackground;

    /**
     * Text being edited, read back from the "entity" argument in initViews.
     */
    private TextPackage textPackage;
    /**
     * Child picker added in initViews; every tab action, updateCorners and onCleared go through
     * it.
     */
    FragStylePicker stylePicker;

    @Override
    protected boolean shouldInterceptTouch(MotionEvent event) {
        // Only an ACTION_UP outside the picker frame while the panel is locked clears the tab;
        // touches inside flPickers are left alone, and every event still reaches the base
        // handling.
        if (editorPanel.isTouchLocked() && event.getActionMasked() == MotionEvent.ACTION_UP && !ViewUtils.containsPoint(event.getX(), event.getY(), flPickers)) {
            cgBottom.clearCheck();
        }
        return super.shouldInterceptTouch(event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_line_editor;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        textPackage = (TextPackage) getSerializableArgument("entity");
        if (textPackage != null) {
            editorPanel.setTextPackage(textPackage);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A picker restored with the activity is replaced, so only one stays.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_style_picker);
        if (restored != null) transaction.remove(restored);
        stylePicker = FragStylePicker.newInstance(this);
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved, at the price of losing the transaction if that state is later restored.
        transaction.add(R.id.fl_style_picker, stylePicker).commitAllowingStateLoss();

        // Sizes scale with the screen through percentToPx; each tab's bitmap is iconSize plus four
        // border widths.
        final int fontSize = ViewUtils.percentToPx(getContext(), 12);
        final int iconSize = ViewUtils.percentToPx(getContext(), 22);
        final int iconPadding = ViewUtils.percentToPx(getContext(), 5);
        ViewUtils.percentToPx(getContext(), 1);
        int borderWidth = ViewUtils.percentToPx(getContext(), 1);

        ivFont.setTextSize(fontSize);
        ivFont.setTextColor(0xffbbbac2);
        ivFont.setBitmapResource(R.mipmap.icon_edit_font, iconSize + 4 * borderWidth);
        ivFont.setTextPadding(iconPadding);
        ivFont.setText("字体样式");
        TextStyle style = textPackage.getStyle();

        ivTextColor.setTextSize(fontSize);
        ivTextColor.setTextColor(0xffbbbac2);
        ivTextColor.setBitmapResource(R.mipmap.icon_set_color, iconSize + 4 * borderWidth);
        ivTextColor.setTextPadding(iconPadding);
        ivTextColor.setText("字体颜色");

        ivKeyColor.setTextSize(fontSize);
        ivKeyColor.setTextColor(0xffbbbac2);
        ivKeyColor.setBitmapResource(R.mipmap.icon_set_spefont, iconSize + 4 * borderWidth);
        ivKeyColor.setTextPadding(iconPadding);
        ivKeyColor.setText("特殊字体颜色");

        ivPreviewBackground.setTextSize(fontSize);
        ivPreviewBackground.setTextColor(0xffbbbac2);
        ivPreviewBackground.setBitmapResource(R.mipmap.icon_preview_background, iconSize + 4 * borderWidth);
        ivPreviewBackground.setTextPadding(iconPadding);
        ivPreviewBackground.setText("背景图片");

        // updateCorners calls stylePicker, so it has to run after the picker is created above.
        updateCorners();
        cgBottom.setOnCheckChangeListener(this);
        // fontName null and color 0 select the background branch of applyStyle, so the saved
        // background is applied to the panel once at start.
        applyStyle(null, 0, style.getBackground());
    }

    /**
     * Users who aren't VIP see the VIP corner badge on all four tabs, VIP users get resource 0;
     * afterwards the picker's onCleared runs.
     */
    private void updateCorners() {
        int res = NativeUser.getInstance().isVip() ? 0 : R.mipmap.icon_vip_corner;
        ivFont.setCorner(res);
        ivKeyColor.setCorner(res);
        ivTextColor.setCorner(res);
        ivPreviewBackground.setCorner(res);

        stylePicker.onCleared();
    }

    @Override
    public boolean isParentVisible() {
        // editorPanel is bound only while the view exists, so applyStyle does nothing before
        // binding or after unbind.
        return editorPanel != null;
    }

    @Override
    public void updateVisibility(boolean b, boolean animated) {
        super.updateVisibility(b, animated);
        updateCorners();
    }

    @Override
    public void onCheckedChanged(CheckableGroup group, int checkedId) {
        // The group stays uncheckable until the picker runs r, so taps on other tabs are ignored
        // until then.
        final TextStyle style = textPackage.getStyle();

        editorPanel.lockAndClearFocus();
        group.setCheckable(false);
        Runnable r = () -> enableCheckable(group);
        if (checkedId == R.id.iv_font) {
            stylePicker.showFontPicker(style.getTypeface(), r);
        } else if (checkedId == R.id.iv_key_color) {
            // The two colour tabs share one picker and differ only in the palette entry, the
            // current colour and the final flag passed.
            stylePicker.showColorPicker(TextStyle.COLORS[5], style.getKeyTextColor(), r, true);
        } else if (checkedId == R.id.iv_text_color) {
            stylePicker.showColorPicker(TextStyle.COLORS[0], style.getTextColor(), r, false);
        } else if (checkedId == R.id.iv_background) {
            stylePicker.showBackgroundPicker(textPackage.getStyle().getBackground(), r);
        }
    }

    private static void enableCheckable(CheckableGroup group) {
        group.setCheckable(true);
    }

    @Override
    public void applyStyle(String fontName, int color, TextBackground background) {
        String eventId = null;
        String description = null;
        if (isParentVisible()) {
            if (fontName != null) {
                editorPanel.setTypeface(fontName);
                eventId = "edit_ApplyFont";
                description = "编辑字体";
            } else if (color != 0) {
                if (ivTextColor.isChecked()) {
                    editorPanel.setTextColor(color);
                    eventId = "edit_ApplyWordColor";
                    description = "编辑字体颜色";
                } else if (ivKeyColor.isChecked()) {
                    editorPanel.setKeyTextColor(color);
                    eventId = "edit_ApplyKeywordColor";
                    description = "编辑关键行字体颜色";
                } else return;
            } else {
                if (background == null) return;
                editorPanel.setBackground(background);
                eventId = "edit_ApplyBackground";
                description = "编辑背景";
            }
            logEvent(eventId, description, null);
        }
    }

    @Override
    public void onCleared() {
        logger.info("onCheckedClear stylePicker.hideAll");
        // The panel is unlocked in the callback, so it stays locked until the pickers are hidden.
        stylePicker.hidePickers(this::unlockPanel);
    }

    private void unlockPanel() {
        editorPanel.unlockTouch();
    }
}
