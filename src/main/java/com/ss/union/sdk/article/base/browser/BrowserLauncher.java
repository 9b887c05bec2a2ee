package com.ss.union.sdk.article.base.browser;

import android.content.Context;

import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.login.sdk.activity.MobileActivity;

import java.util.List;

/**
 * Opens a link in the SDK's own browser page.
 */
public class BrowserLauncher {

    /**
     * Returns 0 when the in-app browser was started, or -1 when the link must go to an external
     * browser (forced, or the page could not be started). backTo, headers and allowDownload are
     * not used by the in-app page.
     */
    public static long openInAppBrowser(String url, String title, boolean forceExternal, Context context,
            String backTo, List<NameValuePair> headers, boolean allowDownload) {
        // A null context cannot start the page, so it is reported as -1 and the link goes to an
        // external browser.
        if (forceExternal || context == null) {
            return -1;
        }
        // Any failure starting the page also yields -1 instead of propagating.
        try {
            MobileActivity.startBrowser(context, url, title, false);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
