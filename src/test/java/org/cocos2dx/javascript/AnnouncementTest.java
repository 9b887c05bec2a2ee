/*
 * The test seeds the SDK's database with two announcements as already shown, then has the server
 * list five, and starts the game. The popup activity shows the first one not held back, loads the
 * shared notice page into its WebView and, once the page has finished, injects the notice as
 * script; showing it records a show time. Closing, then agreeing, moves on to the next
 * announcements in turn, and the update notice's button downloads the served package into the
 * app's files.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.fragment.AnnouncementFragment;
import com.ss.union.sdk.common.db.DatabaseHelper;
import com.ss.union.login.sdk.model.AnnounceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The announcements the server lists after init: those already shown are left out by their rate,
 * the others show one after the other, and the update notice's button downloads the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
    @Rule
    public GameStart game = new GameStart();

    @Test
    public void announcementsShowOnceAndTheUpdateButtonDownloadsTheGame() throws Exception {
        // The framework's clock (DateUtils.isToday) is the wall clock, as the show times are.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // Granted by hand, as the download of the update writes a file.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Shown in an earlier run: 1 shows only once, 2 once a day.
        for (long id : new long[]{1, 2}) {
            AnnounceInfo shown = new AnnounceInfo();
            shown.id = id;
            // Only ids are set; with 1 and 2 in the database, the popup below starts at 3.
            DatabaseHelper.getInstance(app).insertAnnounce(shown);
        }
        String server = "https://" + game.server.getHost();
        // 30000 bytes from a fixed seed, so the download can be compared with what was served.
        byte[] apk = new byte[30000];
        new java.util.Random(7).nextBytes(apk);
        game.server.serve("/files/game-2.0.apk", "application/vnd.android.package-archive", apk);
        JSONArray notices = new JSONArray()
                .put(notice(1, 0, 2, "Old event"))
                .put(notice(2, 0, 1, "Daily event"))
                .put(notice(3, 0, 2, "New event"))
                .put(notice(4, 1, 2, "Agreement").put("click_name", "Agree and play").put("deal_name", "I have read it"))
                .put(notice(5, 2, 1, "Update").put("click_url", server + "/files/game-2.0.apk")
                        .put("game_pkg", "com.example.game").put("game_name", "Game"));
        game.server.config.put("announcements", notices);

        game.start();
        ActivityController<? extends Activity> screen = GameStart.screen(MobileActivity.class);
        MobileActivity popup = (MobileActivity) screen.get();
        AnnouncementFragment shown = current(popup);
        // Notices 1 and 2 were left out as already shown, so 3 comes first.
        assertEquals(3, shown.getCurrentAnnounce().id);
        WebView page = popup.findViewById(app.getResources().getIdentifier("activity_webview", "id", app.getPackageName()));
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(server + "/game_sdk/page/notice", url);
        // The served page loads, and the popup fills it with the notice.
        try (InputStream served = new URL(url).openStream()) {
            assertTrue(new String(served.readAllBytes(), StandardCharsets.UTF_8).contains("ToutiaoJSBridge.noticeInfo"));
        }
        // The shadow WebView records loads but runs no page, so the test fetches the page itself
        // and fires onPageFinished by hand to make the popup inject the notice.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The injected content is the notice's title plus " text", as notice() builds it.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"content\":\"New event text\""));
        assertTrue(DatabaseHelper.getInstance(app).queryAnnounceShowTime("3") > 0);

        // Finds and clicks the view showing the close label; false means no such view was found.
        assertTrue(GameStart.click(popup.getWindow().getDecorView(), "关闭"));
        GameStart.await(() -> current(popup).getCurrentAnnounce().id == 4);
        // Clicks the agreement's button, found by the click_name text set for notice 4.
        assertTrue(GameStart.click(popup.getWindow().getDecorView(), "Agree and play"));
        GameStart.await(() -> current(popup).getCurrentAnnounce().id == 5);
        View update = popup.findViewById(app.getResources().getIdentifier("update_btn", "id", app.getPackageName()));
        assertTrue(update.performClick());
        GameStart.await(popup::isFinishing);
        // The popup is taken through its end of life so the download goes on without it.
        screen.pause().stop().destroy();

        File file = new File(app.getFilesDir(), "downloads/game-2.0.apk");
        // Waits until the file has the full length, since the download may still be writing it.
        GameStart.await(() -> file.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /**
     * Every notice uses the same page on the rule's server; type and rate come from the caller,
     * and content is the title plus " text".
     */
    private JSONObject notice(long id, int type, int rate, String title) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("rate", rate).put("title", title)
                .put("content", title + " text").put("notice_common_url", "https://" + game.server.getHost() + "/game_sdk/page/notice");
    }

    /**
     * The popup adds its fragment under the class's simple name, and this finds whichever
     * announcement is current.
     */
    private static AnnouncementFragment current(Activity popup) {
        return (AnnouncementFragment) ((FragmentActivity) popup).getSupportFragmentManager()
                .findFragmentByTag(AnnouncementFragment.class.getSimpleName());
    }
}
