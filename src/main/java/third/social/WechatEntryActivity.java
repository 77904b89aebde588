/*
 * Receives WeChat's responses to authorization and share requests and hands each one to the
 * listener registered for its kind. Callers set the static auth or share listener before sending a
 * request. onCreate and onNewIntent pass the intent to the WeChat API, which then calls onResp.
 * After any response the activity finishes and both listeners are cleared, so each registration
 * serves a single response.
 */
package third.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class WechatEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static because login and share code set them before this activity exists.
     */
    private static WechatAuthCallback authListener;
    private static ShareCallback shareListener;

    private IWXAPI api;

    static void setAuthListener(WechatAuthCallback authCallback) {
        authListener = authCallback;
    }

    static void setShareListener(ShareCallback shareCallback) {
        shareListener = shareCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WechatApiHolder.create(this).createApi(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are only checked, never answered.
        req.checkArgs();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A response is cast only when a listener for its kind is set, so with no listener the
        // matching branches below do nothing.
        SendAuth.Resp authSendResp = (authListener != null && resp instanceof SendAuth.Resp) ? (SendAuth.Resp) resp : null;
        SendMessageToWX.Resp shareSendResp = (shareListener != null && resp instanceof SendMessageToWX.Resp) ? (SendMessageToWX.Resp) resp : null;
        // Responses fall into three groups: success, failure (the listed SDK error codes plus -6)
        // and user cancel; a code outside all three reaches no listener.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (authSendResp != null) {
                // Only openId and the auth code are known here; WechatLogin trades the code for
                // the full profile.
                WechatLogin.WechatUserInfo wechatUserInfo = new WechatLogin.WechatUserInfo("", authSendResp.openId, "", 0, "", "", "");
                wechatUserInfo.code = authSendResp.code;
                authListener.onSuccess(wechatUserInfo);
            } else if (shareSendResp != null) {
                shareListener.onSuccess();
            }
        } else if (BaseResp.ErrCode.ERR_AUTH_DENIED == resp.errCode || BaseResp.ErrCode.ERR_COMM == resp.errCode
                || BaseResp.ErrCode.ERR_SENT_FAILED == resp.errCode || BaseResp.ErrCode.ERR_UNSUPPORT == resp.errCode
                || -6 == resp.errCode) {
            if (authSendResp != null) {
                authListener.onFailure(new ShareError(authSendResp.errCode, authSendResp.errStr));
            } else if (shareSendResp != null) {
                shareListener.onFailure(new ShareError(shareSendResp.errCode, shareSendResp.errStr));
            }
        } else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
            if (authSendResp != null) {
                authListener.onCancel();
            } else if (shareSendResp != null) {
                shareListener.onCancel();
            }
        }
        // Listeners are cleared whatever the outcome, so a later response without a fresh
        // registration is dropped.
        finish();
        authListener = null;
        shareListener = null;
    }
}
