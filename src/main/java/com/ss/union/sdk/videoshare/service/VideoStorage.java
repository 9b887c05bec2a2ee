package com.ss.union.sdk.videoshare.service;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where shared videos are kept in the album.
 */
public class VideoStorage {

    /**
     * A new file path in the camera album, named by the current time.
     */
    public static String getSavePath() {
        // Public DCIM/Camera, so saved videos show up in the album.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Millisecond precision keeps two saves made in the same second from sharing a name.
        String name = "lg_video_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
        return new File(dir, name).getAbsolutePath();
    }
}
