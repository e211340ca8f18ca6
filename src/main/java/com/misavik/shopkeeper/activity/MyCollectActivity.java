/*
 * Hosts the favorites list as the single page of a ViewPager and refreshes it when a child screen
 * reports a change. onActivityResult calls refresh on the held fragment only for request code 99
 * with RESULT_OK.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.fragment.MyCollectFragment1;

/**
 * 我的收藏：MyCollectFragment1 放在 ViewPager 里，它在 setUserVisibleHint 时加载；
 * 从它打开的商品详情改了收藏（请求码 99）就刷新列表
 */
public class MyCollectActivity extends BaseActivity {

	/**
	 * One instance is kept for the activity's life so onActivityResult reaches the same fragment
	 * the pager shows.
	 */
	private MyCollectFragment1 mFragment = new MyCollectFragment1();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		((TextView) findViewById(R.id.tv_title)).setText("我的收藏");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.vp_collect);
		// getItem always returns mFragment, and with getCount at 1 only position 0 is ever
		// requested.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragment;
			}

			@Override
			public int getCount() {
				return 1;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ProductDetailsActivity sets RESULT_OK only after a successful collect or uncollect, so a
		// plain back press leaves the list alone.
		if (requestCode == 99 && resultCode == RESULT_OK) {
			mFragment.refresh();
		}
	}
}
