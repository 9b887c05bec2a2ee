/*
 * Reads and writes single values in named, private SharedPreferences files. Reads run on the
 * caller's thread and fall back to a default when the key is absent. Writes are posted to the
 * Tracking work handler and committed there, so a read made right after an Add call may still
 * return the old value.
 */
package com.reyun.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.reyun.game.sdk.SDKConst;
import com.reyun.game.sdk.SDKWorkHandler;

public class SDKSpTool {
	/**
	 * Returned by the three-argument GetString when the key is missing, so callers can test for
	 * this sentinel instead of null.
	 */
	public static final String DEFAULT_STR_VALUE = "_default_";

	public static String GetString(Context context, String XMLName, String key) {
		return GetString(context, XMLName, key, DEFAULT_STR_VALUE);
	}
	public static String GetString(Context context, String XMLName, String key, String defaultValue) {
		SharedPreferences mysharedPreferences = context.getSharedPreferences(XMLName, Activity.MODE_PRIVATE);
		String result = mysharedPreferences.getString(key, defaultValue);
		return result;
	}

	public static long GetLong(Context context, String XMLName, String key) {
		// A missing key yields 0, which looks the same as a stored 0.
		return GetLong(context, XMLName, key, 0);
	}

	public static long GetLong(Context context, String XMLName, String key, long defaultValue) {
		SharedPreferences mysharedPreferences = context.getSharedPreferences(XMLName, Activity.MODE_PRIVATE);
		return mysharedPreferences.getLong(key, defaultValue);
	}

	public static void AddLong(final Context context, final String XMLName, final String key, final long value) {
		SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking).postRunnableSafely(new Runnable() {
			@Override
			public void run() {
				SharedPreferences mysharPreferences = context.getSharedPreferences(XMLName, Activity.MODE_PRIVATE);
				Editor myeditor = mysharPreferences.edit();
				myeditor.putLong(key, value);
				// commit writes to disk synchronously on the worker thread; its success flag is
				// ignored.
				myeditor.commit();
			}
		});
	}

	public static void AddString(final Context context, final String XMLName, final String Key, final String value) {
		SDKWorkHandler.getInstance(SDKConst.BusinessType.Tracking).postRunnableSafely(new Runnable() {
			@Override
			public void run() {
				SharedPreferences mysharPreferences = context.getSharedPreferences(XMLName, Activity.MODE_PRIVATE);
				Editor myeditor = mysharPreferences.edit();
				myeditor.putString(Key, value);
				myeditor.commit();
			}
		});
	}
}
