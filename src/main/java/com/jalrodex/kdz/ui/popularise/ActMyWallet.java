/*
 * Shows the referral wallet: a list with a header and wallet entries below it. The header holds
 * the withdrawable balance, the total already withdrawn and a withdraw button. initData builds the
 * header and adapter, then loadData fills both from the server and stores the balance in
 * moneyLeft, which gotoWithdraw passes on to ActWithdraw.
 */
package com.jalrodex.kdz.ui.popularise;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;

import org.json.JSONObject;

public class ActMyWallet extends BaseActivity {
    @BindView(R.id.rv_list)
    RecyclerViewWrapper rvList;

    /**
     * These two are not bound by Butter Knife; initData finds them in the inflated header, so they
     * stay null until then.
     */
    TextView tvMoneyValid;
    TextView tvExtractTip;

    private MyWalletAdapter adapter;
    /**
     * Stays 0 until the wallet loads, so withdrawing before then passes 0.
     */
    private float moneyLeft = 0;

    private void onExtractClick(View view) {
        gotoWithdraw();
    }

    private void loadData() {
        Api.requestSpreadWallet(this, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    JSONObject obj = new JSONObject(response.get());
                    int ret = obj.getInt("status");
                    if (ret != 1) {
                        logger.debug("数据返回错误");
                        return;
                    }
                    JSONObject data = obj.getJSONObject("data");
                    MMyWallet wallet = new Gson().fromJson(data.toString(), MMyWallet.class);
                    // Locale.US keeps a dot as the decimal separator whatever the device locale;
                    // 12.5 prints as 12.50.
                    String money = String.format(Locale.US, "%.2f", wallet.header.already);
                    tvExtractTip.setText("累计已提现" + money + "元");
                    moneyLeft = wallet.header.balance;
                    String valid = String.format(Locale.US, "%.2f", wallet.header.balance);
                    tvMoneyValid.setText(valid);
                    adapter.setItems(wallet.list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                logger.debug("数据返回错误");
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The header comes from its own layout, so its views are looked up on header rather than
        // bound.
        View header = getLayoutInflater().inflate(R.layout.wallet_header_view, null);
        rvList.addHeader(header);
        tvMoneyValid = (TextView) header.findViewById(R.id.tv_money_valid);
        tvExtractTip = (TextView) header.findViewById(R.id.tv_extract_tip);
        header.findViewById(R.id.tv_extract).setOnClickListener(v -> onExtractClick(v));
        adapter = new MyWalletAdapter(this);
        rvList.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        setColors(Color.WHITE, Color.BLACK);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_wallet;
    }

    /**
     * Passes the raw float balance under key money_left, not the rounded display text.
     */
    void gotoWithdraw() {
        startActivityWithParams(ActWithdraw.class, 0, null,
                new KeyValuePair("money_left", moneyLeft));
    }
}
