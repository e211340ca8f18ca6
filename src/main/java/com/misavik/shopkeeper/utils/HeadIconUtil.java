package com.misavik.shopkeeper.utils;

import android.app.Activity;

/**
 * 头像、证件照片的保存：以给定文件名存放
 */
public class HeadIconUtil {
	private Activity activity;
	private String fileName;

	public HeadIconUtil(Activity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}
}
