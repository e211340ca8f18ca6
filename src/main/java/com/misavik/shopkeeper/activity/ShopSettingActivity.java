/*
 * Menu for shop decoration, preview and sharing. On entry getShopData posts the stored user and
 * store ids to StoreUser/myData. From the reply it keeps store_name for the preview button. It
 * then maps the whole reply to ShopFirstInfo and serializes it into a cache file. Preview passes
 * mStoreName as the name extra.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.vo.ShopFirstInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺设置：店铺装修、店铺预览、店铺分享。进入时取店铺信息，写入店铺装修读取的本地缓存
 */
public class ShopSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Stays empty until the reply arrives, so tapping preview before then sends "".
	 */
	private String mStoreName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_setting);
		((TextView) findViewById(R.id.tv_title)).setText("店铺设置");
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.tv_decoration).setOnClickListener(this);
		findViewById(R.id.tv_preview).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		getShopData();
	}

	private void getShopData() {
		RequestStore requestStore = new RequestStore();
		requestStore.setUser_id(SPUtils.getString(this, "user_id", ""));
		requestStore.setStore_id(SPUtils.getString(this, "store_id", ""));
		new SendUtil(Json_U.toJson(requestStore)).send("https://api.shop.example/FInterface/StoreUser/myData",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Needs data.store.store_name; if any of these is missing, a toast
							// shows and nothing is cached.
							JSONObject store = new JSONObject(responseInfo.result).getJSONObject("data").getJSONObject("store");
							mStoreName = store.getString("store_name");
						} catch (JSONException e) {
							showToast("获取店铺信息失败");
							return;
						}
						// The same body is parsed a second time, into ShopFirstInfo, and only
						// after store_name was found.
						saveToLocal(Json_U.fromJson(responseInfo.result, ShopFirstInfo.class));
					}

					@Override
					public void onFailure(HttpException e, String s) {
						showToast("网络错误,请检查您的网络");
					}
				});
	}

	/**
	 * 店招和封面存入本地缓存（DecorationActivity 与 BaseCoverFragment 读取同一文件）
	 */
	private void saveToLocal(ShopFirstInfo shopFirstInfo) {
		try {
			File file = new File(getCacheDir().getPath() + "shop.txt");
			// FileOutputStream truncates the file, so each successful load replaces the earlier
			// cache.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			// Stored with Java serialization, so readers need a compatible ShopFirstInfo class to
			// deserialize it.
			oos.writeObject(shopFirstInfo);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			// Write errors are only logged; the screen keeps working without a cache.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_decoration:
			startActivity(new Intent(this, DecorationActivity.class));
			break;
		case R.id.tv_preview:
			startActivity(new Intent(this, StoreInfoSettiongActivity.class).putExtra("name", mStoreName));
			break;
		case R.id.tv_share:
			startActivity(new Intent(this, ShopShareActivity.class));
			break;
		}
	}
}
