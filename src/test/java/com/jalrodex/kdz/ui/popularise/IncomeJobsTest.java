/*
 * Drives the referral income flow under Robolectric, starting from a signed-in main screen and a
 * tap on its income button, then following started intents into the income, invited-users, wallet
 * and withdraw screens. Each screen fills itself from a server reply, so the checks first poll
 * with Jobs.waitFor until the views they read are populated. Shared helpers read row texts from
 * RecyclerView children, the latest toast and the wallet balance. The withdraw tests read the
 * balance before a submit and again from a freshly built wallet afterwards, and compare the two.
 */
package com.jalrodex.kdz.ui.popularise;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.kdz.App;
import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.ui.main.ActMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Referral income jobs: the income screen with its posters, copying the code, sharing a poster,
 * the invited users, the wallet and the withdrawal, from ActMain's income button on.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomeJobsTest {
    @Test
    public void incomeShowsTheIndexAndPostersWithTheCodeDrawnAtTheirPlace() {
        ActIncome income = openIncome();
        assertEquals("K8D2QX", income.tvInvitationCode.getText().toString());
        assertEquals("2", income.tvMyUserSum.getText().toString());
        Jobs.waitFor("the posters", () -> postersShown(income));
        // posters.json: both have the code at x 100, baseline 560, size 40, one white, one #FFD200
        Set<String> colours = new HashSet<>();
        // Every file in the "temp" directory is taken as a rendered poster. The scan covers x 100
        // to 259 and y 530 to 559, the strip just above the 560 baseline where 40-pixel glyphs
        // sit, and records which of the two colours turn up anywhere. The assertion needs both
        // colours, so a poster that draws the code in the wrong place or colour fails it.
        for (File file : App.getApp().component.getFile("temp").listFiles()) {
            Bitmap poster = BitmapFactory.decodeFile(file.getPath());
            for (int x = 100; x < 260; x++) {
                for (int y = 530; y < 560; y++) {
                    int c = poster.getPixel(x, y);
                    // Yellow means red above 220, blue below 90 and green within 30 of 0xD2 (181
                    // to 239); #FFD200 gives 255, 210, 0 and matches. White needs all three
                    // channels above 220, so one pixel can never count as both.
                    if (Color.red(c) > 220 && Color.blue(c) < 90 && Math.abs(Color.green(c) - 0xD2) < 30) colours.add("yellow");
                    if (Color.red(c) > 220 && Color.green(c) > 220 && Color.blue(c) > 220) colours.add("white");
                }
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("white", "yellow")), colours);
    }

    @Test
    public void copyPutsTheCodeOnTheClipboardAndShareHandsThePosterToWechat() {
        ActIncome income = openIncome();
        income.findViewById(R.id.tv_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) income.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("K8D2QX", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The expected text begins with a space, and assertEquals compares it exactly.
        assertEquals(" 邀请码已复制", latestToast());
        Jobs.waitFor("the posters", () -> postersShown(income));
        income.findViewById(R.id.tv_share_timeline).performClick();
        // WeChat is not installed here: its SDK turns the request down, and nothing in the app reports it
        assertTrue(Jobs.wechatRefusedARequest());
    }

    @Test
    public void beforeTheIndexArrivesCopyDoesNothingAndShareSaysThePosterIsComing() {
        Jobs.signIn();
        ActMain main = Jobs.launchMain();
        main.findViewById(R.id.iv_my_income).performClick();
        // The intent is taken from the shadow so that the screen can be built by hand and stopped
        // after create, before the index reply can be handled.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // created only: the index reply waits on the main looper
        ActIncome income = Robolectric.buildActivity(ActIncome.class, next).create().get();
        // share is called directly with the copy and share views, as a tap would call it. With no
        // index loaded, the copy leaves the clipboard empty and the share only shows a toast.
        income.share(income.findViewById(R.id.tv_copy_code));
        income.share(income.findViewById(R.id.tv_share_wechat));
        assertFalse(((ClipboardManager) income.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertEquals("海报正在生成中，请稍后..", latestToast());
        assertFalse(Jobs.wechatRefusedARequest());
    }

    @Test
    public void myUsersListsTheInvitedUsers() {
        ActIncome income = openIncome();
        income.findViewById(R.id.ll_my_user).performClick();
        ActMyUser users = Jobs.startNext(income, ActMyUser.class);
        Jobs.waitFor("the users", () -> !texts(users.rvList, R.id.tv_name).isEmpty());
        assertEquals(Arrays.asList("小明", "阿花"), texts(users.rvList, R.id.tv_name));
        // Rows are compared in child order, and the amounts are expected with two decimals, zero
        // included.
        assertEquals(Arrays.asList("9.90", "0.00"), texts(users.rvList, R.id.tv_money));
    }

    @Test
    public void walletShowsTheBalanceTheWithdrawnTotalAndTheRecords() {
        ActIncome income = openIncome();
        ActMyWallet wallet = openWallet(income);
        // Both values are parsed floats, so a tolerance of 0.001 is used.
        assertEquals(Float.parseFloat(income.tvMyWallet.getText().toString()), balance(wallet), 0.001);
        assertTrue(wallet.tvExtractTip.getText().toString().matches("累计已提现\\d+\\.\\d\\d元"));
        assertTrue(texts(wallet.rvList, R.id.tv_title).contains("邀请奖励 小明"));
    }

    @Test
    public void withdrawLowersTheBalanceTheWalletThenShows() {
        ActMyWallet wallet = openWallet(openIncome());
        float balance = balance(wallet);
        ActWithdraw withdraw = openWithdraw(wallet);
        assertEquals("提交成功", submit(withdraw, "13800000000", "张三", "20"));
        assertTrue(withdraw.isFinishing());
        // The balance is read from a newly built wallet so that it reflects the server state after
        // the submit, which should be exactly 20 lower.
        ActMyWallet after = reopenWallet();
        assertEquals(balance - 20, balance(after), 0.001);
        // The newest record is expected to be the first row.
        assertEquals("提现到支付宝 13800000000", texts(after.rvList, R.id.tv_title).get(0));
    }

    @Test
    public void withdrawChecksTheFormAndSendsOnlyAGoodRequest() {
        ActMyWallet wallet = openWallet(openIncome());
        float balance = balance(wallet);
        ActWithdraw withdraw = openWithdraw(wallet);
        withdraw.tvTips.performClick();
        // The tip fills in the balance with two decimals. Locale.US keeps the separator a dot,
        // whatever the default locale is.
        assertEquals(String.format(Locale.US, "%.2f", balance), withdraw.etWdSum.getText().toString());
        // only whole numbers pass, and the balance the tip fills in has decimals
        assertEquals("金额填写格式不正确!", submit(withdraw, "13800000000", "张三", withdraw.etWdSum.getText().toString()));
        // Each failing case gets exactly one field wrong: an empty name, 19 below the 20 minimum,
        // a 10-digit account, and an 11-character account that contains a letter.
        assertEquals("请将提现信息填写完整", submit(withdraw, "13800000000", "", "20"));
        assertEquals("所填金额必须大于等于20元才能提现", submit(withdraw, "13800000000", "张三", "19"));
        assertEquals("支付宝账号不合法,请填写手机号或邮箱", submit(withdraw, "1380000000", "张三", "20"));
        assertEquals("支付宝账号不合法,请填写手机号或邮箱", submit(withdraw, "15a00000000", "张三", "20"));
        assertFalse(withdraw.isFinishing());
        assertEquals("提交成功", submit(withdraw, "zhang.san@example.com", "张三", "20"));
        // only the e-mail request reached the server
        assertEquals(balance - 20, balance(reopenWallet()), 0.001);
    }

    private static ActIncome openIncome() {
        Jobs.signIn();
        ActMain main = Jobs.launchMain();
        main.findViewById(R.id.iv_my_income).performClick();
        ActIncome income = Jobs.startNext(main, ActIncome.class);
        // The index counts as loaded once its reply has put a non-empty invitation code on screen.
        Jobs.waitFor("the index", () -> income.tvInvitationCode.length() > 0);
        return income;
    }

    private static ActMyWallet openWallet(ActIncome income) {
        income.findViewById(R.id.ll_my_wallet).performClick();
        return loaded(Jobs.startNext(income, ActMyWallet.class));
    }

    /** The wallet as the income screen opens it again (ActivityStarter drops a second start within 400 ms). */
    private static ActMyWallet reopenWallet() {
        return loaded(Robolectric.buildActivity(ActMyWallet.class).setup().get());
    }

    private static ActMyWallet loaded(ActMyWallet wallet) {
        // The wallet counts as loaded once at least one record row is laid out.
        Jobs.waitFor("the wallet", () -> !texts(wallet.rvList, R.id.tv_title).isEmpty());
        return wallet;
    }

    /** Through the wallet header's withdraw button. */
    private static ActWithdraw openWithdraw(ActMyWallet wallet) {
        wallet.findViewById(R.id.tv_extract).performClick();
        return Jobs.startNext(wallet, ActWithdraw.class);
    }

    private static float balance(ActMyWallet wallet) {
        return Float.parseFloat(wallet.tvMoneyValid.getText().toString());
    }

    /** Fills in the form, taps the button and returns the toast it led to. */
    private static String submit(ActWithdraw withdraw, String account, String name, String amount) {
        withdraw.etAlipay.setText(account);
        withdraw.etName.setText(name);
        withdraw.etWdSum.setText(amount);
        // The earlier toasts are cleared so that the wait below sees only the toast from this tap.
        // Without the reset, a previous submit's toast would end the wait at once.
        ShadowToast.reset();
        withdraw.findViewById(R.id.btn_wd_ok).performClick();
        Jobs.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String latestToast() {
        // The toast is posted to the main looper, so the looper is drained before its text is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean postersShown(ActIncome income) {
        RecyclerView gallery = income.grvList;
        // The gallery is ready only when the adapter holds exactly two posters and at least one
        // row is laid out. Every laid-out row's image must also have a drawable.
        if (gallery.getAdapter().getItemCount() != 2 || gallery.getChildCount() == 0) return false;
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if (((ImageView) gallery.getChildAt(i).findViewById(R.id.iv_photo)).getDrawable() == null) return false;
        }
        return true;
    }

    /** The texts of the views with this id in the list's rows, in order. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Rows without a view of this id are skipped, so other row types add no blank entries.
            if (view != null) texts.add(view.getText().toString());
        }
        return texts;
    }
}
