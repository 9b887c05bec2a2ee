/*
 * Binds a context and a JavaScript choice, then writes a fixed set of WebView settings when apply
 * is called. setEnabled must be called before apply for the choice to take effect.
 */
package com.ss.union.sdk.article.base.browser.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Applies the SDK's usual settings to a WebView:
 * WebViewSettingsHelper.with(context).setEnabled(true).apply(webView).
 */
public class WebViewSettingsHelper {

    private final Context context;
    private boolean javaScriptEnabled;

    private WebViewSettingsHelper(Context context) {
        this.context = context;
    }

    public static WebViewSettingsHelper with(Context context) {
        return new WebViewSettingsHelper(context);
    }

    /**
     * Turns JavaScript on or off.
     */
    public WebViewSettingsHelper setEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
        return this;
    }

    /**
     * A null WebView is ignored. Without setEnabled(true), JavaScript stays off because the field
     * starts as false.
     */
    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The database path is set only when a context was given, and it points at a private
        // directory of the application context.
        if (context != null) {
            settings.setDatabasePath(context.getApplicationContext().getDir("webview_db", Context.MODE_PRIVATE).getPath());
        }
    }
}
