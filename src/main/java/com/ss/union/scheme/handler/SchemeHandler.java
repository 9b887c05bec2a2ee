package com.ss.union.scheme.handler;

import android.content.Context;

/**
 * One kind of deep link that LGSchemeActivity can serve.
 */
public interface SchemeHandler {
    boolean isMatch(Context context);

    void handle(Context context);

    /**
     * Whether the game SDK must be initialised before handle runs.
     */
    boolean needsSdkInit(Context context);
}
