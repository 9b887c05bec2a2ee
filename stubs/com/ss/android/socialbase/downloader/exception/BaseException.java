/*
 * Stand-in for the downloader library's BaseException, why a download failed.
 */
package com.ss.android.socialbase.downloader.exception;

public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaseException(Throwable cause) {
        super(cause);
    }
}
