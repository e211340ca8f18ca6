/*
 * Static pass-through helpers that forward string and int reads, and int writes, to SPUtils,
 * handing the caller's default value along unchanged.
 */
package com.misavik.shopkeeper.utils;

import android.content.Context;

/**
 * 与 SPUtils 共用同一个配置文件
 */
public class SharedPreferencesUtils {

	public static String getString(Context context, String key, String defValue) {
		return SPUtils.getString(context, key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return SPUtils.getInt(context, key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		SPUtils.saveInt(context, key, value);
	}
}
