/*
 * Stand-in for the downloader library's set-up builder (obfuscated as g): the cache the downloads
 * are kept in and the directory they are saved to. Once it is applied, each download handler made
 * from then on uses them.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import java.io.File;

public class g {
    private static DownloadCache appliedCache;
    private static File appliedDirectory;

    private final File directory;
    private DownloadCache downloadCache;

    public g(Context context) {
        this.directory = new File(context.getFilesDir(), "downloads");
    }

    public g a(DownloadCache downloadCache) {
        this.downloadCache = downloadCache;
        return this;
    }

    public void apply() {
        synchronized (g.class) {
            appliedCache = downloadCache;
            appliedDirectory = directory;
        }
    }

    /** Null until a set-up with a cache is applied. */
    public static synchronized DownloadCache getDownloadCache() {
        return appliedCache;
    }

    /** Null until a set-up is applied. */
    public static synchronized File getDownloadDirectory() {
        return appliedDirectory;
    }
}
