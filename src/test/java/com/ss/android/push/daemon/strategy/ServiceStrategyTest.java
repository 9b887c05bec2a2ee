/*
 * Initialising push on the application must start DaemonService with the "start_by_daemon_action"
 * action and leave exactly one bound service connection. Both are read from Robolectric's record
 * of services the application started and bound.
 */
package com.ss.android.push.daemon.strategy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bytedance.push.BDPush;
import com.bytedance.push.DaemonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push init starts and binds the daemon's other service through ServiceStrategy.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStrategyTest {
    @Test
    public void pushInitStartsAndBindsTheDaemonService() {
        Application application = RuntimeEnvironment.getApplication();
        BDPush.initOnApplication(application, 1234, "test", false);

        // getNextStartedService returns the earliest started intent not yet read. This checks that
        // the daemon service is the first one started.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());
        assertEquals("start_by_daemon_action", started.getAction());
        assertEquals(1, shadowOf(application).getBoundServiceConnections().size());
    }
}
