/*
 * Plays a local video file, muted and looping, inside a SurfaceView that is inflated from a layout
 * resource looked up by name. A caller first calls config with a path, which checks that the file
 * exists and builds a MediaPlayer with that data source. Playback then starts through
 * prepareMediaPlayer, called either by startPlay or by surfaceCreated once the surface exists. The
 * shared State value gates each step: preparing needs SURFACE_CREATED or later, pause needs
 * PLAYING, and resume needs PREPARED or PAUSED. When the surface is destroyed the player is
 * released but its position is kept, and the next surfaceCreated rebuilds the player and seeks
 * back there.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.VideoFileUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.sdk.debug.DebugLog;

public class GVideoPlayLayout extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback {
    public static final String TAG = "GVideoPlayLayout";
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private MediaPlayer player;
    private String videoPath;
    /**
     * Playback position in milliseconds, saved by surfaceDestroyed and sought to in onPrepared;
     * zero means start from the beginning, and reset clears it.
     */
    private int videoPosition;
    /**
     * Stays true until the first surfaceCreated; while it is true, config skips reset, so a player
     * built before the surface appears is kept.
     */
    private boolean isFirstPlay = true;
    /**
     * Moves INIT to SURFACE_CREATED when the surface is created, then to PREPARED and PLAYING in
     * onPrepared; release and reset drop it back to SURFACE_CREATED, never to INIT.
     */
    private State state = State.INIT;

    public GVideoPlayLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GVideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GVideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout and view ids are resolved by name at runtime, so the inflated layout must
        // contain a SurfaceView with id surface_view.
        View view = inflater.inflate(ResourceUtil.getInstance().getIdentifier("layout", "lg_tt_ss_video_play_layout"), this);
        surfaceView = (SurfaceView) view.findViewById(ResourceUtil.getInstance().getIdentifier("id", "surface_view"));
        holder = surfaceView.getHolder(); // SurfaceHolder 是SurfaceView的控制接口
        // This registration drives playback: surfaceCreated starts preparation and
        // surfaceDestroyed releases the player.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  //Surface类型
    }

    /**
     * 配置视频播放文件
     */
    public boolean config(String videoPath) {
        DebugLog.log("LightGameLog", TAG, "config() videoPath:" + videoPath);
        // Once a surface has been created, configuring a new file first releases the old player
        // and zeroes the saved position, so the new video starts from the beginning.
        if (!isFirstPlay) {
            reset();
        }
        // A missing file returns false before videoPath is updated or a player is created.
        if (!VideoFileUtils.fileExists(videoPath)) {
            return false;
        }
        return initMediaPlayer(videoPath);
    }

    /**
     * 外部直接调用
     */
    public void startPlay() {
        // Prepares only if the surface already exists; otherwise nothing happens here, and
        // surfaceCreated prepares later.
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
        // Resumes only from PREPARED or PAUSED; any other state needs startPlay or a new surface
        // to play again.
        if ((state == State.PREPARED || state == State.PAUSED) && player != null) {
            player.start();
            state = State.PLAYING;
        }
    }

    public void reset() {
        release();
        // Unlike a plain release, reset also zeroes videoPosition, so the next preparation starts
        // from the beginning.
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
            player.setOnSeekCompleteListener(this);
            player.setDataSource(videoPath);// 设置视频源文件
            // True only means the source was accepted; preparation and decoding errors arrive
            // later through the listeners.
            return true;
        } catch (Exception e) {
            // Any failure, for example setDataSource on an unreadable path, is logged and reported
            // as false.
            DebugLog.log("LightGameLog", TAG, "Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * 设置播放控制器
     */
    public void prepareMediaPlayer() {
        DebugLog.log("LightGameLog", TAG, "prepareMediaPlayer() state:" + state);
        // Comparing the numeric index lets every state from SURFACE_CREATED up (1 to 4) pass; INIT
        // (0) means no surface yet, as with startPlay before layout, so preparation waits for
        // surfaceCreated.
        if (state.index >= State.SURFACE_CREATED.index) {
            // The holder is attached right before preparing, which points the video output at this
            // view's surface.
            player.setDisplay(holder);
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
        // Restarting here loops the video, because start after completion plays again from the
        // beginning.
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
        // PREPARED is set and then replaced by PLAYING as soon as start is called.
        state = State.PREPARED;
        player.start();// 播放视频文件
        state = State.PLAYING;
        // The seek comes after start; for example, a surface destroyed at 5000 ms saves 5000, and
        // the rebuilt player starts and then jumps to 5000.
        if (videoPosition != 0) {
            player.seekTo(videoPosition);// 从上次位置继续播放
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Every surface creation sets SURFACE_CREATED and clears isFirstPlay, so later config
        // calls reset first.
        state = State.SURFACE_CREATED;
        isFirstPlay = false;
        LogUtil.debug(TAG, "surfaceCreated");
        // The player is null after surfaceDestroyed released it; it is rebuilt from the remembered
        // videoPath, and videoPosition is kept.
        if (player == null) {
            initMediaPlayer(videoPath);
        }
        prepareMediaPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.info(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.info(TAG, "surfaceDestroyed");
        // The position is captured only while the player is playing; when paused, videoPosition
        // keeps whatever it held before.
        if (player != null && player.isPlaying()) {
            videoPosition = player.getCurrentPosition();
            LogUtil.info(TAG, "surfaceDestroyed videoPosition:" + videoPosition);
            player.stop();
        }
        // Unlike reset, release keeps videoPosition, which is what lets surfaceCreated resume from
        // that point.
        release();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LogUtil.debug(TAG, "onWindowVisibilityChanged visibility:" + visibility + ",getVisibility :" + getVisibility());
    }


    /**
     * Sets SURFACE_CREATED even when the surface is gone, so the gate in prepareMediaPlayer stays
     * open; exceptions from stop or release are logged and swallowed.
     */
    public void release() {
        try {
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
         * Rank used by the >= test in prepareMediaPlayer, so the values must keep increasing in
         * playback order.
         */
        int index;

        State(int index) {
            this.index = index;
        }
    }
}
