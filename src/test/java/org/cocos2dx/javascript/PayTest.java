/*
 * Pays the signed-in game's orders through LGSDK.tryPay and checks the code and message that the
 * pay callback gets. payBy finds the cash desk (MobileActivity) and fetches the page its web view
 * loaded. It then hands the link with a given label to the web view's client, as a tap would.
 * close waits for the desk to finish and passes its result to the game's activity, and only then
 * does the callback fire. The Alipay outcome is switched with PayTask's test flag, and a WeChat
 * payment counts once it is recorded on PayRoutes. The method names fix the run order from a_ to
 * f_.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.server.PayRoutes;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pay from the started app, signed in as the device's guest (the silent login mode, mcc001): the
 * order's cash desk, Alipay and WeChat, cancelling, and the payload's checks. The SDK stays
 * initialised and signed in across the tests of the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest {
    /**
     * Each test gets its own SdkServer, so the request counts below start at 0.
     */
    @Rule
    public GameStart game = new GameStart();

    /** The game's order of 6 yuan, signed with the key. */
    private static String order(String amount, String key) {
        // Each call gets a fresh game order id from System.nanoTime, so two pays in one test never
        // share an id. The amount is passed as a string: "600" for the usual order, and "" for the
        // test of a missing amount.
        return LGSDK.generateSign(AppData.getInstance().getOpenId(), "game-" + System.nanoTime(), "60 gems", amount,
                "https://game.example/notify", "gems60", null, 0, 0, null, null, key);
    }

    private String key() throws Exception {
        // This is the key the server holds in its pay settings. Signing with it lets the order
        // pass, while test e signs with a different key.
        return game.server.config.getJSONObject("pay").getString("secret_key");
    }

    /** Pays the game's order: the cash desk it opens, whose page leads on by the link of the label. */
    private ActivityController<? extends Activity> payBy(String label, Paid paid) throws Exception {
        LGSDK.tryPay(game.activity, order("600", key()), paid);
        ActivityController<? extends Activity> desk = GameStart.screen(MobileActivity.class);
        // The wait lasts until the web view is shown, so the page has started loading.
        WebView page = GameStart.view(desk.get(), "ss_webview");
        // The test fetches the page itself from the URL the web view last loaded, and only reads
        // the link from it.
        String link = link(shadowOf(page).getLastLoadedUrl(), label);
        // Calling the client's override directly stands in for a tap on the link. The client
        // decides where the channel's link leads.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        return desk;
    }

    /** The address of the page's link with the label. */
    private static String link(String url, String label) throws Exception {
        // The "\A" delimiter makes next() return the whole page as one token.
        Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        // The label goes into the pattern as written. For example, `href="/pay/a">支付宝<` gives
        // "/pay/a" as group 1.
        Matcher link = Pattern.compile("href=\"([^\"]*)\">" + label + "<").matcher(page.next());
        assertTrue(link.find());
        return link.group(1);
    }

    /** Waits for the cash desk to close and hands its result to the game's activity. */
    private void close(ActivityController<? extends Activity> desk, Paid paid) throws Exception {
        // The order matters. The desk has to finish before its result can be handed on, and the
        // callback only fires once the game's activity has received that result.
        GameStart.await(() -> desk.get().isFinishing());
        game.returnResult(desk);
        GameStart.await(() -> paid.code != null);
    }

    @Test
    public void a_anAlipayPaymentLeftUnpaidIsNotPaid() throws Exception {
        game.signIn();
        Paid support = new Paid();
        // A code of 0 from the support query for 600 means paying is possible. The pay itself
        // comes after that.
        LGSDK.queryPaySupport(game.activity, 600, (code, message) -> support.onPayResult(code, message));
        GameStart.await(() -> support.code != null);
        assertEquals(0, (int) support.code);

        Paid paid = new Paid();
        // The test flag is off, so Alipay reports the payment as not made. In these tests the
        // message starts with 1 for Alipay, 2 for WeChat and -1 for back.
        close(payBy("支付宝", paid), paid);

        assertEquals(104, (int) paid.code);
        assertEquals("1---6001:用户中途取消", paid.message);
    }

    @Test
    public void b_anAlipayPaymentIsPaidWhenAlipaySaysSo() throws Exception {
        game.signIn();
        // The flag is static, and the finally block turns it off again so that later tests see an
        // unpaid Alipay.
        PayTask.setPaidForTest(true);
        try {
            Paid paid = new Paid();
            close(payBy("支付宝", paid), paid);

            assertEquals(0, (int) paid.code);
            assertEquals("1---9000:支付成功", paid.message);
        } finally {
            PayTask.setPaidForTest(false);
        }
    }

    @Test
    public void c_aWeChatOrderIsPaidOnlyWhenTheServerHasThePayment() throws Exception {
        game.signIn();
        // Installing a package under WeChat's name makes the desk treat WeChat as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        Paid unpaid = new Paid();
        ActivityController<? extends Activity> desk = payBy("微信支付", unpaid);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(opened.getDataString().startsWith("weixin://"));
        // back from WeChat, the order is queried
        desk.pause().resume();
        // No payment has been recorded for this order, so the server answers NOT_PAID and the
        // callback gets 104.
        close(desk, unpaid);
        assertEquals(104, (int) unpaid.code);
        assertEquals("2---104:NOT_PAID", unpaid.message);

        Paid paid = new Paid();
        desk = payBy("微信支付", paid);
        // The payment is recorded under the desk's order_no before the resume, so the query made
        // on resume finds it paid.
        PayRoutes.recordPaymentForTest(desk.get().getIntent().getStringExtra("order_no"));
        desk.pause().resume();
        close(desk, paid);
        assertEquals(0, (int) paid.code);
        assertEquals("2---PAID:支付成功", paid.message);
    }

    @Test
    public void d_backCancelsThePayment() throws Exception {
        game.signIn();
        Paid paid = new Paid();
        LGSDK.tryPay(game.activity, order("600", key()), paid);
        ActivityController<? extends Activity> desk = GameStart.screen(MobileActivity.class);
        GameStart.view(desk.get(), "ss_webview");
        // Back is pressed once the web view is showing and before any link is followed.
        desk.get().onBackPressed();
        close(desk, paid);

        assertEquals(104, (int) paid.code);
        assertEquals("-1---用户点击返回按钮取消支付", paid.message);
    }

    @Test
    public void e_aPayloadWithoutAnAmountOrSignedWithAnotherKeyIsRefused() throws Exception {
        game.signIn();
        Paid noAmount = new Paid();
        // An empty amount is refused inside tryPay itself. The code is set before the call
        // returns, with no await and no create_order request.
        LGSDK.tryPay(game.activity, order("", key()), noAmount);
        assertEquals(103, (int) noAmount.code);
        assertTrue(noAmount.message.contains("支付金额必须大于 0"));
        assertEquals(0, game.server.count("/game_sdk/pay/create_order"));

        Paid otherKey = new Paid();
        // A payload signed with another key still reaches create_order, so the count becomes 1.
        // The failure code 10005 comes back from that request.
        LGSDK.tryPay(game.activity, order("600", "another-key"), otherKey);
        GameStart.await(() -> otherKey.code != null);
        assertEquals(10005, (int) otherKey.code);
        assertEquals(1, game.server.count("/game_sdk/pay/create_order"));
    }

    /** What the pay callback was told. */
    @Test
    public void f_aPaySupportQueryTheServerFailsIsAnsweredWithANetworkError() throws Exception {
        game.signIn();
        // Without its pay settings the server fails the query.
        game.server.config.remove("pay");
        Paid support = new Paid();
        LGSDK.queryPaySupport(game.activity, 600, (code, message) -> support.onPayResult(code, message));
        GameStart.await(() -> support.code != null);

        // -1 is the code for the network error that the failed query produces.
        assertEquals(-1, (int) support.code);
    }

    /**
     * code is an Integer so that null can mean the callback hasn't run yet, and the tests wait on
     * exactly that.
     */
    private static class Paid implements LGPayCallback {
        Integer code;
        String message;

        @Override
        public void onPayResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
