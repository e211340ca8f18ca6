/*
 * Shows the store's home dashboard. initNetAndData posts the shared requestShopInfo to the sales
 * endpoint under one tag, and onSuccess sends that tag's reply to parseFirstJson, which fills in
 * total income, today's income, today's order and access counts, and an order badge. The fetch
 * runs again on tab change and on every resume after the first. Six entry views open other
 * screens. The orders entry also hides the badge, sets store_status to "N" on the shared request
 * object and posts it before opening the order list. request, requestShopInfo and fragmentView
 * come from BaseNetFragment.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.BusinessStatisticsActivity;
import com.misavik.shopkeeper.activity.CollegeActivity;
import com.misavik.shopkeeper.activity.GoodsManageActivity;
import com.misavik.shopkeeper.activity.ShopSettingActivity;
import com.misavik.shopkeeper.activity.TotalOrderActivity;
import com.misavik.shopkeeper.im.CustomerManagementActivity;
import com.misavik.shopkeeper.listener.TabChangeListener;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.Result;
import com.misavik.shopkeeper.vo.ShopFirstPageBean;

import java.text.DecimalFormat;

public class ShopFragment extends BaseNetFragment implements TabChangeListener, View.OnClickListener {
	private Activity mActivity;
	private TextView tv_income;
	private TextView tv_today_income;
	private TextView tv_today_order;
	private TextView tv_today_ask;
	private int level;
	private View iv_order_notice;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		// Reads the saved level, or 0 when none was stored, before the base class attach work
		// runs.
		level = SPUtils.getInt(getActivity(), "level", 0);
		super.onAttach(activity);
	}

	@Override
	protected View getFragmentView() {
		return View.inflate(mActivity, R.layout.fragment_shop, null);
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initView() {
		tv_income = (TextView) fragmentView.findViewById(R.id.tv_income);
		tv_today_income = (TextView) fragmentView.findViewById(R.id.tv_today_income);
		tv_today_order = (TextView) fragmentView.findViewById(R.id.tv_today_order);
		tv_today_ask = (TextView) fragmentView.findViewById(R.id.tv_today_ask);
		iv_order_notice = fragmentView.findViewById(R.id.iv_order_notice);

		fragmentView.findViewById(R.id.tv1).setOnClickListener(this);
		fragmentView.findViewById(R.id.tv2).setOnClickListener(this);
		fragmentView.findViewById(R.id.tv3).setOnClickListener(this);
		fragmentView.findViewById(R.id.tv4).setOnClickListener(this);
		fragmentView.findViewById(R.id.tv5).setOnClickListener(this);
		fragmentView.findViewById(R.id.tv6).setOnClickListener(this);
	}

	/**
	 * Tag for the dashboard request, so onSuccess can pick out its reply. The "status" post in
	 * onClick uses a different tag and is not parsed.
	 */
	private static final String SHOP_FRAGMENT_FIRST_ASK = "shop_fragment_first_ask";

	@Override
	protected void initNetAndData() {
		request.post_new(SHOP_FRAGMENT_FIRST_ASK, "https://api.shop-service.example/FInterface/StoreUser/allSales",
				requestShopInfo);
	}

	@Override
	public void onTabChanged() {
		initNetAndData();
	}

	@Override
	public void onSuccess(Result result) {
		switch (result.tag) {
		case SHOP_FRAGMENT_FIRST_ASK:
			parseFirstJson(result.result);
			break;
		}
	}

	private void parseFirstJson(String result) {
		// The "0.00" pattern always prints two decimals, so 1234.5 shows as "1234.50" and 3 shows
		// as "3.00".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		ShopFirstPageBean shopFirstPageBean = Json_U.fromJson(result, ShopFirstPageBean.class);
		if (shopFirstPageBean != null) {
			ShopFirstPageBean.DataEntity dataEntity = shopFirstPageBean.data;
			if (dataEntity != null) {
				// Sales and todayMoney must be numeric text, because Double.valueOf throws on null
				// or non-numeric input and nothing here catches it.
				tv_income.setText(decimalFormat.format(Double.valueOf(dataEntity.Sales)));
				tv_today_income.setText(decimalFormat.format(Double.valueOf(dataEntity.todayMoney)));
				tv_today_order.setText(dataEntity.todayOrderCount);
				tv_today_ask.setText(dataEntity.todayAccessCount);

				// Only the exact string "Y" shows the badge. Any other value, including null,
				// hides it; calling equals on the literal keeps null from throwing.
				String store_status = dataEntity.store_status;
				if ("Y".equals(store_status)) {
					iv_order_notice.setVisibility(View.VISIBLE);
				} else {
					iv_order_notice.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onFailed() {

	}

	@Override
	public void onError() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			startActivity(new Intent(mActivity, ShopSettingActivity.class));
			break;
		case R.id.tv2:
			startActivity(new Intent(mActivity, GoodsManageActivity.class));
			break;
		case R.id.tv3:
			iv_order_notice.setVisibility(View.INVISIBLE);
			// This changes the shared requestShopInfo, so later allSales posts also carry
			// store_status "N".
			requestShopInfo.store_status = "N";
			// The reply comes back under the "status" tag, which onSuccess's switch does not
			// handle.
			request.post_new("status", "https://api.shop-service.example/FInterface/StoreUser/orderStatus", requestShopInfo);
			startActivity(new Intent(mActivity, TotalOrderActivity.class));
			break;
		case R.id.tv4:
			startActivity(new Intent(mActivity, CustomerManagementActivity.class));
			break;
		case R.id.tv5:
			startActivity(new Intent(mActivity, BusinessStatisticsActivity.class));
			break;
		case R.id.tv6:
			startActivity(new Intent(mActivity, CollegeActivity.class));
			break;
		}
	}

	// 是否第一次
	private boolean isFirst = true;

	@Override
	public void onResume() {
		super.onResume();
		// The first resume is skipped, so the dashboard is fetched again only when the user comes
		// back to this screen.
		if (isFirst) {
			isFirst = false;
		} else {
			initNetAndData();
		}
	}
}
