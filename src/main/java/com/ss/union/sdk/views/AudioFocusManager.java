/*
 * Requests and abandons audio focus for media playback and forwards focus changes to a
 * caller-supplied AudioListener. The AudioManager, the change listener and, from API 26, the
 * AudioFocusRequest are created on first use and then reused. Below API 26 the stream-based calls
 * are used; from 26 the same request object is passed to both request and abandon.
 * releaseAudioFocus() abandons focus only after requestAudioFocus() has built the listener.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class AudioFocusManager {

    private static final String TAG = "AudioFocusManager";
    /**
     * Built once by the first requestAudioFocus(); it captures that call's AudioListener, so
     * listeners passed to later calls are never used.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * API 26 and up only; kept so abandonAudioFocusRequest() receives the same object the request
     * used.
     */
    private AudioFocusRequest mAudioFocusRequest;


    public AudioFocusManager(Context context) {
        this.mContext = context;

    }

    /**
     * 获取音频焦点
     */
    public int requestAudioFocus(final AudioFocusManager.AudioListener audioListener) {
        if (mAudioManager == null) {
            // If the service lookup yields null, the method falls through to return
            // AUDIOFOCUS_REQUEST_FAILED.
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioFocusChangeListener == null) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.d(TAG, "onAudioFocusChange: " + focusChange);
                    // Gain resumes through play(); each of the three loss codes calls pause(); any
                    // other code is only logged.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN");
                            // 获得音频焦点
                            audioListener.play();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS: //失去音频焦点，而且预计会持续一段很长的时间。这种情况下，应该停止播放音乐
                            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
                            audioListener.pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: //失去了焦点，但是还是有可能会很快获得焦点的，比如系统通知。这种情况下，一般需要暂停音频播放，但是不可以释放资源。
                            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                            audioListener.pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: //暂时失去焦点，但可以马上继续播放，但是需要降低音量
                            Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            // Ducking is handled like a full loss: playback pauses instead of
                            // lowering volume.
                            audioListener.pause();
                            break;
                    }
                }
            };
        }

        if (mAudioManager != null) {
            int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Asks for lasting focus on the music stream.
                result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                //SDK < 26
                Log.d(TAG, "requestAudioFocus: " + "SDK_INT < 26 =" + result);
            } else {
                //SDK >= 26
                if (mAudioFocusRequest == null) {
                    // setAcceptsDelayedFocusGain(true) lets the system answer
                    // AUDIOFOCUS_REQUEST_DELAYED; the focus then arrives later as AUDIOFOCUS_GAIN,
                    // which calls play().
                    mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(mAudioFocusChangeListener)
                            .build();
                }
                result = mAudioManager.requestAudioFocus(mAudioFocusRequest);
                Log.d(TAG, "requestAudioFocus: " + "SDK_INT >= 26 =" + result + " mAudioManager.isMusicActive()--" + mAudioManager.isMusicActive());
            }
            // The system's code is returned unchanged, so callers must handle GRANTED, FAILED and,
            // on API 26 and up, DELAYED.
            return result;
        }
        return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    /**
     * 释放音频焦点
     */
    public int releaseAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        // Without a listener, focus was never requested through this object, so nothing is
        // abandoned and FAILED is returned.
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //SDK < 26
                result = mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                Log.d(TAG, "releaseAudioFocus: " + "SDK_INT < 26 =" + result);
            } else {
                //SDK >= 26
                if (mAudioFocusRequest != null) {
                    result = mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
                    Log.d(TAG, "releaseAudioFocus: " + "SDK_INT >= 26 =" + result);
                }
            }
            // On API 26 and up with no request built yet, this is still AUDIOFOCUS_REQUEST_FAILED.
            return result;
        }
        return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    /**
     * Receives focus callbacks: play() on gain, pause() on each loss type.
     */
    public interface AudioListener {
        void play();

        void pause();
    }
}
