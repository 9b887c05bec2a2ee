/*
 * Receiver for the lifecycle calls that AbsFragment forwards to its listeners.
 */
package com.ss.union.gamecommon.app;

public interface AppLifecycleListener {

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
