/*
 * Specialises TitleBar the same way as AppTitleBar and shares its app_title_bar layout, but uses a
 * white background, black text and a black back icon; the bottom decor starts hidden and the
 * default height is 44 units.
 */
package com.quaneto.ui.custom.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalrodex.kdz.R;
import com.quaneto.tools.ViewUtils;

public class SimpleTitleBar extends TitleBar {

    private View bottomDecor;

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        bottomDecor = findViewById(R.id.v_bottom);

        setBackgroundResource(R.color.white);
        setMajorColor(0xFF000000);

        setBack(getResources().getDrawable(R.mipmap.ui_back_black_2), null);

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
        bottomDecor.setBackgroundColor(getResources().getColor(color));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Runs after TitleBar.setLayoutParams and overwrites, on the same params object, the
        // 50-unit default that TitleBar chose when barHeight is the -2 sentinel.
        params.height = -2 == barHeight ? ViewUtils.percentToPx(getContext(), 44.0F) : barHeight;
    }
}
