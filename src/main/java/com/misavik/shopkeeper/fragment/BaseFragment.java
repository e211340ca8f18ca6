package com.misavik.shopkeeper.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public abstract String getFragmentName();

	/**
	 * support-v4 r7 has no Fragment.getContext(): the hosting activity serves.
	 */
	public Context getContext() {
		return getActivity();
	}
}
