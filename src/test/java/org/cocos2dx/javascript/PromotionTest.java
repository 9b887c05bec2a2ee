/*
 * Serves two promotion videos from the test server and lists a third row whose video URL has no
 * file behind it, then puts all three rows into the server's init config and starts the game. The
 * test waits until the SDK's database reports both served videos as downloaded. It then checks
 * that each cached file matches what was served byte for byte, that the missing video leaves
 * neither a record nor a file, and that the next cross-promotion chosen is the downloaded row
 * shown least.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ss.union.gamecommon.model.VideoMaterial;
import com.ss.union.sdk.common.db.DatabaseHelper;
import com.ss.union.sdk.videoshare.util.VideoCacheStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

/** The cross-promotion rows the server lists after init are stored, and their videos fetched. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    @Rule
    public GameStart game = new GameStart();

    @Test
    public void promotionRowsAreStoredAndTheirVideosFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first row's video is not on the server: its error page is not kept as the video.
        String missing = "https://" + game.server.getHost() + "/files/missing.mp4";
        JSONArray rows = new JSONArray().put(new JSONObject().put("rec_id", 10).put("app_id", "app")
                .put("game_id", 499).put("video_url", missing).put("pkg_name", "com.example.game")
                .put("show_count", 0).put("start_download", 0));
        byte[][] videos = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // Sizes of 20000 and 20001 bytes, filled from a Random seeded with the index, give
            // each video distinct, repeatable content, so a swapped cache file fails the
            // comparison.
            videos[i] = new byte[20000 + i];
            new java.util.Random(i).nextBytes(videos[i]);
            game.server.serve("/files/promo-" + i + ".mp4", "video/mp4", videos[i]);
            rows.put(new JSONObject().put("rec_id", 11 + i).put("app_id", "app" + i).put("game_id", 500 + i)
                    .put("video_url", "https://" + game.server.getHost() + "/files/promo-" + i + ".mp4")
                    .put("download_url", "https://" + game.server.getHost() + "/files/game-" + i + ".apk")
                    .put("pkg_name", "com.example.game" + i).put("game_name", "Game " + i).put("title", "Play " + i)
                    .put("show_count", 5 - i).put("start_download", 0).put("btn_text", "Get"));
        }
        game.server.config.put("promotions", rows);

        game.start();
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // Downloads run after start returns, so the test waits until both rows 11 and 12 have one
        // downloaded video each before reading the cache.
        GameStart.await(() -> db.countVideoDownloaded(11) == 1 && db.countVideoDownloaded(12) == 1);
        for (int i = 0; i < 2; i++) {
            // Row 0 is the missing video, so served video i sits in row i + 1 and has rec_id 11 +
            // i.
            String url = rows.getJSONObject(i + 1).getString("video_url");
            assertArrayEquals(videos[i], Files.readAllBytes(VideoCacheStore.getCacheFile(app, url, 11 + i).toPath()));
        }
        assertEquals(0, db.countVideoDownloaded(10));
        assertFalse(VideoCacheStore.getCacheFile(app, missing, 10).exists());
        // The next one to play is the downloaded video shown least.
        VideoMaterial next = db.queryCrossPromotion();
        // Row 12 has show_count 4 and row 11 has 5, so the lower count wins; row 10 has 0 but has
        // no downloaded video and is passed over.
        assertEquals(12, next.getId());
        assertEquals("com.example.game1", next.getPkgName());
        assertTrue(next.isVideoDownload());
    }
}
