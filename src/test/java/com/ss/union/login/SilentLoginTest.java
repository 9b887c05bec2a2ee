/*
 * These tests drive the SDK's silent guest login, its real-name form and the guest's bind, and
 * check both what the SDK reports to a Logins callback and how many requests the GameStart rule's
 * server counted for each path. Each test that logs in goes through login(), which registers a
 * fresh global callback before asking for the login and waits on it. The guest's open id is kept
 * in a static field, because JUnit makes a new test object for each method: the first test sets
 * it, and the token login and the bind compare against it.
 */
package com.ss.union.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;

import org.cocos2dx.javascript.GameStart;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The silent login mode (the mcc001 resources): LGSDK.loginNormal signs in the guest without
 * screens. The SDK keeps its state for the JVM, so the tests run in name order as one player: each
 * goes on from where the last left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SilentLoginTest {
    /** A test number, which signs in with the test code and no SMS. */
    private static final String TEST_NUMBER = "12341234567";
    /**
     * Set only by the first test; b and f compare against it, so they depend on a having run first
     * in the same JVM.
     */
    private static String guestOpenId;
    @Rule
    public GameStart game = new GameStart();

    /**
     * The callback is registered before loginNormal so that a report coming during the call is not
     * missed; a new Logins each time also means an earlier test's result cannot satisfy the wait.
     */
    private Logins login() throws Exception {
        game.start();
        Logins logins = Logins.listen();
        LGSDK.loginNormal(game.activity);
        return logins.await();
    }

    @Test
    public void a_theFirstLoginMakesTheGuestOfTheDevice() throws Exception {
        Logins logins = login();

        // A plain login reports type 1 here; the binds below report 2.
        assertEquals(1, logins.type);
        assertEquals("GUEST", logins.user.login_type);
        assertTrue(LGSDK.isVisitor());
        assertEquals(1, game.server.count("/game_sdk/account/guest_login"));
        guestOpenId = logins.user.open_id;
    }

    @Test
    public void b_theNextLoginUsesTheToken() throws Exception {
        Logins logins = login();

        // The same open id shows the saved token was used; no guest_login request proves the SDK
        // did not make a new guest.
        assertEquals(guestOpenId, logins.user.open_id);
        assertEquals(1, game.server.count("/game_sdk/account/token_login"));
        assertEquals(0, game.server.count("/game_sdk/account/guest_login"));
    }

    /** Asks for the player's real name: the guest's chooser, then the form. */
    private Activity realNameForm(LGRealNameAuthCallback callback) throws Exception {
        // The chooser and the form are the same activity: the click on the chooser's button
        // changes its content, so the name field is looked up on the same screen.
        login();
        LGSDK.getRealNameManager().realNameAuth(game.activity, callback);
        Activity screen = GameStart.nextScreen().get();
        GameStart.view(screen, "lg_sdk_common_weakness_btn").performClick();
        GameStart.<TextView>view(screen, "lg_rl_name_et").setText("张三");
        return screen;
    }

    @Test
    public void c_anIdOfTheWrongShapeIsRefused() throws Exception {
        // Answer starts with told null; it stays null while the SDK has not called back.
        Answer answer = new Answer();
        Activity screen = realNameForm(answer);
        // typed a digit at a time: the form checks the shape at 15 and 18 digits only
        GameStart.<TextView>view(screen, "lg_rl_card_et").setText("110105199001011");
        GameStart.<TextView>view(screen, "lg_rl_card_et").setText("1101051990010112");
        GameStart.view(screen, "lg_submit_fl").performClick();
        TextView error = GameStart.view(screen, "lg_card_error_tv");

        assertEquals("not an ID number", error.getText().toString());
        // Still null: refusing the shape happens on the form, and the real-name callback is not
        // reached.
        assertNull(answer.told);
    }

    @Test
    public void d_theGuestGivesItsRealName() throws Exception {
        Answer answer = new Answer();
        Activity screen = realNameForm(answer);
        GameStart.<TextView>view(screen, "lg_rl_card_et").setText("110105199001011234");
        GameStart.view(screen, "lg_submit_fl").performClick();
        // Waits until either callback method has run; told then holds a Boolean or the exception.
        GameStart.await(() -> answer.told != null);

        // assertEquals with true fails as well if told is an LGException, so this also rules out
        // onFail.
        assertEquals(true, answer.told);
        assertEquals(1, game.server.count("/game_sdk/real_name/account"));
    }

    /** The real-name callback: true for a valid adult, the error on failure. */
    private static class Answer implements LGRealNameAuthCallback {
        /**
         * Null until called; a Boolean from onSuccess, or the LGException from onFail.
         */
        Object told;

        @Override
        public void onSuccess(boolean validated, boolean adult) {
            told = validated && adult;
        }

        @Override
        public void onFail(LGException exception) {
            told = exception;
        }
    }

    @Test
    public void e_aNumberWithItsOwnAccountIsNotBound() throws Exception {
        // The guest is signed in first, so the bind below starts from a visitor.
        login();
        // another device signed in with the test number first (its code is the test code)
        HttpsURLConnection other = (HttpsURLConnection) new URL("https://" + game.server.getHost()
                + "/game_sdk/account/sms_code_login").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("device_id=1&telephone=" + TEST_NUMBER + "&code=1122").getBytes("UTF-8"));
        assertEquals(200, other.getResponseCode());
        // A new listener after login() so the bind's report, not the login's, ends the wait.
        Logins logins = Logins.listen();
        LGSDK.visitorBindAccount(game.activity);
        ActivityController<? extends Activity> screen = GameStart.nextScreen();
        GameStart.view(screen.get(), "btn_lg_otherway_login").performClick();
        GameStart.<TextView>view(screen.get(), "lg_et_input_phone").setText(TEST_NUMBER);
        GameStart.view(screen.get(), "lg_btn_next").performClick();
        // The test code succeeds because the raw request above used the same code for the same
        // number.
        Logins.typeCode(screen.get(), "1122");
        GameStart.await(() -> screen.get().isFinishing());
        // Only once the bind screen is finishing is it handed to returnResult, and the callback is
        // awaited after that.
        game.returnResult(screen);
        logins.await();

        // Type 2 with a null user means onFail ran, since only onSuccess sets user; the device is
        // still a visitor.
        assertEquals(2, logins.type);
        assertNull(logins.user);
        assertTrue(LGSDK.isVisitor());
    }

    @Test
    public void f_theGuestBindsTheSimPhoneAndKeepsItsOpenId() throws Exception {
        // Runs after e in name order, so the guest is still unbound here.
        login();
        Logins logins = Logins.listen();
        LGSDK.visitorBindAccount(game.activity);
        ActivityController<? extends Activity> screen = GameStart.nextScreen();
        GameStart.view(screen.get(), "btn_lg_onekey_login").performClick();
        GameStart.await(() -> screen.get().isFinishing());
        game.returnResult(screen);
        logins.await();

        // This bind succeeds: the same open id as the guest, now with a phone login type and no
        // longer a visitor.
        assertEquals(2, logins.type);
        assertEquals(guestOpenId, logins.user.open_id);
        assertEquals("APP_CLOUD_MOBILE", logins.user.login_type);
        assertFalse(LGSDK.isVisitor());
    }
}
