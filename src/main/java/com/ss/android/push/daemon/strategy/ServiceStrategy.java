/*
 * Starts a daemon service in another process and binds to it through one shared connection.
 * startDaemon targets the secondary process's service and restartDaemon the primary's. Both store
 * the application context and config, which the connection requires before it forwards a
 * disconnect to onDisconnected. Any failure while starting or binding is printed and swallowed, so
 * callers never see it.
 */
package com.ss.android.push.daemon.strategy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bytedance.common.push.utility.Logger;
import com.ss.android.push.daemon.DaemonConfig;
import com.ss.android.push.daemon.DaemonStrategy;

public class ServiceStrategy implements DaemonStrategy {
    protected Context context;
    protected DaemonConfig config;
    // Binding keeps the other daemon service alive and reports when it goes away
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            try {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("DaemonStrategy",
                            new StringBuilder().append("bind service = ").append(className.getClassName()).toString());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            // A disconnect is ignored until startDaemon or restartDaemon has stored both the
            // context and the config.
            if (context != null && config != null) {
                try {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("DaemonStrategy",
                                new StringBuilder().append("unbind service = ").append(className.getClassName())
                                        .toString());
                    }

                    onDisconnected();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

        }
    };

    @Override
    public void startDaemon(Context context, DaemonConfig config) {
        // The application context is kept because the connection and later start calls outlive the
        // caller's context.
        this.context = context.getApplicationContext();
        this.config = config;

        try {
            // If the configured class name cannot be loaded, Class.forName throws, and nothing is
            // started or bound.
            Intent intent = new Intent(this.context, Class.forName(config.secondaryProcess.serviceClassName));
            intent.setAction("start_by_daemon_action");
            this.context.startService(intent);
            // Because the service was started first, it keeps running after an unbind, and
            // BIND_AUTO_CREATE recreates it for the binding if needed.
            this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void restartDaemon(Context context, DaemonConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;

        try {
            Intent intent = new Intent(this.context, Class.forName(config.primaryProcess.serviceClassName));
            intent.setAction("start_by_daemon_action");
            this.context.startService(intent);
            this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Empty hook that runs on disconnect; subclasses override it to react.
     */
    @Override
    public void onDisconnected() {
    }
}
