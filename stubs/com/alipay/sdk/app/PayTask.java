/*
 * Stand-in for the Alipay SDK's PayTask, a billing service. There is no Alipay here: it catches the
 * pages of Alipay's hosts and answers "6001", not paid. Only a test's own call to setPaidForTest
 * makes it answer "9000", paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the next payments are answered as paid. */
    public static void setPaidForTest(boolean testPaid) {
        paid = testPaid;
    }

    /**
     * Catches a URL that opens an Alipay payment and reports its result to the callback.
     * Returns false, and calls nothing, for any other URL.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        if (!isAlipayUrl(url)) {
            return false;
        }
        if (callback != null) {
            callback.onPayResult(new H5PayResultModel(paid ? "9000" : "6001"));
        }
        return true;
    }

    private static boolean isAlipayUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("alipay".equalsIgnoreCase(scheme) || "alipays".equalsIgnoreCase(scheme)) {
            return true;
        }
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("alipay.com") || host.endsWith(".alipay.com");
    }
}
