/*
 * Shows two tabs, team members and team commission, in a ViewPager linked to a
 * PagerSlidingTabStrip. PageAdapter takes its page count and titles from mTitles. It creates one
 * fragment per position: position 0 gets the member fragment and any other position gets the
 * commission fragment.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.fragment.TeamCommissionFragment;
import com.misavik.shopkeeper.fragment.TeamMemberFragment;
import com.misavik.shopkeeper.widget.PagerSlidingTabStrip;

/**
 * 我的团队：团队成员、团队佣金两个页卡
 */
public class MyTeamActivity extends BaseActivity implements OnClickListener {

	private PagerSlidingTabStrip mSlindingTab;
	private ViewPager mPages;
	/**
	 * The order here fixes the tab labels and, through getItem, which fragment sits under each
	 * label; the page count is this array's length.
	 */
	private String[] mTitles = { "团队成员", "团队佣金" };
	private View mBackIcon;
	private TextView mTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_team);
		mSlindingTab = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
		mPages = (ViewPager) findViewById(R.id.vp_pages);
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("我的团队");
		mPages.setAdapter(new PageAdapter(getSupportFragmentManager()));
		// Called after setAdapter, once the pager already has its two pages.
		mSlindingTab.setViewPager(mPages);
	}

	class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Fragment getItem(int i) {
			// FragmentPagerAdapter calls getItem only when it holds no fragment for that position,
			// so new instances are not made on every swipe.
			return i == 0 ? new TeamMemberFragment() : new TeamCommissionFragment();
		}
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
