/*
 * Shows one team member's profile and the stores tied to them. Name, phone, join time, avatar path
 * and id come in as Intent extras and fill the header views at once. getJsonByPost then sends the
 * user, store and member ids as a JSON POST to the teamMember endpoint, and any returned store
 * entries fill the list. A progress dialog is shown before the request and dismissed in the
 * callbacks.
 */
package com.misavik.shopkeeper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.adapter.BigShopkeeperDetailsAdapter;
import com.misavik.shopkeeper.utils.AlertDialogUtils;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.DateUtil;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.Mine_Order_Param;
import com.misavik.shopkeeper.vo.ShopKeeperBean;
import com.misavik.shopkeeper.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BigShopkeeperDetailsActivity extends Activity implements View.OnClickListener {

	private View backView;
	private TextView tv_member_Name;
	private TextView tv_member_Tel;
	private TextView tv_member_Time;
	private ListView lv_member;
	private BigShopkeeperDetailsAdapter bigShopkeeperDetailsAdapter;
	/**
	 * Filled from the "STORE_ID" extra and sent to the server as boos_id; a missing extra leaves
	 * it null.
	 */
	private String boos_id;
	private String name;// 大掌柜的昵称
	private String time; // 加入的日期
	private String phone; // 掌柜的号码
	private String head_img; // 大掌柜的头像
	private ImageView iv_member_head;
	private CircleImageView circleImgView;

	private String store_id;
	private String user_id;
	private AlertDialogUtils progressDialog = null;

	/**
	 * initView must run before getJsonByPost, because the response callback fills lv_member, which
	 * initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_shopkeeper_details);
		progressDialog = new AlertDialogUtils(this);
		store_id = SPUtils.getString(this, "store_id", ""); // 获取的是店铺的id；
		user_id = SPUtils.getString(this, "user_id", "");
		// 获取从其它Activity传过来的Intent;

		Intent intent = getIntent();
		boos_id = intent.getStringExtra("STORE_ID");
		name = intent.getStringExtra("NAME");
		time = intent.getStringExtra("TIME");
		phone = intent.getStringExtra("PHONE");
		head_img = intent.getStringExtra("HEAD_IMG");

		initTitleBar();
		initView();
		getJsonByPost(user_id, store_id, boos_id); // 在此获取网络数据;
	}

	private void initTitleBar() {
		View v = findViewById(R.id.bar);
		backView = v.findViewById(R.id.iv_back_black);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		TextView titleTex = (TextView) v.findViewById(R.id.title_tv);
		titleTex.setText("成员详情");
	}

	private void initView() {
		circleImgView = (CircleImageView) findViewById(R.id.iv_member_headIcon);
		iv_member_head = (ImageView) findViewById(R.id.iv_member_head);
		tv_member_Name = (TextView) findViewById(R.id.tv_member_Name);
		tv_member_Tel = (TextView) findViewById(R.id.tv_member_Tel);
		tv_member_Time = (TextView) findViewById(R.id.tv_member_Time);
		lv_member = (ListView) findViewById(R.id.lv_member);
		// The avatar URL is the uploads base path with head_img appended directly, so head_img
		// must start with its own separator. The loaded bitmap is put only on circleImgView, and a
		// failed load leaves it unchanged.
		BitmapHelper.getBitmapUtils().display(iv_member_head,
				"https://api.shop.example/Uploads" + head_img, new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						circleImgView.setImageBitmap(bitmap); // 将图片把圆形视图上面来；不把图片同时显示到原始图片上面
					}

					@Override
					public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					}
				});
		tv_member_Name.setText(name);
		tv_member_Tel.setText(phone);
		// time is passed to DateUtil.timeStamp2Date as a timestamp and shown as year-month-day
		// after a fixed label.
		tv_member_Time.setText("加入时间  " + DateUtil.timeStamp2Date(time, "yyyy-MM-dd"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Serialises a Mine_Order_Param with the three ids to JSON and sends it as a UTF-8 body with a
	 * JSON content type; the result arrives in the RequestCallBack below.
	 */
	private void getJsonByPost(String user_id, String store_id, String boos_id) {
		HttpUtils utils = new HttpUtils();
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		Mine_Order_Param mine_order_param = new Mine_Order_Param();
		mine_order_param.setUser_id(user_id);
		mine_order_param.setStore_id(store_id);
		mine_order_param.setBoos_id(boos_id);

		String jsonStr = Json_U.toJson(mine_order_param);
		StringEntity entity = null;
		try {
			// UTF-8 is supported on every Java platform, so this catch is not expected to run.
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 将json串添加到params中;
		params.setBodyEntity(entity);
		utils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Store/teamMember", params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Keeps the value -1 if "status" cannot be read, so the branch below is skipped.
				int status = -1;
				try {
					JSONObject jsobject = new JSONObject(responseInfo.result);
					status = jsobject.getInt("status");
					// Only status 1 is treated as data; for any other parsed status the dialog is
					// just dismissed and the list is left as it was.
					if (status == 1) {
						ShopKeeperBean shopKeeperBean = Json_U.fromJson(responseInfo.result,
								ShopKeeperBean.class);
						ShopKeeperBean.DataEntity dataEntity = shopKeeperBean.getData();
						List<ShopKeeperBean.DataEntity.StoreEntity> list = dataEntity.getStore();

						// An empty store list leaves the ListView untouched.
						if (list.size() > 0) {
							// The first non-empty response creates the adapter with this list and
							// attaches it; later responses only call notifyDataSetChanged on the
							// existing adapter.
							if (bigShopkeeperDetailsAdapter == null) {
								bigShopkeeperDetailsAdapter = new BigShopkeeperDetailsAdapter(
										BigShopkeeperDetailsActivity.this, list);
								lv_member.setAdapter(bigShopkeeperDetailsAdapter);
							} else {
								bigShopkeeperDetailsAdapter.notifyDataSetChanged();
							}
						}
						progressDialog.dismiss();
					}
					progressDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// On a network failure the dialog is closed and the error is only printed, with no
				// message to the user.
				progressDialog.dismiss();
				e.printStackTrace();
			}
		});
	}
}
