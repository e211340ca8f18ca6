/*
 * Dialog with a message and one full-width confirm button, all built in code inside onCreate, so
 * the layout is created when the dialog is first shown rather than at construction; tapping the
 * button dismisses it.
 */
package com.misavik.shopkeeper.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Dip2PxUtils;

/**
 * 身份证照片上传失败的提示框，点“确定”关闭。
 * 内容在 onCreate 里设置，调用方在构造之后还要 requestWindowFeature。
 */
public class DialogUploadImgError extends Dialog {

	public DialogUploadImgError(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Base spacing is 20dp. The message gets 1.5 times this above and below, so with pad at
		// 40px the integer math gives 60px.
		int pad = Dip2PxUtils.dip2px(context, 20);
		TextView message = new TextView(context);
		message.setText("身份证照片上传失败，请重新上传");
		message.setTextSize(16);
		message.setTextColor(context.getResources().getColor(R.color.black_text));
		message.setGravity(Gravity.CENTER);
		message.setPadding(pad, pad * 3 / 2, pad, pad * 3 / 2);
		// The message's fixed 280dp width sets the dialog's width, and the button below matches
		// that parent width.
		root.addView(message, new LinearLayout.LayoutParams(Dip2PxUtils.dip2px(context, 280),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView ok = new TextView(context);
		ok.setText("确定");
		ok.setTextSize(16);
		ok.setTextColor(Color.WHITE);
		ok.setGravity(Gravity.CENTER);
		ok.setBackgroundColor(context.getResources().getColor(R.color.color_app_main_home));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Dip2PxUtils.dip2px(context, 44)));
		// Setting the content here, after super.onCreate, is what fills the window, so nothing is
		// attached before the first show.
		setContentView(root);
	}
}
