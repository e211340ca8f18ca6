/*
 * Thin delegate to BitmapHelper, so both hand out the same BitmapUtils instance.
 */
package com.misavik.shopkeeper.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 活动图片用，与 BitmapHelper 共用一个 BitmapUtils
 */
public class BitmapHelperTwo {

	public static void init(Context context) {
		BitmapHelper.init(context);
	}

	public static BitmapUtils getUtils() {
		return BitmapHelper.getUtils();
	}
}
