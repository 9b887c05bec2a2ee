/*
 * The test checks what the SDK stores for the play time left once the game goes to the background.
 * It waits until the count-down store holds a value, lets the main looper run for 90 seconds of
 * virtual time, then makes the process look cached to the activity manager and pauses and stops
 * the activity, which is when the stored value is checked.
 */
package com.ss.union.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.ss.union.game.sdk.GameStatsStore;

import org.cocos2dx.javascript.GameStart;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

/** The device's play time, counted down from the server's 90 minutes while the game is played. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeTest {
    @Rule
    public GameStart game = new GameStart();

    @Test
    public void thePlayTimeLeftIsKeptInMinutesWhenTheGameGoesToTheBackground() throws Exception {
        game.start();
        // The server's play time is kept as it comes, and the count starts.
        GameStart.await(() -> !GameStatsStore.getInstance().getDeviceAntiAddiCountDown().isEmpty());
        // Runs the looper's timers for 90 seconds of virtual time, so the count-down advances with
        // no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                game.activity.getPackageName(), Process.myPid(), null);
        // A cached process of this pid is how the app is made to look in the background when it is
        // stopped.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) game.activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        game.controller.pause().stop();

        JSONObject kept = new JSONObject(GameStatsStore.getInstance().getDeviceAntiAddiCountDown());
        // With 90 minutes from the server, the 90 seconds idled leave 88.5 minutes, and the stored
        // duration is 88.
        assertEquals(88, kept.getInt("duration"));
    }
}
