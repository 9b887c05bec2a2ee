package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.common.result.GameSDKResult;

import java.io.File;

/**
 * Drives one ScreenRecorder through start, pause, resume and stop, and keeps how long has been
 * recorded so a resumed recording continues without a gap.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordStatus {

    /**
     * END also stands for "no recorder at all", as getState shows.
     */
    public enum State {
        RECORDING,
        PUASED,
        END
    }

    public interface Callback {
        /**
         * The recorder could not start.
         */
        void onFail();

        /**
         * Recording stopped on its own, with this code.
         */
        void onError(int errorCode);
    }

    private final Context context;
    private final Callback callback;
    private MediaProjection projection;
    private ScreenRecorder recorder;
    private String filePath;
    private long recordedMs;
    private long segmentStartMs;

    public RecordStatus(Activity activity, Callback callback) {
        // Only the application context is kept, so the recorder holds no reference to the
        // activity.
        this.context = activity.getApplicationContext();
        this.callback = callback;
    }

    /**
     * The file every recording is written to; a new recording replaces the last one.
     */
    public static String getRecordPath() {
        Context context = ActivityHolder.getAppContext();
        if (context == null) {
            // Empty string when no app context is known.
            return "";
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            // Falls back to internal storage when external storage is unavailable.
            dir = context.getFilesDir();
        }
        return new File(dir, "lg_screen_record.mp4").getAbsolutePath();
    }

    public synchronized State getState() {
        // A recorder exists only between start() and release(), so END also covers "never
        // started".
        return recorder == null ? State.END : recorder.state;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The callback must be registered before a virtual display is made; when the user ends the
     * projection from the system, the recording stops as if asked to.
     */
    public synchronized void setProjection(MediaProjection projection) {
        this.projection = projection;
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // Runs on the main thread. After stop(), getState is already END, so the
                // projection.stop() in release() is not reported as an error.
                if (getState() != State.END) {
                    // Code 0 sets this end apart from encoder failures, which report
                    // ERRNO_UNKNOWN.
                    callback.onError(0);
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public synchronized void start() {
        filePath = getRecordPath();
        // The old file is removed first, so a failed start leaves no earlier recording at this
        // path.
        new File(filePath).delete();
        recorder = new ScreenRecorder(context);
        recorder.setListener(new RecordCallback() {
            @Override
            public void onError(Throwable error) {
                callback.onError(GameSDKResult.ERRNO_UNKNOWN);
            }
        });
        recorder.setOutputPath(filePath);
        recorder.setMediaProjection(projection);
        try {
            recorder.prepareEncoder();
            recorder.startRecording();
            // Reset only once recording has started, so a failed start leaves the counters
            // unchanged.
            recordedMs = 0;
            segmentStartMs = SystemClock.elapsedRealtime();
        } catch (Throwable e) {
            // Also stops and clears the projection, so the next start needs setProjection again.
            release();
            callback.onFail();
        }
    }

    public synchronized void pause() {
        if (getState() == State.RECORDING) {
            recorder.pauseRecording();
            // Adds the segment that just ended, e.g. started at 5 000 ms and paused at 8 000 ms
            // adds 3 000 ms.
            recordedMs += SystemClock.elapsedRealtime() - segmentStartMs;
        }
    }

    public synchronized void resume() {
        if (getState() == State.PUASED) {
            segmentStartMs = SystemClock.elapsedRealtime();
            // The recorder continues the file's timestamps from recordedMs, so the pause leaves no
            // gap.
            recorder.resumeRecording(recordedMs);
        }
    }

    /**
     * Stops the encoder, finishes the file and ends the projection.
     */
    public synchronized void stop() {
        release();
    }

    private void release() {
        ScreenRecorder current = recorder;
        // Cleared before projection.stop() below, so getState is END when onStop fires and a
        // requested stop is not reported as an error.
        recorder = null;
        if (current != null) {
            try {
                current.stopRecording();
            } catch (Throwable e) {
                current.log("stop() error: " + e.getMessage());
            }
            // The file is finished even when stopping the encoder threw.
            current.releaseMuxer();
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
