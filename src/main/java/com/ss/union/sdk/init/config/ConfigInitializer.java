package com.ss.union.sdk.init.config;

import android.content.Context;

import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.init.applog.AppLogReporter;

/**
 * Hands the game's config, at SDK start, to the parts of init that keep it: the analytics
 * reporter builds its shared header from it.
 */
public class ConfigInitializer {

    public static void init(Context context, LGConfig config) {
        // Passes the application context so the reporter holds no activity. A null context throws.
        AppLogReporter.init(context.getApplicationContext(), config);
    }
}
