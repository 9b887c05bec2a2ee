package com.ss.android.socialbase.downloader.impls;

import android.content.Context;

import com.ss.android.downloadlib.a.j;
import com.ss.android.socialbase.downloader.downloader.DownloadCache;
import com.ss.android.socialbase.downloader.downloader.IDownloadRemoteService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Sets the downloader up as the app does, and serves files from this machine's disk. */
final class Downloads {

    private Downloads() {
    }

    /** The app's set-up (DownloadManager2.initDownloader), with the given cache. */
    static IDownloadRemoteService setUp(DownloadCache cache) {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the downloader with the given cache, as the app's init does. The value
        // returned is the service the tests drive.
        com.ss.android.downloadlib.g.a(context).a().a(new com.ss.android.socialbase.downloader.downloader.g(context).a(cache));
        return j.b();
    }

    /** The address of a new local file holding the bytes. */
    static String serve(byte[] bytes) throws IOException {
        // Kept under the app's cache dir and given as a file: URI, so the download reads the local
        // disk.
        File file = File.createTempFile("served", ".bin", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.toURI().toString();
    }

    static byte[] bytes(int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            // The cast wraps every 256 bytes; byte 300 holds 44. Misplaced offsets therefore
            // change the content.
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    /** Waits up to five seconds for the condition. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for five seconds. Unlike the analytics await, it does not run the main
        // looper.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
