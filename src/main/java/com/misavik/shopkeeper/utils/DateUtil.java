/*
 * Date formatting helpers that use the device's default locale and time zone.
 */
package com.misavik.shopkeeper.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 当前时间，用于“最后刷新”
	 */
	public static String getNowTime1() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * 时间戳（秒）转为指定格式的日期，无时间戳时返回空串
	 */
	public static String timeStamp2Date(String seconds, String format) {
		if (TextUtils.isEmpty(seconds) || seconds.equals("null")) {
			return "";
		}
		// Seconds are scaled by 1000 to milliseconds; a non-numeric string throws
		// NumberFormatException.
		return new SimpleDateFormat(format).format(new Date(Long.valueOf(seconds) * 1000));
	}
}
