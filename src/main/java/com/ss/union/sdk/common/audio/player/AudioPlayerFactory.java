/*
 * Returns a new player from AudioPlayerImpl.newInstance, typed only as the AudioPlayer interface.
 */
package com.ss.union.sdk.common.audio.player;

import com.ss.union.sdk.common.audio.player.contract.AudioPlayer;

/**
 * Creates the SDK's audio player.
 */
public class AudioPlayerFactory {

    public static AudioPlayer create() {
        return AudioPlayerImpl.newInstance();
    }
}
