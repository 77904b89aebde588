/*
 * Result of a WeChat authorization: user info, failure or cancel.
 */
package third.social;

public interface WechatAuthCallback {
    void onSuccess(WechatLogin.WechatUserInfo userInfo);

    void onFailure(ShareError error);

    void onCancel();
}
