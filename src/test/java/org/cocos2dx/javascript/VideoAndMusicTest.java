/*
 * Checks Douyin video shares, screen recording and background music on the started app. started()
 * starts the game only while the SDK is not yet initialised, because the SDK's state lasts for the
 * whole JVM. After that, each test gets a plain activity instead. Share and recording callbacks
 * append "success" or "fail <code>" to results, and the tests assert on these. Preview-based
 * shares first give the SDK a parsed Douyin login, then open the preview activity the SDK started,
 * click share and return the result to the calling activity. The music test maps the music asset
 * to Robolectric's media player so that the player can prepare and play.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGHighQualityVideoShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.server.VideoRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Video shares to Douyin and their reports to the server, screen recording up to the system's
 * capture, which the host lacks, and the background music.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAndMusicTest {
    /**
     * The rule is new for each test, so every test gets a fresh server and its screens are closed
     * at the end.
     */
    @Rule
    public GameStart game = new GameStart();
    /**
     * JUnit makes a new instance for each test, so results holds only that test's callbacks, in
     * the order they arrived.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void aShareToDouyinIsAnsweredAtTheSharesEntry() throws Exception {
        Activity activity = started();
        LGSDK.douYinShare(shareCallback(), video(activity, new byte[1000]));
        // Nothing is awaited after opening the activity, so the success has to be recorded while
        // that activity is set up.
        GameStart.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals("success", results.get(0));
    }

    @Test
    public void aQuickShareOfARecordingUploadsIt() throws Exception {
        Activity activity = started();
        // A fixed seed of 3 gives the same 20000 bytes on every run, and the upload is compared
        // with them byte for byte.
        byte[] clip = new byte[20000];
        new Random(3).nextBytes(clip);
        LGSDK.quickShareToDouYin(activity, video(activity, clip), shareCallback());
        shareInPreview(activity);

        // The upload arrives asynchronously, so the test waits for the first one before comparing.
        GameStart.await(() -> !VideoRoutes.uploads.isEmpty());
        assertEquals("success", results.get(0));
        assertArrayEquals(clip, VideoRoutes.uploads.get(0));
    }

    @Test
    public void aHighQualityShareReportsTheOfferedVideo() throws Exception {
        Activity activity = started();
        // No video is passed here. The share reports a video taken from the server's offered list.
        LGSDK.highQualityVideoShare(activity, callback());
        shareInPreview(activity);

        GameStart.await(() -> !results.isEmpty());
        assertEquals("success", results.get(0));
        // Exactly one request reached the high-quality share endpoint.
        assertEquals(1, game.server.count("/game_sdk/video/high_quality_share"));
    }

    @Test
    public void aHighQualityShareOfAVideoNoLongerOfferedIsRefused() throws Exception {
        Activity activity = started();
        // Emptying video_list means no video is offered any more, and the share then fails with
        // code 40000.
        game.server.config.getJSONObject("game_config").getJSONObject("share_videos").put("video_list", new JSONArray());
        LGSDK.highQualityVideoShare(activity, callback());
        shareInPreview(activity);

        GameStart.await(() -> !results.isEmpty());
        assertEquals("fail 40000", results.get(0));
    }

    @Test
    public void screenRecordingAsksTheSystemToCaptureTheScreen() throws Exception {
        Activity activity = started();
        // An errNo of 0 means the SDK reports screen recording as supported.
        assertEquals(0, LGSDK.checkSupScreenRecord().getErrNo());
        LGSDK.screenRecordOperate(activity, LGScreenRecordOperate.START, new LGScreenRecordCallback() {
            @Override
            public void onSuc(LGScreenRecordResult result) {
                results.add("success");
            }

            @Override
            public void onFail(LGScreenRecordResult result) {
                results.add("fail " + result.getErrNo());
            }
        });
        Intent[] started = new Intent[1];
        // The lambda stores each intent it polls, so when the wait ends the array holds the first
        // activity started.
        GameStart.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The activity opened here then starts the system's capture intent. Its component is
        // compared with the one from createScreenCaptureIntent.
        GameStart.open(started[0]);

        MediaProjectionManager projections = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        assertEquals(projections.createScreenCaptureIntent().getComponent(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        // No capture result ever comes back, so neither recording callback has run yet.
        assertTrue(results.isEmpty());
    }

    @Test
    public void backgroundMusicLoopsUntilStopped() throws Exception {
        started();
        // Robolectric's media player is told about the music asset, known by its place in the APK.
        AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd("music_suwei.mp3");
        // Every file descriptor is mapped to "asset@" plus its offset. This makes the player's
        // data source the same key that the next line registers.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The key uses the asset's start offset in the APK. MediaInfo gives a duration of 60000 ms
        // and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + asset.getStartOffset()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player created is recorded, so the first one can be checked after playback starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        LGSDK.playBackgroundMusic();
        // Idling the main looper lets the queued prepare and start run.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        LGSDK.stopBackgroundMusic();
        assertFalse(player.isPlaying());
        // END is the state a player is in after it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * The game started, once in this JVM, where the SDK keeps its state; a later test gets an
     * activity of its own, and the storage permissions granted at the start.
     */
    private Activity started() throws Exception {
        // The first test in the JVM starts the game, and its init grants the permissions asked
        // for.
        if (!LGSDK.isSdkInitSuccess()) {
            return game.start();
        }
        // A later test skips init, so it grants the storage permissions itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The player shares in the preview screen the SDK opened, having signed in with Douyin before
     * with the share scopes granted (the sign-in answer, as the login parses it). The screen's
     * result goes back to the activity that opened it.
     */
    private void shareInPreview(Activity activity) throws Exception {
        // The login answer sets up a Douyin user with the user_info and video.create scopes before
        // the preview is opened.
        User.parseUser(new JSONObject().put("open_id", "1").put("login_type", "DOUYIN_AUTH")
                .put("third_party_scope", new JSONArray().put("user_info").put("video.create")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent kept in the previous step is reused below, so the result returned matches the
        // request.
        ActivityController<? extends Activity> preview = GameStart.open(intent);
        preview.get().findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preview has to finish on share for its result code and intent to count.
        assertTrue(preview.get().isFinishing());
        // The result goes to the activity that asked for it, together with the intent that opened
        // the preview.
        shadowOf(activity).receiveResult(intent, shadowOf(preview.get()).getResultCode(), shadowOf(preview.get()).getResultIntent());
    }

    /** A share of one video file with the bytes. */
    private static LGDouYinShareDTO video(Activity activity, byte[] bytes) throws Exception {
        // The same file name is used every time, so each call overwrites the previous clip.
        File file = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(file.toPath(), bytes);
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.activity = activity;
        // The share holds exactly one path, pointing to the file just written.
        dto.pathList.add(file.getPath());
        return dto;
    }

    private LGDouYinShareCallback shareCallback() {
        return new LGDouYinShareCallback() {
            @Override
            public void onSuc(LGDouYinShareResult result) {
                results.add("success");
            }

            @Override
            public void onFail(LGDouYinShareResult result) {
                results.add("fail " + result.getErrNo());
            }

            // Album saves aren't recorded, so they never show up in results.
            @Override
            public void onSaveAlbum(ArrayList<String> paths) {
            }
        };
    }

    private LGHighQualityVideoShareCallback callback() {
        return new LGHighQualityVideoShareCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFail(int code, String message) {
                // Only the code is recorded, and the message is dropped, which is why a refusal
                // reads "fail 40000".
                results.add("fail " + code);
            }
        };
    }
}
