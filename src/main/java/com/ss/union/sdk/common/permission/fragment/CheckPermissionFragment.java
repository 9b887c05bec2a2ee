/*
 * Receives the result of a runtime permission request made with request code 1 and reports it to
 * the held PermissionCallback. It calls onAllGranted when every result is granted, and otherwise
 * calls onDenied with the names of the denied permissions. Both notifications are skipped when no
 * callback is held. The fragment retains its instance, so it survives activity recreation.
 */
package com.ss.union.sdk.common.permission.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionFragment extends Fragment {
    private Activity activity;
    private PermissionCallback callback;

    public interface PermissionCallback {
        void onAllGranted();

        void onDenied(List<String> deniedPermissions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在屏幕翻转的时候，不要重建fragment
        setRetainInstance(true);
        activity = getActivity();
    }

    private void notifyAllGranted() {
        if (callback != null) {
            callback.onAllGranted();
        }
    }

    private void notifyDenied(List<String> deniedPermissions) {
        if (callback != null) {
            callback.onDenied(deniedPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored, so the request must be issued with code
        // 1 to reach the callback.
        if (requestCode == 1) {
            boolean allGranted = grantResults.length > 0;
            List<String> deniedPermissions = new ArrayList<>();
            for (int ii = 0; ii < grantResults.length; ++ii) {
                if (grantResults[ii] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    // The index check stops a shorter permissions array from throwing. A denial
                    // with no matching name still blocks onAllGranted but is left out of the list.
                    // For example, results [GRANTED, DENIED] for [A, B] give onDenied([B]).
                    if (ii < permissions.length) {
                        deniedPermissions.add(permissions[ii]);
                    }
                }
            }
            // If grantResults is empty the loop never runs, so onDenied is reported.
            if (allGranted) {
                // 已经全部授权
                notifyAllGranted();
            } else {
                // 回调询问被拒绝的权限
                notifyDenied(deniedPermissions);
            }
        }
    }
}
