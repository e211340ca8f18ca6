/*
 * Typed reads and writes on the private shared preferences file named config.
 */
package com.misavik.shopkeeper.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置：所有设置存在同一个文件 config 中
 */
public class SPUtils {
	public static final String FILE_NAME = "config";

	private static SharedPreferences getSp(Context context) {
		// Goes through the application context, so any Context works.
		return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		// apply updates memory at once and writes to disk in the background, so a following read
		// already sees the new value.
		getSp(context).edit().putString(key, value).apply();
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).apply();
	}

	public static void saveLoginStatus(Context context, String key, boolean value) {
		// Stores a boolean under whatever key the caller passes.
		getSp(context).edit().putBoolean(key, value).apply();
	}
}
