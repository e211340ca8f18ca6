/*
 * Walks the user through three taps, province, then city, then district, in one list whose title
 * and contents change after each tap. mSheng and mShi record the first two picks and decide which
 * stage a tap belongs to. After the district tap the three names go into MyApplication and the
 * address screen is brought back.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.widget.RegionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省、市、区：选完后记入 MyApplication 的 sheng、shi、qu，回到 AddressActivity（onNewIntent）
 */
public class AddEditShengActivity extends BaseActivity implements OnClickListener {

	private View mBackIcon;
	private TextView mTitleText;
	private List<String> mList = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private String mSheng;
	private String mShi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_edit_sheng);
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		ListView listView = (ListView) findViewById(R.id.lv_region);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = mList.get(position);
				// The stage is chosen by which picks are still null. The first tap sets mSheng and
				// loads its cities, the second sets mShi and loads that city's districts, and the
				// third tap is the district.
				if (mSheng == null) {
					mSheng = name;
					show("选择市", RegionData.getCities(AddEditShengActivity.this, mSheng));
				} else if (mShi == null) {
					mShi = name;
					show("选择区", RegionData.getDistricts(AddEditShengActivity.this, mSheng, mShi));
				} else {
					MyApplication application = (MyApplication) getApplication();
					application.sheng = mSheng;
					application.shi = mShi;
					application.qu = name;
					// CLEAR_TOP with SINGLE_TOP reuses a running AddressActivity: screens above it
					// are closed and the intent arrives in its onNewIntent instead of a new
					// instance being created.
					startActivity(new Intent(AddEditShengActivity.this, AddressActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
					finish();
				}
			}
		});
		show("选择省", RegionData.getProvinces(this));
	}

	/**
	 * The contents are replaced in place because the adapter holds mList itself; assigning a new
	 * list object would not be seen by it.
	 */
	private void show(String title, List<String> names) {
		mTitleText.setText(title);
		mList.clear();
		mList.addAll(names);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		}
	}
}
