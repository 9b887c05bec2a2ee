/*
 * Stand-in for the downloader library's ListenerType, the kind of a download listener.
 */
package com.ss.android.socialbase.downloader.constants;

public enum ListenerType {
    MAIN, SUB, NOTIFICATION
}
