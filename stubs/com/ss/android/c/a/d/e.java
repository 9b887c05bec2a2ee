/*
 * Stand-in for the download library's short download report (obfuscated as com.ss.android.c.a.d.e),
 * which its status listeners get.
 */
package com.ss.android.c.a.d;

public class e {
    public final int id;
    public final long totalBytes;
    public final long currentBytes;
    public final String fileName;
    public final String appName;

    public e(int id, long totalBytes, long currentBytes, String fileName, String appName) {
        this.id = id;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.fileName = fileName;
        this.appName = appName;
    }
}
