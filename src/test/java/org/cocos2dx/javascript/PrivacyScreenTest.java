/*
 * Starts the app on a large-screen device with the server's privacy popup turned on. GameStart
 * answers each init screen and records its flow, so the test can check their order: privacy (21)
 * first, then permissions (22). It also checks that agreeing was kept in the init preferences.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ss.union.game.sdk.LGSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** With the privacy popup on, a pad shows the privacy screen at once; agreeing goes on to init. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class PrivacyScreenTest {
    @Rule
    public GameStart game = new GameStart();

    @Test
    public void agreeingToThePrivacyScreenGoesOnToThePermissionsAndInit() throws Exception {
        // The flag goes into the server's config before start, so the init requests see it.
        game.server.config.put("use_privacy_popup", true);
        game.start();

        assertTrue(LGSDK.isSdkInitSuccess());
        assertEquals(21, game.shownFlows.get(0).intValue());
        assertEquals(22, game.shownFlows.get(1).intValue());
        // Reads the stored answer from the preferences. It defaults to false, so the check fails
        // if the answer was never written.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("lg_init_config", Context.MODE_PRIVATE)
                .getBoolean("key_is_agree_privacy_policy", false));
    }
}
