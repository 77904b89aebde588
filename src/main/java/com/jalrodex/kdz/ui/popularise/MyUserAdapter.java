/*
 * Lists MMyUser rows with the item_my_user layout. The base adapter builds holders through
 * createHolder and binds through bindItemAt, and then the holder copies nickname, pay_time, vip
 * and money into its four views.
 */
package com.jalrodex.kdz.ui.popularise;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.quaneto.ui.base.UiHost;

class MyUserAdapter extends BaseRecyclerAdapter<MMyUser, MyUserAdapter.VH> {

    public MyUserAdapter(UiHost uiHost) {
        super(uiHost);
    }

    @Override
    protected VH createHolder(View view, int viewType) {
        // Passes the adapter's host along so each holder uses the same UiHost.
        return new VH(view,host);
    }

    @Override
    protected void bindItemAt(VH holder, MMyUser item, int position) {
        // super.bindItemAt runs first, because fillData reads the row through getItem() rather than
        // item.
        super.bindItemAt(holder, item, position);
        holder.fillData();
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.item_my_user;
    }

    class VH extends BaseViewHolder<MMyUser> {
        @BindView(R.id.tv_money)
        TextView tvName,tvTime,tvVip,tvMoney;

        public VH(View itemView, UiHost host) {
            super(itemView, host);
        }

        /**
         * Needs the current item already set by the base binding. A null field shows as empty
         * text.
         */
        private void fillData() {
            tvName.setText(getItem().nickname);
            tvTime.setText(getItem().pay_time);
            tvVip.setText(getItem().vip);
            tvMoney.setText(getItem().money);
        }
    }
}
