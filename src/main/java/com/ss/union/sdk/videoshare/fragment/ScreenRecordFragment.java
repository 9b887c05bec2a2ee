/*
 * Shows the system screen-capture consent dialog from its host activity and routes the answer. On
 * approval it turns the consent into a MediaProjection for ShareManager, or on API 29 and up (for
 * apps targeting 29 or higher) passes it to RecordMediaProjectService. On refusal it posts a
 * user-cancel result to ShareManager's UI handler.
 */
package com.ss.union.sdk.videoshare.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.sdk.common.result.GameSDKResult;
import com.ss.union.sdk.videoshare.ShareManager;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;

/**
 * Asks the user for screen capture and hands the consent to the recorder; the transparent host
 * activity closes once the user has answered.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordFragment extends Fragment {
    /**
     * Only results with this code are handled; any other result returns early and leaves the host
     * activity open.
     */
    private static final int REQUEST_CODE_CAPTURE = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the saved state is non-null and the first request's result still
        // arrives, so asking again here would open a second dialog.
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_CAPTURE) {
            return;
        }
        Activity activity = getActivity();
        // A refused dialog returns RESULT_CANCELED and falls to the cancel branch; an OK result
        // without data is treated the same way.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // From API 29 the projection may only be taken inside a media-projection foreground
            // service, which ScreenRecordHelper stops again when recording ends.
            if (Build.VERSION.SDK_INT >= 29 && activity.getApplicationInfo().targetSdkVersion >= 29) {
                Intent service = new Intent(activity, RecordMediaProjectService.class);
                service.putExtra(RecordMediaProjectService.EXTRA_RESULT_CODE, resultCode);
                service.putExtra(RecordMediaProjectService.EXTRA_RESULT_DATA, data);
                activity.startForegroundService(service);
            } else {
                // Below API 29, or when the app targets below 29, the projection can be taken
                // straight from the consent without a foreground service.
                MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                MediaProjection projection = manager.getMediaProjection(resultCode, data);
                ShareManager.getInstance().onProjectionReady(projection);
            }
        } else {
            CallbackHelper uiHandler = ShareManager.getInstance().getUiHandler();
            if (uiHandler != null) {
                LGScreenRecordResult result = new LGScreenRecordResult();
                result.setErrno(GameSDKResult.ERRNO_USER_CANCEL);
                // The result carries GameSDKResult.ERRNO_USER_CANCEL; when ShareManager has no UI
                // handler the cancel is not reported at all.
                uiHandler.obtainMessage(1001, result).sendToTarget();
            }
        }
        // Runs for both approval and refusal, after the consent has been handed on, so the host
        // closes as soon as the user has answered.
        activity.finish();
    }
}
