/*
 * Lazily creates one GameLogDatabase per process with double-checked locking. It is built on the
 * application context, so it holds on to no activity.
 */
package com.ss.union.sdk.common.db;

import android.content.Context;

import com.ss.union.gamecommon.applog.GameLogDatabase;

/**
 * The one shared instance of the SDK's log database.
 */
public class DatabaseHelper extends GameLogDatabase {

    private static volatile DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context);
    }

    /**
     * The context must be non-null on the first call, and later calls ignore it.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
