/*
 * Saves a chosen image as a PNG under a fixed name in the app cache directory.
 */
package com.misavik.shopkeeper.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

	/**
	 * 把选取或拍下的图片存为缓存目录下的 fileName，返回这张图片；读不出图片时返回 null
	 */
	public Bitmap saveImage(Uri uri) {
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			// decodeStream yields null for data that is not an image; then nothing is written and
			// null is returned.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				OutputStream out = new FileOutputStream(new File(activity.getCacheDir(), fileName));
				// PNG is lossless, so the quality of 100 has no effect; an existing file with the
				// same name is overwritten.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
