package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsThroughItsManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MultiDexApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        assertTrue(activity.isResumed());
        assertEquals("default", AppActivity.g_Channel);
    }
}
