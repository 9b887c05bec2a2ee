/*
 * These tests check the device's real-name and play-time rules when the game does not log in. The
 * first edits the rule server's config before game.start so the SDK reads the changed values at
 * init: the real-name popup is shown and no play time remains. Entering an ID on the init screen
 * and submitting leads to a stop screen, whose confirm button sends the result to the global
 * anti-addiction callback. The second test reads back, through checkDeviceRealName, the real name
 * the first one stored.
 */
package com.ss.union.sdk.realname;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.realname.callback.LGCheckDeviceRealNameCallback;
import com.ss.union.sdk.realname.result.LGAntiAddictionGlobalResult;

import org.cocos2dx.javascript.GameStart;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's real name and play time, with no login (the shipped login mode). The SDK keeps its
 * state for the JVM, so the tests run in name order: each goes on from where the last left.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceRealNameTest {
    @Rule
    public GameStart game = new GameStart();

    @Test
    public void a_aMinorsIdAtTheInitScreenAndNoPlayTimeLeftStopTheGame() throws Exception {
        // The path into the config must exist in the server's default config; a missing key makes
        // getJSONObject throw before the game starts.
        JSONObject device = game.server.config.getJSONObject("game_config")
                .getJSONObject("anti_addiction_config").getJSONObject("device_config");
        device.getJSONObject("identify_validate_popup_config").put("show", true);
        game.server.config.getJSONObject("anti_addiction").put("remaining_game_time", 0);
        // An array of one so the lambda can write the result, since a local it captures must be
        // effectively final.
        final LGAntiAddictionGlobalResult[] told = new LGAntiAddictionGlobalResult[1];
        game.start();
        // Set after start but before the submit, so it is in place for the result the stop screen
        // sends.
        LGSDK.getRealNameManager().setAntiAddictionGlobalCallback(result -> told[0] = result);

        Activity realName = GameStart.screen(MobileActivity.class).get();
        GameStart.<TextView>view(realName, "lg_rl_name_et").setText("李四");
        GameStart.<TextView>view(realName, "lg_rl_card_et").setText("110105201501011234");
        GameStart.view(realName, "lg_submit_fl").performClick();
        Activity stop = GameStart.nextScreen().get();
        GameStart.view(stop, "confirm_btn").performClick();
        GameStart.await(() -> told[0] != null);

        // The SDK tells the game to exit, and exactly one device real-name request reached the
        // server.
        assertEquals(LGAntiAddictionGlobalResult.ERRNO_TEENAGER_ONLINE_TIME_LIMITED, told[0].getErrNo());
        assertTrue(told[0].exitApp);
        assertEquals(1, game.server.count("/game_sdk/real_name/device"));
    }

    @Test
    public void b_theDeviceHasAMinorsRealName() throws Exception {
        game.start();
        // Holds the two flags from onSuc; onFail leaves it null, so a failure shows as a timeout
        // in await.
        final boolean[][] told = new boolean[1][];
        LGSDK.getRealNameManager().checkDeviceRealName(new LGCheckDeviceRealNameCallback() {
            @Override
            public void onSuc(boolean realNameValid, boolean isAdult) {
                told[0] = new boolean[]{realNameValid, isAdult};
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        GameStart.await(() -> told[0] != null);

        // Valid but not adult: the name entered in a is still held for the device.
        assertArrayEquals(new boolean[]{true, false}, told[0]);
    }
}
