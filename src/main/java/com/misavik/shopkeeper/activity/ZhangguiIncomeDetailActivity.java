/*
 * Shows one income record passed in by the caller: the Intent string extras name, time, profit and
 * store_id are copied into four text views, and the back icon closes the screen.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;

/**
 * 大掌柜收益详情
 */
public class ZhangguiIncomeDetailActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhanggui_income_detail);
		View backView = findViewById(R.id.iv_back_black);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText("收益详情");
		// An absent extra yields null, which leaves that text view empty.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("name"));
		((TextView) findViewById(R.id.tv_time)).setText(intent.getStringExtra("time"));
		((TextView) findViewById(R.id.tv_profit)).setText(intent.getStringExtra("profit"));
		((TextView) findViewById(R.id.tv_store_id)).setText(intent.getStringExtra("store_id"));
	}

	@Override
	public void onClick(View v) {
		// Only the back icon uses this listener, so any click here finishes.
		finish();
	}
}
