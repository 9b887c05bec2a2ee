/*
 * Process-wide entry point that lazily creates one Douyin share manager and one screen-record
 * helper and forwards calls to them. Each delegate ends its own life: the share manager through
 * releaseDouYinShare and the helper through clearScreenRecordHelper. After that, the next call
 * builds a fresh one.
 */
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;

import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

public class ShareManager implements CallbackHelper.Callback2 {
    public static final String TAG = ShareManager.class.getSimpleName();
    private static ShareManager instance = null;
    private DouYinShareManager douYinManager;
    private ScreenRecordHelper screenRecordHelper;
    private CallbackHelper uiHandler = new CallbackHelper(Looper.getMainLooper(), this);

    private ShareManager() {
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls get one instance.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
        }
    }

    /**
     * Returns the recording helper's main-thread handler, or null when no helper exists.
     */
    public CallbackHelper getUiHandler() {
        if (this.screenRecordHelper != null) {
            return this.screenRecordHelper.getUiHandler();
        }
        return null;
    }

    public static LGScreenRecordResult checkScreenRecordSupport() {
        return ScreenRecordHelper.checkRecordSupport();
    }

    /**
     * Null arguments throw IllegalStateException. An existing helper is reused, so the activity
     * and callback from the call that created it stay in effect until it releases.
     */
    public synchronized void handleScreenRecord(Activity activity, LGScreenRecordOperate operate, LGScreenRecordCallback screenRecordCallback) {
        if (activity == null || screenRecordCallback == null || operate == null) {
            throw new IllegalStateException("param activity or screenRecordCallback or operate can't be null, please init it");
        }
        if (this.screenRecordHelper == null) {
            this.screenRecordHelper = new ScreenRecordHelper(activity, screenRecordCallback);
        }
        this.screenRecordHelper.handleOperate(operate, 0);
    }

    /**
     * Expects a helper to exist; it is dereferenced without a check.
     */
    public void onProjectionReady(MediaProjection projection) {
        this.screenRecordHelper.startWithProjection(projection);
    }

    void clearScreenRecordHelper() {
        this.screenRecordHelper = null;
    }

    public static boolean isDouYinSupported(Context activity) {
        return DouYinShareManager.isDouYinSupported(activity);
    }

    /**
     * The manager is built on the first request's activity and reused until releaseDouYinShare;
     * each call replaces its callback and request.
     */
    public synchronized void shareToDouYin(LGDouYinShareCallback callback, LGDouYinShareDTO shareDto) {
        if (this.douYinManager == null) {
            this.douYinManager = new DouYinShareManager(shareDto.activity);
        }
        this.douYinManager.share(callback, shareDto);
    }

    public LGDouYinShareCallback getDouYinCallback() {
        return this.douYinManager == null ? null : this.douYinManager.getCallback();
    }

    public LGDouYinShareDTO getDouYinShareDto() {
        return this.douYinManager == null ? null : this.douYinManager.getShareDto();
    }

    /**
     * Does nothing when no manager exists; otherwise unregisters it and drops the reference.
     */
    public void releaseDouYinShare() {
        if (this.douYinManager != null) {
            this.douYinManager.release();
            this.douYinManager = null;
        }
    }
}
