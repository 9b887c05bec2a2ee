package com.ss.union.sdk.videoshare.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.LruCache;

import com.ss.union.gamecommon.util.HashUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Facts about local video files (length and first frame, kept for the last few files), the cache
 * file of a downloaded promotion video, and the device figures the game config asks for.
 */
public class VideoCacheStore {

    public static class VideoInfo {
        public long durationMs;
        public Bitmap thumbnail;
    }

    /**
     * Keyed by path, size and modification time, so a file rewritten in place is read again.
     */
    private static final LruCache<String, VideoInfo> infoCache = new LruCache<>(4);

    /**
     * Never null: a missing or unreadable file gives a duration of 0 and no thumbnail.
     */
    public static VideoInfo getVideoInfo(String path) {
        VideoInfo info = new VideoInfo();
        if (TextUtils.isEmpty(path)) {
            return info;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return info;
        }
        // e.g. "/x/a.mp4:2048:1000". A new size or modification time gives a new key, so the file
        // is read again.
        String key = path + ":" + file.length() + ":" + file.lastModified();
        synchronized (infoCache) {
            // The cache holds at most 4 entries, each counted as one whatever its thumbnail size.
            // Lookup and store are locked separately, so two threads may read the same file at
            // once; the later put wins.
            VideoInfo cached = infoCache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                // The duration comes as a decimal string in milliseconds.
                info.durationMs = Long.parseLong(duration);
            }
            // The sync frame closest to the start; null when no frame can be decoded.
            info.thumbnail = retriever.getFrameAtTime(0);
        } catch (Throwable e) {
            // Failures are not cached, so the next call tries the file again. A duration read
            // before the failure is still returned.
            return info;
        } finally {
            try {
                // Release errors are ignored; the values already read stand.
                retriever.release();
            } catch (Throwable e) {
            }
        }
        synchronized (infoCache) {
            infoCache.put(key, info);
        }
        return info;
    }

    /**
     * The file a promotion video is downloaded to, named by its id and url; null without a usable
     * cache directory.
     */
    public static File getCacheFile(Context context, String url, int recId) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, "lg_video_cache");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The same id and url always give the same file, so a finished download is found again.
        return new File(dir, recId + "_" + HashUtils.hash(url) + ".mp4");
    }

    /**
     * The highest clock of the first CPU in kHz, or 0 when the system does not tell.
     */
    public static int getCpuFrequency() {
        BufferedReader reader = null;
        try {
            // The value is in kHz, e.g. 2 400 000 for 2.4 GHz.
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            // A missing, empty or non-numeric file gives 0.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (Throwable e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Total memory in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes.
        return memoryInfo.totalMem;
    }
}
