/*
 * Robolectric tests, run under HostRunner, that act out the profile and feedback screens reached
 * from ActMain. Each test signs in through Jobs when it needs a user, clicks views and idles the
 * main looper, then checks text, toasts, dialogs, files, the clipboard or the URL that ActWeb
 * loaded. Some tests also fetch that URL over HTTP and expect status 200. The helpers chain
 * together: openFeedback calls openProfile, and openProfile calls launchMain, which stores the
 * main screen in `main` for tests that click it later.
 */
package com.jalrodex.kdz.ui.user;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.jalrodex.kdz.App;
import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.model.MConfig;
import com.jalrodex.kdz.model.Muser;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.util.AccountKit;
import com.quaneto.tools.workspace.WorkspaceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3-10 from the profile screen: profile, log out, VIP, update check, cache, web pages, share,
 * feedback.
 */
@RunWith(HostRunner.class)
public class AccountJobsTest {
    /**
     * Null until launchMain runs. Tests that click views on the main screen must open it through
     * launchMain or openProfile first.
     */
    private ActMain main;

    /** The main screen, storage access granted earlier, so it asks for nothing when it starts. */
    private ActMain launchMain() {
        Shadows.shadowOf(App.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return main = Jobs.launchMain();
    }

    private ActUser openProfile() {
        launchMain();
        main.findViewById(R.id.iv_person_info).performClick();
        // The click has to come before startNext, so that an activity has been started from main
        // for it to pick up.
        return Jobs.startNext(main, ActUser.class);
    }

    private ActFeedback openFeedback() {
        ActUser profile = openProfile();
        click(profile, R.id.tv_feedback);
        return Jobs.startNext(profile, ActFeedback.class);
    }

    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work that the click queued on the main looper, so toasts, text changes and
        // dialogs are in place before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileShowsUserAndLogoutClearsSavedUser() {
        // Signing in before the profile opens lets the screen show this user's nickname.
        Muser user = Jobs.signIn();
        ActUser profile = openProfile();
        assertEquals(user.nickname, profile.tvUsername.getText().toString());
        assertEquals("普通用户", profile.tvUserRole.getText().toString());
        assertEquals("V1.0", profile.tvVersion.getText().toString());

        click(profile, R.id.tv_logout);
        // Reads the saved user back from storage rather than from the screen, so the check covers
        // what logout persisted.
        assertFalse(NativeUser.getInstance().read(App.getApp(), false).isLogin());
        assertEquals("立即登录", profile.tvLogin.getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheWorkspace() throws Exception {
        ActUser profile = openProfile();
        // Two 4096-byte files make the cache non-empty, so the later "0MB" and the missing files
        // can only come from the clear.
        File music = WorkspaceRegistry.get(CacheDirectories.class).getFile("music", "old.mp3");
        File other = WorkspaceRegistry.get(CacheDirectories.class).getFile("music", "old2.mp3");
        for (File file : new File[]{music, other}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[4096]);
            }
        }
        click(profile, R.id.cl_cache);
        assertEquals("清除缓存完毕", ShadowToast.getTextOfLatestToast());
        assertEquals("0MB", profile.tvCacheNum.getText().toString());
        assertFalse(music.exists());
        assertFalse(other.exists());
    }

    @Test
    public void openVipShowsThePayPageAndTheUserStaysNonVip() throws Exception {
        Muser user = Jobs.signIn();
        ActUser profile = openProfile();
        click(profile, R.id.tv_user_role);
        ActWeb pay = Jobs.startNext(profile, ActWeb.class);
        String url = Shadows.shadowOf(pay.mWebView).getLastLoadedUrl();
        // Passing url as the message shows the loaded address if the check fails. startsWith
        // allows more query text after the uid.
        assertTrue(url, url.startsWith(Api.baseUrl + "/pay/vip?uid=" + user.uid));
        // Fetches the pay page itself and checks that it reports the user as non-VIP.
        assertTrue(read(url).contains("未开通VIP"));
        assertFalse(NativeUser.getInstance().isVip());
    }

    @Test
    public void lockedItemShowsTheVipGate() {
        Jobs.signIn();
        launchMain();
        // The signed-in user is not VIP, so the check shows the gate dialog. Its confirm button
        // then opens the pay page.
        AccountKit.checkVip(main);
        ShadowLooper.idleMainLooper();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("该功能为VIP会员专享", ((TextView) gate.findViewById(R.id.tv_major_msg)).getText().toString());
        gate.findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        ActWeb pay = Jobs.startNext(main, ActWeb.class);
        assertTrue(Shadows.shadowOf(pay.mWebView).getLastLoadedUrl().startsWith(Api.baseUrl + "/pay/vip"));
    }

    @Test
    public void checkUpdateLoadsTheConfigAndSaysLatest() {
        ActUser profile = openProfile();
        click(profile, R.id.cl_check_upgrade);
        // The toast appears only after the config has loaded, so the test polls for it instead of
        // asserting right after the click. The loaded config then supplies the default share
        // title.
        Jobs.waitFor("update check", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("给你分享个好东西", NativeUser.getInstance().getConfig().shareInfo.def_share_title);
    }

    @Test
    public void helpTermsPrivacyAndAgreementPagesComeFromTheServer() throws Exception {
        ActUser profile = openProfile();
        // The help icon and the record button live on the main screen, which stays alive under the
        // profile, so both activities are clicked in turn.
        click(main, R.id.iv_help_info);
        assertPage(main, "/help");
        click(profile, R.id.tv_terms);
        assertPage(profile, "/me/clause");
        click(profile, R.id.tv_privacy);
        assertPage(profile, "/me/privacy");
        click(main, R.id.civ_record);
        // The record button's dialog links to the agreement page through its own tv_terms view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_terms).performClick();
        ShadowLooper.idleMainLooper();
        assertPage(main, "/me/agreement");
    }

    /** ActWeb loads the page from the server; ActivityStarter refuses another ActWeb within 400 ms. */
    private static void assertPage(android.app.Activity from, String path) throws Exception {
        ActWeb web = Jobs.startNext(from, ActWeb.class);
        assertEquals(Api.baseUrl + path, Shadows.shadowOf(web.mWebView).getLastLoadedUrl());
        read(Api.baseUrl + path);
        // 401 ms is just past the 400 ms window, so the next startNext can see a fresh ActWeb.
        Thread.sleep(401);
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            // "\\A" matches only at the start of input, so next() returns the whole body as one
            // token. An empty body would throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void recommendCopiesTheLinkAndTriesWechat() {
        ActUser profile = openProfile();
        // The link that the sheet copies comes from shareInfo, so the test waits for the config
        // before reading it.
        Jobs.waitFor("config", () -> NativeUser.getInstance().getConfig().shareInfo != null);
        MConfig.MShare share = NativeUser.getInstance().getConfig().shareInfo;
        click(profile, R.id.tv_app_recd);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_copy_link).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share.def_share_url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        click(profile, R.id.tv_app_recd);
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_share_wechat).performClick();
        // After WeChat refuses the request, the sheet must be closed and no activity may have been
        // started.
        Jobs.waitFor("WeChat's refusal", Jobs::wechatRefusedARequest);
        assertFalse(sheet.isShowing());
        assertNull(Shadows.shadowOf(App.getApp()).getNextStartedActivity());
    }

    @Test
    public void feedbackIsSubmitted() {
        Jobs.signIn();
        ActFeedback feedback = openFeedback();
        feedback.etContent.setText("导出的视频在相册里找不到，请帮忙看看。");
        feedback.etContactWay.setText("13800000000");
        click(feedback, R.id.tv_submit_fb);
        // The screen finishes only after a successful submit, so finishing marks the point where
        // the toast can be checked.
        Jobs.waitFor("submit", feedback::isFinishing);
        assertEquals("问题反馈已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsFifteenCharactersAndAContact() {
        ActFeedback feedback = openFeedback();
        // Trimmed, this text is 14 characters. With its four spaces it is 18, so the refusal shows
        // that the surrounding spaces are not counted toward the 15.
        feedback.etContent.setText("  太短了，十四个字还差一点点啊  ");
        feedback.etContactWay.setText("13800000000");
        click(feedback, R.id.tv_submit_fb);
        assertEquals("至少输入15个字", ShadowToast.getTextOfLatestToast());
        feedback.etContent.setText("导出的视频在相册里找不到，请帮忙看看。");
        // A contact made only of spaces is refused like an empty one. The 19-character content
        // passes the length check.
        feedback.etContactWay.setText("   ");
        click(feedback, R.id.tv_submit_fb);
        assertEquals("请填写联系方式！", ShadowToast.getTextOfLatestToast());
        // Both submits were refused, so the screen must still be open.
        assertFalse(feedback.isFinishing());
    }
}
