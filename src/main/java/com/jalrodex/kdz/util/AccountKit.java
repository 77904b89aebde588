package com.jalrodex.kdz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.model.MConfig;
import com.jalrodex.kdz.model.Muser;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.ui.dialog.DialogLogin;
import com.jalrodex.kdz.ui.user.ActWeb;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.ui.base.BaseApplication;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.dialog.DialogChain;
import com.quaneto.ui.custom.dialog.MessageDialog;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

/**
 * Login and VIP gates, the app config with its update check, and the web pages. VIP is only ever
 * read from the user the server sent (Muser.vip); opening VIP goes through the server's pay page.
 */
public final class AccountKit {

    private AccountKit() {
    }

    /**
     * The app-update check (despite the name): loads the app config from the server and stores it,
     * then offers a newer version in a dialog whose confirm opens the download address. chain, if
     * any, hears confirm (onShow) and refuse (onHide). With showResult, "no update" is said too and
     * a failed request shows its toast.
     */
    public static void requireVip(final UiHost host, final boolean showResult, final DialogChain chain) {
        final Context context = host.getContext();
        Api.requestAppConfig(showResult ? context : null, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MConfig config;
                try {
                    config = new Gson().fromJson(new JSONObject(response.get()).getJSONObject("data").toString(), MConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                NativeUser.getInstance().setConfig(config);
                if (config.version_code <= versionCode(context)) {
                    if (showResult) BaseApplication.showToast("已是最新版本");
                    return;
                }
                MessageDialog.create(host, config.update_title, config.update_text, "立即升级", "以后再说")
                        .setListener(new DialogChain(chain) {
                            @Override
                            public void onShow(BaseDialog dialog) {
                                host.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(config.update_url)), 0, null);
                                super.onShow(dialog);
                            }
                        }).show();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }
        });
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Re-reads the signed-in user from the server and stores it, so a VIP bought on the pay page
     * shows up. The activity, if it is one of ours, dispatches the change at once.
     */
    public static void refreshUser(final Activity activity) {
        if (!NativeUser.getInstance().isLogin()) {
            return;
        }
        Api.requestUserInfo(null, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    JSONObject data = new JSONObject(response.get()).getJSONObject("data");
                    NativeUser.getInstance().setUser(new Gson().fromJson(data.toString(), Muser.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (activity instanceof BaseActivity && !activity.isFinishing()) {
                    ((BaseActivity) activity).animateSlide(false);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }
        });
    }

    /**
     * For a locked item tapped by a non-VIP user: says it is for VIP members and offers to open
     * VIP.
     */
    public static void checkVip(final UiHost host) {
        MessageDialog.create(host, "该功能为VIP会员专享", "开通VIP", "取消").setListener(new DialogChain() {
            @Override
            public void onShow(BaseDialog dialog) {
                super.onShow(dialog);
                checkVipAccess(host, null);
            }
        }).show();
    }

    /**
     * Logged out: the login dialog, whose result goes to callback. Logged in without VIP: the
     * server's VIP pay page. A VIP user gets nothing.
     */
    public static void checkVipAccess(UiHost host, DataCallback<Boolean> callback) {
        NativeUser user = NativeUser.getInstance();
        if (!user.isLogin()) {
            requireLogin(host, callback);
        } else if (!user.isVip()) {
            openWeb(host, "开通VIP", Api.baseUrl + "/pay/vip?uid=" + user.getUser().uid
                    + "&token=" + Uri.encode(user.getUser().token));
        }
    }

    /**
     * Shows the login dialog; callback gets true once logged in, false when it is closed.
     */
    public static void requireLogin(UiHost host, DataCallback<Boolean> callback) {
        DialogLogin.showWithCallback(host, callback).show();
    }

    public static void openWeb(UiHost host, String title, String url) {
        Intent intent = new Intent(host.getContext(), ActWeb.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        host.startIntent(intent, 0, null);
    }
}
