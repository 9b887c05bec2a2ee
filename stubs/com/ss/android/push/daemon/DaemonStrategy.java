/* Stand-in for the push SDK's daemon strategy: how the push processes keep each other running. */
package com.ss.android.push.daemon;

import android.content.Context;

public interface DaemonStrategy {
    void startDaemon(Context context, DaemonConfig config);

    void restartDaemon(Context context, DaemonConfig config);

    void onDisconnected();
}
