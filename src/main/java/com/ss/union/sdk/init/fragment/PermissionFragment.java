/*
 * Runs a runtime permission request inside a host activity and hands the granted and denied lists
 * to a static callback. onActivityCreated reads the arguments, and 100 ms later requestPermission
 * filters the targets and calls requestPermissions with code 10086. The filter either takes every
 * ungranted permission or spaces repeat requests by saved timestamps. The request result, or a
 * return from the settings page with code 10010, goes to recheckPermissions. That method shows a
 * rationale panel, shows a go-to-settings panel, or finishes. finishWithResults stores the lists
 * and finishes the activity, and onDestroy then delivers them, or restarts the request if no
 * results were stored.
 */
package com.ss.union.sdk.init.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkInitializer;
import com.ss.union.gamecommon.util.CallbackUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.base.ui.MainHandler;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;
import com.ss.union.sdk.common.permission.settings.PermissionSettingsPage;
import com.ss.union.sdk.init.InitActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionFragment extends Fragment implements CallbackUtil.OnResultListener {

    private View contentView;
    private TextView titleView;
    private TextView warningView;
    private TextView allowView;
    private TextView denyView;

    private int orientation = -1;

    /**
     * When true, every ungranted target is requested and rechecked. When false, repeat requests
     * are spaced by saved timestamps, and only READ_PHONE_STATE decides the follow-up panel.
     */
    private boolean skipTimeSpace = false;
    private String[] targetPermissions;
    /**
     * Stays null until finishWithResults runs. onDestroy uses that null to choose between
     * delivering results and restarting the request.
     */
    private List<String> grantedPermissions;
    private List<String> deniedPermissions;
    /**
     * Static, so it is shared by every instance. notifyResult consumes it once.
     */
    public static LGRequestPermissionCallback callback;

    private Activity activity;

    /**
     * The callback is cleared after one call, so a later call without a newly set callback does
     * nothing.
     */
    public static void notifyResult(List<String> granted, List<String> denied) {
        if (callback != null) {
            callback.onRequestPermissionResult(granted, denied);
            callback = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtil.getInstance().getIdentifier("layout", "lg_fragment_permission"), container, false);
        contentView = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_request_permission_content"));
        titleView = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_request_permission_title"));
        warningView = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_request_permission_waring"));
        allowView = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_request_permission_allow"));
        denyView = v.findViewById(ResourceUtil.getInstance().getIdentifier("id", "lg_request_permission_deny"));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity != null) {
            if (getArguments() != null) {
                // Without arguments, targetPermissions stays null, and requestPermission goes
                // straight to finishWithResults with two empty lists.
                skipTimeSpace = getArguments().getBoolean("key_skip_time_space", false);
                targetPermissions = getArguments().getStringArray("key_target_permission");
            }
            // Posted through the content view, so requestPermission runs 100 ms later on the main
            // thread.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermission();
                }
            }, 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (grantedPermissions != null) {
            // Delivery is posted to the main handler, and both fields are cleared after the
            // callback has run.
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyResult(grantedPermissions, deniedPermissions);
                    grantedPermissions = null;
                    deniedPermissions = null;
                }
            });
        } else {
            // Reached when the fragment is destroyed before finishWithResults stored any result.
            // The same request starts again through InitActivity, with the same flag and targets
            // and the activity currently held by ActivityHolder.
            InitActivity.requestPermissions(ActivityHolder.get(), skipTimeSpace, targetPermissions);
        }
    }


    private void requestPermission() {
        LogUtil.error("PermissionFragment", "start request permission");
        // Hides any rationale or settings panel left from an earlier round before asking again.
        hideContent();
        if (hasTargetPermissions()) {
            if (skipTimeSpace) {
                List<String> permissions = getUngrantedPermissions(activity, targetPermissions);
                requestPermissionList(permissions);
            } else {
                List<String> permissions = getPermissionsToRequest(activity, targetPermissions);
                requestPermissionList(permissions);
            }
        } else {
            finishWithResults();
        }
    }

    private void requestPermissionList(List<String> targetPermissionList) {
        if (targetPermissionList.size() > 0) {
            // The same timestamp is saved for every permission about to be asked.
            // getPermissionsToRequest reads it later to space out repeat requests.
            final long currentTimestamp = System.currentTimeMillis();
            for (String permission : targetPermissionList) {
                SdkInitializer.getInstance().saveTimestamp(permission, currentTimestamp);
            }
            String[] permissionArray = new String[targetPermissionList.size()];
            permissionArray = targetPermissionList.toArray(permissionArray);
            // 10086 is matched in onRequestPermissionsResult, which InitActivity forwards; an
            // empty list skips the system dialog and finishes straight away.
            activity.requestPermissions(permissionArray, 10086);
        } else {
            finishWithResults();
        }
    }

    private static List<String> getUngrantedPermissions(Activity activity, String[] permissions) {
        List<String> notGranted = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            boolean granted = PermissionChecker.INSTANCE.hasPermissions(activity, permission);
            if (!granted) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    /**
     * An ungranted permission is included if it is READ_PHONE_STATE, or if it was never asked
     * before (saved timestamp -1). It is also included if it was asked at least two days ago and a
     * rationale may be shown. For example, a permission asked 3 days ago with a rationale
     * available is included, while one asked 1 day ago is skipped.
     */
    private static List<String> getPermissionsToRequest(Activity activity, String[] permissions) {
        List<String> targetPermissionList = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            boolean granted = PermissionChecker.INSTANCE.hasPermissions(activity, permission);
            if (!granted) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    targetPermissionList.add(permission);
                    continue;
                }
                long timestamp = SdkInitializer.getInstance().getTimestamp(permission);
                boolean timestampSaved = timestamp != -1;
                long timeInterval = System.currentTimeMillis() - timestamp;
                // 2 * 24 * 3600 * 1000 is 172,800,000 ms, which still fits in an int before it is
                // widened for the comparison.
                boolean timeValid = timeInterval >= 2 * 24 * 3600 * 1000;
                if (timestampSaved) {
                    if (timeValid) {
                        boolean shouldRationale = shouldShowRationale(activity, permission);
                        if (shouldRationale) {
                            targetPermissionList.add(permission);
                        }
                    }
                } else {
                    targetPermissionList.add(permission);
                }
            }
        }
        return targetPermissionList;
    }


    /**
     * Every target is checked again at this point, so the lists reflect any grants made in
     * settings. The lists are kept for onDestroy, and finishing the activity leads there.
     */
    private void finishWithResults() {
        LogUtil.error("PermissionFragment", "end request permission");
        Intent data = new Intent();
        List<String> granted = new ArrayList<>();
        List<String> notGranted = new ArrayList<>();
        if (hasTargetPermissions()) {
            for (String permission : targetPermissions) {
                boolean granted1 = PermissionChecker.INSTANCE.hasPermissions(activity, permission);
                if (granted1) {
                    granted.add(permission);
                } else {
                    notGranted.add(permission);
                }
            }
        }
        grantedPermissions = granted;
        deniedPermissions = notGranted;
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10010 is the request code passed to PermissionSettingsPage.open. Returning from settings
        // re-evaluates the permissions.
        if (requestCode == 10010) {
            LogUtil.error("PermissionFragment", "permission setting result: " + requestCode + " : " + resultCode);
            recheckPermissions();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10086) {
            recheckPermissions();
        }
    }

    /**
     * Each report uses "1" for granted, "2" for denied while a rationale may still be shown, and
     * "3" for denied without one. For files, "2" is sent only when both the read and the write
     * permission allow a rationale.
     */
    private void reportPermissionStatus() {
        boolean locationGranted = PermissionChecker.INSTANCE.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationGranted) {
            EventReporter.reportEventValue("Light_GAME", "system_authority", "location_authorize", "1");
        } else {
            boolean rationale = shouldShowRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            if (rationale) {
                EventReporter.reportEventValue("Light_GAME", "system_authority", "location_authorize", "2");
            } else {
                EventReporter.reportEventValue("Light_GAME", "system_authority", "location_authorize", "3");
            }
        }

        boolean fileGranted = PermissionChecker.INSTANCE.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (fileGranted) {
            EventReporter.reportEventValue("Light_GAME", "system_authority", "file_authorize", "1");
        } else {
            if (shouldShowRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                EventReporter.reportEventValue("Light_GAME", "system_authority", "file_authorize", "2");
            } else {
                EventReporter.reportEventValue("Light_GAME", "system_authority", "file_authorize", "3");
            }
        }

        boolean deviceGranted = PermissionChecker.INSTANCE.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE);
        if (deviceGranted) {
            EventReporter.reportEventValue("Light_GAME", "system_authority", "device_authorize", "1");
        } else {
            boolean rationale = shouldShowRationale(activity, Manifest.permission.READ_PHONE_STATE);
            if (rationale) {
                EventReporter.reportEventValue("Light_GAME", "system_authority", "device_authorize", "2");
            } else {
                EventReporter.reportEventValue("Light_GAME", "system_authority", "device_authorize", "3");
            }
        }
    }

    private void recheckPermissions() {
        boolean showRationale = false;
        boolean showDenied = false;
        if (hasTargetPermissions()) {
            if (skipTimeSpace) {
                // Only the first ungranted permission decides the outcome because of the break. If
                // it allows a rationale, the rationale panel is shown; otherwise the settings
                // panel is shown.
                for (String permission : targetPermissions) {
                    boolean granted = PermissionChecker.INSTANCE.hasPermissions(activity, permission);
                    if (!granted) {
                        boolean rationale = shouldShowRationale(activity, permission);
                        if (rationale) {
                            showRationale = true;
                        } else {
                            showDenied = true;
                        }
                        break;
                    }
                }
                if (showRationale) {
                    showRationaleUi();
                } else if (showDenied) {
                    showSettingsUi();
                } else {
                    // all granted
                    finishWithResults();
                }
            } else {
                // The status is reported before the decision. In this mode, other denied
                // permissions do not reopen the flow, and READ_PHONE_STATE counts as granted when
                // it is not among the targets.
                reportPermissionStatus();
                // check only read_phone_state permission
                boolean phoneStateGranted = !Arrays.asList(targetPermissions).contains(Manifest.permission.READ_PHONE_STATE)
                        || PermissionChecker.INSTANCE.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE);
                if (!phoneStateGranted) {
                    // not granted
                    boolean rationale = shouldShowRationale(activity, Manifest.permission.READ_PHONE_STATE);
                    if (rationale) {
                        showRationaleUi();
                    } else {
                        showSettingsUi();
                    }

                } else {
                    finishWithResults();
                }
            }
        } else {
            finishWithResults();
        }
    }

    /**
     * Allow runs requestPermission again, and deny finishes with whatever is granted now. Each
     * shows the panel only if the view has been created.
     */
    private void showRationaleUi() {
        if (contentView != null) {
            EventReporter.reportEvent("Light_GAME", "device_authority", "forbid_show");
            contentView.setVisibility(View.VISIBLE);
            warningView.setText(ResourceUtil.getInstance().getString("lg_request_permission_waring1"));
            allowView.setText(ResourceUtil.getInstance().getString("lg_request_permission_allow"));
            allowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent("Light_GAME", "device_authority", "click_allow");
                    requestPermission();
                }
            });
            denyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent("Light_GAME", "device_authority", "click_forbid_one");
                    finishWithResults();
                }
            });
        }
    }

    /**
     * Allow opens the system settings page, and the return arrives in onActivityResult with code
     * 10010. Deny finishes with the current results.
     */
    private void showSettingsUi() {
        if (contentView != null) {
            EventReporter.reportEvent("Light_GAME", "device_authority", "forbid_never_show");
            contentView.setVisibility(View.VISIBLE);
            warningView.setText(ResourceUtil.getInstance().getString("lg_request_permission_waring2"));
            allowView.setText(ResourceUtil.getInstance().getString("lg_request_permission_go_setting"));
            allowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent("Light_GAME", "device_authority", "click_to_setup");
                    PermissionSettingsPage.open(PermissionFragment.this, 10010);
                }
            });
            denyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent("Light_GAME", "device_authority", "click_forbid_two");
                    finishWithResults();
                }
            });
        }
    }

    private void hideContent() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // orientation starts at -1, so the first configuration change always resets the width. The
        // width is re-read from a dimension resource, which can differ per orientation.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = getResources().getDimensionPixelSize(ResourceUtil.getInstance().getIdentifier("dimen", "lg_request_permission_container_width"));
            contentView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private boolean hasTargetPermissions() {
        return targetPermissions != null && targetPermissions.length > 0;
    }

    private static boolean shouldShowRationale(Activity activity, String permission) {
        return PermissionChecker.INSTANCE.shouldShowRationale(activity, permission);
    }

    /**
     * Applies the same filter as requestPermission but only reads timestamps, so callers can test
     * whether the flow is needed without any side effects. It returns false for a null activity or
     * for null or empty targets.
     */
    public static boolean needsPermissionRequest(Activity activity, String[] targetPermission, boolean skipTimeSpace) {
        boolean needsRequest = false;
        if (targetPermission != null && targetPermission.length > 0) {
            if (activity != null) {
                List<String> permissions = skipTimeSpace ? getUngrantedPermissions(activity, targetPermission) : getPermissionsToRequest(activity, targetPermission);
                if (permissions != null && permissions.size() > 0) {
                    needsRequest = true;
                }
            }
        }
        return needsRequest;
    }
}
