/*
 * Shows a short toast from any thread by posting it to a main-looper handler, using the
 * application context rather than a caller's.
 */
package com.misavik.shopkeeper.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.misavik.shopkeeper.MyApplication;

public class ToastUtils {
	/**
	 * Bound to the main looper once at class load, so the posted runnable always runs on the UI
	 * thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showToast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
