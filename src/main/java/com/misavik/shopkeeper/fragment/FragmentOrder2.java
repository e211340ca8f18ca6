/*
 * Shows the store's orders fetched with status "1" in a pull-to-refresh list, where the user can
 * tick orders and combine them into one purchase. onCreateView reads store_id and user_id from
 * shared preferences, shows a loading dialog and sends the first POST through getJsonByPost;
 * pull-to-refresh, onResume and setMenuVisibility send it again later. Each reply refills
 * dataEntities, the same list the adapter holds. The adapter reports back through handler, which
 * shows or hides the combine bar and removes rows, and the combine button passes the chosen order
 * ids to PurchaseActivity2.
 */
package com.misavik.shopkeeper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.PurchaseActivity2;
import com.misavik.shopkeeper.adapter.Tempdaifu_OrderAdapter;
import com.misavik.shopkeeper.utils.AlertDialogUtils;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.DateUtil;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.Mine_Order_Param;
import com.misavik.shopkeeper.vo.Order_TotleEntity;
import com.misavik.shopkeeper.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 订单界面
 */
public class FragmentOrder2 extends BaseFragment implements View.OnClickListener {
	private View mMainView;
	private XListView mListView;
	private String user_id = null;
	private String store_id;
	private Tempdaifu_OrderAdapter daifu_OrderAdapter;
	private RelativeLayout rl_no_order_state;
	private AlertDialogUtils dialog;
	private View order_combine_container;
	private Button btn_combine;
	/**
	 * The adapter keeps this same list object, so getJsonByPost and the handler edit it in place
	 * and then call notifyDataSetChanged; assigning a new list here would leave the adapter
	 * showing the old rows.
	 */
	List<Order_TotleEntity.DataEntity> dataEntities = new ArrayList<Order_TotleEntity.DataEntity>();

	/**
	 * The ids are read before the first getJsonByPost because it puts them in the request body;
	 * the loading dialog shown here is closed by that request's callbacks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BitmapHelper.init(FragmentOrder2.this.getActivity());
		store_id = SPUtils.getString(getActivity(), "store_id", "");
		user_id = SPUtils.getString(getActivity(), "user_id", "");
		mMainView = View.inflate(getActivity(), R.layout.listview_layout_daifu, null);
		dialog = new AlertDialogUtils(getActivity());
		dialog.show();
		init();
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getJsonByPost();
				if (daifu_OrderAdapter != null) {
					daifu_OrderAdapter.count = 0;
				}
				order_combine_container.setVisibility(View.GONE);
				onLoad();
			}

			// 上拉刷新
			@Override
			public void onLoadMore() {

			}
		});
		getJsonByPost();
		return mMainView;
	}

	/**
	 * Must run before onCreateView sets the listener, since it assigns mListView; it also wires
	 * the combine button to onClick.
	 */
	private void init() {
		mListView = (XListView) mMainView.findViewById(R.id.lv_list);
		rl_no_order_state = (RelativeLayout) mMainView.findViewById(R.id.no_order_state);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		order_combine_container = mMainView.findViewById(R.id.order_combine_container);
		btn_combine = (Button) mMainView.findViewById(R.id.rb_order_combine);
		btn_combine.setOnClickListener(this);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtil.getNowTime1());
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	@Override
	public void setMenuVisibility(boolean isVisibleToUser) {
		if (daifu_OrderAdapter != null) {
			getJsonByPost();
		}

		super.setMenuVisibility(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (daifu_OrderAdapter != null) {
			getJsonByPost();
		}

	}

	/**
	 * Posts user_id, store_id and status "1" as UTF-8 JSON. On reply status 1, non-null data
	 * replaces the rows; the first such reply creates and attaches the adapter, later ones only
	 * notify it. Null data keeps the old rows, while an empty array clears them and shows the
	 * empty-state view. Other statuses and network failures only close the dialog.
	 */
	private void getJsonByPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		Mine_Order_Param mine_order_param = new Mine_Order_Param();
		mine_order_param.setUser_id(user_id);
		mine_order_param.setStore_id(store_id);
		mine_order_param.setStatus("1");
		String jsonStr = Json_U.toJson(mine_order_param);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.setBodyEntity(entity);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/StoreUser/orderTest", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					int status = new JSONObject(responseInfo.result).getInt("status");
					if (status == 1) {
						Order_TotleEntity order_totleEntity = Json_U.fromJson(responseInfo.result, Order_TotleEntity.class);
						List<Order_TotleEntity.DataEntity> entities = order_totleEntity.getData();
						if (entities != null) {
							dataEntities.clear();
							dataEntities.addAll(entities);
							if (daifu_OrderAdapter == null) {
								daifu_OrderAdapter = new Tempdaifu_OrderAdapter(getActivity(), handler, dataEntities);
								mListView.setAdapter(daifu_OrderAdapter);
							} else {
								daifu_OrderAdapter.notifyDataSetChanged();
							}
						}
						if (dataEntities.size() == 0) {
							rl_no_order_state.setVisibility(View.VISIBLE);
						} else {
							rl_no_order_state.setVisibility(View.GONE);
						}
						dialog.dismiss();

					} else {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				error.printStackTrace();
			}
		});

	}

	/**
	 * Passed to the adapter when it is created. what picks whether the combine bar is shown
	 * (VISIBLE) or hidden (GONE). Separately, arg1 of 1 removes the entity carried in obj from
	 * dataEntities and redraws, whatever what holds.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Tempdaifu_OrderAdapter.VISIBLE:
				if (order_combine_container.getVisibility() == View.GONE) {
					order_combine_container.setVisibility(View.VISIBLE);
				}
				break;
			case Tempdaifu_OrderAdapter.GONE:
				if (order_combine_container.getVisibility() == View.VISIBLE) {
					order_combine_container.setVisibility(View.GONE);
				}
				break;
			}
			if (msg.arg1 == 1) {
				dataEntities.remove((Order_TotleEntity.DataEntity) msg.obj);
				daifu_OrderAdapter.notifyDataSetChanged();
			}
		};
	};
	/**
	 * Holds the ids sent on by the combine button; contains keeps an id from being added twice.
	 */
	private List<String> order_ids = new ArrayList<String>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_order_combine:
			for (int x = 0; x < dataEntities.size(); x++) {
				Order_TotleEntity.DataEntity dataEntity = dataEntities.get(x);
				if (dataEntity.isSelect()) {
					String order_id = dataEntity.getOrder_id();
					if (!order_ids.contains(order_id)) {
						order_ids.add(order_id);
					}
				}
			}
			StringBuffer sb = new StringBuffer();
			for (int y = 0; y < order_ids.size(); y++) {
				sb.append(order_ids.get(y)).append(",");
			}
			String s = sb.toString().substring(0, sb.toString().length() - 1);
			startActivity(new Intent(getActivity(), PurchaseActivity2.class).putExtra("order_ids", s));
			getActivity().finish();
			if (daifu_OrderAdapter != null) {
				daifu_OrderAdapter.count = 0;
			}

			break;

		default:
			break;
		}

	}
}
