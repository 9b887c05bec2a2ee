package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.reyun.TrackingServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** The analytics SDK sends to the tracking server replacement, run for the app on this machine. */
    @Rule
    public TrackingServerRule analytics = new TrackingServerRule(Clock.systemUTC());

    @Test
    public void appStartsThroughItsManifest() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MultiDexApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        assertTrue(activity.isResumed());
        assertEquals("default", AppActivity.g_Channel);
        TrackingServerRule.await(() -> !analytics.server.events("heartbeat").isEmpty());
    }
}
