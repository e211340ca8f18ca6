/*
 * Loading dialog with the same two constructors as ProgressDialog, each passing straight through.
 */
package com.misavik.shopkeeper.utils;

import android.app.Activity;

import com.misavik.shopkeeper.widget.ProgressDialog;

/**
 * 加载对话框，即 widget.ProgressDialog
 */
public class AlertDialogUtils extends ProgressDialog {

	public AlertDialogUtils(Activity activity) {
		super(activity);
	}

	public AlertDialogUtils(Activity activity, String message) {
		super(activity, message);
	}
}
