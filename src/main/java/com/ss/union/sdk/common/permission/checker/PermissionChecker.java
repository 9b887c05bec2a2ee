/*
 * Checks whether this process holds runtime permissions, using its own pid and uid. It also checks
 * whether the system suggests explaining a permission before asking for it.
 */
package com.ss.union.sdk.common.permission.checker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Runtime permission checks.
 */
public class PermissionChecker {

    public static final PermissionChecker INSTANCE = new PermissionChecker();

    public boolean isGranted(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission is granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        // When no permissions are passed, the loop is skipped and the answer is true.
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean shouldShowRationale(Activity activity, String permission) {
        // Below API 23 the answer is always false and the activity is not asked.
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }
}
