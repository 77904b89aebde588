package com.jalrodex.kdz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.EditText;

import com.jalrodex.kdz.App;
import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.model.Muser;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.ui.popularise.ActBindCode;
import com.jalrodex.kdz.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1 and 2: WeChat login from the main screen, and the invitation code after a first login.
 */
@RunWith(HostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest {
    @Test
    public void firstLoginThroughWechatStoresUserAndOpensBindCode() throws Exception {
        // Without this package the SDK finds no WeChat; the second test relies on that case.
        installWechat();
        ActMain main = Jobs.launchMain();
        Dialog login = clickWechatLogin(main);
        // The authorisation request must target WeChat's package and ask for the snsapi_userinfo
        // scope.
        Intent request = Shadows.shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        // Starting WXEntryActivity with the reply gives the app the auth code. The user arrives
        // asynchronously, so waitFor polls until NativeUser reports a login.
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(resp)).setup();
        Jobs.waitFor("login", () -> NativeUser.getInstance().isLogin());
        // A completed login also closes the dialog that started it.
        assertFalse(login.isShowing());
        Muser saved = NativeUser.getInstance().read(App.getApp(), false).getUser();
        assertEquals("测试用户", saved.nickname);
        assertEquals(0, saved.vip);
        // the stand-in reports first=1 only for its first login of this WeChat user (tests before may have signed in)
        assertEquals(saved.first == 1, started(main, ActBindCode.class));
    }

    @Test
    public void loginWithoutWechatAppFailsAndKeepsDialog() {
        // Here no WeChat package was installed, so the click toasts 授权失败, the dialog stays open
        // and nobody is signed in.
        ActMain main = Jobs.launchMain();
        Dialog login = clickWechatLogin(main);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertFalse(NativeUser.getInstance().isLogin());
    }

    @Test
    public void invitationCodeIsBoundOnce() {
        Jobs.signIn();
        Jobs.launchMain();
        // the screen DialogLogin opens after a first login (see the test above)
        ActBindCode bind = Robolectric.buildActivity(ActBindCode.class).setup().get();
        submit(bind, "INV2024");
        // The bind answer comes back asynchronously; a successful bind finishes the screen and
        // toasts 提交成功.
        Jobs.waitFor("bind", bind::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // A second screen with a different code is refused with a toast and is not finished.
        ActBindCode again = Robolectric.buildActivity(ActBindCode.class).setup().get();
        submit(again, "OTHER1"); // the stand-in keeps the code bound first and says so
        Jobs.waitFor("refusal", () -> "已绑定过邀请码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void invitationCodeEmptyIsNotSent() {
        Jobs.signIn();
        Jobs.launchMain();
        ActBindCode bind = Robolectric.buildActivity(ActBindCode.class).setup().get();
        // The count taken before the submit lets the check prove that exactly one toast, the
        // empty-code warning, followed it.
        int toasts = ShadowToast.shownToastCount();
        submit(bind, "   ");
        Jobs.signIn(); // three round trips to the stand-in: a bind sent before them would have its answer toasted by now
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请填写邀请码", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
    }

    /**
     * Drains the activity's queue of started intents and returns true at the first whose component
     * class is type. Intents without a component are skipped, and every intent read is consumed.
     */
    private static boolean started(ActMain main, Class<?> type) {
        for (Intent next; (next = Shadows.shadowOf(main).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()))
                return true;
        return false;
    }

    private static void submit(ActBindCode bind, String code) {
        ((EditText) bind.findViewById(R.id.et_inv_code)).setText(code);
        bind.findViewById(R.id.tv_inv_ok).performClick();
        // Idling the main looper runs whatever the click posted before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    private static Dialog clickWechatLogin(ActMain main) {
        // Idling after each click runs the posted work, such as showing the dialog and
        // ButterKnife's main-looper task that re-arms debounced clicks. Without that task the
        // second click would be dropped.
        main.findViewById(R.id.civ_record).performClick();
        ShadowLooper.idleMainLooper();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.iv_wx_login).performClick();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** WeChat, as the SDK checks it: the package com.tencent.mm signed with WeChat's certificate. */
    private static void installWechat() throws Exception {
        // The SDK's own expected certificate is read by reflection, so the fake package carries
        // exactly the signature it compares against.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        Shadows.shadowOf(App.getApp().getPackageManager()).installPackage(wechat);
    }

    /** The Intent WeChat sends back to the app's entry activity, built by the SDK's message channel. */
    private static Intent wechatAnswer(SendAuth.Resp resp) {
        // The wrapper changes only getPackageName, so the SDK sends its message as from
        // com.tencent.mm while using the app's context for everything else.
        Context wechat = new ContextWrapper(App.getApp()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = App.getApp().getPackageName();
        args.targetClassName = args.targetPkgName + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
        args.bundle = new Bundle();
        // The response is serialised into the bundle the way the SDK carries it between apps.
        resp.toBundle(args.bundle);
        // send starts an activity through the given context. Its intent is taken from the app's
        // queue, and the token extra that marks it as a WeChat message is added.
        MMessageActV2.send(wechat, args);
        return Shadows.shadowOf(App.getApp()).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }
}
