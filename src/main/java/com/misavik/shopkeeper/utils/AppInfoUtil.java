/*
 * App package helpers: looking up the version name and launching the system installer for a
 * downloaded APK.
 */
package com.misavik.shopkeeper.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.misavik.shopkeeper.MyApplication;

import java.io.File;

public class AppInfoUtil {

	/**
	 * 当前版本名，如 1.3.4
	 */
	public static String getVersionName() {
		try {
			return MyApplication.getContext().getPackageManager()
					.getPackageInfo(MyApplication.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to an empty string instead of throwing.
			return "";
		}
	}

	/**
	 * 打开系统安装界面安装下载的 apk
	 */
	public static void installApk(File file, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start as its own task; the file Uri points it straight at
		// the downloaded path.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
