/*
 * Runs WeChat login in three asynchronous steps: an authorization request through the WeChat app,
 * an HTTP exchange of the returned code for an access token and openid, and an HTTP fetch of the
 * user profile. loginWithWechat registers a listener with WechatEntryActivity whose success hands
 * the code to requestAccessToken, which on success calls fetchUserInfo. Only that last step calls
 * the caller's onSuccess, and every failure along the way ends in the caller's onFailure with a
 * ShareError.
 */
package third.social;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLogin extends WechatApiHolder {
    /**
     * The WechatApiHolder constructor does not read its context argument, so null is passed.
     */
    protected WechatLogin() {
        super(null);
    }

    public static void loginWithWechat(android.support.v4.app.FragmentActivity activity, final WechatAuthCallback callback) {
        logger.debug("loginWithWechat");
        IWXAPI wxApi = WechatApiHolder.create(activity).createApi(activity);
        ShareError error = null;
        if (wxApi.isWXAppInstalled()) {
            try {
                // Fails with a ShareError unless a class named after the package plus
                // .wxapi.WXEntryActivity can be loaded.
                Class.forName(activity.getPackageName() + ".wxapi.WXEntryActivity");
                // Wraps the caller's callback so that an auth success goes on to the token
                // exchange instead of straight to the caller.
                WechatEntryActivity.setAuthListener(new WechatAuthCallback() {
                    @Override
                    public void onSuccess(WechatUserInfo userInfo) {
                        requestAccessToken(userInfo.code, callback);
                    }

                    @Override
                    public void onFailure(ShareError error) {
                        callback.onFailure(error);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }
                });

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // A false sendReq fails at once; otherwise the outcome arrives later through
                // WechatEntryActivity.
                if (!wxApi.sendReq(req)) {
                    callback.onFailure(new ShareError(-1, "无效授权请求"));
                }
                return;
            } catch (ClassNotFoundException e) {
                error = new ShareError(-1, "未找到授权代理组件");
            }
        } else {
            if (wxApi.isWXAppInstalled()) {
                return;
            }
            error = new ShareError(-1, "未安装客户端");
        }
        // Reached only with an error set: no entry class, or WeChat not installed.
        callback.onFailure(error);
    }

    private static void fetchUserInfo(String accessToken, String openId, final WechatAuthCallback callback) {
        logger.debug("getWechatUserInfo");
        Api.requestWechatUserInfo(null, accessToken, openId, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<String> response) {
                try {
                    // getString and getInt throw JSONException on a missing key, so every field
                    // read here, including the discarded country and privilege, must be present or
                    // the catch reports a failure.
                    JSONObject jsonObject = new JSONObject(response.get());
                    if (jsonObject.has("openid")) {
                        String openid = jsonObject.getString("openid");
                        String nickname = jsonObject.getString("nickname");
                        int sex = jsonObject.getInt("sex");
                        String province = jsonObject.getString("province");
                        String city = jsonObject.getString("city");
                        jsonObject.getString("country");
                        String headimgurl = jsonObject.getString("headimgurl");
                        jsonObject.getString("privilege");
                        String unionid = jsonObject.getString("unionid");
                        // Joins province and city with a space, e.g. Guangdong and Shenzhen give
                        // "Guangdong Shenzhen"; empty values still leave the space.
                        String location = province + " " + city;
                        // rawResponse keeps the full JSON body; code stays null on this new
                        // object.
                        WechatUserInfo userInfo = new WechatUserInfo(unionid, openid, nickname, sex, headimgurl, location, response.get());
                        callback.onSuccess(userInfo);
                    } else if (jsonObject.has("errcode")) {
                        // A body with errcode carries the server's code and errmsg into the
                        // ShareError; a body with neither key gets -1.
                        callback.onFailure(new ShareError(jsonObject.getInt("errcode"), jsonObject.getString("errmsg")));
                    } else {
                        callback.onFailure(new ShareError(-1, "授权数据异常"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(new ShareError(-1, "授权数据异常"));
                }
            }

            @Override
            public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response<String> response) {
                // Network failures use -1 here, while requestAccessToken passes the HTTP response
                // code.
                callback.onFailure(new ShareError(-1, response.getException().getMessage()));
            }
        });
    }

    private static void requestAccessToken(String code, final WechatAuthCallback callback) {
        logger.debug("getTokenByCode");
        Api.requestWechatAccessToken(null, code, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.get());
                    // Only access_token and openid are used, yet every key read below must exist.
                    if (jsonObject.has("access_token")) {
                        String accessToken = jsonObject.getString("access_token");
                        jsonObject.getInt("expires_in");
                        jsonObject.getString("refresh_token");
                        String openId = jsonObject.getString("openid");
                        jsonObject.getString("scope");
                        jsonObject.getString("unionid");
                        // Chains to the profile request with the same callback, so the caller
                        // hears only from the final step or from the first failure.
                        fetchUserInfo(accessToken, openId, callback);
                    } else if (jsonObject.has("errcode")) {
                        callback.onFailure(new ShareError(jsonObject.getInt("errcode"), jsonObject.getString("errmsg")));
                    } else {
                        callback.onFailure(new ShareError(-1, "返回异常"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(new ShareError(-1, "返回异常"));
                }
            }

            @Override
            public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response<String> response) {
                callback.onFailure(new ShareError(response.responseCode(), response.getException().getMessage()));
            }
        });
    }

    /**
     * Profile of a logged-in user; code is set only on the partial object built from the auth
     * response.
     */
    public static class WechatUserInfo {
        public final String unionId;
        public final String openId;
        public final String nickname;
        public final int sex;
        public final String headImageUrl;
        public final String location;
        public final String rawResponse;
        public String code;

        WechatUserInfo(String unionId, String openId, String nickname, int sex, String headImageUrl, String location, String rawResponse) {
            this.unionId = unionId;
            this.openId = openId;
            this.nickname = nickname;
            this.sex = sex;
            this.headImageUrl = headImageUrl;
            this.location = location;
            this.rawResponse = rawResponse;
        }
    }
}
