/*
 * Hosts the order lists in a ViewPager with a sliding tab strip, one page per entry of mTitles:
 * all, awaiting payment, awaiting shipment, awaiting receipt and completed. PageAdapter creates
 * each order fragment the first time it is requested and keeps it in an activity field. The back
 * button sends a local broadcast with action "action_updata_cart_count" before finishing.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.fragment.FragmentOrder1;
import com.misavik.shopkeeper.fragment.FragmentOrder2;
import com.misavik.shopkeeper.fragment.FragmentOrder3;
import com.misavik.shopkeeper.fragment.FragmentOrder4;
import com.misavik.shopkeeper.fragment.FragmentOrder5;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.Dip2PxUtils;
import com.misavik.shopkeeper.widget.PagerSlidingTabStrip;

public class TotalOrderActivity extends BaseActivity implements
		OnClickListener {

	private PagerSlidingTabStrip mSlindingTab;
	private ViewPager mPages;
	/** 页卡数据源 */
	private String[] mTitles = { "全部", "待付款", "待发货", "待收货", "已完成" };
	private LocalBroadcastManager mLocalBroadcastManager;
	private View mBackIcon;
	private TextView mTitleText;
	private View mMessageIcon;
	private DisplayMetrics mMetrics;
	private Fragment mOrderFrag1;
	private Fragment mOrderFrag2;
	private Fragment mOrderFrag3;
	private Fragment mOrderFrag4;
	private Fragment mOrderFrag5;
	/**
	 * Index of the page selected when init finishes.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_order);
		// Obtained before init, so onClick always has a manager to send with.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		BitmapHelper.init(this);
		init();
	}

	private void init() {
		// Views must be looked up before the title bar and the pager are configured, since both
		// use them.
		assignViews();
		initTitleBar();
		mPages.setAdapter(new PageAdapter(getSupportFragmentManager(), mTitles));
		// A limit of 5 covers the four pages beside the current one, so once created all five
		// pages stay alive while switching tabs.
		mPages.setOffscreenPageLimit(5);
		// The 14dp text size is converted to pixels for the tab strip.
		mSlindingTab.setTextSize(Dip2PxUtils.dip2px(this, 14f));
		// Bound after the adapter is set so the strip can read the page count and the titles.
		mSlindingTab.setViewPager(mPages);
		mPages.setCurrentItem(mCurrentPage);
	}

	private void initTitleBar() {
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText.setText("订单管理");

	}

	private void assignViews() {
		mSlindingTab = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
		mPages = (ViewPager) findViewById(R.id.vp_pages);
		mBackIcon = findViewById(R.id.iv_back_black);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mMessageIcon = findViewById(R.id.message_black);
	}

	class PageAdapter extends FragmentPagerAdapter {
		String[] titles;

		public PageAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * Creates each fragment once and reuses its cached field afterwards. An index outside 0 to
		 * 4 returns null.
		 */
		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			switch (i) {
			case 0:
				if(mOrderFrag1 == null) mOrderFrag1 = new FragmentOrder1();
				fragment = mOrderFrag1;
				break;
			case 1:
				if(mOrderFrag2 == null) mOrderFrag2 = new FragmentOrder2();
				fragment = mOrderFrag2;
				break;
			case 2:
				if(mOrderFrag3 == null) mOrderFrag3 = new FragmentOrder3();
				fragment = mOrderFrag3;
				break;
			case 3:
				if(mOrderFrag4 == null) mOrderFrag4 = new FragmentOrder4();
				fragment = mOrderFrag4;
				break;
			case 4:
				if(mOrderFrag5 == null) mOrderFrag5 = new FragmentOrder5();
				fragment = mOrderFrag5;
				break;
			default:
				break;
			}
			return fragment;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black: // 返回
			Intent mBroadIntent = new Intent();
			mBroadIntent.setAction("action_updata_cart_count");
			// The broadcast goes out before finish() so listeners for this action hear about it as
			// the screen closes.
			mLocalBroadcastManager.sendBroadcast(mBroadIntent);
			finish();
			break;
		default:
			break;
		}

	}

}
