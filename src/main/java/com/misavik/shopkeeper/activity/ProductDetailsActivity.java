/*
 * Shows a product and lets the user add it to the cart or toggle it as a favorite. onCreate shows
 * the name and image from intent extras at once. It then fires two independent posts.
 * getProductDetails replaces those values with server data and builds one radio button per spec,
 * while getCollectState sets isCollect and the collect label. addToShoppingCar sends spec_id and
 * currentNum, with currentNum kept between 1 and 100. Every request goes through post, which sends
 * a JSON body to HOST plus /FInterface/ plus a path.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.CategoryLayout;
import com.misavik.shopkeeper.vo.ProductSpec_baen;
import com.misavik.shopkeeper.vo.RequestStore;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情：选规格和数量加入购物车，收藏或取消收藏（改了收藏就 setResult(RESULT_OK)）
 */
public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener {

	private static final String HOST = "https://api.store-service.example";
	/**
	 * Read once from the _goods_id extra; store() sends it as goods_id and ids() sends it as id.
	 */
	private String goods_id;
	private ImageView mImgGoods;
	private TextView mTxtName;
	private TextView mTxtPrice;
	private TextView mTxtMarketPrice;
	private TextView mTxtNum;
	private TextView mTxtCollect;
	private View mPopColorSpe;
	private CategoryLayout categoryLayout;
	/**
	 * Null until the details reply arrives; it decides whether a spec must be chosen before adding
	 * to the cart.
	 */
	private List<ProductSpec_baen.SpecEntity> mSpecLists;
	/**
	 * An empty string means no spec has been chosen; "0" means the product has no specs.
	 */
	private String spec_id = "";
	/**
	 * Quantity shown in pop_num; the minus and plus buttons keep it within 1 to 100.
	 */
	private int currentNum = 1;
	/**
	 * Stays false until getCollectState finds this goods_id, and changes afterwards only on a
	 * successful toggle.
	 */
	private boolean isCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		goods_id = getIntent().getStringExtra("_goods_id");
		((TextView) findViewById(R.id.tv_title)).setText("商品详情");
		mImgGoods = (ImageView) findViewById(R.id.iv_goods_pic);
		mTxtName = (TextView) findViewById(R.id.tv_goods_name);
		mTxtPrice = (TextView) findViewById(R.id.tv_goods_price);
		mTxtMarketPrice = (TextView) findViewById(R.id.tv_goods_price_cankao);
		mTxtNum = (TextView) findViewById(R.id.pop_num);
		mTxtCollect = (TextView) findViewById(R.id.tv_collect);
		mPopColorSpe = findViewById(R.id.ll_color_spec);
		categoryLayout = (CategoryLayout) findViewById(R.id.category);
		mTxtName.setText(getIntent().getStringExtra("_goods_name"));
		// Shows the image passed in right away; getProductDetails later replaces it with
		// default_image.
		if (getIntent().getStringExtra("_goods_pic") != null) {
			BitmapHelper.getBitmapUtils().display(mImgGoods, HOST + "/Uploads" + getIntent().getStringExtra("_goods_pic"));
		}
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.pop_reduce).setOnClickListener(this);
		findViewById(R.id.pop_add).setOnClickListener(this);
		findViewById(R.id.tv_add_cart).setOnClickListener(this);
		mTxtCollect.setOnClickListener(this);
		getProductDetails();
		// Both requests run concurrently; their replies update different views, so the order of
		// arrival does not matter.
		getCollectState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.pop_reduce:
				// At 1 the minus tap is refused, so the quantity never drops below 1.
				if (currentNum <= 1) {
					ToastUtils.showToast("不能小于1");
				} else {
					mTxtNum.setText(String.valueOf(--currentNum));
				}
				break;
			case R.id.pop_add:
				// For example, at 100 a plus tap only shows the toast and the count stays 100.
				if (currentNum >= 100) {
					ToastUtils.showToast("不能超过100");
				} else {
					mTxtNum.setText(String.valueOf(++currentNum));
				}
				break;
			case R.id.tv_add_cart:
				// The cart is blocked only when specs exist and none was picked; a product without
				// specs has spec_id "0" and passes.
				if (mSpecLists != null && mSpecLists.size() > 0 && spec_id.equals("")) {
					ToastUtils.showToast("请先选择一个分类!");
				} else {
					addToShoppingCar();
				}
				break;
			case R.id.tv_collect:
				collect();
				break;
		}
	}

	/**
	 * Builds the common body for the details and cart requests from the stored user and store ids
	 * plus goods_id. The ids are empty strings when not stored.
	 */
	private RequestStore store() {
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		store.setGoods_id(goods_id);
		return store;
	}

	/**
	 * Shared POST helper that sends jsonStr as a UTF-8 JSON body; the path "Cart/addToCart" gives
	 * HOST/FInterface/Cart/addToCart.
	 */
	private void post(String path, String jsonStr, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(jsonStr, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HOST + "/FInterface/" + path, params, callBack);
	}

	private void getProductDetails() {
		post("Index/goodDetails", Json_U.toJson(store()), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final ProductSpec_baen bean = Json_U.fromJson(responseInfo.result, ProductSpec_baen.class);
				// On a null result nothing is updated and the values from the intent stay on
				// screen.
				if (bean == null) {
					return;
				}
				BitmapHelper.getBitmapUtils().display(mImgGoods, HOST + "/Uploads" + bean.getDefault_image());
				mTxtName.setText(bean.getGoods_name());
				mTxtPrice.setText("¥" + bean.getPrice());
				mTxtMarketPrice.setText("参考价¥" + bean.getMarket_price());
				mSpecLists = bean.getSpec();
				// With no specs, spec_id becomes "0" so the cart check passes, and the spec picker
				// is hidden.
				if (mSpecLists == null || mSpecLists.size() == 0) {
					spec_id = "0";
					mPopColorSpe.setVisibility(View.GONE);
					return;
				}
				// Clearing first keeps a reload from duplicating spec buttons.
				categoryLayout.removeAllViews();
				for (final ProductSpec_baen.SpecEntity specEntity : mSpecLists) {
					RadioButton radioButton = (RadioButton) View.inflate(ProductDetailsActivity.this, R.layout.radiobutton, null);
					// Stock is compared as the string "0"; such buttons are greyed and
					// unclickable, so their spec_id can never be chosen.
					if ("0".equals(specEntity.getStock())) {
						radioButton.setClickable(false);
						radioButton.setTextColor(getResources().getColor(R.color.bg_Gray));
						radioButton.setBackground(getResources().getDrawable(R.drawable.yuanjiao_grey_wu));
					} else {
						// spec_id ends up holding the id of the last in-stock button tapped.
						radioButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								spec_id = specEntity.getSpec_id();
							}
						});
					}
					radioButton.setText(specEntity.getSpec_type_id_0());
					categoryLayout.addView(radioButton);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtils.showToast("网络错误,请检查您的网络");
			}
		});
	}

	private void addToShoppingCar() {
		RequestStore store = store();
		// Spec and quantity are added only for the cart call, both as strings; a count of 3 is
		// sent as "3".
		store.setSpec_id(spec_id);
		store.setQuantity(String.valueOf(currentNum));
		post("Cart/addToCart", Json_U.toJson(store), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// The server's msg is shown whatever the status.
					ToastUtils.showToast(object.getString("msg"));
					// Any non-zero status counts as success here, and a local broadcast asks
					// listeners to update the cart count.
					if (object.getInt("status") != 0) {
						LocalBroadcastManager.getInstance(ProductDetailsActivity.this)
								.sendBroadcast(new Intent("action_updata_cart_count"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtils.showToast("网络错误,请检查您的网络");
			}
		});
	}

	/**
	 * 这件商品是否在收藏里（StoreUser/enshrine）
	 */
	private void getCollectState() {
		post("StoreUser/enshrine", ids(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The data array lists favorited goods, and a goods_id match sets isCollect. A
					// missing key throws and skips the rest of the loop.
					JSONArray data = new JSONObject(responseInfo.result).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						if (data.getJSONObject(i).getString("goods_id").equals(goods_id)) {
							isCollect = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the catch too, so the label always reflects isCollect, even on a
				// bad reply.
				mTxtCollect.setText(isCollect ? "取消收藏" : "收藏");
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	private void collect() {
		// The endpoint depends on the current state: enshrineDel when collected, otherwise
		// enshrineAdd. Until getCollectState answers, isCollect is false, so enshrineAdd is used.
		post(isCollect ? "StoreUser/enshrineDel" : "StoreUser/enshrineAdd", ids(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					ToastUtils.showToast(object.getString("msg"));
					// Only status 1 flips the state, unlike the cart call, which accepts any
					// non-zero status.
					if (object.getInt("status") == 1) {
						isCollect = !isCollect;
						mTxtCollect.setText(isCollect ? "取消收藏" : "收藏");
						// RESULT_OK tells the caller the favorites changed; it stays set even if
						// the user toggles back.
						setResult(RESULT_OK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtils.showToast("网络错误,请检查您的网络");
			}
		});
	}

	/**
	 * Body for the favorite endpoints. The goods goes under the key "id" here, not goods_id as in
	 * store().
	 */
	private String ids() {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", SPUtils.getString(this, "user_id", ""));
			json.put("store_id", SPUtils.getString(this, "store_id", ""));
			json.put("id", goods_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
