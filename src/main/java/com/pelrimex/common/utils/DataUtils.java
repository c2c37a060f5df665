/*
 * Reads and writes boolean, int and string values in the default shared preferences. Every call
 * looks the preferences up again through whatever AppContext.activeContext holds at that moment.
 */
package com.pelrimex.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrimex.common.context.AppContext;

/**
 * 偏好设置存取，使用AppContext.activeContext的默认SharedPreferences
 */
public class DataUtils {

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(AppContext.activeContext);
	}

	public static boolean getPreference(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static int getPreference(String key, int defValue) {
		// A key stored with another type, such as a string under the same key, makes
		// SharedPreferences throw ClassCastException instead of returning defValue.
		return getPreferences().getInt(key, defValue);
	}

	public static String getPreference(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	// 使用commit同步写入，调用后进程可能立即退出
	public static void savePreference(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static void savePreference(String key, int value) {
		// commit blocks until the value is written, and its boolean result is discarded here.
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void savePreference(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
