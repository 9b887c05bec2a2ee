/*
 * Wraps a MediaPlayer that plays either an asset or a path. It tracks a current state and a target
 * state, so calls made before asynchronous preparation finishes are replayed when onPrepared
 * fires. load stops the previous player, sets the target to START and prepares. prepare builds a
 * new MediaPlayer, registers the listeners, requests audio focus and calls prepareAsync. While
 * playing, progress is posted about once a second on a main-looper Handler. Focus loss pauses
 * playback and a later focus gain restarts it. Events go to a single AudioPlayerListener, and
 * stop, completion and error also give up audio focus.
 */
package com.ss.union.sdk.common.audio.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.common.audio.player.contract.AudioPlayer;
import com.ss.union.sdk.common.audio.player.contract.AudioPlayerListener;

class AudioPlayerImpl implements AudioPlayer {

    /**
     * 播放状态
     */
    private static final class State {
        /**
         * ERROR, IDLE and INITIALIZED count as "not prepared" in isPrepared. Every other value
         * means the MediaPlayer may be queried and controlled.
         */
        static final int ERROR = -1;
        static final int IDLE = 0;
        static final int INITIALIZED = 1;
        static final int PREPARED = 2;
        static final int START = 3;
        static final int PAUSED = 4;
        static final int COMPLETED = 5;
        /**
         * RESUME is only ever assigned to targetState. onPrepared turns it into a resume() call.
         */
        static final int RESUME = 6;
    }

    /**
     * 当前播放状态与目标播放状态
     */
    private int state = State.IDLE;
    /**
     * The state a caller asked for while preparation was still running. play, pause, resume and
     * stop set it, and onPrepared reads it.
     */
    private int targetState = State.IDLE;
    /**
     * 因失去焦点暂停
     */
    private boolean pausedForFocus = false;
    /**
     * 缓存播放进度
     */
    private int bufferPercent = 0;
    /**
     * 播放音频路径
     * assets://music_suwei.mp3
     */
    private String dataSource;
    /**
     * 单曲循环
     */
    private boolean looping = false;
    /**
     * 左右声道音量
     */
    private float leftVolume = 1f, rightVolume = 1f;
    private Handler handler;
    /**
     * 音频监听器，播放进度
     */
    private AudioPlayerListener listener;
    private MediaPlayer mediaPlayer;
    /**
     * Taken from the ActivityHolder context and may be null. requestAudioFocus tries to fetch it
     * again in that case.
     */
    AudioManager audioManager;
    /**
     * 请求焦点
     */
    private AudioFocusRequest audioFocusRequest;

    /**
     * 准备完成监听
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // A player replaced by a new load before it finished preparing still calls back here.
            // Because it no longer matches mediaPlayer, it is stopped and released instead of
            // being played.
            if (mp == mediaPlayer) {
                state = State.PREPARED;
                // A COMPLETED or ERROR target matches no branch, so the player stays PREPARED and
                // does nothing.
                if (targetState == State.RESUME) {
                    resume();
                } else if (targetState == State.START) {
                    play();
                } else if (targetState == State.PAUSED) {
                    pause();
                } else if (targetState == State.IDLE) {
                    stop();
                }
            } else {
                try {
                    mp.stop();
                    mp.reset();
                    mp.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * 完成监听
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            state = State.COMPLETED;
            targetState = State.COMPLETED;
            // Reports duration as the current position so listeners see the end. getDuration still
            // works because COMPLETED counts as prepared.
            notifyProgress(getDuration(), getDuration(), getBufferPercent());
            notifyCompleted();
            removeCallbacks();
        }
    };
    /**
     * 缓存百分比监听
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
            notifyBufferingUpdate(percent);
        }
    };
    /**
     * 错误监听
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int frameworkError, int implError) {
            state = State.ERROR;
            targetState = State.ERROR;
            String errorMsg = "无法播放此音频。";
            // Picks the message from the codes and appends both of them. For example, framework 1
            // with impl MEDIA_ERROR_IO (-1004) gives the network message followed by "(1,-1004)".
            if (implError == MediaPlayer.MEDIA_ERROR_IO ||
                    implError == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                errorMsg = "网络出错";
            } else if (frameworkError == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                errorMsg = "抱歉，该音频不适合在此设备上播放。";
            }
            errorMsg += "(" + frameworkError + "," + implError + ")";
            notifyError(frameworkError, errorMsg);
            removeCallbacks();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };
    /**
     * Seek监听
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener =
            new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    notifySeekComplete();
                }
            };
    /**
     * Info监听
     */
    private MediaPlayer.OnInfoListener infoListener =
            new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            // 开始缓冲
                            notifyBufferingStart();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            // 缓冲结束
                            notifyBufferingEnd();
                            break;
                    }
                    return false;
                }
            };
    /**
     * 更新播放进度 Runnable
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * 申请焦点监听器
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    /*===================处理音频焦点=====================*/
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            //重新获得焦点
                            if (pausedForFocus) {
                                // Resets both channels to full volume, overwriting any volume the
                                // caller set earlier.
                                setVolume(1f, 1f);
                                // pausedForFocus is cleared here, so only the gain that follows a
                                // focus-loss pause resumes play.
                                pausedForFocus = false;
                                play();
                            }
                            break;
                        // All three loss types behave the same way: they pause only while playing
                        // and set pausedForFocus, so the next focus gain restarts playback.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            //长时间丢失焦点,当其他应用申请的焦点为AUDIOFOCUS_GAIN时，
                            //会触发此回调事件，例如播放QQ音乐，网易云音乐等
                            //通常需要暂停音乐播放，若没有暂停播放就会出现和其他音乐同时输出声音
                            if (isPlaying()) {
                                pausedForFocus = true;
                                pause();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            //短暂丢失焦点，这种情况是被其他应用申请了短暂的焦点
                            //希望其他声音能够暂停，请求得到通知时，可以暂停播放
                            if (isPlaying()) {
                                pausedForFocus = true;
                                pause();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            //短暂性丢失焦点并作降音处理
                            //通常需要暂停音乐播放
                            //若没有暂停播放就会出现和其他音乐同时输出声音
                            if (isPlaying()) {
                                pausedForFocus = true;
                                pause();
                            }
                            break;

                    }
                }
            };

    public static AudioPlayerImpl newInstance() {
        return new AudioPlayerImpl();
    }

    /**
     * Requires ActivityHolder to already hold a context, because the AudioManager is fetched here.
     */
    private AudioPlayerImpl() {
        initHandler();
        initAudioManager();
    }

    @Override
    public void loadAsset(String assetName) {
        load("assets://" + assetName);
    }

    public void load(String dataSource) {
        // stop sets the target to IDLE, so START must be set after it. A previous player that is
        // still preparing is not released by stop; onPrepared releases it later through the player
        // mismatch check.
        stop();
        this.dataSource = dataSource;
        targetState = State.START;
        prepare();
    }

    public void resume() {
        // When prepared, this toggles between play and pause. Before preparation it records
        // RESUME, which becomes play once onPrepared runs.
        if (isPrepared()) {
            if (!isPlaying()) {
                play();
            } else {
                pause();
            }
        } else {
            targetState = State.RESUME;
        }
    }

    public void play() {
        if (isPrepared()) {
            if (!isPlaying()) {
                // start runs only when not already playing. The state change, the notification,
                // the progress restart and the volume update happen on every call.
                mediaPlayer.start();
            }
            state = State.START;
            notifyStarted();
            updateProgress();
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } else {
            targetState = State.START;
        }
    }

    public void pause() {
        if (isPrepared()) {
            if (isPlaying()) {
                mediaPlayer.pause();
            }
            notifyPaused();
            removeCallbacks();
            // With state PAUSED, updateProgress stops rescheduling until play sets START again.
            state = State.PAUSED;
        } else {
            targetState = State.PAUSED;
        }
    }

    @Override
    public void stop() {
        // When not prepared and not in error the MediaPlayer is kept, so a pending prepare
        // finishes and onPrepared then calls stop through the IDLE target.
        if (isPrepared() || state == State.ERROR) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
            } catch (Throwable e) {
                mediaPlayer.release();
            } finally {
                // Runs even if stop or release throws, so the player is always left IDLE with no
                // MediaPlayer and no pending progress posts.
                state = State.IDLE;
                targetState = State.IDLE;
                dataSource = null;
                mediaPlayer = null;
                bufferPercent = 0;
                removeCallbacks();
            }
            // notifyStopped also abandons audio focus. In the not-prepared branch neither the
            // listener nor focus is touched.
            notifyStopped();
        } else {
            targetState = State.IDLE;
        }
    }

    /**
     * Returns 0 while not prepared, which includes while preparing and after an error.
     */
    public int getDuration() {
        if (isPrepared()) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (isPrepared()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // Checking isPrepared first keeps the call away from a null or unprepared MediaPlayer.
        return isPrepared() && mediaPlayer.isPlaying();
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    public AudioPlayer setLooping(boolean looping) {
        // The value is stored so that prepare applies it to players created later.
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
        return this;
    }

    public AudioPlayer setVolume(float leftVolume, float rightVolume) {
        // The stored values are applied again on every play.
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
        return this;
    }

    @Override
    public AudioPlayer setListener(AudioPlayerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 播放准备工作是否完成，根据当前播放状态进行判断
     */
    private boolean isPrepared() {
        return mediaPlayer != null && state != State.ERROR && state != State.IDLE
                && state != State.INITIALIZED;
    }

    private void initHandler() {
        // Posting to the main looper means progress callbacks always reach the listener on the
        // main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private void updateProgress() {
        // Clearing first keeps at most one pending progress post at a time.
        removeCallbacks();
        if (state == State.START) {
            int currentPosition = getCurrentPosition();
            // Aligns ticks to whole seconds. At 3050 ms the remainder is 50, so progress 3000 is
            // reported and the next run is 950 ms later. At 3420 ms nothing is reported and the
            // next run is 580 ms later, landing near 4000.
            int millisecond = currentPosition % 1000;
            if (millisecond < 100) {
                notifyProgress(currentPosition / 1000 * 1000, getDuration() / 1000 * 1000,
                        getBufferPercent());
            }
            handler.postDelayed(progressRunnable, 1000 - millisecond);
        }
    }

    private void removeCallbacks() {
        // A null token clears everything on this handler. Only progressRunnable is ever posted to
        // it.
        handler.removeCallbacksAndMessages(null);
    }

    private void prepare() {
        try {
            // Setting INITIALIZED before building the player makes isPrepared false, so calls made
            // during preparation only set targetState.
            state = State.INITIALIZED;
            notifyPreparing();
            mediaPlayer = new MediaPlayer();
            // The asset path is opened through the ActivityHolder context as a file descriptor
            // with its offset and length. Any other string is passed to setDataSource as is.
            if (dataSource.startsWith("assets://")) {
                AssetFileDescriptor assetFileDescriptor =
                        ActivityHolder.getContext().getAssets().openFd(dataSource.replace("assets://", ""));
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            } else {
                mediaPlayer.setDataSource(dataSource);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setLooping(looping);
            // Focus is requested on every prepare, before prepareAsync.
            requestAudioFocus();
            mediaPlayer.prepareAsync();
        } catch (Throwable t) {
            // A failure here releases the player and reports an error, leaving state ERROR.
            t.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            state = State.ERROR;
            targetState = State.ERROR;
            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, "无法播放此音频。");
        }
    }

    private void initAudioManager() {
        audioManager = (AudioManager) ActivityHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 请求获取音频焦点
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            initAudioManager();
        }
        if (audioManager == null) {
            return;
        }
        // Below Android O focus is requested with the listener and stream type. From O on, one
        // AudioFocusRequest is built once and reused, so abandonAudioFocusRequest can release that
        // same request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } else {
            if (audioFocusRequest == null) {
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).
                        setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()).
                        setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(audioFocusListener).build();
            }
            audioManager.requestAudioFocus(audioFocusRequest);
        }
    }

    private void abandonAudioFocus() {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocus(audioFocusListener);
        } else {
            // If focus was never requested on O or later, there is no request object and nothing
            // is released.
            if (audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        }
    }

    private void notifyPreparing() {
        if (listener != null) {
            listener.onPreparing();
        }
    }

    private void notifyStarted() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    private void notifyStopped() {
        if (listener != null) {
            listener.onStopped();
        }
        // Focus is given up after the listener has been told.
        abandonAudioFocus();
    }

    private void notifyCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
        abandonAudioFocus();
    }

    private void notifyPaused() {
        if (listener != null) {
            listener.onPaused();
        }
    }

    private void notifyBufferingStart() {
        if (listener != null) {
            listener.onBufferingStart();
        }
    }

    private void notifyBufferingEnd() {
        if (listener != null) {
            listener.onBufferingEnd();
        }
    }

    private void notifySeekComplete() {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    private void notifyBufferingUpdate(int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    private void notifyProgress(int currentPosition, int duration, int percent) {
        if (listener != null) {
            listener.onProgress(currentPosition, duration, percent);
        }
    }

    private void notifyError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
        abandonAudioFocus();
    }

}
