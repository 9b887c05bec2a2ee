/*
 * Records the screen on Android 5.0 and up by mirroring a MediaProjection into a virtual display
 * whose surface feeds an H.264 MediaCodec encoder, with the inherited encode() run on a private
 * handler thread. Callers set the projection, output path and listener, call prepareEncoder()
 * before startRecording(), and may then pause and resume. stopRecording() drops queued work, ends
 * the thread and frees the encoder and display. The encoder, state, listener, output path and
 * record time are base-class fields shared with the encode work.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

/**
 * 系统版本在5.0以上录屏模块
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class ScreenRecorder extends RecordingBase {

    /**
     * Set through setMediaProjection(); startRecording() dereferences it, so it must be set first.
     */
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    /**
     * Landscape defaults, swapped to 720x1280 by prepareEncoder() in portrait; the same pair sizes
     * both the encoder and the virtual display so frames match.
     */
    private int width = 1280;
    private int height = 720;
    private Handler handler;
    private HandlerThread handlerThread;
    private Context context;

    ScreenRecorder(Context context) {
        this.context = context;
        initHandler();
    }

    /**
     * 设置录屏监听
     */
    void setListener(RecordCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置录像输出路径
     */
    void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 设置录屏用的MediaProjection
     */
    void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    /**
     * 初始化编码handler, 在独立线程中处理编码任务
     */
    private void initHandler() {
        // The thread starts in the constructor, so each instance owns a running looper until
        // stopRecording() quits it.
        handlerThread = new HandlerThread("tt_game_record_service_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 1: 编码消息
                if (msg.what == 1) {
                    // Runs on the handler thread, not on the caller's thread.
                    encode();
                }
            }
        };
    }

    /**
     * 准备编码器
     */
    @TargetApi(21)
    void prepareEncoder() throws Exception {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = 720;
            height = 1280;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // 3 * 1024 * 1024 * 4 = 12,582,912 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 3 * 1024 * 1024 * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Surface color format means frames arrive through createInputSurface() rather than
        // through filled input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // One key frame every 2 seconds, which is every 60 frames at 30 fps.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

    }

    /**
     * 开始录像: 向handler发送编解码msg
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void startRecording() {
        log("start(), screen record");
        setState(RecordStatus.State.RECORDING);
        // MediaCodec requires the input surface to be created after configure() and before
        // start(), so these three steps must keep this order.
        Surface surface = encoder.createInputSurface();
        // Renders the mirrored screen into the encoder's surface at the encoder's width and
        // height, with a density of 1.
        virtualDisplay = mediaProjection.createVirtualDisplay("tt_game_screen", width, height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
        encoder.start();

        // Queues the first encode pass on the handler thread.
        handler.sendEmptyMessage(1);
    }
    
    void pauseRecording() {
        log("pause(), screen record, state:" + state);
        // Only the state changes; no message is removed and the encoder keeps running.
        setState(RecordStatus.State.PUASED);
    }
    
    void resumeRecording(long recordTime) {
        log("resume(), screen record, state:" + state);
        setState(RecordStatus.State.RECORDING);
        this.recordTime = recordTime;
        // Stores the caller's record time, then queues a new encode pass.
        handler.sendEmptyMessage(1);
    }

    synchronized void stopRecording() {
        log("stop(), screen record, state:" + state);
        setState(RecordStatus.State.END);
        // Drops any queued encode message before the encoder is released below.
        handler.removeCallbacksAndMessages(null);
        if (handlerThread != null) {
            // initHandler() runs only from the constructor, so once the looper quits this instance
            // has no thread for further encode messages.
            handlerThread.quit();
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            // Nulling the references makes a repeated stopRecording() skip the stop and release
            // calls.
            encoder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        
    }
}
