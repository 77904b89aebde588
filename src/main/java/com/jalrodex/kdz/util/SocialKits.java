package com.jalrodex.kdz.util;

import android.support.v4.app.FragmentActivity;

import com.quaneto.tools.Platform;
import com.quaneto.ui.base.UiHost;

import third.social.ShareEntity;
import third.social.ShareError;
import third.social.WechatAuthCallback;
import third.social.WechatLogin;
import third.social.WechatShare;

/**
 * The app's door to third.social: login and sharing, with the platform passed back to the caller.
 * Only WeChat is wired; More opens the system share sheet.
 */
public final class SocialKits {

    /**
     * Outcome of a share, as reported to a share dialog's caller.
     */
    public enum SocialType {
        Success, Failure, Cancel
    }

    public interface LoginCallback {
        void onLoginSuccess(Platform platform, WechatLogin.WechatUserInfo info);

        /**
         * The login failed; error says why.
         */
        void onUserInfo(Platform platform, ShareError error);

        void onCancel(Platform platform);
    }

    public interface ShareCallback {
        /**
         * The share went through; error is always null here.
         */
        void onSuccess(Platform platform, ShareError error);

        void onFailure(Platform platform);

        void onCancel2(Platform platform);
    }

    private SocialKits() {
    }

    public static void login(final Platform platform, UiHost host, final LoginCallback callback) {
        if (platform != Platform.Wechat) {
            callback.onUserInfo(platform, new ShareError(-1, "不支持的登录方式"));
            return;
        }
        WechatLogin.loginWithWechat(host.getHostActivity(), new WechatAuthCallback() {
            @Override
            public void onSuccess(WechatLogin.WechatUserInfo userInfo) {
                callback.onLoginSuccess(platform, userInfo);
            }

            @Override
            public void onFailure(ShareError error) {
                callback.onUserInfo(platform, error);
            }

            @Override
            public void onCancel() {
                callback.onCancel(platform);
            }
        });
    }

    public static void share(final Platform platform, FragmentActivity activity, ShareEntity entity, final ShareCallback callback) {
        WechatShare.share(platform, activity, entity, new third.social.ShareCallback() {
            @Override
            public void setLoading(boolean show) {
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(platform, null);
            }

            @Override
            public void onFailure(ShareError error) {
                callback.onFailure(platform);
            }

            @Override
            public void onCancel() {
                callback.onCancel2(platform);
            }
        });
    }

    /**
     * Sends the entity's video to another app through the system chooser.
     */
    public static void shareMore(FragmentActivity activity, ShareEntity entity, ShareCallback callback) {
        share(Platform.More, activity, entity, callback);
    }
}
