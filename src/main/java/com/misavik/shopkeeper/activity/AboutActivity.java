/*
 * Shows the app version and sends four rows to their own screens, with a back icon that closes
 * this one. The title bar is set up first, and every click, from the back icon and from the four
 * rows, goes through the single onClick switch keyed on view id.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.AppInfoUtil;

/**
 * 关于：当前版本，以及功能介绍、隐私声明、给APP投票、联系客服四个页面
 */
public class AboutActivity extends BaseActivity implements OnClickListener {

	private View mBackIcon;
	private TextView mTitleText;
	private TextView mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar();
		mVersion = (TextView) findViewById(R.id.tv_version);
		// The version text comes from AppInfoUtil.getVersionName, with a fixed label in front of
		// it.
		mVersion.setText("当前版本：" + AppInfoUtil.getVersionName());
		// All four rows share this activity as their listener, and onClick tells them apart by
		// view id.
		findViewById(R.id.tv_gongneng).setOnClickListener(this);
		findViewById(R.id.tv_yinsi).setOnClickListener(this);
		findViewById(R.id.tv_toupiao).setOnClickListener(this);
		findViewById(R.id.tv_kefu).setOnClickListener(this);
	}

	private void initTitleBar() {
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("关于");
	}

	@Override
	public void onClick(View v) {
		// Each row starts a new screen and leaves this one in place, so back returns here. Only
		// the back icon finishes this screen.
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		case R.id.tv_gongneng:// 功能介绍
			startActivity(new Intent(this, ClauseGongnengActivity.class));
			break;
		case R.id.tv_yinsi:// 隐私声明
			startActivity(new Intent(this, ClauseYinsiActivity.class));
			break;
		case R.id.tv_toupiao:// 给APP投票
			startActivity(new Intent(this, ClauseToupiaoActivity.class));
			break;
		case R.id.tv_kefu:// 联系客服
			startActivity(new Intent(this, ClauseKefuActivity.class));
			break;
		default:
			break;
		}
	}
}
