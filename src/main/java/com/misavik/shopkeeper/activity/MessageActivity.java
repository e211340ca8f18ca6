/*
 * Shows the signed-in user's notifications in a list. onCreate reads the user id from preferences
 * and calls getData, which posts it to the list endpoint, copies the returned data array into
 * mDataList and refreshes MyAdapter. Only after a list has loaded and parsed does setRead post the
 * same id to the read endpoint. When that succeeds, a broadcast with MineFragment.ACTION is sent.
 * mDataList is shared between the network callback and the adapter, which reads it for every row.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.fragment.MineFragment;
import com.misavik.shopkeeper.utils.DateUtil;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心：用户的通知。打开即标为已读，并通知我的页刷新通知图标
 */
public class MessageActivity extends BaseActivity implements OnClickListener {

	private View mBackIcon;
	private TextView mTitleText;
	private ListView mListView;
	/**
	 * Backing list for MyAdapter; it is cleared and refilled on each successful load, never
	 * appended to across loads.
	 */
	private List<JSONObject> mDataList = new ArrayList<JSONObject>();
	private MyAdapter mAdapter = new MyAdapter();
	private String mUser_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("消息中心");
		mListView = (ListView) findViewById(R.id.lv_list);
		// When mDataList is empty the ListView shows the tv_empty view instead of rows.
		mListView.setEmptyView(findViewById(R.id.tv_empty));
		mListView.setAdapter(mAdapter);
		// Empty string when no id is stored; it is still sent as is.
		mUser_id = SPUtils.getString(this, "user_id", "");
		getData();
	}

	private void getData() {
		String url = "https://api.shop.example/app//portalapi/app/portal/notification/info/list";
		// The body is built by concatenation with the id unquoted, so a stored id of 42 gives
		// {"memberId":42}.
		new SendUtil("{\"memberId\":" + mUser_id + "}").send(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// Any status other than 1 shows the server's msg, leaves the list unchanged
					// and skips setRead.
					if (jo.getInt("status") != 1) {
						showToast(jo.getString("msg"));
						return;
					}
					JSONArray data = jo.getJSONArray("data");
					// Clearing before the refill keeps a repeated load from duplicating entries.
					mDataList.clear();
					for (int i = 0; i < data.length(); i++) {
						mDataList.add(data.getJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
					// Marking as read happens only after the list arrived and parsed, so a failed
					// load leaves notifications unread.
					setRead();
				} catch (JSONException e) {
					showToast("数据获取失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToast("连接失败");
			}
		});
	}

	/**
	 * 全部标为已读，我的页收到广播后重新查询通知状态
	 */
	private void setRead() {
		String url = "https://api.shop.example/app//portalapi/app/portal/notification/info/read";
		new SendUtil("{\"memberId\":" + mUser_id + "}").send(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The broadcast carries no extras; receivers only learn that the read state
				// changed.
				sendBroadcast(new Intent(MineFragment.ACTION));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_black) {
			finish();
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView hands back recycled rows; every field below is set again, so text from
			// an earlier row never shows.
			if (convertView == null) {
				convertView = View.inflate(MessageActivity.this, R.layout.item_message, null);
			}
			// optString returns "" for a missing key, so absent fields show blank instead of
			// throwing. The time string goes to DateUtil.timeStamp2Date with a minute-precision
			// pattern.
			JSONObject item = mDataList.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(item.optString("title"));
			((TextView) convertView.findViewById(R.id.tv_time))
					.setText(DateUtil.timeStamp2Date(item.optString("time"), "yyyy-MM-dd HH:mm"));
			((TextView) convertView.findViewById(R.id.tv_content)).setText(item.optString("content"));
			return convertView;
		}
	}
}
