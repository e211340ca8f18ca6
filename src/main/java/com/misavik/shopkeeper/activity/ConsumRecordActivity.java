/*
 * Lists invite-code purchases for the user and store ids saved in preferences. onCreate binds the
 * list and title, then getData posts both ids. On a status-1 reply, each record becomes a
 * ConsumBean with a label, total amount and formatted time; it is appended to mDataList and shown
 * through MyAdapter. Any other status reveals the no-data view, and parse or network errors show a
 * toast.
 */
package com.misavik.shopkeeper.activity;

import android.app.Activity;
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
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumRecordActivity extends Activity {
	private View mBackIcon;
	private View mRlNoData;
	private ListView mListView;
	private SendUtil mSendUtil;
	private Object data;
	/**
	 * Shared by the request callback and MyAdapter: rows are appended here and getView reads them
	 * by position.
	 */
	private List<ConsumBean> mDataList = new ArrayList<>();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consum_record_actvity);
		assignView();
		initTitleBar();
		progressDialog = new ProgressDialog(this);
		getData();
	}

	private void initTitleBar() {
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 加载标题
		TextView textView = (TextView) findViewById(R.id.title_tv);
		textView.setText("消费记录");
	}

	private void assignView() {
		mListView = (ListView) findViewById(R.id.lv_list);
		mRlNoData = findViewById(R.id.rl_nodata);

		// Hidden at start and shown only when the server answers with a status other than 1.
		mRlNoData.setVisibility(View.GONE);

	}

	public void getData() {
		String url = "https://api.store-service.example/FInterface//StoreInvode/buyCountAll";
		String user_id = SPUtils.getString(this, "user_id", "");
		String store_id = SPUtils.getString(this, "store_id", "");
		// JSONObject.quote escapes each id as a JSON string; for example, ids 42 and 7 give
		// {"user_id":"42","store_id":"7"}.
		String json = "{\"user_id\":" + JSONObject.quote(user_id) + ",\"store_id\":" + JSONObject.quote(store_id) + "}";
		mSendUtil = new SendUtil(json);
		progressDialog.show();
		mSendUtil.send(url, new RequestCallBack<String>() {
			// This belongs to the callback, so it is null when the first response arrives, and the
			// adapter is created and attached then.
			private MyAdapter mAdapter;

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int status = jsonObject.getInt("status");
					if (status == 1) {
						JSONArray data = jsonObject.getJSONArray("data");
						// When status is 1 and the data array is empty, no rows are added and the
						// no-data view stays hidden.
						for (int i = 0; i < data.length(); i++) {
							JSONObject obj = (JSONObject) data.get(i);

							String invode_money = obj.getString("invode_money");//消费总金额
							String money = obj.getString("money");//单价
							String invode_number = obj.getString("invode_number");//生成数量
							long invode_time = obj.getLong("invode_time");//时间戳
							String time = dateFormat(invode_time);
							int level = obj.getInt("level");
							// Level 4 selects the 大掌柜 label and any other level the 掌柜 label. For
							// example, money "10" and invode_number "5" at level 4 give "购买大掌柜邀请码
							// 10*5", with invode_money as the row amount.
							if(level == 4){
								String info = "购买大掌柜邀请码 " + money + "*" + invode_number + "";
								mDataList.add(new ConsumBean(info, invode_money, time));
							}else{
								String info = "购买掌柜邀请码 " + money + "*" + invode_number + "";
								mDataList.add(new ConsumBean(info, invode_money, time));
							}
						}

						if (mAdapter == null) {
							mAdapter = new MyAdapter();
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						mRlNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					progressDialog.dismiss();
					System.out.println("出错了！   "+e.toString());
					ToastUtils.showToast("没有数据");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				progressDialog.dismiss();
				ToastUtils.showToast("连接失败");

				// The adapter is attached even on failure, so the list shows whatever mDataList
				// already holds.
				if (mAdapter == null) {
					mAdapter = new MyAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * invode_time is in seconds, so it is scaled to milliseconds; for example, 90 becomes 90000
	 * ms. Formatting uses the device's default time zone and locale.
	 */
	public String dateFormat(long time) {
		SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df3.format(new Date(time * 1000));
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled rows reuse the ConsumHolder stored in their tag, so findViewById runs only when
		 * a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConsumHolder holder;

			if (convertView == null) {
				holder = new ConsumHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_consum_record, null);
				holder.tv_info = (TextView) convertView
						.findViewById(R.id.tv_info);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				convertView.setTag(holder);
			} else {
				holder = (ConsumHolder) convertView.getTag();
			}
			ConsumBean consumBean = mDataList.get(position);

			holder.tv_info.setText(consumBean.getInfo());
			holder.tv_time.setText(consumBean.getTime());
			holder.tv_money.setText(consumBean.getInvode_money());

			return convertView;
		}

	}

	/**
	 * One ready-to-display row holding the label text, total amount and formatted time, all fixed
	 * at construction.
	 */
	public class ConsumBean {
		private String info;
		private String invode_money;
		private String time;
		public ConsumBean(String info, String invode_money, String time) {
			this.info = info;
			this.invode_money = invode_money;
			this.time = time;
		}

		public String getInfo() {
			return info;
		}

		public String getInvode_money() {
			return invode_money;
		}

		public String getTime() {
			return time;
		}
	}

	/**
	 * Holds a row's three TextViews, kept as that row's tag for reuse.
	 */
	public class ConsumHolder {
		public TextView tv_info;
		public TextView tv_money;
		public TextView tv_time;
	}
}
