/*
 * Stand-in for the downloader library's DownloadProcessController, the process-wide switch of each
 * download task. It keeps the switches; a task nobody switched is enabled.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.util.SparseBooleanArray;

public class DownloadProcessController {
    public static final int TASK_DISABLED = 0;
    public static final int TASK_ENABLED = 1;

    private static final DownloadProcessController instance = new DownloadProcessController();

    private final SparseBooleanArray enabled = new SparseBooleanArray();

    public static DownloadProcessController getInstance() {
        return instance;
    }

    public synchronized void setTaskEnabled(int id, boolean enable) {
        enabled.put(id, enable);
    }

    public synchronized int getTaskState(int id) {
        return enabled.get(id, true) ? TASK_ENABLED : TASK_DISABLED;
    }
}
