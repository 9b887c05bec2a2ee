/*
 * Finds the MIME type and file name of a download whose type was unknown, then enqueues the
 * prepared DownloadManager request. run sends a request with the saved cookie and user agent and
 * reads Content-Type and Content-Disposition from a 200 response. It refines a generic type from
 * the URL's extension and sets a new destination before enqueueing. If the enqueue stage throws,
 * the URL is opened in another app instead.
 */
package com.ss.union.sdk.article.base.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

class MimeTypeFetchThread extends Thread {
    private String url;

    private String cookie;

    private String userAgent;

    private DownloadManager.Request request;

    private Context appContext;

    private String downloadDir;

    public MimeTypeFetchThread(Context context, DownloadManager.Request request, String url,
                               String cookie, String userAgent, String downloadDirType) {
        // Keeps only the application context, so the thread does not hold on to the context it was
        // given.
        appContext = context.getApplicationContext();
        this.request = request;
        this.url = url;
        this.cookie = cookie;
        this.userAgent = userAgent;
        this.downloadDir = downloadDirType;
    }

    @TargetApi(9)
    @Override
    public void run() {
        String mimeType = null, contentDisposition = null;

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // The Cookie header is added only for a non-empty cookie string.
        if (cookie != null && cookie.length() > 0) {
            headers.add(new NameValuePair("Cookie", cookie));
        }

        try {
            Response response = HttpClientHolder.getInstance().execute(url, headers, userAgent);

            // Only a 200 response supplies headers. Other codes, or a failed call, leave both
            // values null, and the request is still enqueued with the destination set earlier.
            if (response.code() == 200) {
                mimeType = response.header("Content-Type");
                if (mimeType != null) {
                    final int semicolonIndex = mimeType.indexOf(';');
                    // Drops the parameters after ';'; for example, "text/html; charset=utf-8"
                    // becomes "text/html".
                    if (semicolonIndex != -1) {
                        mimeType = mimeType.substring(0, semicolonIndex).trim();
                    }
                }
                contentDisposition = response.header("Content-Disposition");
            }

        } catch (Throwable ex) {
            LogUtil.logError("FetchUrlMimeType", "Throwable" + ex.getMessage());

        }
        try {
            if (mimeType != null) {
                // These types are too generic, so the URL extension is tried instead; for example,
                // a URL ending in ".pdf" gives "application/pdf". If the map knows no type, the
                // server's value is kept for naming the file but not set on the request.
                if (mimeType.equalsIgnoreCase("text/plain")
                        || mimeType.equalsIgnoreCase("application/octet-stream")) {
                    String newMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(url));
                    if (newMimeType != null) {
                        mimeType = newMimeType;
                        request.setMimeType(mimeType);
                    }
                }
                // Recomputes the file name with the server's Content-Disposition and replaces the
                // destination chosen in enqueueDownload.
                String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);

                request.setDestinationUri(DownloadHandler.createDownloadUri(downloadDir, filename)) ;
            }
            DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

            manager.enqueue(request);
        } catch (Throwable t) {
            t.printStackTrace();
            DownloadHandler.openUrlExternally(appContext, url);
        }
    }
}
