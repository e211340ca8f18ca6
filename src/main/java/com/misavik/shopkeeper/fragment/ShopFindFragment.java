/*
 * Shop sign page that shows the logo whose relative path arrives in the fragment's logoUrl
 * argument.
 */
package com.misavik.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;

/**
 * Fragment---店招
 */
public class ShopFindFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_find, container, false);
		Bundle bundle = getArguments();
		// Loading is skipped when there are no arguments or when logoUrl is the empty string; the
		// path is appended to a fixed upload base.
		if (bundle != null && !"".equals(bundle.getString("logoUrl"))) {
			BitmapHelper.getBitmapUtils().display((ImageView) view.findViewById(R.id.iv_logo),
					"https://api.storefront.example/Uploads" + bundle.getString("logoUrl"));
		}
		return view;
	}

	@Override
	public String getFragmentName() {
		return "ShopFindFragment";
	}
}
