/*
 * Lists MMyWallet.WalletRecord rows with the item_my_wallet layout. The base adapter creates
 * holders through createHolder and binds through bindItemAt, and then the holder writes the
 * record's title, ctime, money and state into four views.
 */
package com.jalrodex.kdz.ui.popularise;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.quaneto.ui.base.UiHost;

class MyWalletAdapter extends BaseRecyclerAdapter<MMyWallet.WalletRecord, MyWalletAdapter.VH> {

    public MyWalletAdapter(UiHost uiHost) {
        super(uiHost);
    }

    @Override
    protected VH createHolder(View view, int viewType) {
        // Passes the adapter's host along so each holder uses the same UiHost.
        return new VH(view, host);
    }

    @Override
    protected void bindItemAt(VH holder, MMyWallet.WalletRecord item, int position) {
        // super.bindItemAt runs first, because fillData reads the record through getItem() rather
        // than item.
        super.bindItemAt(holder, item, position);
        holder.fillData();
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.item_my_wallet;
    }

    class VH extends BaseViewHolder<MMyWallet.WalletRecord> {
        @BindView(R.id.tv_money)
        TextView tvTitle, tvTime, tvState, tvMoney;

        public VH(View itemView, UiHost host) {
            super(itemView, host);
        }

        /**
         * Needs the current record already set by the base binding. Values are shown as received,
         * and a null field appears as empty text.
         */
        private void fillData() {
            tvTitle.setText(getItem().title);
            tvTime.setText(getItem().ctime);
            tvMoney.setText(getItem().money);
            tvState.setText(getItem().state);
        }
    }
}
