/*
 * Groups device checks: whether the ROM is MIUI, read from a hidden system property by reflection;
 * whether the code runs in a secondary process of the app; whether a package is installed; and how
 * to launch it. The current process name comes from Application.getProcessName on API 28+. Before
 * that it comes from the running-process list, and then from /proc/<pid>/cmdline. Side-process
 * detection compares that name with the package name.
 */
package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * ROM, process and installed-app helpers.
 */
public class MiuiUtils {

    /**
     * Whether the ROM is MIUI, read from the system property that MIUI sets.
     */
    public static boolean isMiui() {
        // getSystemProperty gives null when reflection fails and an empty string when the property
        // is not set; both count as not MIUI.
        String versionName = getSystemProperty("ro.miui.ui.version.name");
        return versionName != null && versionName.length() > 0;
    }

    /**
     * Whether this is a side process of the app (a push or other ":name" process), not the main
     * process: the SDK's main-process work is skipped there.
     */
    public static boolean isMiui(Context context) {
        String processName = getCurProcessName(context);
        // The main process carries the package name, so "com.game" is the main process and
        // "com.game:push" is not. When the name cannot be found, the process is treated as the
        // main one.
        return processName != null && context != null && !processName.equals(context.getPackageName());
    }

    public static String getCurProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return android.app.Application.getProcessName();
        }
        // Before API 28, the running-process list is searched for this pid.
        int pid = Process.myPid();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        BufferedReader reader = null;
        try {
            // Fallback: the kernel's command line for the pid. trim() strips every char up to
            // U+0020 from both ends, which removes the trailing NUL padding.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "UTF-8"));
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Throwable e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, or
            // on API 30+ not visible to this app, and that gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The launcher intent of an installed package, or null.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is hidden from the public SDK, so its static get(String)
            // is called by reflection; any failure gives null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
