/*
 * Specialises TitleBar with the app_title_bar layout, a major-color background, white text and
 * back icon, a bottom decor view that starts hidden, and a 44-unit default height instead of 50.
 */
package com.quaneto.ui.custom.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalrodex.kdz.R;
import com.quaneto.tools.ViewUtils;

public class AppTitleBar extends TitleBar {

    private View bottomDecor;

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        bottomDecor = findViewById(R.id.v_bottom);

        // These run after TitleBar has read the XML attributes, so they replace any back icon,
        // back text and text color set there.
        setBackgroundResource(R.color.app_major_color);
        setMajorColor(0xFFFFFFFF);

        setBack(getContext().getResources().getDrawable(R.mipmap.ui_back_white), null);

        hideBottomDecor();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.app_title_bar;
    }

    public void hideBottomDecor() {
        bottomDecor.setVisibility(GONE);
    }

    public void setBottomDecorColor(int color) {
        // color is a color resource id resolved through getResources, not a packed ARGB value.
        bottomDecor.setBackgroundColor(getResources().getColor(color));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        params.height = -2 == barHeight ? ViewUtils.percentToPx(getContext(), 44.0F) : barHeight;
    }
}
