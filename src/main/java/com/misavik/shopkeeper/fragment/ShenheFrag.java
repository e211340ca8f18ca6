/*
 * Static awaiting-review page that shows only its title.
 */
package com.misavik.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavik.shopkeeper.R;

/**
 * 注册资料已提交，等待审核
 */
public class ShenheFrag extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the inflater does not apply the layout's root layout_
		// attributes.
		View view = inflater.inflate(R.layout.fragment_shenhe, null);
		TextView title = (TextView) view.findViewById(R.id.title_tv);
		title.setText("待审核");
		return view;
	}

	@Override
	public String getFragmentName() {
		return null;
	}
}
