/*
 * Builds a list of the current month and the eleven months before it, and opens the details screen
 * for the month chosen.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 经营统计：最近十二个月，点一个月看该月的明细（BusinessDetailsActivity）
 */
public class BusinessStatisticsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Each entry holds the year and month as strings, in the same order as the list rows, so a
	 * row's position picks its pair.
	 */
	private List<String[]> months = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_statistics);
		((TextView) findViewById(R.id.tv_title)).setText("经营统计");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<String> names = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		// Pinning the day to the 1st means each step back lands on the first of the previous
		// month, so day-of-month clamping never comes into play.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 12; i++) {
			String year = String.valueOf(calendar.get(Calendar.YEAR));
			// Calendar months start at 0, hence the +1, and the month is not zero-padded. If the
			// current month is March, the rows run March, February, January, then December of the
			// previous year, and end at April of the previous year.
			String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
			months.add(new String[] {year, month});
			names.add(year + "年" + month + "月");
			calendar.add(Calendar.MONTH, -1);
		}
		ListView listView = (ListView) findViewById(R.id.lv_month);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BusinessDetailsActivity.class);
		intent.putExtra("year", months.get(position)[0]);
		intent.putExtra("month", months.get(position)[1]);
		startActivity(intent);
	}
}
