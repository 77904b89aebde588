/*
 * Runs the user's profile page. It shows a guest, ordinary or VIP header, the cache size, the app
 * version, and links to terms, privacy, feedback, sharing, upgrade and logout. applyTheme reads
 * the login and VIP state from the NativeUser singleton and rewrites the header views and the
 * tvLogin action. It runs from initData, after a login callback reports success, on
 * dispatchUserState and after logout, so every state change redraws the same views. The generated
 * ActUser_ViewBinding binds the click handlers, and most of them also record an analytics event
 * through logEvent.
 */
package com.jalrodex.kdz.ui.user;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.model.MConfig;
import com.jalrodex.kdz.model.Muser;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.ui.dialog.DialogShare;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.util.AccountKit;
import com.jalrodex.kdz.util.SocialKits;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.Platform;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.workspace.FileWorkspace;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.base.BaseApplication;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.DialogListener;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.dialog.DialogChain;
import com.quaneto.ui.util.GlideLoader;

import third.social.ShareEntity;

/**
 * Implements DialogShare.ShareCallback so the share dialog opened by recommend can report which
 * platform the user picked.
 */
public class ActUser extends BaseActivity implements DialogShare.ShareCallback {

    @BindView(R.id.title_bar)
    AppTitleBar titleBar;

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.cl_user_root)
    ConstraintLayout clUserRoot;
    @BindView(R.id.tv_cache_value)
    TextView tvCacheNum;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.tv_user_role)
    TextView tvUserRole;
    @BindView(R.id.tv_version_value)
    TextView tvVersion;
    @BindView(R.id.tv_logout)
    TextView tvLogout;

    /**
     * Obtained in initData from WorkspaceRegistry. It is read there for the size label and emptied
     * by clearCache.
     */
    private FileWorkspace cacheManager;

    /**
     * Used as the tvLogin action for VIP users. The view argument only lets it fit a
     * click-listener reference, and the call pops back to ActMain.
     */
    private static void goToMain(View view) {
        BaseApplication.popActivity(ActMain.class);
    }

    /**
     * Redraws the header only when the access check reports true. A false result leaves the
     * current state on screen.
     */
    private void onLoginResult(Boolean success) {
        if (success) {
            applyTheme();
        }
    }

    /**
     * The tvLogin click action for logged-in non-VIP users. It starts the VIP access check and
     * feeds the result to onLoginResult.
     */
    private void ensureLoggedIn(View view) {
        AccountKit.checkVipAccess(this, this::onLoginResult);
    }

    /**
     * Chooses one of three layouts: guest, logged-in ordinary user or VIP. In each one it sets the
     * name, the role badge with its colour and icon, the avatar, the logout visibility and both
     * the text and click action of tvLogin. Because every branch resets these views, calling it
     * again after any state change is enough to bring the header up to date.
     */
    private void applyTheme() {
        Muser user = NativeUser.getInstance().getUser();
        if (!NativeUser.getInstance().isLogin()) {
            // 未登录
            tvLogin.setText("立即登录");
            tvUsername.setText("立即登录，录制短视频");
            tvUserRole.setVisibility(View.GONE);
            Drawable defaultAvatar = getResources().getDrawable(R.mipmap.icon_default_avatar);
            ivAvatar.setImageDrawable(defaultAvatar);

            // In the guest state a tap on the header starts the login flow. The view redraws
            // itself when the callback data is Boolean true.
            clUserRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountKit.requireLogin(ActUser.this, new DataCallback() {
                        @Override
                        public void onComplete(Object data) {
                            Boolean data2 = (Boolean) data;
                            if (data2) {
                                applyTheme();
                            }
                        }
                    });
                }
            });
            tvLogout.setVisibility(View.GONE);
            // tvLogin reuses the header's click listener, so both start the same login flow.
            tvLogin.setOnClickListener(v -> clUserRoot.performClick());
        } else {
            // Logged-in users are split by VIP status. Both branches load the avatar with the
            // default image as fallback, and they differ in the role text, colour, icon and
            // tvLogin action.
            if (!NativeUser.getInstance().isVip()) {
                tvUsername.setText(user.nickname);
                tvUserRole.setTextColor(Color.parseColor("#5ff1e9"));
                tvUserRole.setText("普通用户");
                Drawable vip = getResources().getDrawable(R.mipmap.icon_user_ordinary);
                ViewUtils.setCompoundDrawables(tvUserRole, vip, null, null, null);
                tvUserRole.setVisibility(View.VISIBLE);
                GlideLoader.create().loadPathCenterCrop(ivAvatar, user.avatar, R.mipmap.icon_default_avatar);
                tvLogout.setVisibility(View.VISIBLE);

                tvLogin.setText("立即开通VIP");
                tvLogin.setOnClickListener(this::ensureLoggedIn);
            } else {
                tvUsername.setText(user.nickname);
                tvUserRole.setTextColor(Color.parseColor("#ffef6a"));
                tvUserRole.setText("VIP会员");
                Drawable vip = getResources().getDrawable(R.mipmap.icon_user_vip);
                ViewUtils.setCompoundDrawables(tvUserRole, vip, null, null, null);
                tvUserRole.setVisibility(View.VISIBLE);
                tvLogout.setVisibility(View.VISIBLE);

                GlideLoader.create().loadPathCenterCrop(ivAvatar, user.avatar, R.mipmap.icon_default_avatar);
                tvLogin.setText("录制短视频");
                // VIP users already have access, so tvLogin leads back to the main screen.
                tvLogin.setOnClickListener(ActUser::goToMain);
            }
        }
    }

    /**
     * Order matters: cacheManager has to be set before the size is read here and before clearCache
     * can use it. The header is drawn first so it matches the current login state.
     */
    @Override
    protected void initData(Bundle saveInstance) {
        super.initData(saveInstance);
        cacheManager = WorkspaceRegistry.get(CacheDirectories.class);
        applyTheme();
        // The byte count from the workspace is converted to megabytes and formatted to two
        // decimals before "MB" is added.
        String size = MiscUtils.formatDecimal(FileUtils.toMegabytes(cacheManager.getFileSize("")), 2);
        tvCacheNum.setText(size + "MB");
        tvVersion.setText("V" + SystemUtils.getVersionName(this));
    }

    /**
     * Logs an event only for WeChat friends, WeChat moments and copy-link shares. Any other
     * platform passes through without logging.
     */
    @Override
    public void onShared(Platform platform, SocialKits.SocialType type) {
        switch (platform) {
            case Wechat:
                logEvent("recommend_wechat", "在推荐弹字给好友页面将弹字分享给微信好友", null);
                break;
            case WechatCircle:
                logEvent("recommend_moment", "在推荐弹字给好友页面将弹字分享至微信朋友圈", null);
                break;
            case Copy:
                logEvent("recommend_CopyLink", "在推荐弹字给好友页面复制弹字的分享链接", null);
                break;
        }
    }

    /**
     * Called when the login or VIP state changes. The header is redrawn from NativeUser rather
     * than from the two flags passed in.
     */
    @Override
    protected void dispatchUserState(boolean login, boolean vip) {
        super.dispatchUserState(login, vip);
        applyTheme();
    }

    //region UI监听
    @OnClick(R.id.cl_cache)
    void clearCache() {
        logEvent("my_CleanCache", "我的_清除缓存", null);
        // The label is set straight to "0MB" after cleaning instead of being measured again.
        cacheManager.clean(null);
        showToast("清除缓存完毕");
        tvCacheNum.setText("0MB");
    }

    @OnClick(R.id.tv_terms)
    void openTerms() {
        AccountKit.openWeb(this, "使用条款", Api.baseUrl + "/me/clause");
        logEvent("my_term", "在“我的”页面点击使用条款", null);
    }

    @OnClick(R.id.tv_feedback)
    void forwardFeedback() {
        startActivityOf(ActFeedback.class, 0, null);
        logEvent("my_feedback", "在“我的”页面点击意见反馈", null);
    }

    @OnClick(R.id.tv_user_role)
    void forwardVip() {
        // Passes no callback, so the result of the access check does not redraw this page.
        AccountKit.checkVipAccess(this, null);
        logEvent("my_VIPPurchase", "在“我的”页面点击VIP会员", null);
    }

    @OnClick(R.id.tv_privacy)
    void openPrivacy() {
        AccountKit.openWeb(this, "隐私政策", Api.baseUrl + "/me/privacy");
        logEvent("my_ContactUs", "在“我的”页面点击隐私政策", null);
    }

    @OnClick(R.id.tv_app_recd)
    void recommend() {
        // The share content comes from the default share fields of the config held by NativeUser.
        // The share URL is passed in two argument positions.
        MConfig config = NativeUser.getInstance().getConfig();
        MConfig.MShare shareInfo = config.shareInfo;
        ShareEntity entity = ShareEntity.create(shareInfo.def_share_title,
                shareInfo.def_share_text,
                shareInfo.def_share_url,
                shareInfo.def_share_img,
                "",
                shareInfo.def_share_url)
                .markImage(false);
        // This activity is the share callback, so a completed share reaches onShared. Cancelling
        // the dialog instead logs the recommend_cancel event through the listener.
        new DialogShare(this, entity)
                .setCallback(this)
                .setListener(new DialogListener() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                        super.onCancel(dialog);
                        logEvent("recommend_cancel", "进入在推荐弹字给好友页面后什么都没做，返回了", null);
                    }
                }).show();
        logEvent("my_recommend", "在“我的”页面点击推荐弹字给好友", null);
    }

    @OnClick(R.id.cl_check_upgrade)
    void checkUpgrade() {
        // The DialogChain logs one event when the resulting dialog is shown and another when it is
        // hidden, and it calls super first in both cases.
        AccountKit.requireVip(this, true, new DialogChain() {
            @Override
            public void onShow(BaseDialog dialog) {
                super.onShow(dialog);
                logEvent("CheckNewVersion_ConfirmUpgrade", "点击检查新版本后选择升级", null);
            }

            @Override
            public void onHide(BaseDialog dialog) {
                super.onHide(dialog);
                logEvent("CheckNewVersion_RefuseUpgrade", "点击检查新版本后不选择升级", null);
            }
        });
        logEvent("my_CheckNewVersion", "在“我的”页面点击检查新版本", null);
    }

    @OnClick(R.id.tv_logout)
    void logout() {
        // Runs only when a user is logged in. After NativeUser is cleared, applyTheme switches the
        // header to the guest layout, which also hides this logout button.
        if (NativeUser.getInstance().isLogin()) {
            NativeUser.getInstance().clear();
            applyTheme();
        }
    }
    //endregion

    @Override
    protected int getLayoutId() {
        return R.layout.act_user;
    }

    @Override
    protected void initAndLoad(Bundle saveInstance) {
        super.initAndLoad(saveInstance);
        // Passes the app's major colour as the only entry of the colour array.
        setColors(new int[]{ContextCompat.getColor(this, R.color.app_major_color)});
    }
}
