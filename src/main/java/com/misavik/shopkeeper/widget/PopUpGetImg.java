/*
 * Menu with camera, gallery and cancel items that wraps a PopupWindow. showWindow builds the
 * content and must run before showAtLocation. Each item dismisses the window first. The camera and
 * gallery items start activities from the held Activity, so their results arrive in that
 * Activity's onActivityResult under codes 11 and 10.
 */
package com.misavik.shopkeeper.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Dip2PxUtils;

import java.io.File;

/**
 * 底部弹出的取图菜单：拍照 / 相册 / 取消。拍照与相册都由 Activity 启动，
 * 结果回到 Activity 的 onActivityResult（相册 10，拍照 11，照片写到外部存储的 cam_cache_img.jpg）。
 * 持有一个 PopupWindow，而不是继承它。
 */
public class PopUpGetImg {
	private static final int REQUEST_GALLERY = 10;
	private static final int REQUEST_CAMERA = 11;

	private Activity mActivity;
	private PopupWindow mPopupWindow;

	public PopUpGetImg(Activity activity) {
		mActivity = activity;
		mPopupWindow = new PopupWindow(activity);
	}

	/** 只准备窗口（内容、大小、背景），不显示。 */
	public void showWindow() {
		// The content is rebuilt on every call and replaces the previous view.
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		// This grey shows through the items' top margins and separates them.
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		addItem(root, "拍照", 0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// A fixed file name at the root of external storage, so each capture overwrites
				// the last one; the caller reads the photo from this same path.
				Uri output = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cam_cache_img.jpg"));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
				// 自己给出 ClipData 和授权，系统就不再把 file:// 地址改写成媒体库地址。
				intent.setClipData(ClipData.newRawUri("", output));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				start(intent, REQUEST_CAMERA);
			}
		});
		addItem(root, "相册", 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// The picked image comes back as a content URI in the returned intent's data.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				start(intent, REQUEST_GALLERY);
			}
		});
		// The 8dp gap sets cancel apart from the two actions.
		addItem(root, "取消", 8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setContentView(root);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Transparent, so only the grey content and the white items show.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mPopupWindow.setOnDismissListener(listener);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private TextView addItem(LinearLayout root, String text, int marginTopDp) {
		TextView item = new TextView(mActivity);
		item.setText(text);
		item.setTextSize(16);
		item.setTextColor(mActivity.getResources().getColor(R.color.black_text));
		item.setGravity(Gravity.CENTER);
		item.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Dip2PxUtils.dip2px(mActivity, 50));
		lp.topMargin = Dip2PxUtils.dip2px(mActivity, marginTopDp);
		root.addView(item, lp);
		return item;
	}

	private void start(Intent intent, int requestCode) {
		// The result goes to this Activity's onActivityResult.
		mActivity.startActivityForResult(intent, requestCode);
	}
}
