package com.ss.union.sdk.video;

/**
 * Keeps the player that is showing, so a screen can pause and resume it with its own lifecycle.
 */
public class VideoPlayerManager {
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();
    private VideoPlayer currentPlayer;

    private VideoPlayerManager() {
    }

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    void setCurrentPlayer(VideoPlayer player) {
        // The same player registering again is kept and not released.
        if (currentPlayer != null && currentPlayer != player) {
            currentPlayer.release();
        }
        currentPlayer = player;
    }

    void clearCurrentPlayer(VideoPlayer player) {
        // Only the current player can clear itself, so an older player's release never unsets a
        // newer one.
        if (currentPlayer == player) {
            currentPlayer = null;
        }
    }

    public void resume() {
        if (currentPlayer != null) {
            currentPlayer.resume();
        }
    }

    public void pause() {
        if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }
}
