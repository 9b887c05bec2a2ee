/*
 * Wraps a MediaPlayer that draws into a TextureView placed beneath the controller. prepare()
 * registers this player with VideoPlayerManager, which releases any other current player, and then
 * opens the MediaPlayer once the surface exists. onPrepared seeks to the position stored under
 * getPositionToken() and starts only if playWhenReady is set. pause and release store the position
 * and completion stores 0, while the controller is told of each start, pause, completion and
 * error. Detaching from the window or losing the surface releases the player.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Plays one local or remote video on a TextureView, with its controller drawn on top. Playback
 * starts once prepared, and the position is saved on pause so the same video opens where it was
 * left.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private VideoPlayerController controller;
    private String videoPath;
    private Map<String, String> headers;
    private int type;
    private int videoId;
    /**
     * prepareRequested lets onSurfaceTextureAvailable open the player when prepare() ran before
     * the surface existed. prepared guards every MediaPlayer call that needs a prepared state.
     */
    private boolean prepareRequested;
    private boolean prepared;
    /**
     * Keeps the last resume or pause made before preparation finished, so onPrepared starts
     * playback only if the caller still wants it.
     */
    private boolean playWhenReady = true;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(VideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.setVideoPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * headers are sent with a remote url; null sends none.
     */
    public void setVideoPath(String path, Map<String, String> headers) {
        this.videoPath = path;
        this.headers = headers;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoID(int videoId) {
        this.videoId = videoId;
    }

    /**
     * Opens the video as soon as the drawing surface exists.
     */
    public void prepare() {
        VideoPlayerManager.getInstance().setCurrentPlayer(this);
        prepareRequested = true;
        // Index 0 puts the texture below the controller added by setController. If the view exists
        // but its surface does not yet, nothing happens here and onSurfaceTextureAvailable opens
        // the player later.
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (surface != null) {
            openPlayer();
        }
    }

    private void openPlayer() {
        // Any earlier MediaPlayer is released first, so calling prepare() again on the same view
        // replaces the player instead of keeping two.
        releasePlayer();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                int position = (int) getSavedPosition();
                // The saved position is used only when it lies inside the video: 30000 ms saved
                // for a 20000 ms video plays from the start.
                if (position > 0 && position < mp.getDuration()) {
                    mp.seekTo(position);
                }
                if (playWhenReady) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoUtils.savePlayPosition(getContext(), getPositionToken(), 0);
                if (controller != null) {
                    controller.onPlayCompleted();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VideoLog.info("play error what=" + what + " extra=" + extra + " path=" + videoPath);
                prepared = false;
                if (controller != null) {
                    controller.onPlayError(VideoUtils.isNetworkConnected(getContext()) ? "视频播放失败" : "网络连接失败");
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would reset the saved position to 0.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(videoPath), headers);
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            VideoLog.error("open video failed: " + videoPath, e);
            if (controller != null) {
                controller.onPlayError("视频播放失败");
            }
        }
    }

    private void start() {
        mediaPlayer.start();
        setKeepScreenOn(true);
        if (controller != null) {
            controller.onPlayStarted();
        }
    }

    public void resume() {
        playWhenReady = true;
        // Before preparation this only sets playWhenReady, and onPrepared then starts playback.
        if (prepared && !mediaPlayer.isPlaying()) {
            start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The position is saved only when a playing video is actually paused, so pausing an
            // unprepared player keeps the earlier saved value.
            VideoUtils.savePlayPosition(getContext(), getPositionToken(), mediaPlayer.getCurrentPosition());
            setKeepScreenOn(false);
            if (controller != null) {
                controller.onPlayPaused();
            }
        }
    }

    boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Server videos are known by type and id, local ones by path.
     */
    private String getPositionToken() {
        // With type 2 and videoId 7 the key is video_2_7. With an id of 0 the path itself is the
        // key, and a null path becomes the string "null".
        return videoId != 0 ? "video_" + type + "_" + videoId : String.valueOf(videoPath);
    }

    private long getSavedPosition() {
        return getContext().getSharedPreferences("VIDEO_PLAYER_PLAY_POSITION", Context.MODE_PRIVATE)
                .getLong(getPositionToken(), 0);
    }

    void release() {
        // The position is stored only while playing, because a paused player already stored it in
        // pause().
        if (prepared && mediaPlayer.isPlaying()) {
            VideoUtils.savePlayPosition(getContext(), getPositionToken(), mediaPlayer.getCurrentPosition());
        }
        releasePlayer();
        VideoPlayerManager.getInstance().clearCurrentPlayer(this);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        setKeepScreenOn(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (prepareRequested) {
            openPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself. The Surface
        // wrapped around it is released here, after the player that drew into it.
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
