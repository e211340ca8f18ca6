/*
 * Pager adapter over prebuilt page views, each added to the container and returned as its own key.
 */
package com.misavik.shopkeeper.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 封面的几页（现成的 View）
 */
public class CoverAdapter extends PagerAdapter {
	private List<View> list;

	public CoverAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The returned view is the key that isViewFromObject matches by identity; destroyItem must
		// detach it, since a view can have only one parent.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
