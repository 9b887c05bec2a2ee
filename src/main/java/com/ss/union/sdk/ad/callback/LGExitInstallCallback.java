package com.ss.union.sdk.ad.callback;

/**
 * Told when the install dialog offered on exit has been handled.
 */
public interface LGExitInstallCallback {

    /**
     * Takes no arguments, so the user's choice is not passed on.
     */
    void onExitInstall();
}
