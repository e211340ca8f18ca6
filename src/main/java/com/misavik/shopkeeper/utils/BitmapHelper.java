/*
 * One lazily created BitmapUtils shared by all callers.
 */
package com.misavik.shopkeeper.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.misavik.shopkeeper.MyApplication;

/**
 * 全局共用的一个 BitmapUtils
 */
public class BitmapHelper {
	private static BitmapUtils utils;

	public static synchronized void init(Context context) {
		// Synchronized so that two first callers cannot create two instances; the application
		// context keeps activities from being held.
		if (utils == null) {
			utils = new BitmapUtils(context.getApplicationContext());
		}
	}

	public static BitmapUtils getUtils() {
		init(MyApplication.getContext());
		return utils;
	}

	public static BitmapUtils getBitmapUtils() {
		return getUtils();
	}
}
