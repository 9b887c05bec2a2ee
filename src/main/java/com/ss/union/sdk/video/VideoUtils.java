/*
 * Static helpers for the video player: finding the Activity behind a Context, formatting
 * millisecond durations as clock text, saving playback positions to private shared preferences,
 * and checking connectivity.
 */
package com.ss.union.sdk.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Formatter;
import java.util.Locale;

public final class VideoUtils {

    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Unwraps nested wrappers until an Activity or a plain Context is reached; for
            // example, a theme wrapper around an Activity returns that Activity, while an
            // application context returns null.
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public static String formatTime(long time) {
        // Only values strictly between zero and 24 hours are formatted; zero, negative and longer
        // values give "00:00".
        if (time > 0 && time < 24 * 60 * 60 * 1000) {
            long totalSeconds = time / 1000;
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            long hours = totalSeconds / 3600;

            StringBuilder stringBuilder = new StringBuilder();
            Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
            String timeString;
            if (hours > 0) {
                // Example: 3,725,000 ms is 3725 s, giving "1:02:05"; 65,000 ms has no hours and
                // gives "01:05".
                timeString = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                timeString = formatter.format("%02d:%02d", minutes, seconds).toString();
            }
            return timeString;
        }
        return "00:00";
    }

    public static synchronized void savePlayPosition(Context context, String token, long position) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("VIDEO_PLAYER_PLAY_POSITION", Context.MODE_PRIVATE);
            // Each token keeps one position, and a new save for the same token overwrites it;
            // apply writes to disk in the background.
            prefs.edit().putLong(token, position).apply();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // A missing manager yields null, so isNetworkConnected reports false.
        if (manager == null) {
            return null;
        }

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        return networkInfo;
    }
}
