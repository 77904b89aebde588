/*
 * Withdrawal screen that collects an account, a name and a whole-number amount, checks them
 * locally, submits them through Api.requestWithdrawal and closes when the server reports success.
 * A loading indicator appears as soon as the submit button is tapped, and every rejecting path
 * hides it again before showing its toast. initData builds a two-colour hint from the "money_left"
 * extra, and tapping that hint copies the balance into the amount field. The companion binding
 * class fills the view fields before any of these methods use them.
 */
package com.jalrodex.kdz.ui.popularise;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.quaneto.ui.custom.bar.SimpleTitleBar;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ActWithdraw extends BaseActivity {
    @BindView(R.id.et_wd_sum)
    EditText etAlipay, etName, etWdSum;
    @BindView(R.id.tv_wd_hint)
    TextView tvTips;
    @BindView(R.id.title_bar)
    SimpleTitleBar titleBar;

    public static boolean isValidEmail(String email) {
        Pattern pExp = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        boolean isLegal = pExp.matcher(email).matches();
        return isLegal;
    }

    /**
     * Matches exactly eleven digits, a listed three-digit prefix followed by eight more:
     * "13812345678" passes, "12812345678" does not.
     */
    public static boolean isValidPhone(String phone) {
        Pattern pExp = Pattern.compile("^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$");
        boolean isLegal = pExp.matcher(phone).matches();
        return isLegal;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_withdraw;
    }

    @OnClick(R.id.btn_wd_ok)
    void extract() {
        // Loading is shown before validation, so each early return below has to call hideLoading.
        showLoading("正在提交");
        String account = etAlipay.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String price = etWdSum.getText().toString().trim();
        // Emptiness is checked after trimming, so whitespace-only input counts as missing.
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
            hideLoading();
            showToast("请将提现信息填写完整");
            return;
        }
        int money;
        // Integer.valueOf accepts only an optional sign and digits: "100" gives 100, while "20.5"
        // or "1e2" throw and lead to the format toast.
        try {
           money = Integer.valueOf(price);
        } catch (Exception e) {
            hideLoading();
            showToast("金额填写格式不正确!");
            return;
        }
        // "19" and negative amounts stop here, and "20" goes on.
        if (money < 20) {
            hideLoading();
            showToast("所填金额必须大于等于20元才能提现");
            return;
        }
        // The account must fit the phone pattern or the email pattern. The trimmed amount text,
        // not the parsed int, is what gets sent.
        if (isValidPhone(account) || isValidEmail(account)) {
            Api.requestWithdrawal(this, price, account, name, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        // Status 1 means accepted, and any other status shows the server's "msg".
                        // Unparseable JSON or a missing key falls through to the catch.
                        JSONObject json = new JSONObject(response.get());
                        if (json.getInt("status") == 1) {
                            showToast("提交成功");
                            // On success the screen closes instead of hiding the loading
                            // indicator.
                            finishWithAnimation();
                        } else {
                            showToast(json.getString("msg"));
                            hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                       showToast("提交失败");
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    hideLoading();
                    showToast("提交失败");
                }
            });
        } else {
            hideLoading();
            showToast("支付宝账号不合法,请填写手机号或邮箱");
        }


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Locale.US keeps '.' as the decimal separator, so 35.5 becomes "35.50".
        float money = getExtras().getFloat("money_left");
        final String amount = String.format(Locale.US, "%.2f", money);
        String text = "可提现余额" + amount + "元，全部提现";
        // The literal always contains the full-width comma, so index is never -1. Text before it
        // turns grey, and the comma through the end turns blue.
        int index = text.indexOf("，");
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#4285f4")), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTips.setText(sb);
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etWdSum.setText(amount);
            }
        });
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        setColors(Color.WHITE, Color.BLACK);
    }
}
