/*
 * Callbacks an AudioPlayer sends as playback moves through preparing, playing, buffering, seeking,
 * pausing, stopping, completing or failing.
 */
package com.ss.union.sdk.common.audio.player.contract;

/**
 * Playback events of an AudioPlayer.
 */
public interface AudioPlayerListener {

    void onPreparing();

    void onStarted();

    void onStopped();

    void onCompleted();

    void onPaused();

    void onBufferingStart();

    void onBufferingEnd();

    void onSeekComplete();

    void onBufferingUpdate(int percent);

    void onProgress(int currentPosition, int duration, int percent);

    void onError(int code, String message);
}
