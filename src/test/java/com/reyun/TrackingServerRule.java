package com.reyun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.reyun.game.sdk.SDKConst;
import com.reyun.game.sdk.SDKWorkHandler;
import com.reyun.game.sdk.Tracking;
import com.reyun.server.TrackingServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.time.Clock;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the tracking server replacement on free ports of this machine and points the analytics
 * SDK's settings at it; the SDK is stopped before and after the test.
 */
public class TrackingServerRule extends ExternalResource {
    private final Clock clock;
    public TrackingServer server;

    public TrackingServerRule(Clock clock) {
        this.clock = clock;
    }

    @Override
    protected void before() throws Throwable {
        // Stops an SDK left running by an earlier test.
        stopSdk();
        // Ports 0 let the system pick free ports, which are read back below.
        server = new TrackingServer(clock, 0, 0);
        SDKConst.TCP_HOST = "127.0.0.1";
        SDKConst.TCP_PORT = server.tcpPort();
        SDKConst.BASE_URL = "http://127.0.0.1:" + server.httpPort() + "/";
        // The transport choice is static, and one test switches it to HTTP. Setting it here keeps
        // every test starting on TCP.
        Tracking.setUseTcp(true);
    }

    @Override
    protected void after() {
        try {
            stopSdk();
            server.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Tracking.exitSdk, then waits until its delayed part has run on the worker.
     */
    public static void stopSdk() throws Exception {
        Tracking.exitSdk();
        // What exitSdk sends is queued in two steps, before its delayed part falls due.
        drainWorker();
        drainWorker();
        // exitSdk's delayed part leaves a new worker instance behind. Waiting for a different
        // instance and a background app shows that part has run.
        final SDKWorkHandler worker = SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking);
        await(() -> {
            // One second of looper time per poll lets the delayed part fall due.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking) != worker
                    && !Tracking.isAppOnForeground();
        });
    }

    /**
     * Runs the main looper, then waits until the SDK's worker has run what it was given.
     */
    public static void drainWorker() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The latch falls once the worker reaches this runnable, after what was handed to it
        // before.
        SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking).postRunnableSafely(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("worker timed out");
        }
    }

    /**
     * Runs the main looper until the condition holds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // A 20-second wall-clock limit. Each pass runs the main looper, then sleeps so background
        // threads can move on.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
