/*
 * Keeps one SpUtil per SharedPreferences file name, through which the SDK reads and writes ints in
 * private preference files. Every call fetches the preferences again from ActivityHolder's
 * context, so that context must be set before any get, put or clear.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.sdk.base.ActivityHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Named SharedPreferences files of the SDK.
 */
public class SpUtil {

    private static final String DEFAULT_NAME = "lg_sdk_sp";
    private static final Map<String, SpUtil> instances = new HashMap<>();

    private final String name;

    public static SpUtil getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    /**
     * Synchronized so that two threads asking for the same name get the same instance.
     */
    public static synchronized SpUtil getInstance(String name) {
        SpUtil sp = instances.get(name);
        if (sp == null) {
            sp = new SpUtil(name);
            instances.put(name, sp);
        }
        return sp;
    }

    private SpUtil(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE limits the file to this app.
        return ActivityHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a getInt right
        // after it already sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
