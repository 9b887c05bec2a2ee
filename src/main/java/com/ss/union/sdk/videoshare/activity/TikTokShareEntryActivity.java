/*
 * Activity opened with the share app's answer, either as a new instance or through onNewIntent on
 * one already running. Both paths build an LGDouYinShareResult, report an event, call the callback
 * held by ShareManager and finish at once.
 */
package com.ss.union.sdk.videoshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.sdk.videoshare.ShareManager;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

/**
 * Receives Douyin's answer to a share request (the request's callerLocalEntry), tells the game's
 * share callback and ends the share. The answer carries "error_code" (0 on success) and
 * "error_msg".
 */
public class TikTokShareEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliverResult(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deliverResult(intent);
        finish();
    }

    private void deliverResult(Intent intent) {
        ShareManager shareManager = ShareManager.getInstance();
        LGDouYinShareCallback callback = shareManager.getDouYinCallback();
        LGDouYinShareDTO shareDto = shareManager.getDouYinShareDto();
        // Without a waiting callback the answer is dropped, and the share held by ShareManager is
        // left as it is.
        if (callback == null || intent == null) {
            return;
        }
        // A missing error_code reads as 0 and is treated as success.
        int errorCode = intent.getIntExtra("error_code", 0);
        LGDouYinShareResult result = new LGDouYinShareResult();
        result.setErrno(errorCode);
        if (errorCode == 0) {
            // With no stored share details, the success is reported as a video share.
            boolean video = shareDto == null || shareDto.type == LGDouYinShareDTO.Type.VIDEO;
            EventReporter.reportEvent("Light_GAME", "share_douyin",
                    video ? "douyin_share_type_video_success" : "douyin_share_type_image_success");
            callback.onSuc(result);
        } else {
            result.setErrMsg(intent.getStringExtra("error_msg"));
            // The failure event carries the raw error code, for example -2 when the answer held
            // error_code -2.
            EventReporter.reportEventCode("Light_GAME", "share_douyin_error_code", "douyin_share_fail", errorCode);
            callback.onFail(result);
        }
        // The share is cleared only after the success or failure callback has run.
        shareManager.releaseDouYinShare();
    }
}
