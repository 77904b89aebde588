/*
 * Single-choice list of text colours for the editor whose first row holds the default style's font
 * colour and starts checked. Each row paints its swatch from the colour string, outlines the
 * checked row and shows a lock over VIP colours for users who aren't VIP. A tap on the already
 * checked row is ignored, a free colour is checked at once, and a VIP colour first goes through
 * the VIP check.
 */
package com.jalrodex.kdz.ui.edit;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.jalrodex.kdz.model.MColor;
import com.jalrodex.kdz.model.MStyle;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.util.AccountKit;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.container.SuperFrameLayout;
import com.quaneto.ui.custom.recycler.CheckMode;
import com.quaneto.ui.custom.recycler.CheckableViewHolder;

/**
 * 字体颜色适配器
 */

public class FontColorAdapter extends BaseRecyclerAdapter {

    public FontColorAdapter(UiHost host) {
        super(host);
        setCheckMode(CheckMode.Single, 1);
        // Position 0 holds the default style's colour, so checkPosition(0) makes it the initial
        // choice.
        appendItem(new MColor(MStyle.DEFAULT_STYLE.fontColor));
        checkPosition(0);
    }

    @Override
    protected CheckableViewHolder createHolder(View itemView, int viewType) {
        return new ViewHolder(itemView, host);
    }

    @Override
    protected void bindItemAt(CheckableViewHolder holder, Object item, int position) {
        bindColorItem((ViewHolder) holder, (MColor) item, position);
    }

    protected void bindColorItem(ViewHolder holder, MColor item, int position) {
        super.bindItemAt(holder, item, position);
        // Color.parseColor expects a string such as "#FF0000" and throws IllegalArgumentException
        // on a malformed one; entries with a negative id or an empty value keep the swatch's
        // current background.
        if (item.id >= 0 && !TextUtils.isEmpty(item.value)) {
            holder.ivIcon.setBackgroundColor(Color.parseColor(item.value));
        }
        if (isChecked(position)) {
            holder.flRoot.setBackgroundResource(R.drawable.shape_stroke_round_2);
        } else {
            holder.flRoot.setBackground(null);
        }
        holder.ivLock.setVisibility((item.needVip != 0 && !NativeUser.getInstance().isVip()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onBindItemAt(CheckableViewHolder holder, Object o, int position) {
        checkColorItem(
                (ViewHolder) holder,
                (MColor) o,
                position
        );
    }

    protected void checkColorItem(ViewHolder holder, MColor item, int position) {
        super.onBindItemAt(holder, item, position);
        // In single mode the first checked position is the current choice, so tapping it again
        // changes nothing.
        if (!getCheckedPositions().isEmpty() && position == (Integer) getCheckedPositions().get(0)) return;
        if (item.needVip == 0) {
            checkPosition(position);
            return;
        }
        // If the user reports VIP right after the check, every row is rebound so their locks
        // disappear.
        AccountKit.checkVip(host);
        if (NativeUser.getInstance().isVip()) {
            notifyDataSetChanged();
        }
        checkPosition(position);
    }

    @Override
    protected int getItemLayout(int i) {
        return R.layout.item_edit_color;
    }

    class ViewHolder extends BaseViewHolder<MColor> {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.iv_lock)
        ImageView ivLock;
        @BindView(R.id.fl_root)
        SuperFrameLayout flRoot;

        ViewHolder(View itemView, UiHost host) {
            super(itemView, host);
        }
    }
}
