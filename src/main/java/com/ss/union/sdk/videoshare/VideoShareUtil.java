package com.ss.union.sdk.videoshare;

import android.text.TextUtils;

import java.io.File;

/**
 * Checks on the files a share works with.
 */
public class VideoShareUtil {

    /**
     * True when the path names an existing file.
     */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
