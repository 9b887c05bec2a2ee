/*
 * The tests cover the float ball the companion setting shows, the bind link another app opens, and
 * the SDK's version dialog. start() initialises the SDK only once per class and relaunches the
 * activity after that. The float ball test pauses the Choreographer and steps the main looper a
 * frame at a time, so the ball's moves, its snap to the edge and its tucking happen at set virtual
 * times. The bind test opens the link through the manifest and finds the bind screen among the
 * screens the link activity started.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.vapp.VBindAccountActivity;
import com.ss.union.vapp.buoy.BaseFloatView;
import com.ss.union.vapp.buoy.FloatBallRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The companion app's float ball and bind link, and the SDK version dialog, from the started app,
 * with the float ball setting on (the mcc003 resources).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc003")
public class CompanionAndDebugTest {
    @Rule
    public GameStart game = new GameStart();

    /** Starts the app; the SDK stays initialised in the class, so later tests launch it again. */
    private AppActivity start() throws Exception {
        // Init is not run twice in one class; once the SDK has succeeded, only the activity is
        // launched again.
        return LGSDK.isSdkInitSuccess() ? game.launch() : game.start();
    }

    @Test
    public void theFloatBallDragsTucksComesBackOnATapAndThenOpensTheCompanionPage() throws Exception {
        start();
        // Back on the game's screen, the setting shows the ball by itself; the game's own replaces it.
        AppActivity app = game.launch();
        GameStart.await(() -> FloatBallRegistry.getInstance().get() != null);
        View shown = ((BaseFloatView) FloatBallRegistry.getInstance().get()).getView();
        // A frame runs only as the clock goes on, as on a device.
        ShadowChoreographer.setPaused(true);
        // The game's ball is placed at x 100, y 200 of the window.
        LGSDK.create(app, 100, 200);
        assertFalse(shown.isAttachedToWindow());
        View ball = ((BaseFloatView) FloatBallRegistry.getInstance().get()).getView();
        // Lets frames run so the ball is laid out and its width is known.
        idleFor(100);
        assertEquals(100, x(ball));
        // A tucked ball sits half outside the screen, at minus half its width.
        int half = ball.getWidth() / 2;

        long time = SystemClock.uptimeMillis();
        // The touch is 10 pixels right of and below the ball's corner at 100, 200.
        ball.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 110, 210, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 60, 230, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 20, 250, 0));
        // The ball follows the finger with that offset: x 20 less 10 is 10, and y 250 less 10 is
        // 240.
        assertEquals(10, x(ball));
        assertEquals(240, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
        ball.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 20, 250, 0));
        // After release it moves out to an edge; that x is kept to compare later.
        idleFor(300);
        int edge = x(ball);
        assertTrue(edge > 0);
        // Left alone for 2.5 seconds, the ball tucks half out of the screen.
        idleFor(2500);
        assertEquals(-half, x(ball));

        View icon = ball.findViewById(app.getResources().getIdentifier("lg_iv_ball", "id", app.getPackageName()));
        // The first tap on a tucked ball only brings it back to the edge; no activity starts.
        icon.performClick();
        idleFor(300);
        assertEquals(edge, x(ball));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The second tap, on the shown ball, opens the companion page with the config's click_url.
        icon.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(game.server.config.getJSONObject("game_config").getJSONObject("vapp_config").getString("click_url"),
                page.getStringExtra("extra_url"));
        idleFor(2500);
        assertEquals(-half, x(ball));

        // Destroy takes the ball off the window and out of the registry.
        LGSDK.destroy();
        assertFalse(ball.isAttachedToWindow());
        assertNull(FloatBallRegistry.getInstance().get());
    }

    @Test
    public void theBindLinkBindsThisDeviceThroughTheServerAndAnUnknownTokenIsRefused() throws Exception {
        start();
        // A known token binds: status 0 and one game_bind request.
        Activity bind = openBindLink("vbind-1");
        GameStart.click(bind.getWindow().getDecorView(), "绑定");
        GameStart.await(bind::isFinishing);
        assertEquals(0, shadowOf(bind).getResultIntent().getIntExtra("status", -1));
        assertEquals(1, game.server.count("/game_sdk/vapp/game_bind"));

        // An unknown token makes the server refuse; the screen ends with status 40001 and the
        // server's message.
        Activity refused = openBindLink("unknown");
        GameStart.click(refused.getWindow().getDecorView(), "绑定");
        GameStart.await(refused::isFinishing);
        assertEquals(40001, shadowOf(refused).getResultIntent().getIntExtra("status", -1));
        assertEquals("bind token invalid", shadowOf(refused).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void theSdkVersionDialogShowsTheVersions() throws Exception {
        // start() returns the activity the dialog is shown on; idling the looper lets it appear.
        LGSDK.showSdkVersion(start());
        shadowOf(Looper.getMainLooper()).idle();
        String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The collected text is the assertion message, so a failure shows what the dialog held.
        assertTrue(text, text.contains("穿山甲：" + TTAdSdk.getAdManager().getSDKVersion()));
        assertTrue(text, text.contains("Push SDK：1.2.1.1"));
    }

    /** Opens the bind link as another app does, through the manifest, and gives the bind screen. */
    private Activity openBindLink(String token) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("org.cocos2dx.javascript://vplatform/bind?v_bind_token="
                + token + "&v_nick_name=Vee"));
        // Resolved through the package manager, so the link reaches the activity the manifest
        // declares for it, which then gets an explicit class name.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // The link activity finishes as soon as it is opened; what it started is opened next.
        assertTrue(GameStart.open(link).get().isFinishing());
        // Only screens added after this index were started by the link, so earlier ones are
        // skipped.
        int before = game.screens.size();
        game.answerScreens();
        for (ActivityController<? extends Activity> opened : game.screens.subList(before, game.screens.size())) {
            if (opened.get() instanceof VBindAccountActivity) {
                return opened.get();
            }
        }
        throw new AssertionError("no bind screen");
    }

    /**
     * The ball's position is its window layout's x, not a view offset.
     */
    private static int x(View ball) {
        return ((WindowManager.LayoutParams) ball.getLayoutParams()).x;
    }

    /** Lets the time go on, a frame (16 ms) at a time. */
    private static void idleFor(long millis) {
        // Steps 16 ms at a time until millis is reached or passed: idleFor(100) runs 7 frames, 112
        // ms.
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Collects the text of every TextView under root, depth first, one per line.
     */
    private static String texts(View root) {
        StringBuilder text = new StringBuilder();
        if (root instanceof android.widget.TextView) {
            text.append(((android.widget.TextView) root).getText()).append('\n');
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            text.append(texts(((android.view.ViewGroup) root).getChildAt(i)));
        }
        return text.toString();
    }
}
