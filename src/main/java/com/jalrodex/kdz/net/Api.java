package com.jalrodex.kdz.net;

import android.content.Context;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.model.Muser;
import com.jalrodex.kdz.model.NativeUser;
import com.quaneto.ui.base.BaseApplication;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.i;

/**
 * The app server's calls. Each reply reaches its callback on the main thread. A call made from a
 * screen (context not null) also shows a toast when it fails.
 */
public final class Api {

    public static String baseUrl = setting();

    /**
     * The server's address: the system property kdz.api.base, else the api_base_url resource.
     */
    private static String setting() {
        String url = System.getProperty("kdz.api.base");
        return url != null ? url : BaseApplication.getInstance().getString(R.string.api_base_url);
    }

    /**
     * A request to the app server, carrying the signed-in user's uid and token.
     */
    private static i request(String path, RequestMethod method) {
        Muser user = NativeUser.getInstance().getUser();
        return new i(baseUrl + path, method).c("uid", String.valueOf(user.uid)).c("token", user.token);
    }

    private static void send(Context context, i request, HttpCallback<String> callback) {
        NetworkClient.getInstance().execute(request, context == null ? callback : new ToastResponseListener(callback));
    }

    /**
     * The app config: the newest version and the share text.
     */
    public static void requestAppConfig(Context context, HttpCallback<String> callback) {
        send(context, request("/app/config", RequestMethod.GET), callback);
    }

    /**
     * The signed-in user as the server has it now.
     */
    public static void requestUserInfo(Context context, HttpCallback<String> callback) {
        send(context, request("/user/info", RequestMethod.GET), callback);
    }

    public static void requestMusicCategories(Context context, HttpCallback<String> callback) {
        send(context, request("/music/categories", RequestMethod.GET), callback);
    }

    /**
     * page counts from 1.
     */
    public static void requestMusicList(Context context, int page, String categoryId, HttpCallback<String> callback) {
        send(context, request("/music/list", RequestMethod.GET)
                .c("page", String.valueOf(page)).c("cid", categoryId), callback);
    }

    /**
     * lastKeyword is the term of the previous successful search: equal to keyword, the call asks
     * for the results after the first size ones.
     */
    public static void searchMusic(Context context, String lastKeyword, int size, String keyword, HttpCallback<String> callback) {
        send(context, request("/music/search", RequestMethod.GET).c("last", lastKeyword)
                .c("size", String.valueOf(size)).c("keyword", keyword), callback);
    }

    /**
     * With fromCache, a list cached earlier is answered without asking the server again.
     */
    public static void requestFonts(Context context, HttpCallback<String> callback, boolean fromCache) {
        i req = request("/font/list", RequestMethod.GET);
        if (fromCache)
            req.a("Cache-Control", "max-stale=" + Integer.MAX_VALUE);
        send(context, req, callback);
    }

    public static void requestFontColors(Context context, HttpCallback<String> callback) {
        send(context, request("/font/colors", RequestMethod.GET), callback);
    }

    public static void requestBackImages(Context context, HttpCallback<String> callback) {
        send(context, request("/font/images", RequestMethod.GET), callback);
    }

    /**
     * The style presets.
     */
    public static void requestFontFormats(Context context, HttpCallback<String> callback) {
        send(context, request("/font/formats", RequestMethod.GET), callback);
    }

    public static void submitFeedback(Context context, String contact, String content, String deviceReport, HttpCallback<String> callback) {
        send(context, request("/feedback/submit", RequestMethod.POST)
                .c("contact", contact).c("content", content).c("report", deviceReport), callback);
    }

    /**
     * Binds the invitation code of the user who invited this one.
     */
    public static void registerSpreadCode(Context context, String code, HttpCallback<String> callback) {
        send(context, request("/spread/bind", RequestMethod.POST).c("code", code), callback);
    }

    public static void requestSpreadIndex(Context context, HttpCallback<String> callback) {
        send(context, request("/spread/index", RequestMethod.GET), callback);
    }

    public static void requestSubordinates(Context context, HttpCallback<String> callback) {
        send(context, request("/spread/users", RequestMethod.GET), callback);
    }

    public static void requestSpreadWallet(Context context, HttpCallback<String> callback) {
        send(context, request("/spread/wallet", RequestMethod.GET), callback);
    }

    /**
     * Withdraws price yuan to the Alipay account of the named holder.
     */
    public static void requestWithdrawal(Context context, String price, String account, String name, HttpCallback<String> callback) {
        send(context, request("/spread/withdraw", RequestMethod.POST)
                .c("price", price).c("account", account).c("name", name), callback);
    }

    /**
     * userInfo is WeChat's user-info reply as it came.
     */
    public static void loginWithWechat(Context context, String userInfo, String unionId, HttpCallback<String> callback) {
        send(context, request("/login/wechat", RequestMethod.POST)
                .c("userinfo", userInfo).c("unionid", unionId), callback);
    }

    /**
     * Trades WeChat's auth code for an access token, by WeChat's OAuth call at the server's address.
     */
    public static void requestWechatAccessToken(Context context, String code, HttpCallback<String> callback) {
        send(context, new i(baseUrl + "/sns/oauth2/access_token", RequestMethod.GET)
                .c("code", code).c("grant_type", "authorization_code"), callback);
    }

    public static void requestWechatUserInfo(Context context, String accessToken, String openId, HttpCallback<String> callback) {
        send(context, new i(baseUrl + "/sns/userinfo", RequestMethod.GET)
                .c("access_token", accessToken).c("openid", openId), callback);
    }
}
