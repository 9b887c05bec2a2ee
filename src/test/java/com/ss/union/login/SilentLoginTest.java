package com.ss.union.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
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

/**
 * The silent login mode (the mcc001 resources): a guest login at once. The SDK keeps its state for
 * the JVM, so the tests run in name order as one player: each goes on from where the last left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SilentLoginTest {
    private static String guestOpenId;
    @Rule
    public GameStart game = new GameStart();

    private Logins login() throws Exception {
        game.start();
        Logins logins = Logins.listen();
        LGSDK.loginNormal(game.activity);
        return logins.await();
    }

    @Test
    public void a_theFirstLoginMakesTheGuestOfTheDevice() throws Exception {
        Logins logins = login();

        assertEquals(1, logins.type);
        assertEquals("GUEST", logins.user.login_type);
        assertTrue(LGSDK.isVisitor());
        assertEquals(1, game.server.count("/game_sdk/account/guest_login"));
        guestOpenId = logins.user.open_id;
    }

    @Test
    public void b_theNextLoginUsesTheToken() throws Exception {
        Logins logins = login();

        assertEquals(guestOpenId, logins.user.open_id);
        assertEquals(1, game.server.count("/game_sdk/account/token_login"));
        assertEquals(0, game.server.count("/game_sdk/account/guest_login"));
    }

    @Test
    public void c_theGuestGivesItsRealName() throws Exception {
        login();
        final Object[] answer = new Object[1];
        LGSDK.getRealNameManager().realNameAuth(game.activity, new LGRealNameAuthCallback() {
            @Override
            public void onSuccess(boolean validated, boolean adult) {
                answer[0] = validated && adult;
            }

            @Override
            public void onFail(LGException exception) {
                answer[0] = exception;
            }
        });
        Activity screen = GameStart.nextScreen().get();
        GameStart.view(screen, "lg_sdk_common_weakness_btn").performClick();
        GameStart.<TextView>view(screen, "lg_rl_name_et").setText("张三");
        GameStart.<TextView>view(screen, "lg_rl_card_et").setText("110105199001011234");
        GameStart.view(screen, "lg_submit_fl").performClick();
        GameStart.await(() -> answer[0] != null);

        assertEquals(true, answer[0]);
        assertEquals(1, game.server.count("/game_sdk/real_name/account"));
    }

    @Test
    public void d_theGuestBindsTheSimPhoneAndKeepsItsOpenId() throws Exception {
        login();
        Logins logins = Logins.listen();
        LGSDK.visitorBindAccount(game.activity);
        ActivityController<? extends Activity> screen = GameStart.nextScreen();
        GameStart.view(screen.get(), "btn_lg_onekey_login").performClick();
        GameStart.await(() -> screen.get().isFinishing());
        game.returnResult(screen);
        logins.await();

        assertEquals(2, logins.type);
        assertEquals(guestOpenId, logins.user.open_id);
        assertEquals("APP_CLOUD_MOBILE", logins.user.login_type);
        assertFalse(LGSDK.isVisitor());
    }
}
