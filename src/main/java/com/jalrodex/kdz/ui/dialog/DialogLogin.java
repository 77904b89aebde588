/*
 * Login dialog that starts WeChat login through SocialLoginHandler and reports the outcome to an
 * optional DataCallback<Boolean>. Showing it clears any stored user, so it always starts logged
 * out. On success it dismisses and opens ActBindCode for a first-time user; the close button
 * reports false if still logged out. The static helpers reuse a dialog the host holds, replacing
 * its callback.
 */
package com.jalrodex.kdz.ui.dialog;

import android.view.Gravity;

import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.base.BaseHostPage;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.ui.main.SocialLoginHandler;
import com.jalrodex.kdz.ui.popularise.ActBindCode;
import com.jalrodex.kdz.util.AccountKit;
import com.quaneto.tools.Platform;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.ui.base.UiHost;

public class DialogLogin extends BaseHostPage implements SocialLoginHandler.LoginListener {

    private SocialLoginHandler presenter;
    private DataCallback<Boolean> callback;

    /**
     * The handler gets this dialog as its listener, so login results come back through
     * onLoginFinished.
     */
    public DialogLogin(UiHost host, DataCallback<Boolean> callback) {
        super(host);
        this.callback = callback;
        setCancelable(true);
        setCancelOnOutside(false);
        setGravity(Gravity.CENTER);
        setSize(ViewUtils.percentToPx(getContext(), 290), ViewUtils.percentToPx(getContext(), 300));
        setLayout(R.layout.dialog_user_login, R.style.FadeAnim);
        presenter = new SocialLoginHandler(host, this);
    }

    public static DialogLogin show(UiHost host){
        return showWithCallback(host, null);
    }
    /**
     * Finds the dialog under the class's simple name; if one exists, only its callback is
     * replaced, and otherwise a new dialog is built with this callback.
     */
    public static DialogLogin showWithCallback(UiHost host, DataCallback<Boolean> callback){
        DialogLogin dialog = host.create(DialogLogin.class.getSimpleName());
        if( dialog == null ){
            dialog = new DialogLogin(host, callback);
        } else {
            dialog.setCallback(callback);
        }
        return dialog;
    }

    public void setCallback(DataCallback<Boolean> callback){
        this.callback = callback;
    }

    @Override
    public void onLoginFinished(boolean loginSuccess) {
        if (loginSuccess) {
            logEvent("login_wechat_success", "统计：“微信登录”成功次数", null);
            ((BaseActivity) host.getHostActivity()).animateSlide(false);
            if( NativeUser.getInstance().getUser().first == 1 ) {
                host.startActivityOf(ActBindCode.class, 0, null);
            }
            dismiss();
        }
        if (callback != null) {
            callback.onComplete(loginSuccess);
        }
    }

    @OnClick(R.id.iv_close) void close(){
        dismiss();
        // Reports false only when still logged out and the host's activity is a BaseActivity. The callback is
        // then dropped, so no later login result reaches it.
        if (!NativeUser.getInstance().isLogin() && host.getHostActivity() instanceof BaseActivity) {
            ((BaseActivity) host.getHostActivity()).animateSlide(true);
            if (callback != null) {
                callback.onComplete(false);
            }
        }
        callback = null;
    }

    /**
     * Each display logs the user out and saves that state through clear(), and it assumes the host
     * activity is a BaseActivity.
     */
    @Override
    protected void notifyShow() {
        super.notifyShow();
        logEvent("login_all", "未登录,在主页，统计所有弹出的登录弹框", null);
        NativeUser.getInstance().clear();
        ((BaseActivity) host.getHostActivity()).animateSlide(false);
    }

    //微信登录
    @OnClick(R.id.iv_wx_login) void login(){
        // The result arrives asynchronously in onLoginFinished.
        presenter.startLogin(Platform.Wechat);
        logEvent("login_wechat", "统计：点击登录弹框的“微信登录”按钮次数", null);
    }

    //使用协议
    @OnClick(R.id.tv_terms) void terms(){
        // Opens the terms page in the app's web view, using the path appended to Api.baseUrl.
        AccountKit.openWeb(host, "使用协议", Api.baseUrl + "/me/agreement");
    }
}
