/* Stand-in for the push SDK's daemon service, which runs in its own process and starts and binds
   PushService back through ServiceStrategy. */
package com.bytedance.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ss.android.push.daemon.strategy.ServiceStrategy;

public class DaemonService extends Service {
    private final ServiceStrategy daemon = new ServiceStrategy();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        daemon.restartDaemon(this, BDPush.daemonConfig());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
