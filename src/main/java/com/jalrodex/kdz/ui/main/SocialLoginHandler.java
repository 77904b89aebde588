/*
 * Runs a social login and turns it into an app user. startLogin shows a waiting dialog,
 * auto-hidden after 2 s, and hands off to SocialKits.login with this object as callback. On a
 * Wechat success, the token's raw response and unionId go to Api.loginWithWechat; the reply's data
 * object is parsed into Muser, stored in NativeUser and reported to the listener as success.
 * onUserInfo and onCancel end by hiding the loading UI.
 */
package com.jalrodex.kdz.ui.main;

import com.google.gson.Gson;
import com.jalrodex.kdz.model.Muser;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.util.SocialKits;
import com.quaneto.tools.Platform;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.UiHost;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

import third.social.ShareError;
import third.social.WechatLogin;

public final class SocialLoginHandler implements SocialKits.LoginCallback {
    public interface LoginListener {
        void onLoginFinished(boolean success);
    }

    private UiHost host;

    /**
     * Optional; saveUser checks it for null before reporting.
     */
    private LoginListener loginCallback;

    public SocialLoginHandler(UiHost host, LoginListener callback) {
        this.host = host;
        this.loginCallback = callback;
    }

    private void onUserFetched(Muser user) {
        saveUser(user);
    }

    private void fetchUserInfo(final WechatLogin.WechatUserInfo token) {
        new Gson().toJson(token);
        Api.loginWithWechat(host.getHostActivity(), token.rawResponse, token.unionId, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    // optJSONObject returns null when data is absent, and the toString call then
                    // throws into the catch, which shows the parse-error toast.
                    JSONObject jo = new JSONObject(response.get());
                    JSONObject data = jo.optJSONObject("data");
                    Muser user = new Gson().fromJson(data.toString(), Muser.class);
                    onUserFetched(user);
                } catch (Exception e) {
                    e.printStackTrace();
                    host.showToast("用户信息解析异常");
                }
                host.hideLoading();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                host.hideLoading();
            }
        });
    }

    /**
     * Only path that notifies the listener, and always with true; failures and cancels never call
     * it.
     */
    private void saveUser(Muser user) {
        host.hideLoading();
        NativeUser.getInstance().setUser(user);
        if (null != loginCallback) {
            loginCallback.onLoginFinished(true);
        }
    }

    public void startLogin(Platform platform) {
        final BaseDialog dialog = host.showWaiting("启动" + platform.getCnName() + "...");
        dialog.postDelayed(dialog::hide, 2000);
        SocialKits.login(platform, host, this);
    }

    @Override
    public void onLoginSuccess(Platform platform, WechatLogin.WechatUserInfo info) {
        host.showWaiting("登录中...");
        // Any platform other than Wechat returns after the waiting dialog is shown, with no
        // request made.
        switch (platform) {
            case Wechat:
                fetchUserInfo(info);
                return;
            default:
                return;
        }
    }

    @Override
    public void onUserInfo(Platform platform, ShareError info) {
        host.showToast("授权失败");
        host.hideLoading();
    }

    @Override
    public void onCancel(Platform platform) {
        host.hideLoading();
    }
}
