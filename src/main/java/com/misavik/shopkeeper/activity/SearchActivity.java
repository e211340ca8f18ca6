/*
 * Lets the user type or pick a keyword and opens SearchResultActivity for it. History comes from
 * DataManager and is reloaded in onResume, so entries added by search appear on return. search
 * stores the key in history if new, saves it under the "name" preference and starts the result
 * screen. When this screen was opened from a result page, it finishes itself and brings that page
 * back to the top instead of stacking a new one.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.db.DataManager;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.History;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索：输入关键字，记入搜索历史，打开搜索结果
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEdtSearch;
	private ListView mListHistory;
	private DataManager mDataManager;
	/**
	 * Reloaded in each onResume; the item click indexes into it, so its order must match the names
	 * handed to the adapter.
	 */
	private List<History> mHistories = new ArrayList<History>();
	private boolean fromSearchResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		fromSearchResult = getIntent().getBooleanExtra("fromSearchResult", false);
		mDataManager = new DataManager(this);
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		mEdtSearch = (EditText) findViewById(R.id.edt_search);
		// Pre-fills the box with the current query when coming from a result page.
		if (fromSearchResult) {
			mEdtSearch.setText(getIntent().getStringExtra("search_title"));
		}
		mListHistory = (ListView) findViewById(R.id.lv_history);
		mListHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(mHistories.get(position).name);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHistories = mDataManager.query();
		List<String> names = new ArrayList<String>();
		for (History history : mHistories) {
			names.add(history.name);
		}
		mListHistory.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onDestroy() {
		// The database is closed before super.onDestroy; DataManager is created in onCreate.
		mDataManager.closeDB();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.tv_search:
				// Trimmed, so "  shoes " searches "shoes"; an empty key is not rejected.
				search(mEdtSearch.getText().toString().trim());
				break;
		}
	}

	private void search(String key) {
		boolean saved = false;
		// Exact, case-sensitive match against the history loaded at the last onResume; only a key
		// not found there is added.
		for (History history : mHistories) {
			if (key.equals(history.name)) {
				saved = true;
			}
		}
		if (!saved) {
			History history = new History();
			history.name = key;
			mDataManager.add(Collections.singletonList(history));
		}
		// SearchResultActivity 在 onResume 里读 "name"
		SPUtils.saveString(this, "name", key);
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra(SearchResultActivity.KEY_GET_SEARCH_KEY_VALUE, key);
		intent.putExtra(SearchResultActivity.KEY_GET_SEARCH_KEY_ID, 0);
		if (fromSearchResult) {
			// 回到原来的结果页，它在 onNewIntent 里重新搜索
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// With CLEAR_TOP and SINGLE_TOP the existing result page receives the intent, and this
			// screen is finished so only that page remains.
			finish();
		}
		startActivity(intent);
	}
}
