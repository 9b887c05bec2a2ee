/*
 * Game-facing interface with two setters for global callbacks and two one-off calls: a query of
 * the device's real-name status and a verification that is started from an Activity.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;

import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.callback.LGCheckDeviceRealNameCallback;

/**
 * Real-name and anti-addiction API handed to the game.
 */
public interface LGRealNameManager {
    void setAntiAddictionGlobalCallback(LGAntiAddictionGlobalCallback callback);

    void setGlobalRealNameAuthCallback(LGRealNameAuthCallback callback);

    void checkDeviceRealName(LGCheckDeviceRealNameCallback callback);

    void realNameAuth(Activity activity, LGRealNameAuthCallback callback);
}
