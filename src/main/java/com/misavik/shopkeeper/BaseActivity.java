package com.misavik.shopkeeper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.misavik.shopkeeper.utils.ToastUtils;

/**
 * Base of the app's screens. Each one keeps itself in MyApplication.mActList while it lives, so that
 * exit() can close them all.
 */
public class BaseActivity extends FragmentActivity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MyApplication.mActList.add(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.mActList.remove(this);
		super.onDestroy();
	}

	public void showToast(String msg) {
		ToastUtils.showToast(msg);
	}

	/**
	 * 退出应用：关闭所有打开的界面
	 */
	public void exit() {
		for (BaseActivity activity : new java.util.ArrayList<BaseActivity>(MyApplication.mActList)) {
			activity.finish();
		}
		MyApplication.mActList.clear();
	}
}
