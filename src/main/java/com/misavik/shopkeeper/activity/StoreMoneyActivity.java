/*
 * Shows the store's coin balance and a list of linked stores with their profit. getData builds one
 * JSON body from the saved user and store ids and sends it through a single SendUtil to two
 * endpoints. The first reply fills the balance text; the second fills mDataList, the count label
 * and the ListView. The progress dialog is dismissed only in the second request's callbacks.
 * Tapping a row opens ZhangguiIncomeDetailActivity with that row's name, time, profit and store
 * id.
 */
package com.misavik.shopkeeper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreMoneyActivity extends Activity implements View.OnClickListener {

	/**
	 * Filled only by getZhangguiInfo. The adapter and the item-click handler both index into it by
	 * position.
	 */
	private ArrayList<ItemBean> mDataList = new ArrayList<>();
	private ListView mListView;
	private MyAdapter mAdapter;
	private View mBackIcon;
	private TextView mTitleText;
	private TextView mStoreMoneyTextView;
	private TextView mMyZhangguiCounts;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_money);
		init();
	}

	/**
	 * assignViews and initTitleBar run before getData because the network callbacks write into the
	 * views they look up.
	 */
	private void init() {
		assignViews();
		initTitleBar();
		getData();
	}

	private void initTitleBar() {
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("掌柜币");
	}

	private void assignViews() {
		mListView = (ListView) findViewById(R.id.lv_list);
		// The clicked position indexes directly into mDataList, so the list and the adapter must
		// stay in the same order.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StoreMoneyActivity.this, ZhangguiIncomeDetailActivity.class);

				ItemBean itemBean = mDataList.get(position);
				String name = itemBean.getName();
				String create_time = itemBean.getCreate_time();
				String prfit = itemBean.getPrfit();
				String store_id = itemBean.getStore_id();

				// Extra keys "name", "time", "profit" and "store_id" carry the already formatted
				// strings stored in ItemBean.
				intent.putExtra("name", name);
				intent.putExtra("time", create_time);
				intent.putExtra("profit", prfit);
				intent.putExtra("store_id", store_id);

				startActivity(intent);
			}
		});

		mStoreMoneyTextView = (TextView) findViewById(R.id.tv_zhanggui_money);

		mMyZhangguiCounts = (TextView) findViewById(R.id.my_zhanggui_count);

	}

	@Override
	public void onClick(View v) {
		// The back icon is the only view registered with this listener.
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		}
	}

	public void getData() {
		// A new dialog is created on every getData call.
		progressDialog = new ProgressDialog(this);
		progressDialog.show();
		String user_id = SPUtils.getString(this, "user_id", "");
		String store_id = SPUtils.getString(this, "store_id", "");
		// The body is built by string concatenation. With ids "7" and "3" it reads
		// {"user_id":"7","store_id":"3"}, and empty strings are used when the preferences hold no
		// ids.
		String jsonStr = " {\"user_id\":\"" + user_id + "\",\"store_id\":\"" + store_id + "\"}";
		final SendUtil sendUtil = new SendUtil(jsonStr);
		// Balance request. Its callbacks do not dismiss the progress dialog, and a JSON error is
		// only printed.
		sendUtil.send("https://api.shop.example/FInterface/StoreUser/myData", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					getStoreMoney(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(StoreMoneyActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
			}
		});

		String url = "https://api.shop.example/FInterface/StoreUser/myBusinessData";
		System.out.println(" send   " + jsonStr);
		// Business-data request, sent with the same body. It dismisses the dialog on both success
		// and failure.
		sendUtil.send(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				try {
					getZhangguiInfo(responseInfo.result);
				} catch (JSONException e) {
					System.out.println("出错了~  ~！！！ " + e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				progressDialog.dismiss();
				Toast.makeText(StoreMoneyActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getZhangguiInfo(String s) throws JSONException {
		JSONObject obj = new JSONObject(s);
		// Only status 1 fills the list. Any other value shows a failure toast and leaves the list
		// unchanged.
		int status = obj.getInt("status");
		if (status == 1) {
			JSONObject data1 = obj.getJSONObject("data");
			JSONArray storeDataList = data1.getJSONArray("storeDataList");

			// The label uses the array length; for example, three entries give "我的大掌柜(3人)".
			mMyZhangguiCounts.setText("我的大掌柜" + "(" + storeDataList.length() + "人)");

			for (int i = 0; i < storeDataList.length(); i++) {
				JSONObject obj2 = (JSONObject) storeDataList.get(i);
				// The timestamp is read as a long and passed to Date as milliseconds, then
				// formatted by TuijianFriendActivity.getLoactionDate.
				long create_time = obj2.getLong("create_time");
				String formatTime = TuijianFriendActivity.getLoactionDate(this, new Date(create_time)); // 获取时间
				String store_name = obj2.getString("store_name");
				String profit = obj2.getString("profit");
				String store_id = obj2.getString("store_id");

				// The pattern "0.00" always gives two decimals: "12.5" becomes "12.50" and "3"
				// becomes "3.00". A non-numeric profit throws NumberFormatException, which the
				// JSONException catch in the caller does not handle.
				DecimalFormat df = new DecimalFormat("0.00");
				String income = df.format(Double.parseDouble(profit));

				ItemBean itemBean = new ItemBean(store_name, formatTime, income, store_id);
				// Entries are appended to existing ones. The list is never cleared here, so
				// another successful call adds to it.
				mDataList.add(itemBean);
			}
			// A new adapter is set after the loop, so the ListView shows the whole list at once.
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);

		} else {
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parses the balance reply. On status 1 it shows data.store.store_money with two decimals, so
	 * "100" becomes "100.00".
	 */
	private void getStoreMoney(String s) throws JSONException {
		JSONObject obj = new JSONObject(s);

		int status = obj.getInt("status");
		if (status == 1) {
			JSONObject data = obj.getJSONObject("data");
			JSONObject store = data.getJSONObject("store");
			String store_money = store.getString("store_money");

			DecimalFormat df = new DecimalFormat("0.00");
			String net = df.format(Double.parseDouble(store_money));

			mStoreMoneyTextView.setText(net);
		} else {
			// On a non-1 status the balance field shows an error text and a toast is raised
			// through the application context.
			mStoreMoneyTextView.setText("获取掌柜币失败");
			Toast.makeText(MyApplication.getContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads mDataList directly, so its count and rows always match the activity's list.
	 */
	class MyAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZhangguiHolder holder = null;
			// The row's data is fetched before the recycle check, because both the new and the
			// recycled path bind it.
			ItemBean zhangGui = mDataList.get(position);
			if (convertView == null) {
				holder = new ZhangguiHolder();
				convertView = View.inflate(StoreMoneyActivity.this, R.layout.item_zhanggui_money, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_zhanggui_name);
				holder.dateline = (TextView) convertView.findViewById(R.id.tv_datelien);
				holder.income = (TextView) convertView.findViewById(R.id.tv_income);
				convertView.setTag(holder);

			} else {
				holder = (ZhangguiHolder) convertView.getTag();
			}
			holder.name.setText(zhangGui.getName());
			holder.dateline.setText(zhangGui.getCreate_time());
			holder.income.setText(zhangGui.getPrfit());
			return convertView;
		}
	}

	/**
	 * Caches the three row TextViews in the row view's tag, so getView skips findViewById on
	 * recycled rows.
	 */
	class ZhangguiHolder {
		public TextView name;
		public TextView dateline;
		public TextView income;
	}

	/**
	 * Holds one row as display-ready strings: a formatted date and a two-decimal profit.
	 */
	class ItemBean {
		private String name;
		private String create_time;
		private String prfit;
		private String store_id;

		public ItemBean(String name, String create_time, String prfit, String store_id) {
			this.name = name;
			this.create_time = create_time;
			this.prfit = prfit;
			this.store_id = store_id;
		}

		public String getStore_id() {
			return store_id;
		}

		public String getName() {
			return name;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getPrfit() {
			return prfit;
		}
	}

}
