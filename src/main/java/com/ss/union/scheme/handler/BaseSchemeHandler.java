package com.ss.union.scheme.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Reads the deep link from the intent's data; uri, host and path stay null without one.
 */
public abstract class BaseSchemeHandler implements SchemeHandler {
    protected Uri uri;
    protected String host;
    protected String path;

    public BaseSchemeHandler(Intent intent) {
        // A null intent, or one without data, leaves all three fields null. host and path can
        // still be null when the link has none.
        uri = intent == null ? null : intent.getData();
        if (uri != null) {
            host = uri.getHost();
            path = uri.getPath();
        }
    }

    /**
     * Links act on the game's accounts, so by default they wait for the SDK.
     */
    @Override
    public boolean needsSdkInit(Context context) {
        return true;
    }
}
