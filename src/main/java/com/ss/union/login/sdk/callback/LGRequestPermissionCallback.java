package com.ss.union.login.sdk.callback;

import java.util.List;

/**
 * Result of a permission request: the granted and the denied permissions.
 */
public interface LGRequestPermissionCallback {
    void onRequestPermissionResult(List<String> granted, List<String> denied);
}
