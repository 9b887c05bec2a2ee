package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.reyun.TrackingServerRule;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.server.SdkServer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Clock;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The app's start as the README runs it: both server replacements run on this machine (the
 * tracking server on free ports, the SDK's servers where lg_sdk_server says, trusted through the
 * JVM's default trust store), then start() launches the app through its manifest and answers the
 * SDK's init screens as a user would. The screens a test opened are closed at its end.
 */
public class GameStart implements TestRule {
    public final TrackingServerRule analytics = new TrackingServerRule(Clock.systemUTC());
    public SdkServer server;
    public AppActivity activity;
    /** The game's activity as the last launch built it. */
    public ActivityController<AppActivity> controller;
    /** The flow of each init screen answered, in order (21 privacy, 22 permissions). */
    public final java.util.List<Integer> shownFlows = new java.util.ArrayList<>();
    /** The screens opened in this test, in order. */
    public static final java.util.List<ActivityController<? extends Activity>> screens = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public Statement apply(final Statement base, Description description) {
        return analytics.apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // The device's clock shows about noon, out of the anti-addiction limit of 22:00 to 8:00.
                int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
                // Shifts the zone so local time is 12 plus UTC's minutes. For example, at 03:40
                // UTC the offset is +9, giving 12:40. UTC hours 0 to 23 give offsets +12 to -11,
                // all valid.
                TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - hour)));
                SdkServer.trustStore();
                String host = RuntimeEnvironment.getApplication().getString(R.string.lg_sdk_server);
                // The port is what follows the first colon, so a value ending in ":8443" gives
                // 8443. Without a colon the whole value is parsed as the port.
                server = new SdkServer(Integer.parseInt(host.substring(host.indexOf(':') + 1)),
                        SdkServer.loadConfig(host));
                try {
                    base.evaluate();
                } finally {
                    // the player leaves the screens still open
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                    // screens is static and shared across tests. Iterating the copy-on-write list
                    // tolerates screens opened during teardown, and the clear leaves the next test
                    // empty.
                    for (ActivityController<? extends Activity> screen : screens) {
                        // Screens already destroyed, like finished init screens in answerInit, are
                        // left alone.
                        if (!screen.get().isDestroyed()) {
                            screen.pause().stop().destroy();
                        }
                    }
                    screens.clear();
                    // In finally, so a failing test still stops the server.
                    server.stop();
                }
            }
        }, description);
    }

    /**
     * Launches the app and answers its init screens until the SDK reports init success.
     */
    public AppActivity start() throws Exception {
        launch();
        return awaitInit();
    }

    /** Starts the app and, in a login mode, signs in unless the SDK is signed in already. */
    public void signIn() throws Exception {
        start();
        // The sign-in carries across the class's tests, so only the first one logs in.
        if (!AppData.getInstance().isLoggedIn()) {
            LGSDK.loginNormal(activity);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AppData.getInstance().isLoggedIn();
                }
            });
        }
    }

    /** Launches the app through its manifest. */
    public AppActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        activity = controller.get();
        return activity;
    }

    /** Answers the init screens until the SDK reports init success. */
    public AppActivity awaitInit() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Init screens can start at any point while init runs, so every round opens and
                // answers them.
                answerScreens();
                return LGSDK.isSdkInitSuccess();
            }
        });
        return activity;
    }

    /**
     * Opens each activity the app started and answers the SDK's privacy and permission screens:
     * agrees, and grants what is asked.
     */
    public void answerScreens() {
        Intent intent;
        // Drains every started intent. Intents without a component name no class to build, so they
        // are dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            ActivityController<? extends Activity> screen = open(intent);
            if (screen.get() instanceof InitActivity) {
                answerInit(screen);
            }
        }
    }

    /** Opens the next activity the app starts. */
    public static ActivityController<? extends Activity> nextScreen() throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Implicit intents are taken off the queue and dropped while waiting.
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        return open(next[0]);
    }

    /**
     * The open screen of the type, opening each activity the app starts until there is one (the
     * start may have opened it already).
     */
    public static ActivityController<? extends Activity> screen(final Class<? extends Activity> type) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Every started activity is opened, not only those of the type, so none is left
                // queued.
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null) {
                        open(next);
                    }
                }
                return opened(type) != null;
            }
        });
        return opened(type);
    }

    private static ActivityController<? extends Activity> opened(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> screen : screens) {
            // Finishing screens are skipped, so a closed screen of the type is never returned. The
            // earliest open one wins.
            if (type.isInstance(screen.get()) && !screen.get().isFinishing()) {
                return screen;
            }
        }
        return null;
    }

    /** Hands the result of a finished screen to the app's activity, which started it for one. */
    public void returnResult(ActivityController<? extends Activity> screen) {
        Activity done = screen.get();
        // The screen's own intent tells which of the activity's startActivityForResult calls this
        // result answers.
        shadowOf(activity).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the id name in the activity, once it is shown. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(final Activity activity, String id) throws Exception {
        // An unknown id name resolves to 0, no view is found, and the wait times out.
        final int viewId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(viewId);
                // isShown also requires every ancestor to be visible and the view attached.
                return view != null && view.isShown();
            }
        });
        return (T) activity.findViewById(viewId);
    }

    /** Builds and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> open(Intent intent) {
        try {
            // Only explicit intents come here; the class is loaded by the component's name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            return screen;
        } catch (ClassNotFoundException e) {
            // An intent naming a class absent from the test classpath fails the test.
            throw new AssertionError(e);
        }
    }

    private void answerInit(ActivityController<? extends Activity> screen) {
        Activity activity = screen.get();
        int flow = activity.getIntent().getIntExtra("flow_type", -1);
        shownFlows.add(flow);
        // 200 ms of looper time lets work the screen posts on start run before it is answered.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        if (flow == 21) {
            click(activity.getWindow().getDecorView(), "同意");
        } else if (flow == 22) {
            // Null when the screen asked for no permission, and then nothing is granted.
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                    : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            if (asked != null) {
                // Granted in the shadow app first, so permission checks agree with the grant
                // results passed next.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                int[] granted = new int[asked.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(10086, asked, granted);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that finished on its answer is destroyed here, so teardown skips it.
        if (activity.isFinishing()) {
            screen.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first view under root whose text is the given one. */
    public static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // Returns performClick's result, so a match without a click listener lets the search
            // go on to later views.
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper, its clock going on with the wall clock, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // A 20 s wall-clock limit. Each round sleeps 20 ms and then advances the looper 20 ms, so
        // delays scheduled on the main thread track real time while background threads work. A
        // condition already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }
}
