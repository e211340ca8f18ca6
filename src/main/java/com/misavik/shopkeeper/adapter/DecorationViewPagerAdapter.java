/*
 * Fragment pager for the two shop decoration tabs, taking its pages from the caller's list and its
 * tab titles from a fixed two-entry array.
 */
package com.misavik.shopkeeper.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.misavik.shopkeeper.fragment.BaseFragment;

import java.util.List;

/**
 * 店铺装修的两页：封面、店招
 */
public class DecorationViewPagerAdapter extends FragmentPagerAdapter {
	private String[] titles = {"封面", "店招"};
	private List<BaseFragment> list;

	public DecorationViewPagerAdapter(FragmentManager fm, Context context, List<BaseFragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The list must hold at most two fragments, because titles has only two entries.
		return titles[position];
	}
}
