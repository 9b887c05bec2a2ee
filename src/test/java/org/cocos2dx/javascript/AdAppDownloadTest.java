/*
 * The test serves an app package from the rule's server, lets the reward ad load, and plays it
 * through the script's entry point PlatformManager.playldMobSP. Accepting the download dialog
 * starts the download; the test then checks the ad manager's log messages and that the script was
 * told the reward completed. Only after the download does the exit check offer to install, and
 * accepting it calls the exit callback once and starts a view intent for the file.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;

import org.cocos2dx.javascript.platform.PlatformManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** The game's reward slot serves app ads (res/values/ad_stub.xml): the app downloads from this machine. */
@RunWith(RobolectricTestRunner.class)
public class AdAppDownloadTest {
    @Rule
    public GameStart game = new GameStart();

    @Test
    public void theRewardAdsAppDownloadsThroughTheGameAndIsOfferedOnExit() throws Exception {
        // 300 KiB from a fixed seed, so the same bytes are served on every run and the installed
        // file can be compared byte for byte.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        game.server.serve("/ad/adgame.apk", "application/vnd.android.package-archive", apk);
        AppActivity activity = game.start();
        AtomicInteger exits = new AtomicInteger();
        LGExitInstallCallback exit = exits::incrementAndGet;
        // Nothing is downloaded yet, so the exit check shows no dialog and returns false.
        assertFalse(LGSDK.getAdManager().tryShowInstallDialogWhenExit(activity, exit));

        // Polls the OhayooManager log until the reward ad reports it loaded; playing earlier would
        // fail.
        GameStart.await(() -> logged("onRewardVideoAdLoad"));
        PlatformManager.playldMobSP("1");
        GameStart.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameStart.await(() -> logged("onDownloadFinished"));
        assertTrue(logged("onDownloadActive"));
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.contains("PlatformManager.a_co_spComplete()"));

        assertTrue(LGSDK.getAdManager().tryShowInstallDialogWhenExit(activity, exit));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exits.get());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The intent's data path points at the downloaded file, whose bytes must equal the served
        // ones.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /**
     * True if any log entry under the OhayooManager tag has exactly this message; a partial match
     * does not count.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OhayooManager")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
