/*
 * Gives empty bodies for all eleven AudioPlayerListener events, so a subclass overrides only the
 * events it needs and the rest are dropped.
 */
package com.ss.union.sdk.common.audio.player.contract;

/**
 * AudioPlayerListener that ignores every event; override the ones you need.
 */
public class AudioPlayerListenerAdapter implements AudioPlayerListener {

    @Override
    public void onPreparing() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingEnd() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onProgress(int currentPosition, int duration, int percent) {
    }

    /**
     * Errors are swallowed here too, so a listener that must react to failures has to override
     * onError.
     */
    @Override
    public void onError(int code, String message) {
    }
}
