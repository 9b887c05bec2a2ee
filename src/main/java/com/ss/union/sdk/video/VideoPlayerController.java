/*
 * Overlay that is paired with a VideoPlayer through setController, which calls setVideoPlayer. The
 * player reports start, pause, completion and error. A start hides the thumbnail and runs
 * progressUpdater, which rewrites the time text every 500 ms while the player reports playing;
 * every other event stops that loop.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drawn over the video: the thumbnail until playback starts and after it ends, and the played and
 * total time. A tap pauses or resumes the video.
 */
public class VideoPlayerController extends FrameLayout {
    private final ImageView thumbnailView;
    private final TextView timeView;
    private VideoPlayer player;

    /**
     * Stops rescheduling itself as soon as isPlaying() is false, so the loop ends with playback
     * even when no onPlayPaused call arrives.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                timeView.setText(VideoUtils.formatTime(player.getCurrentPosition()) + " / " + VideoUtils.formatTime(player.getDuration()));
                postDelayed(this, 500);
            }
        }
    };

    public VideoPlayerController(Context context) {
        super(context);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setShadowLayer(2, 1, 1, Color.BLACK);
        // Converts 8 dp to pixels: at a density of 2.0 the padding is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        timeView.setPadding(padding, padding, padding, padding);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before preparation finishes counts as not playing and calls resume(), so
                // playback starts once the player is prepared.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.resume();
                }
            }
        });
    }

    void setVideoPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    void onPlayStarted() {
        thumbnailView.setVisibility(GONE);
        // Removing the pending runnable first keeps a single update loop when a start is reported
        // twice.
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    void onPlayPaused() {
        removeCallbacks(progressUpdater);
    }

    void onPlayCompleted() {
        removeCallbacks(progressUpdater);
        thumbnailView.setVisibility(VISIBLE);
    }

    void onPlayError(String message) {
        removeCallbacks(progressUpdater);
        thumbnailView.setVisibility(VISIBLE);
        // The error text stays until the next playback start, when the progress loop writes over
        // it.
        timeView.setText(message);
    }
}
