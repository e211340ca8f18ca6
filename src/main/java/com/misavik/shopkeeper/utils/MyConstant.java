/*
 * Delegates dp-to-pixel conversion to Dip2PxUtils with the same rounding.
 */
package com.misavik.shopkeeper.utils;

import android.content.Context;

public class MyConstant {

	public static int dip2px(Context context, float dpValue) {
		return Dip2PxUtils.dip2px(context, dpValue);
	}
}
