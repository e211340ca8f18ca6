/*
 * Toggles push notifications. The switch starts from the "push_open" preference, which defaults to
 * 1, so it is on when nothing is stored. Each change saves 1 or 0 back and calls JPushInterface to
 * resume or stop push.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.SPUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * 消息设置：消息推送开关
 */
public class MessageSettingActivity extends BaseActivity implements OnClickListener {

	private View mBackIcon;
	private TextView mTitleText;
	private Switch mPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_setting);
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("消息设置");
		mPush = (Switch) findViewById(R.id.sw_push);
		// Any stored value other than 1 shows the switch as off.
		mPush.setChecked(SPUtils.getInt(this, "push_open", 1) == 1);
		// The listener is attached after setChecked, so restoring the initial state neither saves
		// a value nor calls the push library.
		mPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SPUtils.saveInt(MessageSettingActivity.this, "push_open", isChecked ? 1 : 0);
				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext());
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_black) {
			finish();
		}
	}
}
