/*
 * Walks the login screens as one player across five tests that run in name order. Each test relies
 * on the account state the previous one left. GameStart starts the game and a server that counts
 * calls per path; GameStart.nextScreen catches each screen, and views are found by resource name
 * and clicked. A finished screen's result is handed back with returnResult before Logins reports
 * the signed-in user and the login type. SMS codes are read back from the "AccountSms" log.
 */
package com.ss.union.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;

import org.cocos2dx.javascript.GameStart;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The login screens (the mcc002 resources). The SDK keeps its state for the JVM, so the tests run
 * in name order as one player: each goes on from where the last left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc002")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginScreensTest {
    /**
     * The same number is used by both the wrong-code and the captcha tests. The code request in
     * the captcha test comes soon after the earlier one for this phone.
     */
    private static final String PHONE = "13900139000";
    @Rule
    public GameStart game = new GameStart();

    /**
     * Opens the switch screens, a second after the last call (the SDK takes a quicker one for a
     * double click). For a player signed in with the SIM's phone they start at the phone number
     * screen, else at the one-key screen.
     */
    private ActivityController<? extends Activity> switchScreen() throws Exception {
        game.start();
        Thread.sleep(1000);
        LGSDK.switchAccount(game.activity);
        return GameStart.nextScreen();
    }

    /**
     * Types the number into the phone field and presses next, which asks for a code to be sent.
     */
    private static void sendCode(Activity screen, String phone) throws Exception {
        GameStart.<TextView>view(screen, "lg_et_input_phone").setText(phone);
        GameStart.view(screen, "lg_btn_next").performClick();
    }

    /** The code the sign-in stand-in sent last (it logs it in place of the SMS). */
    private static String sentCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("AccountSms");
        // Takes the last logged message and keeps its final four characters as the code.
        String text = sms.get(sms.size() - 1).msg;
        return text.substring(text.length() - 4);
    }

    @Test
    public void a_oneKeyLoginSignsInTheSimPhone() throws Exception {
        game.start();
        Logins logins = Logins.listen();
        LGSDK.loginNormal(game.activity);
        ActivityController<? extends Activity> screen = GameStart.nextScreen();
        GameStart.view(screen.get(), "btn_lg_onekey_login").performClick();
        GameStart.await(() -> screen.get().isFinishing());
        // The one-key screen has finished. Its result must be handed back to the game before the
        // login listener can report.
        game.returnResult(screen);
        logins.await();

        // Login type 1 is expected here, while the switches in later tests expect 3.
        assertEquals(1, logins.type);
        assertEquals("APP_CLOUD_MOBILE", logins.user.login_type);
        assertEquals(1, game.server.count("/game_sdk/account/one_key_login"));
    }

    @Test
    public void b_aWrongCodeIsRefused() throws Exception {
        Logins logins = Logins.listen();
        Activity screen = switchScreen().get();
        sendCode(screen, PHONE);
        GameStart.await(() -> !ShadowLog.getLogsForTag("AccountSms").isEmpty());
        // Chooses a code that surely differs from the one sent: "1111" if the sent code is "0000",
        // and "0000" otherwise.
        String wrong = sentCode().equals("0000") ? "1111" : "0000";
        Logins.typeCode(screen, wrong);
        GameStart.await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code must not reach the phone-login endpoint and must not report any user.
        assertEquals(0, game.server.count("/game_sdk/account/cloud_phone_login"));
        assertNull(logins.user);
    }

    @Test
    public void c_aSecondCodeSoonAfterAsksForTheCaptchaFirst() throws Exception {
        Activity screen = switchScreen().get();
        sendCode(screen, PHONE);
        // This time a dialog must show before any code is logged, since the captcha comes before
        // the SMS.
        GameStart.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("AccountSms").isEmpty());

        // Drags the slider from start to its maximum through its own listener, as a touch would
        // do. Only then is the code sent to PHONE.
        SeekBar slider = findSlider(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        slider.setProgress(slider.getMax());
        listener.onStopTrackingTouch(slider);
        GameStart.await(() -> !ShadowLog.getLogsForTag("AccountSms").isEmpty());

        assertTrue(ShadowLog.getLogsForTag("AccountSms").get(0).msg.contains(PHONE));
        GameStart.view(screen, "sms_code_et");
    }

    /**
     * Searches the view tree depth first and returns the first SeekBar found, or null when there
     * is none.
     */
    private static SeekBar findSlider(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar slider = findSlider(((ViewGroup) view).getChildAt(i));
                if (slider != null) {
                    return slider;
                }
            }
        }
        return null;
    }

    @Test
    public void d_switchToAnotherPhoneWithTheCodeSent() throws Exception {
        Logins logins = Logins.listen();
        ActivityController<? extends Activity> screen = switchScreen();
        // The code logged for this new number is typed back in. This must lead to exactly one
        // phone-login call, since the wrong code in the earlier test made none.
        sendCode(screen.get(), "13700137000");
        GameStart.await(() -> !ShadowLog.getLogsForTag("AccountSms").isEmpty());
        Logins.typeCode(screen.get(), sentCode());
        GameStart.await(() -> screen.get().isFinishing());
        game.returnResult(screen);
        logins.await();

        assertEquals(3, logins.type);
        assertEquals("APP_CLOUD_MOBILE", logins.user.login_type);
        assertEquals("13700137000", logins.user.mobile);
        assertEquals(1, game.server.count("/game_sdk/account/cloud_phone_login"));
    }

    @Test
    public void e_switchToTheDouyinUser() throws Exception {
        Logins logins = Logins.listen();
        ActivityController<? extends Activity> screen = switchScreen();
        // Chooses the other-way option and then lg_login_dy_view. That opens a further screen,
        // which nextScreen takes before the switch screen finishes.
        GameStart.view(screen.get(), "btn_lg_otherway_login").performClick();
        GameStart.view(screen.get(), "lg_login_dy_view").performClick();
        GameStart.nextScreen();
        GameStart.await(() -> screen.get().isFinishing());
        game.returnResult(screen);
        logins.await();

        // The user must come back with the "DOUYIN_AUTH" login type, after exactly one auth_login
        // call.
        assertEquals(3, logins.type);
        assertEquals("DOUYIN_AUTH", logins.user.login_type);
        assertEquals(1, game.server.count("/game_sdk/account/auth_login"));
    }
}
