package com.ss.union.sdk.videoshare;

import com.ss.union.gamecommon.util.VideoFileUtils;

/**
 * Checks on the files a share works with.
 */
public class VideoShareUtil {

    /**
     * True when the path names an existing file.
     */
    public static boolean isValidPath(String path) {
        return VideoFileUtils.fileExists(path);
    }
}
