/*
 * A small player contract: load an asset, stop, check whether it is playing, and set looping and
 * the listener, with both setters chainable.
 */
package com.ss.union.sdk.common.audio.player.contract;

public interface AudioPlayer {

    /**
     * 播放音频
     */
    void loadAsset(String dataSource);


    /**
     * 停止播放
     */
    void stop();

    /**
     * 是否正在播放
     */
    boolean isPlaying();

    /**
     * 音频是否循环播放
     */
    AudioPlayer setLooping(boolean looping);

    /**
     * 音频监听事务
     */
    AudioPlayer setListener(AudioPlayerListener listener);

}
