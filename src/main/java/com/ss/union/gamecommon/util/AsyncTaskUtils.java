package com.ss.union.gamecommon.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the parallel pool; the params array is passed on as it is.
 */
public class AsyncTaskUtils {

    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task, Object... params) {
        // Tasks run side by side on the pool, not one after another as execute would run them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
