/*
 * Stand-in for the MSA OAID SDK's JLibrary, which loads the SDK's native part. There is none here:
 * it keeps the context it is given.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static Context context;

    public static void InitEntry(Context entryContext) {
        context = entryContext;
    }
}
