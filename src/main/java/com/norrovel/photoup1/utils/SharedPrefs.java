/*
 * Reads and writes single typed values in one private SharedPreferences file, fetching that file
 * through getPrefs on every call rather than keeping it in a field. Each setter makes its own edit
 * and commits it at once. Each getter returns defValue when the key has never been written.
 */
package com.norrovel.photoup1.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's settings file; every key lives in the one private preference file.
 */
public class SharedPrefs {
	private static final String PREFS_NAME = "photoup_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getPreferenceString(Context context, String key, String defValue) {
		// A key that was stored under another type makes the getter throw ClassCastException
		// instead of returning defValue, so each key must always be written and read through the
		// same overload.
		return getPrefs(context).getString(key, defValue);
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static long getPreferenceLong(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public static int getPreferenceInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void setPreference(Context context, String key, String value) {
		// commit writes synchronously, so a read made straight after this call sees the new value.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void setPreference(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setPreference(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public static void setPreference(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}
}
