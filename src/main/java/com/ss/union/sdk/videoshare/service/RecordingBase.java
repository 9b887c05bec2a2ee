package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.ss.union.sdk.debug.DebugLog;

import java.nio.ByteBuffer;

/**
 * Drains a surface-fed encoder into an mp4 file. A pause ends the drain loop; on resume, frames
 * from the pause are dropped and the new segment continues at recordTime, so the file has no gap.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class RecordingBase {
    protected RecordCallback listener;
    protected String outputPath;
    protected MediaCodec encoder;
    protected RecordStatus.State state = RecordStatus.State.END;
    /**
     * Milliseconds already recorded before the current segment.
     */
    protected long recordTime;

    private MediaMuxer muxer;
    private int trackIndex = -1;
    /**
     * Stays -1 until the first sample is written; releaseMuxer uses this to decide whether to stop
     * the muxer.
     */
    private long lastPtsUs = -1;

    protected void log(String msg) {
        DebugLog.logTagged("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }

    protected synchronized void setState(RecordStatus.State state) {
        this.state = state;
    }

    /**
     * Runs on the encoding thread until the state leaves RECORDING. Each pass holds the lock, so
     * stopping waits for the current buffer and never frees the encoder under it.
     */
    protected void encode() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Surface frames are stamped on the System.nanoTime clock.
        long resumeAtUs = System.nanoTime() / 1000;
        long segmentStartUs = -1;
        try {
            while (true) {
                synchronized (this) {
                    if (state != RecordStatus.State.RECORDING || encoder == null) {
                        break;
                    }
                    // Waits at most 10 ms, so a change of state is seen within that time even when
                    // no frame arrives.
                    int index = encoder.dequeueOutputBuffer(info, 10000);
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The muxer is made once, on the first format change, and can only start
                        // after its track has been added.
                        if (muxer == null) {
                            MediaFormat format = encoder.getOutputFormat();
                            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                            trackIndex = muxer.addTrack(format);
                            muxer.start();
                        }
                    } else if (index >= 0) {
                        boolean codecConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                        // Frames stamped before this loop began were queued during the pause and
                        // are dropped. Config buffers are skipped because the track format already
                        // carries them.
                        if (!codecConfig && info.size > 0 && muxer != null && info.presentationTimeUs >= resumeAtUs) {
                            if (segmentStartUs < 0) {
                                segmentStartUs = info.presentationTimeUs;
                            }
                            // e.g. recordTime 3 000 ms and a frame 40 000 us into the segment
                            // gives 3 040 000 us.
                            long ptsUs = recordTime * 1000 + (info.presentationTimeUs - segmentStartUs);
                            // Keeps sample times strictly increasing, so no two samples share a
                            // time or go backwards.
                            if (ptsUs <= lastPtsUs) {
                                ptsUs = lastPtsUs + 1;
                            }
                            info.presentationTimeUs = ptsUs;
                            ByteBuffer buffer = encoder.getOutputBuffer(index);
                            buffer.position(info.offset);
                            buffer.limit(info.offset + info.size);
                            muxer.writeSampleData(trackIndex, buffer, info);
                            lastPtsUs = ptsUs;
                        }
                        // Every dequeued buffer goes back to the encoder, written or not;
                        // otherwise the encoder runs out of output buffers.
                        encoder.releaseOutputBuffer(index, false);
                    }
                }
            }
        } catch (Throwable e) {
            log("encode() error: " + e.getMessage());
            // The loop ends at the first error, so the listener is told once per encode() run.
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Finishes the mp4 file; called once the encoder has stopped.
     */
    protected synchronized void releaseMuxer() {
        if (muxer != null) {
            try {
                // MediaMuxer.stop throws when no sample was written, so a muxer with no samples is
                // only released.
                if (lastPtsUs >= 0) {
                    muxer.stop();
                }
                muxer.release();
            } catch (Throwable e) {
                log("releaseMuxer() error: " + e.getMessage());
            }
            // Cleared even after a failed release, so a second call does nothing.
            muxer = null;
        }
    }
}
