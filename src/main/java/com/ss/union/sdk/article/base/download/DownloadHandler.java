/*
 * Starts a browser-style file download. startDownload hands the request to the system
 * DownloadManager on API 9 and above, and otherwise opens the URL in another app. enqueueDownload
 * builds the request with cookies, user agent and referer. When the MIME type is unknown, it
 * passes the request to MimeTypeFetchThread, which finds the type and enqueues the request itself.
 * Both enqueue paths fall back to openUrlExternally if the DownloadManager call throws, and
 * createDownloadUri places files in a directory on external storage.
 */
package com.ss.union.sdk.article.base.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.gamecommon.util.LogUtil;

import java.io.File;

public class DownloadHandler {

    /**
     * downloadDirType moves to the last position when passed on, because enqueueDownload orders
     * its parameters differently from this method.
     */
    public static void startDownload(Context context, String url,
                                     String downloadDirType, String userAgent, String contentDisposition,
                                     String mimetype, String referer) {

        if (Build.VERSION.SDK_INT >= 9) {
            enqueueDownload(context, url, userAgent, contentDisposition, mimetype, referer, downloadDirType);
        } else {
            openUrlExternally(context, url);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(9)
    private static void enqueueDownload(final Context context, String url,
                                        String userAgent, String contentDisposition, String mimeType,
                                        String referer, String downloadDirType) {
        // The name is guessed before the MIME type is known. When mimeType is null, the fetch
        // thread guesses it again using the server's headers.
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);

        // Check to see if we have an SDCard
        String status = Environment.getExternalStorageState();
        // The destination is a file on external storage, so the download stops with a toast unless
        // that storage is mounted.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, ResourceUtil.getInstance().getIdentifier("string", "webview_sdcard_not_available"));
            return;
        }

        Uri uri = Uri.parse(url);


        DownloadManager.Request request;
        try {
            // The Request constructor throws IllegalArgumentException for URIs it cannot download,
            // such as a non-http scheme, and a toast then reports the failure.
            request = new DownloadManager.Request(uri);
        } catch (IllegalArgumentException e) {
            Toast.makeText(context, ResourceUtil.getInstance().getIdentifier("string", "webview_download_fail"), Toast.LENGTH_SHORT).show();
            return;
        }
        request.setMimeType(mimeType);

        try {
            request.setDestinationUri(createDownloadUri(downloadDirType, filename));
        } catch (Throwable t) {
            Toast.makeText(context, ResourceUtil.getInstance().getIdentifier("string", "webview_sdcard_not_available"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= 11) {
            request.allowScanningByMediaScanner();
        }
        request.setDescription(uri.getHost());
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.addRequestHeader("Referer", referer);

        if (Build.VERSION.SDK_INT >= 11) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // With no MIME type and an empty URL, the method returns silently and shows no start
        // toast.
        if (mimeType == null) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The mime type is unknown, so fetch it before enqueueing the download
            new MimeTypeFetchThread(context, request, url, cookies, userAgent, downloadDirType).start();
        } else {
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // Enqueueing runs off the calling thread; a failure falls back to opening the URL in
            // another app.
            new Thread("Browser download") {
                @Override
                public void run() {
                    try {
                        manager.enqueue(request);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        DownloadHandler.openUrlExternally(context, url);
                    }
                }
            }.start();
        }
        // Shown as soon as the work is handed off, before the enqueue has actually succeeded.
        Toast.makeText(context, ResourceUtil.getInstance().getIdentifier("string", "webview_start_download"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Plain string concatenation with no separator, so downloadDir must begin with "/". For
     * example, "/Download" yields the storage root path followed by "/Download".
     */
    public static String getDownloadDir(final String downloadDir) {
        return Environment.getExternalStorageDirectory().getPath() + downloadDir;
    }

    /**
     * Returns a file URI for the given fileName inside the download directory,
     * creating the directory if needed.
     *
     * @param fileName the name of the file to convert into URI.
     * @return a URI for the given filename.
     */
    public static Uri createDownloadUri(String downloadDirType, String fileName) {
        // A failure to create the folder is only logged; the file URI is returned either way.
        try {
            File downloadsFolder = new File(getDownloadDir(downloadDirType));
            if (!downloadsFolder.exists()) {
                boolean mkdir = downloadsFolder.mkdirs();
                if (!mkdir) {
                    LogUtil.d("DownloadHandler", "cannot create download pic dir");
                }
            }
        } catch (Throwable t) {
            LogUtil.d("DownloadHandler", "cannot create download pic dir");
        }
        return Uri.fromFile(new File(getDownloadDir(downloadDirType), fileName));
    }

    static void openUrlExternally(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the intent start from a non-activity context, such as the application
            // context passed by MimeTypeFetchThread. Any failure is printed and ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
