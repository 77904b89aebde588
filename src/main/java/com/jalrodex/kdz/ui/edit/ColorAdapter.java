/*
 * Shows a list of colors with one checked row. Each row paints its icon with the item's parsed
 * value, outlines itself when checked, and shows a lock for VIP-only colors when the user is not
 * VIP. The base adapter's bind, click, holder-creation and accept hooks are routed through small
 * methods here. Checked state lives in the base adapter, and indexOfColor lets callers check the
 * row matching an ARGB int.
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

import java.util.List;

class ColorAdapter extends BaseRecyclerAdapter<MColor, ColorAdapter.Holder> {
    /**
     * Chooses between the background and font row layouts; it must be non-null because
     * getItemLayout unboxes it.
     */
    private final Boolean backgroundMode;
    private int selected;

    ColorAdapter(UiHost host, Boolean background) {
        super(host);
        this.backgroundMode = background;
        // Uses single-check mode, then seeds the list with the default style's font color and
        // checks it, so position 0 starts selected.
        setCheckMode(CheckMode.Single, 1);
        appendItem(new MColor(MStyle.DEFAULT_STYLE.fontColor));
        checkPosition(0);
    }

    protected Holder newHolder(View itemView, int viewType) {
        return new Holder(itemView, host);
    }

    protected void bindHolder(Holder holder, MColor color, int position) {
        super.bindItemAt(holder, color, position);
        // Items with a negative id or an empty value leave the icon's existing background
        // untouched.
        if (color.id >= 0) {
            if (!TextUtils.isEmpty(color.value)) {
                holder.vIcon.setBackgroundColor(Color.parseColor(color.value));
            }
        }
        if (isChecked(position)) {
            holder.flRoot.setBackgroundResource(R.drawable.shape_stroke_round_2);
        } else {
            holder.flRoot.setBackground(null);
        }
        // The lock shows only when needVip is non-zero and the user is not VIP; otherwise GONE
        // removes it from layout.
        holder.ivLock.setVisibility(color.needVip != 0 && !NativeUser.getInstance().isVip() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindItemAt(Holder holder, MColor item, int position) {
        bindHolder((Holder) holder, item, position);
    }

    public boolean selectColor(MColor color, int n, boolean checked) {
        super.accept(color, n, checked);
        return true;
    }

    @Override
    public boolean accept(MColor color, int n, boolean checked) {
        return selectColor(color, n, checked);
    }

    @Override
    protected Holder createHolder(View itemView, int viewType) {
        return newHolder(itemView, viewType);
    }

    protected void onItemClicked(Holder holder, MColor item, int position) {
        super.onBindItemAt(holder, item, position);
        // The click is ignored when the first checked position equals this position.
        if (!getCheckedPositions().isEmpty() && position == (int) getCheckedPositions().get(0)) {
            return;
        }
        // A non-VIP user never gets a locked color checked; AccountKit.checkVip runs instead and
        // the current selection stays as it was.
        if (item.needVip != 0 && !NativeUser.getInstance().isVip()) {
            AccountKit.checkVip(host);
            return;
        }
        checkPosition(position);
    }

    @Override
    protected void onBindItemAt(Holder holder, MColor item, int position) {
        onItemClicked((Holder) holder, item, position);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return backgroundMode ? R.layout.item_edit_bgcolor : R.layout.item_edit_color;
    }

    /**
     * Clears every check, then checks and returns the first position whose value parses to the
     * given int; 0xFFFF0000 matches an item valued "#FF0000". Empty or unparseable values are
     * skipped, and -1 means no match with nothing left checked.
     */
    int indexOfColor(int color) {
        final List<MColor> colorList = getItems(false);
        uncheckAll();
        int count = colorList.size();
        for (int i = 0; i < count; i++) {
            final String value = colorList.get(i).value;
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            int parsed;
            try {
                parsed = Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (parsed == color) {
                checkPosition(i);
                return i;
            }
        }
        return -1;
    }

    void setSelected(int selected) {
        this.selected = selected;
    }

    class Holder extends BaseViewHolder<MColor> {
        @BindView(R.id.fl_root)
        SuperFrameLayout flRoot;
        @BindView(R.id.iv_icon)
        View vIcon;
        @BindView(R.id.iv_lock)
        ImageView ivLock;

        Holder(View itemView, UiHost host) {
            super(itemView, host);
        }
    }

}
