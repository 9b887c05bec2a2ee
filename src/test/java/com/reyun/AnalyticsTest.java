/*
 * Drives the analytics SDK through the app's own activity under Robolectric and checks what
 * reaches a local tracking server, which the rule starts fresh for each test with a clock one hour
 * ahead. Most tests begin with startApp, which waits for start-up to settle so that later counts
 * begin from a known state. Helpers then poll the server's received list through await, which also
 * idles the main looper, and drainWorker lets the SDK worker run what it was given before a count
 * is read. Events are matched by their "what" name and their appid: GAME_KEY for calls made
 * through ReyunManager, TRACKING_KEY for calls made through com.reyun.tracking.sdk.Tracking.
 */
package com.reyun;

import static com.reyun.TrackingServerRule.await;
import static com.reyun.TrackingServerRule.drainWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import com.reyun.game.sdk.SDKConst;
import com.reyun.game.sdk.Tracking;
import com.reyun.game.utils.SDKDatabaseUtil;
import com.reyun.server.TrackingServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.sdk.reyun.ReyunManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.time.Clock;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final String GAME_KEY = "00000000000000000000000000000001";
    private static final String TRACKING_KEY = "00000000000000000000000000000002";
    /**
     * The server clock runs this far ahead of the device. A timestamp that lands near device time
     * plus one hour shows the SDK stamps events with the time it got from gettime.
     */
    private static final Duration SERVER_AHEAD = Duration.ofHours(1);

    /**
     * A new rule for each test stops any running SDK, starts a new server on free ports, and
     * points the SDK's host, port and base URL at that server.
     */
    @Rule
    public TrackingServerRule analytics = new TrackingServerRule(Clock.offset(Clock.systemUTC(), SERVER_AHEAD));

    private final Application app = RuntimeEnvironment.getApplication();

    private TrackingServer server() {
        return analytics.server;
    }

    /** Starts the app and waits until the analytics start has settled. */
    private ActivityController<AppActivity> startApp() throws Exception {
        ActivityController<AppActivity> activity = Robolectric.buildActivity(AppActivity.class).setup();
        // Both conditions are needed. The heartbeat shows start-up reached the server, and zero
        // stored rows means nothing is left in the local database that a later batch would resend
        // and count again.
        await(() -> !server().events("heartbeat").isEmpty() && storedRows() == 0);
        // The heartbeat's timer thread may still be handing a batch to the main looper.
        Thread.sleep(200);
        // Drains the worker so that anything the late hand-off posted runs before the test makes
        // its own calls.
        drainWorker();
        return activity;
    }

    /**
     * Counts the rows that are waiting in the SDK's tracking database. It reads at most 100 ids,
     * so any larger backlog reads as 100.
     */
    private int storedRows() {
        return SDKDatabaseUtil.getInstance(app, SDKConst.BusinessType.Tracking).queryDataFromWithLimit(100).idList.size();
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Counts requests whose api equals "receive/" plus the name exactly. For example,
     * calls("install") counts only "receive/install" requests.
     */
    private int calls(String api) {
        int n = 0;
        for (TrackingServer.Received r : server().received) {
            n += r.api.equals("receive/" + api) ? 1 : 0;
        }
        return n;
    }

    /**
     * Polls until a matching event has arrived. Every event fetched this way must also carry the
     * "default" channel, so each test checks the channel id as well.
     */
    private JSONObject event(String what, String appid) throws Exception {
        await(() -> first(what, appid) != null);
        JSONObject event = first(what, appid);
        assertEquals("default", event.getJSONObject("context").getString("_channelid"));
        return event;
    }

    /**
     * Returns the first event in the server's list for this name whose appid matches, or null when
     * there is none. Events of other apps are skipped.
     */
    private JSONObject first(String what, String appid) {
        for (JSONObject e : server().events(what)) {
            if (appid.equals(e.optString("appid"))) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void startSyncsTheClockSendsInstallOnceStartupAppListAndHeartbeat() throws Exception {
        startApp();
        assertEquals(1, calls("gettime"));
        assertEquals(1, calls("install"));
        assertEquals(1, calls("startup"));
        JSONObject apps = event("pkgInfo", GAME_KEY).getJSONObject("context");
        assertTrue(apps.getJSONArray("pkglist").toString().contains(app.getPackageName()));
        // The heartbeat timestamp must lie within a minute of device time plus SERVER_AHEAD. A
        // timestamp near plain device time would fail by about 3,600,000 ms.
        long sent = event("heartbeat", GAME_KEY).getJSONObject("context").getLong("_timestamp");
        assertTrue(Math.abs(System.currentTimeMillis() + SERVER_AHEAD.toMillis() - sent) < 60000);

        // After a stop and a second start, startup is sent again. Install and pkginfo must stay at
        // one call each, so they are not sent on every start.
        TrackingServerRule.stopSdk();
        Robolectric.buildActivity(AppActivity.class).setup();
        await(() -> calls("startup") == 2);
        drainWorker();
        assertEquals(1, calls("install"));
        assertEquals(1, calls("pkginfo"));
    }

    @Test
    public void eachEventReachesTheServerWithTheAccountChannelAndValues() throws Exception {
        startApp();
        // Each game-side call is checked as soon as it is made. The later checks rely on "player1"
        // being set by register and login.
        ReyunManager.getInstance().setRegisterWithAccountID("player1", "phone");
        assertEquals("phone", event("register", GAME_KEY).getJSONObject("context").getString("accounttype"));
        ReyunManager.getInstance().setLoginWithAccountID("player1", 7);
        assertEquals("7", event("loggedin", GAME_KEY).getJSONObject("context").getString("level"));
        ReyunManager.getInstance().setEconomy("gold", 3, 1.5f);
        ReyunManager.getInstance().setQuest("q1", Tracking.QuestStatus.c, "main");
        ReyunManager.getInstance().setEvent("open_shop", map("item", "sword"));
        // These calls go through the second SDK class. They must arrive under TRACKING_KEY,
        // carrying that SDK's own "_sdkversion".
        com.reyun.tracking.sdk.Tracking.setRegisterWithAccountID("player1");
        com.reyun.tracking.sdk.Tracking.setLoginSuccessBusiness("player1");
        com.reyun.tracking.sdk.Tracking.setEvent("tap");

        JSONObject economy = event("economy", GAME_KEY).getJSONObject("context");
        // The context values are compared as strings. For example, 3 and 1.5f must come back as
        // "3" and "1.5".
        assertEquals("gold 3 1.5", economy.getString("itemname") + " " + economy.getString("itemamount") + " "
                + economy.getString("itemtotalprice"));
        JSONObject quest = event("quest", GAME_KEY).getJSONObject("context");
        assertEquals("q1 c main", quest.getString("questId") + " " + quest.getString("queststatus") + " "
                + quest.getString("questtype"));
        assertEquals("sword", event("open_shop", GAME_KEY).getJSONObject("context").getString("item"));
        // Economy, quest and custom events take no account argument. They still carry "who", which
        // is taken from the account set earlier.
        for (String what : new String[]{"register", "loggedin", "economy", "quest", "open_shop"}) {
            assertEquals("player1", event(what, GAME_KEY).getString("who"));
        }
        for (String what : new String[]{"register", "loggedin", "tap"}) {
            JSONObject event = event(what, TRACKING_KEY);
            assertEquals("player1", event.getString("who"));
            assertEquals("1.6.9", event.getJSONObject("context").getString("_sdkversion"));
        }
    }

    @Test
    public void anEventMadeWhileTheServerIsDownIsResentInTheNextHeartbeatBatch() throws Exception {
        startApp();
        // While the server refuses connections, the event fails once. It must then sit in the
        // database as exactly one stored row.
        server().setDown(true);
        ReyunManager.getInstance().setEvent("offline", map("coins", 5));
        await(() -> server().refused.get() == 1);
        drainWorker();
        assertEquals(1, storedRows());

        server().setDown(false);
        // The login is what prompts the next send. The stored row must go out as exactly one batch
        // call and leave the store empty, with its "coins" value intact.
        ReyunManager.getInstance().setLoginWithAccountID("player1", 2);
        await(() -> !server().events("offline").isEmpty() && storedRows() == 0);
        assertEquals(1, calls("batch"));
        assertEquals(5, server().events("offline").get(0).getJSONObject("context").getInt("coins"));
    }

    @Test
    public void pausingAPageSendsItsDurationAndStoppingTheAppItsOwn() throws Exception {
        // The start time is taken before the app starts, so `seconds` is an upper bound for both
        // durations. For example, a run of 2.4 s gives 2, so only 1 or 2 passes.
        long started = System.currentTimeMillis();
        ActivityController<AppActivity> activity = startApp();
        // Pausing must send the page duration for AppActivity, and stopping must send the app
        // duration.
        activity.pause().stop();
        long seconds = (System.currentTimeMillis() - started) / 1000;
        JSONObject page = event("pageduration", GAME_KEY).getJSONObject("context");
        assertEquals("AppActivity", page.getString("_pageid"));
        assertTrue(page.getLong("_pageduration") >= 1 && page.getLong("_pageduration") <= seconds);
        long appSeconds = event("appduration", GAME_KEY).getJSONObject("context").getLong("_appduration");
        assertTrue(appSeconds >= 1 && appSeconds <= seconds);
    }

    @Test
    public void aCrashIsSentAsTheExceptionEvent() throws Exception {
        startApp();
        try {
            // Calls the installed default handler directly, so the crash is reported without
            // ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
        } catch (NullPointerException noHandlerBefore) {
            // On a JVM no handler came before the SDK's, so handing the crash on fails.
        }
        JSONObject crash = event("exception", GAME_KEY).getJSONObject("context");
        assertEquals("java.lang.IllegalStateException: boom", crash.getString("reason"));
        // The exception is created in this method, so its stack trace must name this test class.
        assertTrue(crash.getString("callstack").contains("AnalyticsTest"));
    }

    @Test
    public void unlockingTheScreenAfterLoginStartsTheHeartbeatAgain() throws Exception {
        startApp();
        // The login brings a second heartbeat. Screen off followed by user present must then bring
        // a third.
        ReyunManager.getInstance().setLoginWithAccountID("player1", 1);
        await(() -> server().events("heartbeat").size() == 2);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        await(() -> server().events("heartbeat").size() == 3);
    }

    @Test
    public void batteryLevelsAndMotionSamplesAreSent() throws Exception {
        // The sticky battery broadcast and the gyroscope are both in place before start, so the
        // SDK reads 45% first and finds a sensor to listen to.
        app.sendStickyBroadcast(battery(45));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        startApp();

        app.sendStickyBroadcast(battery(40));
        // Running three minutes of main looper time lets the battery report fall due. Levels are
        // kept in order as fractions of the scale: 45/100 is 0.45, then 40/100 is 0.40.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        JSONArray levels = event("electricityDataEvent", GAME_KEY).getJSONObject("context").getJSONArray("levels");
        assertEquals(0.45, levels.getDouble(0), 0.001);
        assertEquals(0.40, levels.getDouble(1), 0.001);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0, 0, 0}).build());
        Thread.sleep(3000); // one motion sample each 3 seconds
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0.5f, 0.1f, 0}).build());
        TrackingServerRule.stopSdk();
        if (first("gyroDataEvent", GAME_KEY) == null) {
            // The exit closed its connection before the samples went out: they are kept and sent
            // with the next start's heartbeat.
            startApp();
        }
        assertEquals("[1]", event("gyroDataEvent", GAME_KEY).getJSONObject("context").getJSONArray("samples").toString());
    }

    /**
     * Builds a battery intent with the scale fixed at 100, so the level passed in reads as a
     * percentage.
     */
    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    @Test
    public void anAppKeyThatCheckAppidRefusesSendsNothing() throws Exception {
        // Both SDKs are set up with a key that checkAppid refuses. The calls made afterwards, and
        // two worker drains, must leave the server with no request at all, not even gettime.
        Tracking.initWithKeyAndChannelId(app, "not-a-key", "default");
        com.reyun.tracking.sdk.Tracking.initWithKeyAndChannelId(app, "not-a-key", "default");
        ReyunManager.getInstance().setRegisterWithAccountID("player1", "phone");
        ReyunManager.getInstance().setEvent("open_shop", new HashMap<>());
        com.reyun.tracking.sdk.Tracking.setEvent("tap");
        drainWorker();
        drainWorker();
        assertTrue(server().received.isEmpty());
    }

    @Test
    public void afterFiveTcpErrorsTheSdkSendsOverHttp() throws Exception {
        startApp();
        server().setDown(true);
        // Each round sends one event while the server is down, waits for the refused count to
        // reach the round's number, and drains the worker. TCP must still be on at the start of
        // every round, including the fifth.
        for (int i = 1; i <= 5; i++) {
            assertTrue(SDKConst.USE_TCP);
            ReyunManager.getInstance().setEvent("refused", new HashMap<>());
            int errors = i;
            await(() -> server().refused.get() == errors);
            drainWorker();
        }
        // After the fifth error, USE_TCP must have switched to false.
        assertFalse(SDKConst.USE_TCP);

        server().setDown(false);
        ReyunManager.getInstance().setEvent("over_http", new HashMap<>());
        await(() -> !server().events("over_http").isEmpty());
        // Every request that carries the over_http event must have arrived over HTTP.
        for (TrackingServer.Received r : server().received) {
            if ("over_http".equals(r.body.optString("what"))) {
                assertEquals("http", r.transport);
            }
        }
    }
}
