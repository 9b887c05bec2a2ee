package com.ss.union.sdk.common.permission.settings;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Opens this app's page in the system settings, where the user can grant permissions.
 */
public class PermissionSettingsPage {

    public static void open(Fragment fragment, int requestCode) {
        // The fragment must be attached, since a detached one has no activity and this throws. The
        // result comes back to onActivityResult with requestCode.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        fragment.startActivityForResult(intent, requestCode);
    }
}
