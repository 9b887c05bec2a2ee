/*
 * Stand-in for the downloader library's ListenerTypeUtils: a listener type from its number, as it
 * crosses the service's binder.
 */
package com.ss.android.socialbase.downloader.utils;

import com.ss.android.socialbase.downloader.constants.ListenerType;

public class ListenerTypeUtils {

    /** An unknown number is a main listener. */
    public static ListenerType toListenerType(int type) {
        ListenerType[] types = ListenerType.values();
        return type >= 0 && type < types.length ? types[type] : ListenerType.MAIN;
    }
}
