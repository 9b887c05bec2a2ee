/*
 * Lets a file on external storage switch a debug flag. If a context exists and read-storage
 * permission is granted, a background thread reads "ohayooSdkDebugSwitch" from the storage root.
 * Non-empty content is then handed to the main thread, which parses it as JSON and updates the
 * static flag. Every failure along the way is swallowed and leaves the flag as it was.
 */
package com.ss.union.sdk.debug;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.VideoFileUtils;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.base.ui.MainHandler;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;

import java.io.File;

import org.json.JSONObject;

public class DebugSwitch {

    /**
     * Stays false unless the file exists and sets "switch_trigger_crash". It is assigned only
     * inside the main-thread runnable.
     */
    public static boolean crashTriggerEnabled = false;

    /**
     * Returns without reading if there is no context or permission is missing. Nothing retries
     * later.
     */
    public static void loadDebugSwitch() {
        Context context = ActivityHolder.getContext();
        if (context != null
                && PermissionChecker.INSTANCE.isGranted(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    readDebugSwitchFile();
                }
            }.start();
        }
    }

    private static void readDebugSwitchFile() {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "ohayooSdkDebugSwitch");
            final String content = VideoFileUtils.readFileToString(file.getAbsolutePath());
            if (!TextUtils.isEmpty(content)) {
                // Posting to the main handler means the flag is written on the main thread rather
                // than the reader thread.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        parseDebugSwitch(content);
                    }
                });
            }
        } catch (Throwable e) {
            //忽略
        }
    }

    private static void parseDebugSwitch(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            // optBoolean falls back to the current value, so a missing key leaves the flag
            // unchanged.
            crashTriggerEnabled = jsonObject.optBoolean("switch_trigger_crash", crashTriggerEnabled);
        } catch (Throwable e) {
            //忽略
        }
    }
}
