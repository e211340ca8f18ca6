/*
 * Dialog showing a spinner and a message, with the loading text as the default, that a touch
 * outside does not close.
 */
package com.misavik.shopkeeper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框。dismiss 可在任意线程调用，Dialog 会转到它自己的线程执行。
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		this(context, "加载中...");
	}

	public ProgressDialog(Context context, String message) {
		super(context);
		// This must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is in raw pixels, so it looks smaller on denser screens.
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		// The back key can still cancel it, since a Dialog is cancelable by default.
		setCanceledOnTouchOutside(false);
	}
}
