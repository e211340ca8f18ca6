/*
 * Shows a cropped cover image from the cropUri extra and lets the user upload or discard it.
 * Confirm reads the file into memory behind a text prefix and posts it. On status 1 it opens
 * DecorationActivity with the returned url as the imageId extra and finishes. The back icon,
 * cancel and the system back all go through onBackPressed, which opens DecorationActivity with no
 * extra and finishes.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 裁剪后的封面预览：确定则上传图片并带着图片地址回到店铺装修，取消则直接回到店铺装修
 */
public class ShopBgPreShowActivity extends BaseActivity implements View.OnClickListener {
	private Uri cropUri;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_bg_pre_show);
		((TextView) findViewById(R.id.tv_title)).setText("封面预览");
		progressDialog = new ProgressDialog(this, "上传中...");
		// cropUri must be present, and its path is decoded directly as a local file.
		cropUri = getIntent().getParcelableExtra("cropUri");
		((ImageView) findViewById(R.id.iv_pre_show)).setImageBitmap(BitmapFactory.decodeFile(cropUri.getPath()));
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_confirm) {
			upload();
		} else {
			// Every view other than confirm lands here, which covers ll_back and tv_cancel.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Instead of returning to the previous screen, a new DecorationActivity is started.
		startActivity(new Intent(this, DecorationActivity.class));
		finish();
	}

	/**
	 * 上传封面图片：请求体为 "png|storebg|" 加图片内容
	 */
	private void upload() {
		// The whole image is buffered in memory: prefix bytes first, then the raw file bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// getBytes uses the default charset; the prefix is ASCII, so its bytes are the same in
			// any common charset.
			out.write("png|storebg|".getBytes());
			FileInputStream fStream = new FileInputStream(cropUri.getPath());
			// Copies in 8 KB chunks until read returns -1 at end of file.
			byte[] buffer = new byte[8192];
			int length;
			while ((length = fStream.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			fStream.close();
		} catch (IOException e) {
			// A read failure stops here, before the dialog shows or any request is sent.
			showToast("图片读取失败");
			return;
		}
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "multipart/form-data");
		params.setBodyEntity(new ByteArrayEntity(out.toByteArray()));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.store.example/FInterface/Image/UploadImg", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed first in both callbacks, so the dialog never stays up after a
						// reply.
						progressDialog.dismiss();
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// Only status 1 with a url key leads to DecorationActivity; any other
							// status or a bad body falls through to the failure toast.
							if (object.getInt("status") == 1) {
								startActivity(new Intent(ShopBgPreShowActivity.this, DecorationActivity.class)
										.putExtra("imageId", object.getString("url")));
								finish();
								// The return skips the failure toast below.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showToast("上传失败");
					}

					@Override
					public void onFailure(HttpException e, String s) {
						progressDialog.dismiss();
						showToast("上传失败,请检查网络");
					}
				});
	}
}
