/*
 * Stateless static helpers for dip conversion, screen-size and permission checks, foreground
 * detection, free storage, hash chaining, query strings and request signing. isAppForeground holds
 * the foreground check and the other foreground methods delegate to it; format relies on encode,
 * and buildSignFromJson hands its joined text to HashUtils.hash.
 */
package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

import com.ss.union.gamecommon.net.NameValuePair;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Device, dimension, permission and parameter helpers.
 */
public class DimenUtils {

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive results to nearest: 10 dip at density
        // 2.75 gives 27.5 + 0.5 = 28 px; negative values are truncated toward zero instead.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int dipToPx(Context context, float dip) {
        return dip2px(context, dip);
    }

    public static int getColor(Context context, int colorResId) {
        return context.getResources().getColor(colorResId);
    }

    /**
     * A tablet is a device whose screen is of size large or more.
     */
    public static boolean isPad(Context context) {
        // Masking keeps only the size bits, so large and xlarge screens count as pads while small
        // and normal do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether this app's process is in the foreground.
     */
    public static boolean isAppForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list both make the result false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // Only IMPORTANCE_FOREGROUND counts; a visible but unfocused process returns
                // false, and if this pid is absent from the list the method falls through to
                // false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isAppInForeground(Context context) {
        return isAppForeground(context);
    }

    public static boolean isForeground(Context context) {
        return isAppForeground(context);
    }

    /**
     * The foreground state as log text.
     */
    public static String describe(Context context) {
        return String.valueOf(isAppForeground(context));
    }

    /**
     * Free space on the external storage, in MiB.
     */
    public static long getAvailableExternalStorageMb() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return statFs.getAvailableBytes() / (1024 * 1024);
        } catch (Throwable e) {
            // Any failure, such as missing external storage, reports 0, the same as a full disk.
            return 0;
        }
    }

    public static int hash(int seed, Object obj) {
        // Meant to be chained: hash(hash(17, a), b) folds a then b into one code, with null
        // contributing 0.
        return seed * 37 + (obj != null ? obj.hashCode() : 0);
    }

    /**
     * URL-encodes the pairs as name=value joined by "&".
     */
    public static String format(List<NameValuePair> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (NameValuePair pair : params) {
            // Pairs with a null name are dropped, while a null value is kept and encoded as an
            // empty string, giving name=.
            if (pair == null || pair.getName() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Both sides are URL-encoded, so the pair ("a b", "x&y") becomes a+b=x%26y and a
            // separator never appears inside a value.
            sb.append(encode(pair.getName(), encoding)).append('=').append(encode(pair.getValue(), encoding));
        }
        return sb.toString();
    }

    static String encode(String value, String encoding) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, encoding == null ? "UTF-8" : encoding);
        } catch (UnsupportedEncodingException e) {
            // If the named encoding is unsupported the value goes out unencoded rather than
            // failing.
            return value;
        }
    }

    /**
     * MD5 of the fields sorted by name as name=value joined by "&", followed by the secret key.
     * Empty values are left out.
     */
    public static String buildSignFromJson(JSONObject json, String secretKey) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Natural String order compares UTF-16 code units, so uppercase names sort before
        // lowercase ones.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = json.optString(key);
            if (value == null || value.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(value);
        }
        // The secret key is appended with no separator: fields {b:"2", a:"1", c:""} and key K give
        // a=1&b=2K to hash.
        sb.append(secretKey);
        // Lower-casing with Locale.US keeps the sign the same whatever the device's locale.
        return HashUtils.hash(sb.toString()).toLowerCase(Locale.US);
    }
}
