/*
 * Shows the collected goods in a list that loads once, the first time the fragment becomes visible
 * to the user. getData posts the saved store and user IDs to the server and turns each returned
 * JSON item into a Goods row. Its callback refills mDataList, which MyAdapter reads directly, and
 * switches between the list and the no-data view. Tapping a row opens the product details screen
 * through the host activity. A long press asks for confirmation and then posts a delete request,
 * dropping that row locally once the server answers with status 1. cancleCollect reuses the IDs
 * that getData stored, so a load must have started before any removal.
 */
package com.misavik.shopkeeper.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.MyCollectActivity;
import com.misavik.shopkeeper.activity.ProductDetailsActivity;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.widget.ProgressDialog;
import com.misavik.shopkeeper.widget.XListView2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-list listener so onRefresh and onLoadMore can reload the data.
 */
public class MyCollectFragment1 extends BaseFragment implements XListView2.IXListViewListener {

	@Override
	public String getFragmentName() {
		return "MyCollectFragment2";
	}

	/**
	 * One parsed row; all six fields are the raw strings from the response, so price is shown
	 * exactly as the server sent it.
	 */
	public class Goods {
		private String goods_name;
		private String yieldly;
		private String price;
		private String default_image;
		private String img;
		private String goods_id;

		public Goods(String goods_name, String yieldly, String price,
				String default_image, String img, String goods_id) {
			super();
			this.goods_name = goods_name;
			this.yieldly = yieldly;
			this.price = price;
			this.default_image = default_image;
			this.img = img;
			this.goods_id = goods_id;
		}

		public String getGoods_id() {
			return goods_id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getYieldly() {
			return yieldly;
		}

		public String getPrice() {
			return price;
		}

		public String getDefault_image() {
			return default_image;
		}

		public String getImg() {
			return img;
		}

	}

	/**
	 * MyAdapter reads this list by index, so every change to it must be followed by
	 * notifyDataSetChanged before the list redraws.
	 */
	private List<Goods> mDataList = new ArrayList<Goods>();// 数据源
	private MyAdapter mAdapter;// 对象的适配器
	private MyCollectActivity mAct;
	private View mMainView;
	private ListView mListView;
	private ProgressDialog mPrDialog;
	/**
	 * Reset to 1 by onRefresh and raised by one on each onLoadMore.
	 */
	private int mCurrentListPage = 1;
	private TranslateAnimation animRight;
	private View mRlNoData;
	/**
	 * Read from preferences by getData and reused by cancleCollect; they stay null until getData
	 * has run at least once.
	 */
	private String mUser_id;
	private String mStore_id;

	protected boolean isVisible;

	/**
	 * 在这里实现Fragment数据的缓加载
	 * 
	 * @param isVisibleToUser
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint just passed to super is read back, so isVisible tracks each change and
		// onVisible runs only on becoming visible.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
		}
	}

	/**
	 * Guards the lazy load so that only the first visibility triggers a request.
	 */
	private boolean isInited;

	protected void onVisible() {

		// The flag is set before the request, so later visibility changes never start a second
		// automatic load; reloads after that go through refresh or onRefresh.
		if (!isInited) {
			isInited = true;
			try {
				getData();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = View.inflate(getActivity(), R.layout.listview_layout2, null);

		init();

		return mMainView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be MyCollectActivity, and any other host throws
		// ClassCastException here. onCreate runs before onCreateView, so mAct is set for every
		// later method.
		mAct = (MyCollectActivity) getActivity();

	}

	private void init() {

		mListView = (ListView) mMainView.findViewById(R.id.lv_list);
		mRlNoData = mMainView.findViewById(R.id.rl_no_data);
		// Stays hidden until a response decides whether there is anything to show.
		mRlNoData.setVisibility(View.GONE);

		// 入动画
		animRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// Slides the view from its own position one full width to the right over 300 ms; fillAfter
		// keeps it at the end position.
		animRight.setDuration(300);
		animRight.setFillAfter(true);
	}

	// 从服务器获取数据
	private void getData() throws UnsupportedEncodingException {
		// Each call creates a new dialog and stores it in the field, and both callbacks dismiss
		// whatever the field then holds.
		mPrDialog = new ProgressDialog(mAct);

		mPrDialog.show();

		String url = "https://api.storeapp.example/FInterface/StoreUser/enshrine";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");

		
		mUser_id = SPUtils.getString(getActivity(), "user_id", "");
		mStore_id = SPUtils.getString(getActivity(), "store_id", "");

		String store_id = SPUtils.getString(mAct, "store_id", "");

		// Produces a body such as {"store_id":"…","user_id":"…"} from the two pairs.
		String str = buildJson("store_id", store_id, "user_id", mUser_id);
		params.setBodyEntity(new StringEntity(str, HTTP.UTF_8));
		System.out.println("    goodsCollectSend  :::::::   " + str);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The list is emptied before parsing. A status other than 1 or an empty
						// data array therefore leaves no rows from the previous load.
						mDataList.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}

						System.out.println("    backCollectGoods:::::::::  "
								+ responseInfo.result);

						// Items are collected here first and added to mDataList only after the
						// loop. A bad item halfway through therefore adds none of the earlier
						// ones.
						ArrayList<Goods> currentDataList = new ArrayList<Goods>();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// getInt throws if status is missing or not numeric, which lands in
							// the catch below.
							int status = jsonObject.getInt("status");

							if (status == 1) {
								JSONArray jsonarray = jsonObject
										.getJSONArray("data");
								if (jsonarray == null
										|| jsonarray.length() == 0) {
									mRlNoData.setVisibility(View.VISIBLE);
								} else {
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject jsonObj = (JSONObject) jsonarray
												.get(i);
										// Each getString throws when its key is absent, so one
										// incomplete item sends the whole response to the catch.
										String goods_name = jsonObj
												.getString("goods_name");
										String yieldly = jsonObj
												.getString("yieldly");
										String price = jsonObj
												.getString("price");
										String default_image = jsonObj
												.getString("default_image");
										String img = jsonObj.getString("img");
										String goods_id = jsonObj.getString("goods_id");

										Goods goods = new Goods(goods_name,
												yieldly, price, default_image,
												img, goods_id);
										currentDataList.add(goods);
									}

									mDataList.addAll(currentDataList);
									mRlNoData.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
									// The adapter is created on the first non-empty result; later
									// results only notify it.
									if (mAdapter == null) {
										mAdapter = new MyAdapter();
										mListView.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}

								}
							}
							mPrDialog.dismiss();
						} catch (Exception e) {
							mPrDialog.dismiss();

							mRlNoData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);

							System.out
									.println("出错啦！！！！！！！！！！！！！！！！！！！！！");
							System.out.println(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPrDialog.dismiss();
						// On a network failure the current list is left as it was.
						Toast.makeText(mAct, "连接失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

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

			// Declared final so the click listeners below capture this row's item.
			final Goods goods = mDataList.get(position);

			GoodesHolder holder;
			// A recycled row reuses the holder stored in its tag and skips the findViewById
			// lookups.
			if (convertView == null) {
				holder = new GoodesHolder();
				convertView = View.inflate(mAct,
						R.layout.item_mycollect_goods, null);

				holder.name = (TextView) convertView
						.findViewById(R.id.tv_subject_name);
				holder.tv_chandi = (TextView) convertView
						.findViewById(R.id.tv_chandi);
				holder.tv_goods_price = (TextView) convertView
						.findViewById(R.id.tv_goods_price);
				holder.goodImg = (ImageView) convertView
						.findViewById(R.id.iv_subject);
				holder.img = (ImageView) convertView
						.findViewById(R.id.iv_chandi);

				convertView.setTag(holder);
			} else {
				holder = (GoodesHolder) convertView.getTag();
			}

			holder.tv_goods_price.setText(goods.getPrice());
			holder.tv_chandi.setText(goods.getYieldly());
			goods.getImg();
			holder.name.setText(goods.getGoods_name());

			BitmapUtils bitmapUtils = new BitmapUtils(mAct);

			// The stored image path is appended to the base URL with no separator added.
			bitmapUtils
					.display(
							holder.img,
							"https://api.storeapp.example/Uploads" + goods.getImg());
			bitmapUtils.display(holder.goodImg, "https://api.storeapp.example/Uploads"
					+ goods.getDefault_image());

			// The listeners are set again on every bind, so a recycled view always acts on the
			// item now shown in it.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail(goods.getGoods_id(), goods.getGoods_name(),
							goods.getDefault_image());
				}
			});

			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showCancelDialog(goods.getGoods_id(), position);
					// Returning false marks the long press as not consumed.
					return false;
				}
			});
			return convertView;
		}
	}

	private void onLoad() {
	}

	/**
	 * Treats the arguments as key, value, key, value. The loop stops when no value follows a key,
	 * so ("a","1","b") yields {"a":"1"} and drops the unpaired "b".
	 */
	private static String buildJson(String... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 删除对话框
	private void showCancelDialog(final String goods_id, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		final AlertDialog mDialog = builder.create();
		View view = LayoutInflater.from(mAct).inflate(
				R.layout.alertdialog_delete, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		View mCancle = view.findViewById(R.id.iv_dialog_cancle);
		// Tapping outside the dialog closes it without deleting.
		mDialog.setCanceledOnTouchOutside(true);
		mCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		View mConfirm = view.findViewById(R.id.iv_dialog_confirm);
		mConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				try {
					cancleCollect(goods_id, position);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

		title.setText("您确定取消收藏？");
		mDialog.show();
		// The content view is set after show because the AlertDialog installs its own layout when
		// it is first shown, which would replace a view set earlier.
		mDialog.setContentView(view);
	}

	/**
	 * Holds a row's views in the row's tag so getView can rebind a recycled row.
	 */
	public static class GoodesHolder {
		public TextView name;
		public TextView detail;
		public TextView tv_goods_price;
		public TextView tv_chandi;
		public TextView cancle;
		public ImageView img;
		public ImageView goodImg;
	}

	// 显示详情
	private void showDetail(String goods_id, String goods_name, String img_url) {

		Intent intent = new Intent(mAct, ProductDetailsActivity.class);
		intent.putExtra("_goods_id", goods_id);
		intent.putExtra("_goods_name", goods_name);
		intent.putExtra("_goods_pic", img_url);

		// The request goes through the activity with code 99, so the result arrives in
		// MyCollectActivity's onActivityResult, not in this fragment.
		mAct.startActivityForResult(intent, 99);

	}

	@Override
	public void onLoadMore() {
		mCurrentListPage++;
		try {
			getData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		onLoad();
	}

	@Override
	public void onRefresh() {
		mCurrentListPage = 1;
		mDataList.clear();
		try {
			getData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		onLoad();
	}

	/**
	 * Reloads directly, skipping the isInited check and leaving the page counter unchanged.
	 */
	public void refresh() {
		try {
			getData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * position is the adapter index captured when the row was bound, and it is removed locally
	 * only after the server confirms.
	 */
	public void cancleCollect(String id, final int position) throws UnsupportedEncodingException{
		mPrDialog = new ProgressDialog(mAct);
		mPrDialog.show();
		String url = "https://api.storeapp.example/FInterface/StoreUser/enshrineDel";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		// Sends the IDs that getData stored, plus the item's goods id under the key "id".
		String str = buildJson("user_id", mUser_id, "store_id", mStore_id, "id", id);
		params.setBodyEntity(new StringEntity(str,HTTP.UTF_8));
		System.out.println(":::::  cancleCollectSend:::::::    "+str);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("cancleBack:::::::::::::  :"+responseInfo.result);
						// The dialog is dismissed before parsing, so a malformed reply still
						// closes it.
						mPrDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int status = jsonObject.getInt("status");
							if (status == 1) {
								mDataList.remove(position);
								mAdapter.notifyDataSetChanged();
								// Removing the last row swaps the list for the no-data view.
								if (mDataList.size()==0) {
									mRlNoData.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}
							}else{
								Toast.makeText(mAct, "取消收藏失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPrDialog.dismiss();
						Toast.makeText(mAct, "连接失败", Toast.LENGTH_SHORT).show();
					}
				});

	}
}
