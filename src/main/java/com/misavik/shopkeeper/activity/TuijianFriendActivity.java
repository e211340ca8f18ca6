/*
 * Lists the friends the current user has recommended, fetched by a JSON POST built from the stored
 * user_id and store_id. Each entry of the response's data array becomes a Zhanggui holding the
 * level, the recommend_name and a time string. The time is either the formatted p_store.created
 * date, or a fixed not-yet-a-shopkeeper text when p_store is missing or its created value is
 * empty. The recommend button opens GoTuijianActivity for a result, and a result code of 1 calls
 * getData again, which clears and reloads the list.
 */
package com.misavik.shopkeeper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐好友列表
 * 
 */
public class TuijianFriendActivity extends BaseActivity implements
		OnClickListener {

	private ListView mListView;
	private Button mTuijian;
	private View mBackIcon;
	private ProgressDialog progressDialog;
	private TextView mTitleText;
	/**
	 * Shared with MyAdapter, which reads rows straight from this list.
	 */
	private List<Zhanggui> mDataList = new ArrayList<Zhanggui>();
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuijian_friend);
		init();
	}

	private void init() {
		assignViews();
		initTitleBar();
		getData();
	}

	private void getData() {
		// A new progress dialog is made for each request, and both callbacks dismiss it.
		progressDialog = new ProgressDialog(this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		String user_idString = SPUtils.getString(getApplicationContext(),
				"user_id", "");
		String store_idString = SPUtils.getString(getApplicationContext(),
				"store_id", "");
		// user_id is inserted unquoted as a JSON number, while store_id is quoted as a string. For
		// example, ids 12 and 7 give {"user_id":12,"store_id":"7"}.
		String json = "{\"user_id\":" + user_idString + ",\"store_id\":\""
				+ store_idString + "\"}";
		// If either stored id is empty, a toast is shown and no request is sent.
		if (user_idString.length() == 0) {
			Toast.makeText(getApplicationContext(), "获取用户id失败",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (store_idString.length() == 0) {
			Toast.makeText(getApplicationContext(), "获取店铺id失败",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			try {
				params.setBodyEntity(new StringEntity(json, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}
		}
		System.out.println("tuijian Send ==== " + json);
		String url = "https://api.store.example/FInterface/StoreUser/myRecommend";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						progressDialog.dismiss();
						JSONObject jsonObject = null;
						// status stays 0 if the body cannot be parsed, which leads to the failure
						// toast below.
						int status = 0;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							status = jsonObject.getInt("status");
						} catch (Exception e1) {
							System.out.println("出错1" + e1.toString());
						}

						if (status == 1) {
							// The list is cleared only on a successful status, so a failed reload
							// leaves the old rows in mDataList.
							mDataList.clear();
							JSONArray data = null;

							try {

								data = jsonObject.getJSONArray("data");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (data == null || data.length() == 0) {

								System.out.println("data  null");

							} else {
								for (int i = 0; i < data.length(); i++) {

									JSONObject obj = null;
									String level = null;
									String recommend_name = null;
									String created = null;
									try {
										// If a field is missing, the exception is logged and that
										// value stays null in the row.
										obj = (JSONObject) data.get(i);
										level = obj.getString("level");
										recommend_name = obj
												.getString("recommend_name");
									} catch (Exception e) {
										System.out.println("出错2" + e.toString());
									}
									JSONObject p_store = null;
									try {
										// A missing p_store throws here. The row is then added
										// with the placeholder text, and continue skips the date
										// handling below.
										p_store = obj.getJSONObject("p_store");
									} catch (JSONException e2) {
										System.out.println("出错3" + e2.toString());
										created = "尚未成为掌柜";
										Zhanggui zhanggui = new Zhanggui(
												level, recommend_name, created);
										mDataList.add(zhanggui);
										// A fresh adapter is set after every added entry, so when
										// the loop ends the list view is bound to the full
										// mDataList.
										mAdapter = new MyAdapter();
										mListView.setAdapter(mAdapter);
										continue;
									}
									if (p_store != null) {
										try {
											created = p_store
													.getString("created");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if (TextUtils.isEmpty(created)) {
											created = "尚未成为掌柜";
										} else {
											// created is read as milliseconds since the epoch and
											// then formatted by getLoactionDate.
											long createdMillis = Long.parseLong(created);
											created = getLoactionDate(
													TuijianFriendActivity.this,
													new Date(createdMillis));
										}
									}

									Zhanggui zhanggui = new Zhanggui(level,
											recommend_name, created);
									mDataList.add(zhanggui);
									mAdapter = new MyAdapter();
									mListView.setAdapter(mAdapter);

								}
							}
						} else {
							Toast.makeText(TuijianFriendActivity.this, "获取数据失败",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
					}

				});

	}

	/**
	 * Formats a date according to the system 12/24-hour setting. The value "12" gives
	 * Date.toLocaleString, with date and time, while any other value, including null when the
	 * setting is unset, gives a date-only yyyy-MM-dd string.
	 */
	public static String getLoactionDate(Context context, Date date) {
		String strTimeFormat = Settings.System.getString(
				context.getContentResolver(), Settings.System.TIME_12_24);
		String s = null;
		if ("12".equals(strTimeFormat)) {
			s = date.toLocaleString();
		} else {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
			s = sd.format(date);
		}
		return s;
	}

	private void initTitleBar() {
		mBackIcon = findViewById(R.id.iv_back_white);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("我的推荐");
	}

	private void assignViews() {
		mListView = (ListView) findViewById(R.id.lv_list);
		mTuijian = (Button) findViewById(R.id.bt_tuijian);
		// The back icon is wired in initTitleBar; only the recommend button is wired here.
		mTuijian.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_white:
			finish();
			break;
		case R.id.bt_tuijian:
			Intent intent = new Intent(TuijianFriendActivity.this,
					GoTuijianActivity.class);
			startActivityForResult(intent, 0);

			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads the list; other codes, including a cancelled result, keep the
		// current rows.
		if (resultCode == 1) {
			getData();
		}
	}

	// 推荐数据
	class Zhanggui {
		private String level;
		private String name;
		private String time;

		public Zhanggui(String level, String name, String time) {
			super();
			this.level = level;
			this.name = name;
			this.time = time;
		}

		public String getLevel() {
			return level;
		}

		public String getName() {
			return name;
		}

		public String getTime() {
			return time;
		}

	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		/**
		 * getView reads mDataList directly, so this is not used for binding.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TuijianHolder holder;
			Zhanggui zhanggui = mDataList.get(position);
			if (convertView == null) {
				holder = new TuijianHolder();
				convertView = View.inflate(TuijianFriendActivity.this,
						R.layout.item_tuijian_haoyou, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.level = (TextView) convertView
						.findViewById(R.id.tv_level);
				holder.dateline = (TextView) convertView
						.findViewById(R.id.tv_dateline);
				convertView.setTag(holder);
			} else {
				holder = (TuijianHolder) convertView.getTag();
			}
			holder.name.setText(zhanggui.getName());
			// level 4 为大掌柜，其余为掌柜
			holder.level.setText("4".equals(zhanggui.getLevel()) ? "大掌柜" : "掌柜");
			// The time string was formatted when the response was parsed and is shown as it is.
			holder.dateline.setText(zhanggui.time);
			return convertView;
		}

	}

	/**
	 * Caches the three text views of a row and is stored as the row view's tag.
	 */
	public static class TuijianHolder {
		public TextView name;
		public TextView level;
		public TextView dateline;
	}
}
