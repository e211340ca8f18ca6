/*
 * Displays one order, read-only. The order number and state come straight from intent extras.
 * getOrder fetches the rest by posting user_id, store_id and ORDER_ID from the intent as JSON to
 * Order/orderPay. It parses the reply into PurChase3, fills the buyer and amount fields, and
 * inflates one row per ordered item into mGoods.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.misavik.shopkeeper.vo.PurChase3;
import com.misavik.shopkeeper.vo.RequestShopInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 订单详情（只读）：订单号、状态（LABEL_TAG）、收货人、商品和金额，读自 Order/orderPay
 */
public class OrderDetailsActivity extends BaseActivity implements OnClickListener {

	/** LABEL_TAG 对应的订单状态 */
	private static final String[] STATES = { "", "待付款", "待发货", "待收货", "已完成", "已取消", "已退货", "已完成", "已失效" };

	private View mBackIcon;
	private TextView mTitleText;
	private TextView mBuyName;
	private TextView mBuyTel;
	private TextView mAddress;
	private TextView mLogisticsFee;
	private TextView mOrderAmount;
	/**
	 * Container that receives one inflated item_purchase row per ordered item.
	 */
	private LinearLayout mGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("订单详情");
		mBuyName = (TextView) findViewById(R.id.tv_buy_name);
		mBuyTel = (TextView) findViewById(R.id.tv_buy_tel);
		mAddress = (TextView) findViewById(R.id.tv_address);
		mLogisticsFee = (TextView) findViewById(R.id.tv_logistics_fee);
		mOrderAmount = (TextView) findViewById(R.id.tv_order_amount);
		mGoods = (LinearLayout) findViewById(R.id.ll_goods);
		((TextView) findViewById(R.id.tv_order_sn)).setText(getIntent().getStringExtra("ORDER_SN"));
		((TextView) findViewById(R.id.tv_order_state)).setText(STATES[getIntent().getIntExtra("LABEL_TAG", 0)]);
		// LABEL_TAG above indexes STATES, so 3 shows 待收货 and a missing extra falls back to 0, the
		// empty label. Both 4 and 7 show 已完成.
		getOrder();
	}

	private void getOrder() {
		RequestParams params = new RequestParams();
		// The body is sent as JSON, not as form fields.
		params.addHeader("Content-Type", "application/json");
		RequestShopInfo requestShopInfo = new RequestShopInfo();
		requestShopInfo.setUser_id(getIntent().getStringExtra("user_id"));
		requestShopInfo.setStore_id(getIntent().getStringExtra("store_id"));
		requestShopInfo.setOrder_id(getIntent().getStringExtra("ORDER_ID"));
		// UTF-8 is always supported in Java, so the catch below is not reached in practice.
		StringEntity entity = null;
		try {
			entity = new StringEntity(Json_U.toJson(requestShopInfo), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.storefront.example/FInterface/Order/orderPay", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						PurChase3 purchase3 = Json_U.fromJson(responseInfo.result, PurChase3.class);
						// A null parse result or a reply without an order is reported as a
						// nonexistent order, and no field is filled.
						if (purchase3 == null || purchase3.getOrder() == null) {
							showToast("订单不存在");
							return;
						}
						mBuyName.setText(purchase3.getOrder().getBuy_name());
						mBuyTel.setText(purchase3.getOrder().getBuy_tel());
						mAddress.setText(purchase3.getOrder().getAddress());
						// Amounts are shown exactly as sent, with only a ￥ prefix added.
						mLogisticsFee.setText("￥" + purchase3.getOrder().getLogistics_fee());
						mOrderAmount.setText("￥" + purchase3.getOrder().getOrder_amount());
						// Rows are appended to mGoods without clearing it; getOrder runs once per
						// onCreate.
						for (PurChase3.OrderGoodsEntity goods : purchase3.getOrderGoods()) {
							// Inflating against mGoods with attachToRoot false keeps the row's
							// layout params; addView below attaches it.
							View view = LayoutInflater.from(OrderDetailsActivity.this).inflate(R.layout.item_purchase, mGoods, false);
							// The goods_image value is appended to the Uploads base URL with no
							// separator added.
							BitmapHelper.getUtils().display((ImageView) view.findViewById(R.id.iv_goods_pic),
									"https://api.storefront.example/Uploads" + goods.getGoods_image());
							((TextView) view.findViewById(R.id.iv_goods_name)).setText(goods.getGoods_name());
							((TextView) view.findViewById(R.id.tv_product_list_new_price)).setText("¥" + goods.getPrice());
							((TextView) view.findViewById(R.id.iv_goods_nums)).setText("x" + goods.getQuantity());
							mGoods.addView(view);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						showToast("网络错误,请检查您的网络");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		}
	}
}
