/*
 * Shows the store's account data and lets the user replace the head picture. On start it shows any
 * head.png already in the cache directory. It also requests the store name and phone from the
 * server, using the stored store_id and user_id. Tapping the head row opens the PopUpGetImg
 * picker. The picked or captured image comes back through onActivityResult, where HeadIconUtil
 * saves it and returns the bitmap to display.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.HeadIconUtil;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.widget.PopUpGetImg;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理：头像、店铺名称、手机号。换的头像存为我的页显示的 head.png
 */
public class AccountManageActivity extends BaseActivity implements OnClickListener {

	private View mBackIcon;
	private TextView mTitleText;
	private ImageView mHeadView;
	private TextView mStoreName;
	private TextView mPhone;
	private PopUpGetImg mPopWindow;
	/**
	 * Created with the file name "head.png", which is also the name onCreate reads from the cache
	 * directory.
	 */
	private HeadIconUtil mHeadIconUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("账户管理");
		mHeadView = (ImageView) findViewById(R.id.iv_head);
		mStoreName = (TextView) findViewById(R.id.tv_store_name);
		mPhone = (TextView) findViewById(R.id.tv_phone);
		findViewById(R.id.rl_head).setOnClickListener(this);
		mPopWindow = new PopUpGetImg(this);
		mPopWindow.showWindow();
		mHeadIconUtil = new HeadIconUtil(this, "head.png");
		// decodeFile returns null when no picture has been saved yet, so the layout's default
		// image stays.
		Bitmap head = BitmapFactory.decodeFile(getCacheDir().getAbsolutePath() + "/head.png");
		if (head != null) {
			mHeadView.setImageBitmap(head);
		}
		getData();
	}

	private void getData() {
		// The body is built by string concatenation; a store_id or user_id that was never stored
		// goes out as an empty string.
		String json = "{\"store_id\":\"" + SPUtils.getString(this, "store_id", "") + "\",\"user_id\":\""
				+ SPUtils.getString(this, "user_id", "") + "\"}";
		new SendUtil(json).send("https://api.shop.example/FInterface/StoreUser/myData", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject rootJo = new JSONObject(responseInfo.result);
					// Only status 1 fills the fields. Any other status, a missing key or a
					// non-JSON reply shows the same failure toast.
					if (rootJo.getInt("status") == 1) {
						JSONObject storeJo = rootJo.getJSONObject("data").getJSONObject("store");
						mStoreName.setText(storeJo.getString("store_name"));
						// The store's "photo" value is what fills the phone row.
						mPhone.setText(storeJo.getString("photo"));
					} else {
						showToast("数据获取失败");
					}
				} catch (JSONException e) {
					showToast("数据获取失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToast("连接失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture leaves the head image unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		// Request code 10 carries the picked image's URI in data. Code 11 means the camera wrote
		// its picture to a fixed file in external storage, so the URI is rebuilt from that file.
		// Any other code yields no URI and returns.
		if (requestCode == 10) { // 相册选图
			uri = data.getData();
		} else if (requestCode == 11) { // 拍照
			uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cam_cache_img.jpg"));
		}
		if (uri == null) {
			return;
		}
		// saveImage returns null when the image cannot be read; then a toast is shown and the old
		// head stays.
		Bitmap head = mHeadIconUtil.saveImage(uri);
		if (head != null) {
			mHeadView.setImageBitmap(head);
		} else {
			showToast("图片读取失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		case R.id.rl_head:// 更换头像
			mPopWindow.showAtLocation(findViewById(R.id.rl_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}
}
