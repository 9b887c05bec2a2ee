/*
 * Plays a local video file, muted and looping, on a TextureView inflated from a layout resource
 * looked up by name, and reports a play event each time preparation finishes. config checks the
 * file and builds a MediaPlayer with its data source. onSurfaceTextureAvailable wraps the texture
 * in a Surface, hands it to the player and calls prepareMediaPlayer; startPlay runs the same
 * preparation if the texture is already up. The shared State value gates the steps: preparing
 * needs SURFACE_CREATED or later, pause needs PLAYING, and resume needs PREPARED or PAUSED. When
 * the texture is destroyed the player is released but its position is kept, so the next available
 * texture rebuilds the player and onPrepared seeks back.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.VideoFileUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.debug.DebugLog;

public class GVideoPlayLayoutTextureView extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, TextureView.SurfaceTextureListener  {
    public static final String TAG = "GVideoPlayLayout";
    private SurfaceHolder holder;
    private MediaPlayer player;
    /**
     * Surface wrapping the current SurfaceTexture; it is null before the first texture and after
     * one is destroyed, and in that case initMediaPlayer skips setSurface.
     */
    private Surface textureSurface;
    private String videoPath;
    /**
     * Playback position in milliseconds, saved when the texture is destroyed while playing and
     * restored by seekTo in onPrepared; reset sets it back to zero.
     */
    private int videoPosition;
    private boolean isFirstPlay = true;
    private State state = State.INIT;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        state = State.SURFACE_CREATED;
        isFirstPlay = false;
        LogUtil.debug(TAG, "surfaceCreated");
        // A new Surface is built for each texture the TextureView supplies.
        textureSurface = new Surface(surface);
        // The player is null after onSurfaceTextureDestroyed released it; it is rebuilt from
        // videoPath, and because textureSurface is already set, initMediaPlayer attaches it as
        // well.
        if (player == null) {
            initMediaPlayer(videoPath);
        }
        // Needed when the player came from config before the texture existed, since
        // initMediaPlayer then had no surface to attach.
        player.setSurface(textureSurface);
        prepareMediaPlayer();

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.info(TAG, "surfaceDestroyed");
        // Cleared first, so a player built later by config does not attach a Surface whose texture
        // is gone.
        textureSurface = null;
        if (player != null && player.isPlaying()) {
            videoPosition = player.getCurrentPosition();
            LogUtil.info(TAG, "surfaceDestroyed videoPosition:" + videoPosition);
            player.stop();
        }
        release();
        // Returning true tells the TextureView it may release the SurfaceTexture itself once this
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public GVideoPlayLayoutTextureView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GVideoPlayLayoutTextureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GVideoPlayLayoutTextureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        TextureView textureView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout and view ids are resolved by name at runtime; the layout needs a TextureView
        // with id texture_view.
        View view = inflater.inflate(ResourceUtil.getInstance().getIdentifier("layout", "tt_ss_video_play_layout_texture"), this);
        textureView = (TextureView) view.findViewById(ResourceUtil.getInstance().getIdentifier("id", "texture_view"));
        // This listener drives playback: an available texture starts preparation, and a destroyed
        // texture releases the player.
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * 配置视频播放文件
     */
    public boolean config(String videoPath) {
        DebugLog.log("LightGameLog", TAG, "config() videoPath:" + videoPath);
        // After the first texture has appeared, a new file first releases the old player and
        // zeroes the saved position.
        if (!isFirstPlay) {
            reset();
        }
        // A missing file returns false before videoPath changes or a player is built.
        if (!VideoFileUtils.fileExists(videoPath)) {
            return false;
        }
        return initMediaPlayer(videoPath);
    }

    /**
     * 外部直接调用
     */
    public void startPlay() {
        // Does nothing while the state is INIT; the texture callback prepares later instead.
        prepareMediaPlayer();
    }

    public void pause() {
        DebugLog.log("LightGameLog", TAG, "pause()");
        if (state == State.PLAYING && player != null) {
            player.pause();
            state = State.PAUSED;
        }
    }

    public void resume() {
        DebugLog.log("LightGameLog", TAG, "resume(), state:" + state);
        // Resumes only from PREPARED or PAUSED; other states need startPlay or a new texture.
        if ((state == State.PREPARED || state == State.PAUSED) && player != null) {
            player.start();
            state = State.PLAYING;
        }
    }

    public void reset() {
        release();
        // Zeroing videoPosition here, which release alone does not do, makes the next video start
        // at the beginning.
        state = State.SURFACE_CREATED;
        videoPosition = 0;
    }

    /**
     * 初始化播放器,设置播放源
     */
    private boolean initMediaPlayer(String videoPath) {
        try {
            this.videoPath = videoPath;
            // Each call builds a new MediaPlayer and overwrites the player field.
            player = new MediaPlayer();
            player.reset();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnPreparedListener(this);
            // Setting both channels to zero mutes the video.
            player.setVolume(0, 0);
            if (textureSurface != null) {
                player.setSurface(textureSurface);
            }
            player.setOnSeekCompleteListener(this);
            player.setDataSource(videoPath);// 设置视频源文件
            return true;
        } catch (Exception e) {
            // Any failure while setting up the source is logged, and the method reports false.
            DebugLog.log("LightGameLog", TAG, "Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * 设置播放控制器
     */
    public void prepareMediaPlayer() {
        DebugLog.log("LightGameLog", TAG, "prepareMediaPlayer() state:" + state);
        // Unlike the SurfaceView version, no display is set here. It relies on setSurface from
        // onSurfaceTextureAvailable, or from initMediaPlayer when the texture is already up.
        // Before that the state is INIT and nothing is prepared.
        if (state.index >= State.SURFACE_CREATED.index) {
            // This call is asynchronous: onPrepared fires later and starts playback, and decoding
            // errors go to onError.
            player.prepareAsync();// 异步进行准备操作，需要监听
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtil.info(TAG, "onSeekComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.info(TAG, "onCompletion" + player.isPlaying());
        // Restarting on completion loops the video from the beginning.
        player.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.info(TAG, "onError what:" + what + ",extra:" + extra);
        // Returning false makes MediaPlayer call onCompletion next, which restarts playback.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtil.debug(TAG, "onInfo");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        DebugLog.log("LightGameLog", TAG, "onPrepared" + videoPosition);
        state = State.PREPARED;
        player.start();// 播放视频文件
        // PREPARED lasts only until start is called; for example, a texture destroyed at 3000 ms
        // is resumed here by starting and then seeking to 3000.
        state = State.PLAYING;
        if (videoPosition != 0) {
            player.seekTo(videoPosition);// 从上次位置继续播放
        }

        // Reported on every preparation, including re-preparations after the texture returns, so
        // one video can report several plays.
        EventReporter.reportEvent("cross_promotion", "material_play", null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LogUtil.debug(TAG, "onWindowVisibilityChanged visibility:" + visibility + ",getVisibility :" + getVisibility());
    }


    public void release() {
        try {
            // Sets SURFACE_CREATED even with no texture, keeping the prepare gate open; exceptions
            // from stop or release are logged and swallowed.
            state = State.SURFACE_CREATED;
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "release() Exception:" + e.getMessage());
        }
    }

    /**
     * 播放状态枚举
     */
    enum State {
        INIT(0),                                 // 初始状态，无用状态
        SURFACE_CREATED(1),                      // 表面已创建
        PREPARED(2),                             // mediaplay prepare完成
        PLAYING(3),                              // 正在播放
        PAUSED(4);                               // 暂停

        /**
         * Rank compared with >= in prepareMediaPlayer, so the values must increase in playback
         * order.
         */
        int index;

        State(int index) {
            this.index = index;
        }
    }


}
