/*
 * Lists the user's delivery addresses and lets one be chosen as the default. The list is fetched
 * each time the screen resumes, so it also reflects adds, edits and deletes made in
 * AddressActivity. Tapping a row sends that address back with is_default set to 1. On success a
 * local broadcast tells the purchase screen to reload its address, and this screen closes. Both
 * requests go through send, which posts a UTF-8 JSON body.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.RequestShopInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址列表：点一条地址即选它作默认收货地址（结算页随之刷新），编辑和新增进 AddressActivity
 */
public class AddressListActivity extends BaseActivity implements OnClickListener {

	private View mBackIcon;
	private TextView mTitleText;
	private ListView mListView;
	private AddressAdapter mAdapter;
	/**
	 * Backing list shared by the adapter and the item click handler; a ListView position indexes
	 * straight into it.
	 */
	private List<Address> mList = new ArrayList<Address>();
	/**
	 * Read once in onCreate from SPUtils; an absent value is sent as an empty string.
	 */
	private String mUser_id;
	private String mStore_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		mUser_id = SPUtils.getString(this, "user_id", "");
		mStore_id = SPUtils.getString(this, "store_id", "");
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("收货地址");
		findViewById(R.id.bt_add_address).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_address);
		mAdapter = new AddressAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setDefault(mList.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		// onCreate does not load the list, so the first load also happens here.
		super.onResume();
		// 新增、编辑或删除后回到这里时重新读取
		getAddressList();
	}

	private void getAddressList() {
		RequestShopInfo requestShopInfo = new RequestShopInfo();
		requestShopInfo.setUser_id(mUser_id);
		requestShopInfo.setStore_id(mStore_id);
		send("https://api.storefront.example/FInterface/StoreUser/addressList", Json_U.toJson(requestShopInfo), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// On status 1 the rows are replaced wholesale by the "data" array. Any other
					// status shows the server's message and keeps the old rows. A JSON error is
					// only printed.
					if (jsonObject.getInt("status") == 1) {
						mList.clear();
						// Json_U fills Address objects from the array, so the field names in
						// Address must match the keys the server sends.
						mList.addAll(Arrays.asList(Json_U.fromJson(jsonObject.getJSONArray("data").toString(), Address[].class)));
						mAdapter.notifyDataSetChanged();
					} else {
						showToast(jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				showToast("网络错误,请检查您的网络");
			}
		});
	}

	/**
	 * 设为默认地址（StoreUser/addressinsert），通知结算页刷新收货地址
	 */
	private void setDefault(Address address) {
		// The flag is set on the same object the list holds, and then the whole address is posted
		// to the insert endpoint.
		address.is_default = 1;
		send("https://api.shop.example/FInterface/StoreUser/addressinsert", Json_U.toJson(address), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getInt("status") == 1) {
						// The action constant from PurchaseActivity ties this broadcast to that
						// screen's receiver. LocalBroadcastManager delivers it only within this
						// app's process.
						LocalBroadcastManager.getInstance(AddressListActivity.this).sendBroadcast(new Intent(PurchaseActivity.ACTION_STARTED_UPDATA_ADDRESS));
						finish();
					} else {
						showToast(jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				showToast("网络错误,请检查您的网络");
			}
		});
	}

	/**
	 * Used by both requests: it posts json as an application/json body through HttpUtils and hands
	 * the reply to callBack.
	 */
	private void send(String url, String json, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		StringEntity entity = null;
		try {
			entity = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		case R.id.bt_add_address:
			startActivity(new Intent(this, AddressActivity.class));
			break;
		}
	}

	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every text, the default label and the edit listener are set
			// again for each position, not only when the view is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.item_address, parent, false);
			}
			final Address address = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(address.getConsignee() + "  " + address.getPhone_tel());
			((TextView) convertView.findViewById(R.id.tv_address)).setText(address.getShengName() + address.getChengName()
					+ address.getXianName() + address.getAddress());
			convertView.findViewById(R.id.tv_default).setVisibility(address.getIs_default() == 1 ? View.VISIBLE : View.GONE);
			// Edit opens AddressActivity with "status" 1 and this row's address in a Bundle under
			// "bundle". The address variable is final, so the listener keeps the row it was bound
			// to.
			convertView.findViewById(R.id.tv_edit).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("address", address);
					startActivity(new Intent(AddressListActivity.this, AddressActivity.class).putExtra("status", 1).putExtra("bundle", bundle));
				}
			});
			return convertView;
		}
	}

	/**
	 * 一条收货地址（StoreUser/addressList），编辑时经 "bundle" 交给 AddressActivity
	 */
	public static class Address implements Serializable {
		private String addr_id;
		private String user_id;
		private String consignee;
		private String phone_tel;
		private String zipcode;
		private String shengName;
		private String chengName;
		private String xianName;
		private String address;
		private String id_card;
		/**
		 * A value of 1 marks the default address and shows the tv_default label. setDefault writes
		 * the field directly, which Java allows from the enclosing class.
		 */
		private int is_default;

		public String getAddr_id() {
			return addr_id;
		}

		public String getConsignee() {
			return consignee;
		}

		public String getPhone_tel() {
			return phone_tel;
		}

		public String getZipcode() {
			return zipcode;
		}

		public String getShengName() {
			return shengName;
		}

		public String getChengName() {
			return chengName;
		}

		public String getXianName() {
			return xianName;
		}

		public String getAddress() {
			return address;
		}

		public String getId_card() {
			return id_card;
		}

		public int getIs_default() {
			return is_default;
		}
	}
}
