/*
 * Lets the user submit an invitation code: a tap on the submit view reads and trims the text
 * field, sends it through Api.registerSpreadCode, and closes the screen when the JSON reply has
 * status 1. A tap on the hint view opens DialogInvitationCode instead. Views and click handlers
 * are wired by ActBindCode_ViewBinding, which assigns the annotated fields and calls the annotated
 * methods directly, so those members must stay package-visible.
 */
package com.jalrodex.kdz.ui.popularise;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.ui.dialog.DialogInvitationCode;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

public class ActBindCode extends BaseActivity {
    @BindView(R.id.et_inv_code)
    EditText etInvCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        setColors(Color.WHITE, Color.BLACK);
    }

    @OnClick(R.id.tv_get_code)
    void getCodeHint() {
        DialogInvitationCode.obtain(this).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_bind_code;
    }

    @OnClick(R.id.tv_inv_ok)
    void submitCode() {
        // The loading indicator goes up before validation, so the empty-input branch below has to
        // take it down again.
        showLoading("正在提交邀请码");
        final String code = etInvCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            hideLoading();
            showToast("请填写邀请码");
            return;
        }
        // The reply is a JSON object; status 1 means accepted, and any other value is reported by
        // showing its msg field. On acceptance the screen finishes rather than hiding the loader.
        Api.registerSpreadCode(this, code, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    JSONObject obj = new JSONObject(response.get());
                    if (obj.getInt("status") == 1) {
                        showToast("提交成功");
                        finishWithAnimation();
                    } else {
                        showToast(obj.getString("msg"));
                        hideLoading();
                    }
                } catch (Exception e) {
                    // Reached when the body is not JSON or lacks status or msg; it is reported the
                    // same way as a failed request.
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
    }
}
