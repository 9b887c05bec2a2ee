/*
 * The tests start the app as the manifest gives it and check what happens at start and how the
 * script's stats reach the analytics log. The first launches without waiting for init, so a reward
 * video asked for before init is refused and the script is told the failure; after init it checks
 * the activity is resumed, the channel, one request for each config path, the reward ad's load and
 * a heartbeat at the tracking server. The second passes two stat strings to
 * PlatformManager.tongjiOhayoo and reads the last two logged events.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.reyun.TrackingServerRule;

import org.cocos2dx.javascript.platform.PlatformManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public GameStart game = new GameStart();

    @Test
    public void appStartsThroughItsManifestAndTheSdkInitSucceeds() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MultiDexApplication);
        // launch, unlike start, returns before init has succeeded, which the refused reward video
        // below depends on.
        AppActivity activity = game.launch();
        // The script asks for a reward video before init succeeds: it is told of the failure.
        PlatformManager.playldMobSP("1");
        // The failure reaches the script as a JavaScript call evaluated through the bridge.
        GameStart.await(() -> Cocos2dxJavascriptJavaBridge.evaluated.contains("PlatformManager.a_co_spFail('-204')"));

        game.awaitInit();
        assertTrue(activity.isResumed());
        assertEquals("default", AppActivity.g_Channel);
        // One request each, so init fetched neither config twice.
        assertEquals(1, game.server.count("/game_sdk/config/privacy"));
        assertEquals(1, game.server.count("/game_sdk/config/game"));
        GameStart.await(() -> rewardAdLoaded());
        TrackingServerRule.await(() -> !game.analytics.server.events("heartbeat").isEmpty());
    }

    @Test
    public void theScriptsStatsAreLoggedWithTheirParamsOrWithNone() throws Exception {
        game.start();
        // The event name comes before '@' and the params follow as key:value pairs split by '|':
        // initid 3 and result win.
        PlatformManager.tongjiOhayoo("level_end@initid:3|result:win");
        // No '@', so the event is logged with no params.
        PlatformManager.tongjiOhayoo("game_exit");

        // The two calls log in order, so they are the last two events.
        JSONObject level = AppLog.events.get(AppLog.events.size() - 2);
        assertEquals("level_end", level.getString("event"));
        assertEquals(3, level.getJSONObject("params").getInt("initid"));
        assertEquals("win", level.getJSONObject("params").getString("result"));
        JSONObject exit = AppLog.events.get(AppLog.events.size() - 1);
        assertEquals("game_exit", exit.getString("event"));
    }

    /**
     * Searches the OhayooManager log for the exact reward-load message.
     */
    private static boolean rewardAdLoaded() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OhayooManager")) {
            if (item.msg.equals("onRewardVideoAdLoad")) {
                return true;
            }
        }
        return false;
    }
}
