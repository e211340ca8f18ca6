/*
 * Lists team commission records for one month and one commission type. The year and zero-padded
 * month start at the current month, and onCreate loads them. getTeamMoney fetches sales commission
 * and getRecruitMoney fetches recruit commission. Type 0 ("all") chains the team fetch into the
 * recruit fetch: the recruit fetch adds the saved mTeamMoneyAll to its own total and appends its
 * rows to the same mDataList. mDataList is shared by both network callbacks and the adapter, so
 * each reply clears or appends to it and then notifies the list. setType (from the type popup) and
 * the month dialog store mCurTypeInt and the month, then rerun the matching fetch.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.widget.ChangeBirthDialog;
import com.misavik.shopkeeper.widget.PopUpYongjinType;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamCommissionFragment extends BaseFragment implements View.OnClickListener,
		PopUpYongjinType.OptionTextListener {
	
	private String TAG = "TeamCommissionFragment";

	private Activity mActivity;

	private TextView tv_commission_totleMoney;
	private TextView tv_sales_commission;
	private TextView tv_commission_time;
	private ListView lv_commission;
	private View mRlTime;
	private View mRlType;
	private TeamCommissionAdapter mAdapter;
	private PopUpYongjinType mPopUpYongjinType;
	private List<String> mYongjinTypeList = new ArrayList<String>();
	private List<YongjinItemBean> mDataList = new ArrayList<YongjinItemBean>();
	private String mCurMonth;
	private String mCurYear;
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(mActivity);
		// The request starts before onCreateView. Its callback uses views built in initView, so it
		// relies on the reply arriving after the view exists.
		getLastData();
	}

	private void getLastData() {
		Calendar c = Calendar.getInstance();
		String year = c.get(Calendar.YEAR) + "";
		String month = (c.get(Calendar.MONTH) + 1) + "";
		// Pads single-digit months, so March becomes "03", the form the request and the time label
		// use.
		if (Integer.parseInt(month) < 10) {
			month = "0" + month;
		}
		mCurYear = year;
		mCurMonth = month;
		getTeamMoney(year,month,true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mMainView = inflater.inflate(R.layout.fragment_team_commission, container, false);
		initView(mMainView);

		// initView has already added the three type labels, so the popup is built with all of
		// them.
		mPopUpYongjinType = new PopUpYongjinType(mActivity, mYongjinTypeList);
		mPopUpYongjinType.setOnOptionTextListener(this);

		return mMainView;
	}

	private View mNodataShow;
	private SendUtil mSendUtil;

	// 佣金数据
	private void getTeamMoney(final String year, final String month,final boolean isAllTypes) {
		// Posts user_id and store_id from preferences (empty strings if they are missing) together
		// with the chosen year and month.
		String url = "https://api.shop-service.example/FInterface/StoreInvode/teamMoney";
		String user_id = SPUtils.getString(mActivity, "user_id", "");
		String store_id = SPUtils.getString(mActivity, "store_id", "");
		SendYongjinBean sendYongjinBean = new SendYongjinBean(user_id,store_id,year,month);
		String json = Json_U.toJson(sendYongjinBean);
		// Each call makes a new SendUtil and replaces the field with it.
		mSendUtil = new SendUtil(json);
		progressDialog.show();
		System.out.println("yongjin send getData1  ==  "+json);
		mSendUtil.send(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				// Every team reply starts a fresh list. In "all" mode the recruit reply later
				// appends after these rows.
				mDataList.clear();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int status = jsonObject.getInt("status");
					if (status == 1) {
						String moneyAll = jsonObject.getString("moneyAll");
						if (moneyAll != null) {
							// The team total is kept so that the recruit callback can add it in
							// "all" mode.
							mTeamMoneyAll = Double.parseDouble(moneyAll);
						}

						JSONArray data = jsonObject.getJSONArray("data");
						if (data != null && data.length() != 0) {
							mNodataShow.setVisibility(View.GONE);

							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = (JSONObject) data.get(i);
								long add_time = obj.getLong("add_time");
								String saleType = obj.getString("saleType");
								String orderMoney = obj.getString("orderMoney");
								String store_name = obj.getString("store_name");
								String time = dateFormat(add_time);
								mDataList.add(new YongjinItemBean(store_name, time, saleType, orderMoney));
							}
							// In "all" mode the recruit fetch starts only after the team rows are
							// added, so recruit rows always follow team rows.
							if (isAllTypes == false) {
								if (data.length() == 0) {
									mNodataShow.setVisibility(View.VISIBLE);
								}else {
									mNodataShow.setVisibility(View.GONE);
								}
							}else {
								// 全部类型时接着获取招募佣金
								getRecruitMoney(year, month, isAllTypes);
							}
						}else {
							// An empty team list shows the no-data view. In "all" mode the recruit
							// reply hides it again if it brings rows.
							mNodataShow.setVisibility(View.VISIBLE);
							if (isAllTypes) {
								getRecruitMoney(year, month, isAllTypes);
							}
						}
						// The total label is written here only for the sales-only type. In "all"
						// mode the recruit callback writes the combined total.
						if (isAllTypes == false) {
							tv_commission_totleMoney.setText(moneyAll);
						}

						// The adapter is created on the first reply and reused after that. Later
						// replies only call notifyDataSetChanged, because the adapter reads
						// mDataList directly.
						if (mAdapter == null) {
							mAdapter = new TeamCommissionAdapter(mActivity);
							lv_commission.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtils.showToast("数据获取失败");
					}
				} catch (JSONException e) {
					System.out.println("出错了！   " + e.toString());
					mNodataShow.setVisibility(View.VISIBLE);
					if (mAdapter == null) {
						mAdapter = new TeamCommissionAdapter(mActivity);
						lv_commission.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				progressDialog.dismiss();
				ToastUtils.showToast("连接失败");
			}
		});

	}
	/**
	 * Team total from the most recent team reply. It is 0 until the first reply is parsed.
	 */
	private double mTeamMoneyAll;

	// 佣金数据
	private void getRecruitMoney(final String year, final String month, final boolean isAllTypes) {
		String url = "https://api.shop-service.example/FInterface/StoreInvode/recruitMoney";
		String user_id = SPUtils.getString(mActivity, "user_id", "");
		String store_id = SPUtils.getString(mActivity, "store_id", "");
		SendYongjinBean sendYongjinBean = new SendYongjinBean(user_id,store_id,year,month);
		String json = Json_U.toJson(sendYongjinBean);
		mSendUtil = new SendUtil(json);
		progressDialog.show();
		System.out.println("yongjin send getData2  ==  "+json);
		mSendUtil.send(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("_---------------->"+responseInfo.result);
				progressDialog.dismiss();
				// In "all" mode the team rows already in the list are kept. The recruit-only type
				// starts from an empty list.
				if (isAllTypes == false) {
					mDataList.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int status = jsonObject.getInt("status");
					if (status == 1) {
						String orderMoneyAll = jsonObject.getString("orderMoneyAll");
						if (orderMoneyAll != null) {
							double moneyAll = Double.parseDouble(orderMoneyAll);
							// With a recruit total of 30.5 and a team total of 12, "all" mode
							// shows "42.5". Only a zero total gets the padded "0.00", because
							// other totals are written with plain double-to-string conversion.
							double money = moneyAll + (isAllTypes ? mTeamMoneyAll : 0);
							if (money == 0) {
								tv_commission_totleMoney.setText("0.00");
							} else {
								tv_commission_totleMoney.setText(money + "");
							}
						}

						JSONArray data = jsonObject.getJSONArray("data");
						if (data != null && data.length() != 0) {
							mNodataShow.setVisibility(View.GONE);
							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = (JSONObject) data.get(i);
								long add_time = obj.getLong("add_time");
								String saleType = obj.getString("saleType");
								String orderMoney = obj.getString("orderMoney");
								String store_name = obj.getString("store_name");
								String time = dateFormat(add_time);
								mDataList.add(new YongjinItemBean(store_name, time, saleType, orderMoney));
							}
						}else if (mDataList.isEmpty()) {
							mNodataShow.setVisibility(View.VISIBLE);
						}
						if (mAdapter == null) {
							mAdapter = new TeamCommissionAdapter(mActivity);
							lv_commission.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtils.showToast("数据获取失败");
					}
				} catch (JSONException e) {
					System.out.println("出错了！   " + e.toString());
					// In "all" mode an error leaves the no-data view as the team callback set it.
					if (isAllTypes == false) {
						mNodataShow.setVisibility(View.VISIBLE);
					}
					if (mAdapter == null) {
						mAdapter = new TeamCommissionAdapter(mActivity);
						lv_commission.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				progressDialog.dismiss();
				ToastUtils.showToast("连接失败");
			}
		});

	}

	@Override
	public void setType(String level, int type) {
		// Shows the chosen label and stores the type, so a later month change reruns the same
		// fetch.
		tv_sales_commission.setText(level);
		mCurTypeInt = type;
		switch (type) {
		case 0:
			getTeamMoney(mCurYear, mCurMonth,true);
			break;

		case 1:
			getTeamMoney(mCurYear, mCurMonth,false);
			break;
		case 2:
			getRecruitMoney(mCurYear, mCurMonth,false);
			break;
		}

	}

	/**
	 * Starts at 0, the "all" type, which matches the initial load made with isAllTypes set to
	 * true.
	 */
	private int mCurTypeInt;
	private boolean mAllTypes;

	/**
	 * Binds mDataList rows to list items. Because getCount reads the live list,
	 * notifyDataSetChanged is enough to show appended or cleared rows.
	 */
	public class TeamCommissionAdapter extends BaseAdapter {

		private Context context;

		public TeamCommissionAdapter(Context context) {
			this.context = context;
		}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Item views are inflated once and then recycled. The holder saved in the view's tag
			// saves repeated findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_team_commission, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			YongjinItemBean yongjinItemBean = mDataList.get(position);
			viewHolder.tv_commission_memberName.setText(yongjinItemBean.getStore_name());
			viewHolder.tv_commission_time.setText(yongjinItemBean.getTime());
			viewHolder.tv_commission_type.setText(yongjinItemBean.getSaleType());
			// The amount is shown as received from the server, with a yuan sign in front.
			viewHolder.tv_commission_money.setText("￥"+yongjinItemBean.getOrderMoney());
			return convertView;
		}

		// 快速的优化器，加快加载ListView效率
		class ViewHolder {
			TextView tv_commission_memberName;
			TextView tv_commission_time;
			TextView tv_commission_type;
			TextView tv_commission_money;

			public ViewHolder(View view) {
				tv_commission_memberName = (TextView) view.findViewById(R.id.tv_commission_memberName);
				tv_commission_time = (TextView) view.findViewById(R.id.tv_commission_time);
				tv_commission_type = (TextView) view.findViewById(R.id.tv_commission_type);
				tv_commission_money = (TextView) view.findViewById(R.id.tv_commission_money);
			}
		}

	}

	/**
	 * One display row: store name, formatted date, sale type and amount, all kept as strings.
	 */
	public class YongjinItemBean {
		private String store_name;
		private String time;
		private String saleType;
		private String orderMoney;

		public YongjinItemBean(String store_name, String time, String saleType, String orderMoney) {
			this.store_name = store_name;
			this.time = time;
			this.saleType = saleType;
			this.orderMoney = orderMoney;
		}

		public String getStore_name() {
			return store_name;
		}

		public String getTime() {
			return time;
		}

		public String getSaleType() {
			return saleType;
		}

		public String getOrderMoney() {
			return orderMoney;
		}

	}

	/**
	 * Its four fields make up the request body that Json_U.toJson serializes in both fetch
	 * methods.
	 */
	public class SendYongjinBean {
		private String user_id;
		private String store_id;
		private String year;
		private String month;
		
		public SendYongjinBean(String user_id, String store_id, String year, String month) {
			super();
			this.user_id = user_id;
			this.store_id = store_id;
			this.year = year;
			this.month = month;
		}

	}

	public String dateFormat(long time) {
		SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd"); // 显示到日
		// add_time is in seconds, so it is multiplied by 1000 for Date. For example, 86400 becomes
		// one day after the epoch and is formatted in the device's time zone.
		Date date = new Date(time * 1000);
		return df3.format(date);

	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	private void initView(View view) {
		tv_commission_totleMoney = (TextView) view.findViewById(R.id.tv_commission_totleMoney);

		tv_commission_time = (TextView) view.findViewById(R.id.tv_commission_time);
		// 获取当前日期
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// Pads the label the same way as the request month, so month 7 shows as "07月".
		if (month < 10) {
			tv_commission_time.setText(year + "年0" + month + "月");
		} else {
			tv_commission_time.setText(year + "年" + month + "月");
		}

		tv_sales_commission = (TextView) view.findViewById(R.id.tv_sales_commission);

		lv_commission = (ListView) view.findViewById(R.id.lv_commission);

		// The label positions 0, 1 and 2 line up with the type codes handled in setType.
		mYongjinTypeList.add("全部");
		mYongjinTypeList.add("销售提成");
		mYongjinTypeList.add("招募佣金");

		mNodataShow = view.findViewById(R.id.tv_no_data);
		// Hidden until a reply reports no rows or fails to parse.
		mNodataShow.setVisibility(View.GONE);
		mRlTime = view.findViewById(R.id.rl_time);
		mRlTime.setOnClickListener(this);
		mRlType = view.findViewById(R.id.rl_type);
		mRlType.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_time:
			ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(mActivity);
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			// The dialog always opens at the current year and month on day 1, not at the month
			// picked earlier.
			mChangeBirthDialog.setDate(year, month, 1);
			mChangeBirthDialog.show();
			mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

				@Override
				public void onClick(String year, String month, String day) {
					// Pads the picked month to two digits so it matches the form getLastData
					// sends.
					if (Integer.parseInt(month) < 10) {
						month = "0" + month;
					}

					tv_commission_time.setText(year + "年" + month + "月");
					mCurYear = year;
					mCurMonth = month;
					// Reruns the fetch for the stored type, using the same mapping as setType.
					switch (mCurTypeInt) {
					case 0:
						getTeamMoney(mCurYear, mCurMonth,true);
						break;
					case 1:
						getTeamMoney(mCurYear, mCurMonth,false);
						break;
					case 2:
						getRecruitMoney(mCurYear, mCurMonth,false);
						break;
					}

				}
			});
			break;

		case R.id.rl_type:
			// Opens the type list under the type label. The choice comes back through setType.
			mPopUpYongjinType.showAsDropDown(tv_sales_commission);

			break;
		}

	}

}
