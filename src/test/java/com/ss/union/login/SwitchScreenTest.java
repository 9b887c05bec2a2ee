package com.ss.union.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.login.sdk.autologin.AutoLoginHelper;

import org.cocos2dx.javascript.GameStart;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The switch screen with the Toutiao button, which the SDK opens without arguments when the server
 * refuses a token login on a screen of the switch (the mcc001 resources: the guest signs in
 * silently, and its switch begins at the warning screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class SwitchScreenTest {
    @Rule
    public GameStart game = new GameStart();

    @Test
    public void aRefusedTokenOpensTheSwitchScreenWhoseToutiaoSignInReachesTheGame() throws Exception {
        game.signIn();
        // the SDK takes a switch within a second of the login for a double click
        Thread.sleep(1000);
        Logins logins = Logins.listen();
        LGSDK.switchAccount(game.activity);
        ActivityController<? extends Activity> screen = GameStart.nextScreen();
        GameStart.view(screen.get(), "btn_switch");
        // Only the remembered number's screen, which the switch screen itself opens, logs in with a
        // token there: the warning screen is handed a token login that the server refuses instead.
        CallbackHelper.Callback2 warning = (CallbackHelper.Callback2) ((FragmentActivity) screen.get())
                .getSupportFragmentManager().findFragmentByTag("SwitchUserWarningFragment");
        // "stale" is a token the server refuses. The warning fragment is told of the refusal, and
        // that opens the switch screen with the Toutiao button.
        AutoLoginHelper.autoLogin(screen.get(), new CallbackHelper(warning), "stale", "GUEST", AppLog.getDid());

        GameStart.view(screen.get(), "tt_login_btn").performClick();
        // The Toutiao sign-in opens a screen of its own before the switch screen finishes.
        GameStart.nextScreen();
        GameStart.await(() -> screen.get().isFinishing());
        game.returnResult(screen);
        logins.await();

        // Type 3 answers the switch.
        assertEquals(3, logins.type);
        assertEquals("TOUTIAO_AUTH", logins.user.login_type);
        // Only the refused token login is counted. The Toutiao sign-in makes no token login.
        assertEquals(1, game.server.count("/game_sdk/account/token_login"));
    }
}
