/*
 * Team recruitment menu screen. onCreate sets the title, shows the back icon and makes this
 * activity the click listener of the back icon and both rows. onClick dispatches by view id: back
 * finishes, and the rows open the referrals screen or the invite-code purchase records.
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
 * 团队招募：我的推荐、邀请码购买记录
 */
public class TeamRecruitActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_recruit);
		View backView = findViewById(R.id.iv_back_black);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText("团队招募");
		findViewById(R.id.rl_my_tuijian).setOnClickListener(this);
		findViewById(R.id.rl_consum_record).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids that are not listed fall through, so only the three registered views do anything.
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		case R.id.rl_my_tuijian:
			startActivity(new Intent(this, TuijianFriendActivity.class));
			break;
		case R.id.rl_consum_record:
			startActivity(new Intent(this, ConsumRecordActivity.class));
			break;
		}
	}
}
