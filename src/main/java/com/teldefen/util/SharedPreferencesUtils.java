package com.teldefen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class SharedPreferencesUtils {

	private static SharedPreferences getSp(Context context, String fileName) {
		// fileName names the preferences file. MODE_PRIVATE keeps it readable by this app only.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String fileName, String key, String value) {
		// commit writes to disk on the calling thread before it returns.
		getSp(context, fileName).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String fileName, String key, String defValue) {
		return getSp(context, fileName).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String fileName, String key, boolean value) {
		getSp(context, fileName).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
		return getSp(context, fileName).getBoolean(key, defValue);
	}

	public static void clearAll(Context context, String fileName) {
		// This removes every key in this one file only.
		getSp(context, fileName).edit().clear().commit();
	}
}
