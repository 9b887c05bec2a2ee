/*
 * Stand-in for the ad SDK's listener of the install dialog shown when the app exits.
 */
package com.bytedance.sdk.openadsdk.downloadnew.core;

public interface ExitInstallListener {
    void onExitInstall();
}
