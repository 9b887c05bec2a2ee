/*
 * A process-wide singleton that plays the bundled "music_suwei.mp3" on a loop through one
 * AudioPlayer built by AudioPlayerFactory. play creates a new player only when none is currently
 * playing. stop, and the player's stopped, error and completed callbacks, release the player and
 * clear the field so the next play starts again from scratch.
 */
package com.ss.union.sdk.common.audio.manager;

import com.ss.union.sdk.common.audio.player.contract.AudioPlayer;
import com.ss.union.sdk.common.audio.player.contract.AudioPlayerListenerAdapter;
import com.ss.union.sdk.common.audio.player.AudioPlayerFactory;

public class AudioPlayerManager {

    private static volatile AudioPlayerManager instance = null;
    AudioPlayer player;

    /**
     * Double-checked locking; the volatile field makes sure other threads only see a fully built
     * instance.
     */
    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager();
                }
            }
        }
        return instance;
    }

    private AudioPlayerManager() {
    }

    public void play() {
        // Any existing player that does not report isPlaying, for example one still preparing or
        // paused, is released and replaced. Calling play while music is playing does nothing.
        if(player == null || !player.isPlaying()) {
            releasePlayer();
            player = createPlayer();
            player.loadAsset("music_suwei.mp3");
        }
    }

    public void stop(){
        releasePlayer();
    }


    private AudioPlayer createPlayer(){
        return AudioPlayerFactory.create().setLooping(true).setListener(new AudioPlayerListenerAdapter() {
            @Override
            public void onStopped() {
                super.onStopped();
                releasePlayer();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                releasePlayer();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                releasePlayer();
            }
        });
    }


    private void releasePlayer(){
        if(player != null){
            player.stop();
        }
        // The field is cleared even when it was already null, so after this runs play always
        // builds a fresh player.
        player = null;
    }

}
