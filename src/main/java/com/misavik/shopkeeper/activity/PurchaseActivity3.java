/*
 * Shows one order for payment and starts the chosen payment. On create it reads the order id,
 * order serial and an own-order flag from the intent. It posts the order id with the stored user
 * and store ids to the order-pay endpoint and fills the totals, receiver details and goods list
 * from the reply. Tapping the Alipay or WeChat row records a payment id. Confirming posts that id
 * to the change-pay endpoint; on success the two-decimal amount and the order serial go to the pay
 * helper, then the order list opens and this screen finishes. A local broadcast of the
 * address-update action reloads the order.
 */
package com.misavik.shopkeeper.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.pay.AlipayUtils;
import com.misavik.shopkeeper.pay.WeiXinPayUtils;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.PurChase3;
import com.misavik.shopkeeper.vo.RequestShopInfo;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Objects;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页面
 */
public class PurchaseActivity3 extends BaseActivity implements View.OnClickListener{

	/**
	 * Action of the local broadcast that makes this screen drop its list header and fetch the
	 * order again. It is package-visible, so other classes in this package can send it.
	 */
	static final String ACTION_STARTED_UPDATA_ADDRESS = "com.misavik.shopkeeper.UPDATA_ADDRESS";
	/**
	 * Holds the latest parsed order reply, and the adapter is given the same object when it is
	 * built.
	 */
	private PurChase3 purchase3 = null;
	private String order_id;
	/**
	 * Stays null until a payment row is tapped or a loaded order carries id 27 or 41.
	 * parserOrderData switches on it, so it must be set before that call; parserChangePay's
	 * callback sets it just before.
	 */
	private PayType payType = null;
	/**
	 * Header row inflated once in assignViews with the receiver details and payment choices. It is
	 * added to the goods list after each load and removed before each reload, so the list shows it
	 * once.
	 */
	private View header;
	public static final String TAG = "PurchaseActivity";
	private Button mBtnConformAford;
	private View mImgBack;
	private View mImgShare;
	private TextView mTxtTitle;
	private ListView mListGoods;
	private TextView tvShangpingCountTotal;
	private TextView txtYunfei;
	private TextView mTxtLiRun;
	private TextView mTxtZhangguiPrice;
	private TextView mTxtOrderPrice;
	private AlertDialog dialog;  
	private TextView tvShangpingTotalPrice;
	private TextView tvShouhuorenName;
	private TextView tvShouhuorenPhone;
	private TextView tvShouhuorenAddress;
	private View mImgWeChatPay;
	private View mImgAiliPay;
	private ImageView mImgAliSelect;
	private ImageView mImgWeChatSelect;
	private RelativeLayout ll_alipay;
	private RelativeLayout ll_wechat_pay;
	/**
	 * Becomes true once a sendable payment id is chosen, either by a tap or by the loaded order.
	 * While it is false, confirm only shows a toast.
	 */
	private boolean isConfirm;
	private String order_sn;
	/**
	 * Payment id sent to the change-pay endpoint: "27" from the Alipay row, "41" from the WeChat
	 * row, or whatever the loaded order carried.
	 */
	private String payment_id2;
	/**
	 * Order amount with two decimals, so 80 becomes "80.00". It is set in the order callback and
	 * passed to the pay helpers, so it is null until an order has loaded.
	 */
	private String zhifuPrice;
	private ImageView mImgDialogZhifubao;
	private ImageView mImgDialogWeixin;
	private PurchaseCenterAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Comes from the ISMINE extra and is false when absent. Only when it is true does a tap on the
	 * address block open the address list.
	 */
	private boolean isMineOrder;
	private View.OnClickListener goAddresslistener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(isMineOrder){
				Intent mIntent = new Intent();
				mIntent.setClass(PurchaseActivity3.this, AddressListActivity.class);
				startActivity(mIntent);
			}
		}
		
	};
	private String totalPrice;
	private LocalBroadcastManager mLocalBroadcastManager;
	private MyBroadcastReceiver mReceiver;

	/**
	 * Binds the page views and the list header. It must run after setContentView and before the
	 * first order load, because the load callback writes into these views and attaches the header.
	 */
	private void assignViews() {
		mImgBack = findViewById(R.id.ll_back);
		mImgShare = findViewById(R.id.ll_share);
		mTxtTitle = (TextView) findViewById(R.id.tv_title);
		mTxtTitle.setText("商品支付");
		mImgBack.setOnClickListener(this);
		// INVISIBLE hides the share button but keeps its space in the title bar.
		mImgShare.setVisibility(View.INVISIBLE);
		mListGoods = (ListView) findViewById(R.id.list_buy_goods);
		tvShangpingCountTotal = (TextView) findViewById(R.id.tv_shangping_count_total);
		txtYunfei = (TextView) findViewById(R.id.tv_yun_fei);
		tvShangpingTotalPrice = (TextView) findViewById(R.id.tv_shangping_total_price);
		mTxtOrderPrice = (TextView) findViewById(R.id.order_price);
		mTxtZhangguiPrice = (TextView) findViewById(R.id.shopkeeper_price);
		mTxtLiRun = (TextView) findViewById(R.id.profit_price);
		header = LayoutInflater.from(this).inflate(R.layout.head_purchase,
				null);
		tvShouhuorenName = (TextView) header
				.findViewById(R.id.tv_shouhuoren_name);
		tvShouhuorenPhone = (TextView) header
				.findViewById(R.id.tv_shouhuoren_phone);
		tvShouhuorenAddress = (TextView) header
				.findViewById(R.id.tv_shouhuoren_address);
		View mAddress = header
				.findViewById(R.id.ll_address_manager);
		mImgAiliPay = header.findViewById(R.id.iv_alipay);
		mImgAliSelect = (ImageView) header.findViewById(R.id.iv_alipay_selected);
		mImgWeChatPay = header.findViewById(R.id.iv_wechat_pay);
		mImgWeChatSelect = (ImageView) header.findViewById(R.id.iv_wechatpay_selected);		
		ll_alipay = (RelativeLayout) header.findViewById(R.id.ll_alipay);
		ll_wechat_pay = (RelativeLayout) header.findViewById(R.id.ll_wechat_pay);
		
		ll_alipay.setOnClickListener(this);
		ll_wechat_pay.setOnClickListener(this);
		
		mAddress.setOnClickListener(goAddresslistener);
		mBtnConformAford = (Button) findViewById(R.id.btn_confirm_to_aford_product);
		mBtnConformAford.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(PurchaseActivity3.this);
		setContentView(R.layout.activity_purchase);
		// ORDER_ID drives both requests, while ORDERS_SN is only handed to the pay helper.
		order_id = getIntent().getStringExtra("ORDER_ID");
		order_sn = getIntent().getStringExtra("ORDERS_SN");
		isMineOrder = getIntent().getBooleanExtra("ISMINE", false);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_STARTED_UPDATA_ADDRESS);
		mReceiver = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy, so address changes made while this screen
		// sits in the back stack still trigger a reload.
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
		assignViews();
		get_orders_JsonByPostTest(order_id);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	/**
	 * 处理订单数据方法
	 */
	private void parserOrderData(String order_sn) {
		// Once the pay helper is started, the order list opens and this screen finishes. The code
		// here does not wait for the payment's result.
		switch (payType) {
		case WEIXIN:
			// The WeChat helper is only constructed with the amount and serial, whereas Alipay
			// gets an explicit pay call.
			new WeiXinPayUtils(PurchaseActivity3.this, zhifuPrice, order_sn);
			break;
		case ALIPAY:
			// 开始支付
			AlipayUtils alipayUtils = new AlipayUtils(PurchaseActivity3.this);
			alipayUtils.pay(zhifuPrice, order_sn);
			break;
		}
		Intent intent = new Intent(PurchaseActivity3.this,
				TotalOrderActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		// The on-screen back opens the order list and closes this screen.
		if (v == mImgBack) {
			Intent intent = new Intent(this,TotalOrderActivity.class);
			startActivity(intent);
			finish();
		} else if (v == mBtnConformAford) {
			// Confirm does not pay directly. It first stores the chosen payment id on the server,
			// and payment starts from that request's reply.
			if (isConfirm) {
				parserChangePay(order_id, payment_id2);

			} else {
				ToastUtils.showToast("请选择支付方式");
			}
		} else if (v == ll_alipay) {
			// Choosing a row marks it selected and clears the other. It also sets both the id to
			// send and the local pay type.
			isConfirm = true;				
			payment_id2 = "27";
			mImgAliSelect.setImageResource(R.drawable.puchase_selected_car);
			mImgWeChatSelect.setImageResource(R.drawable.cb_normal);
			payType = PayType.ALIPAY;

		} else if (v == ll_wechat_pay) {
			isConfirm = true;
			payment_id2 = "41";
			mImgAliSelect.setImageResource(R.drawable.cb_normal);
			mImgWeChatSelect.setImageResource(R.drawable.puchase_selected_car);
			payType = PayType.WEIXIN;

		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 获取订单详情
	 * 
	 * @param order_id
	 */

	private void get_orders_JsonByPostTest(String order_id) {
		// The request body is UTF-8 JSON with the stored user id and store id (empty strings if
		// absent) plus the order id.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestShopInfo requestShopInfo = new RequestShopInfo();
		requestShopInfo.setUser_id(SPUtils.getString(this, "user_id", ""));
		requestShopInfo.setStore_id(SPUtils.getString(this, "store_id", ""));
		requestShopInfo.setOrder_id(order_id);

		String jsonStr_temp = Json_U.toJson(requestShopInfo);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr_temp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		utils.send(HttpRequest.HttpMethod.POST, "https://api.storefront.example/FInterface/Order/orderPay", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {

							// Any exception in this block is treated as a missing receiver
							// address: a parse failure, a missing order or goods list, or a
							// non-numeric quantity, price or amount. The user is then sent to the
							// address screen with cart=1, and this screen finishes.
							purchase3 = Json_U.fromJson(responseInfo.result,PurChase3.class);

							if (purchase3 != null) {

								// The server's stored payment id preselects a row. Any id other
								// than 41 or 27 clears both rows, so a tap is needed before
								// confirm works.
								payment_id2 = purchase3.getOrder().getPayment_id();
								if ("41".equals(payment_id2)) {
									payType = PayType.WEIXIN;
									isConfirm = true;
									mImgWeChatSelect.setImageResource(R.drawable.puchase_selected_car);
									mImgAliSelect.setImageResource(R.drawable.cb_normal);

								} else if ("27".equals(payment_id2)) {
									payType = PayType.ALIPAY;
									isConfirm = true;
									mImgAliSelect.setImageResource(R.drawable.puchase_selected_car);
									mImgWeChatSelect.setImageResource(R.drawable.cb_normal);
								} else {
									isConfirm = false;
									mImgAliSelect.setImageResource(R.drawable.cb_normal);
									mImgWeChatSelect.setImageResource(R.drawable.cb_normal);
								}
								// 购买商品共计数量
								int totalCount = 0;
								double inPrice = 0.00;//入货价
								// Sums the quantities, and quantity times in_price, over all
								// goods. For example, goods (2, 10.50) and (1, 30) give a count of
								// 3 and an in-price of 51.00.
								for (int i = 0; i < purchase3.getOrderGoods().size(); i++) {
									totalCount += Integer.parseInt(purchase3
											.getOrderGoods().get(i).getQuantity());

									int count = Integer.parseInt(purchase3.getOrderGoods().get(i).getQuantity());
									double inPriceTemp = Double.parseDouble(purchase3.getOrderGoods().get(i).getIn_price());
									inPrice += count * inPriceTemp;
								}
								tvShangpingCountTotal.setText(totalCount + "");
								txtYunfei.setText("￥"
										+ purchase3.getOrder()
												.getLogistics_fee());
								String totalFee = purchase3.getOrder().getOrder_amount();
								//收货人
								tvShouhuorenName.setText(purchase3.getOrder()
										.getBuy_name());
								//电话
								tvShouhuorenPhone.setText(purchase3.getOrder()
										.getBuy_tel());
								//地址
								tvShouhuorenAddress.setText(purchase3.getOrder()
										.getAddress());
								//订单总价
								totalPrice = purchase3.getOrder().getOrder_amount();
								// This local double shadows the totalPrice field, which keeps the
								// raw amount string.
								double totalPrice = Double.parseDouble(totalFee);
								// The "0.00" pattern always prints two decimals, and DecimalFormat
								// rounds half-even by default.
								DecimalFormat myformat =   new   DecimalFormat("0.00");   
								String orderPrice = myformat.format(totalPrice);
							
								mTxtOrderPrice.setText("¥"+orderPrice);
								//掌柜价 = 入货价 + 邮费
								double zhangguiPrice = inPrice+Double.parseDouble(purchase3.getOrder().getLogistics_fee());
								mTxtZhangguiPrice.setText("¥"+myformat.format(zhangguiPrice));
								tvShangpingTotalPrice.setText("¥"+orderPrice);
								//利润 =订单总价 - 掌柜价
								double liRun = (totalPrice - zhangguiPrice);
								mTxtLiRun.setText("¥"+myformat.format(liRun));
								//最终支付金额
								zhifuPrice = myformat.format(totalPrice);
								
								adapter = new PurchaseCenterAdapter(purchase3);
								// The receiver removes this header before each reload, so repeated
								// loads do not stack headers.
								mListGoods.addHeaderView(header);
								mListGoods.setAdapter(adapter);
							
								
							}
						} catch (Exception e) {
							ToastUtils.showToast("你还未设置收货地址");
							startActivity(new Intent(PurchaseActivity3.this,AddressActivity.class).putExtra("cart", 1));
							finish();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A network failure only prints the stack trace, and the screen keeps its
						// previous or empty values.
						e.printStackTrace();
					}
				});
	}

        
	/**
	 * 修改支付方式
	 * @param order_id
	 * @param payment_id
	 */
	private void parserChangePay(String order_id, String payment_id) {
		// The progress dialog stays up until either callback dismisses it.
		HttpUtils http = new HttpUtils();
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(PurchaseActivity3.this, "user_id", ""));
		store.setStore_id(SPUtils.getString(PurchaseActivity3.this, "store_id", ""));
		store.setOrder_id(order_id);
		store.setPayment_id(payment_id);

		String jsonStr = Json_U.toJson(store);
		System.out.println("---------jsonStr>>>" + jsonStr);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST, "https://api.storefront.example/FInterface/Order/changePay", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("&&&&&&&&&&" + responseInfo.result);
						progressDialog.dismiss();
						String jsonStr = responseInfo.result.toString();
						try {
							JSONObject object = new JSONObject(jsonStr);
							// A reply missing status, payment_id or msg throws JSONException,
							// which shows a generic toast.
							int status = object.getInt("status");
							// With status 1, payment starts only when the returned payment_id is
							// "27" or "41". Any other id leaves the screen as it is. With any
							// other status the server refused the change: its message is shown
							// and no payment starts.
							if (status == 1) {
								String payment_id_change = object
										.getString("payment_id");
								System.out.println("------------>>>>>"
										+ payment_id_change);
								
								if ("27".equals(payment_id_change)) {
									payType = PayType.ALIPAY;
									// payType is set from the reply's id before parserOrderData
									// switches on it, so the server's answer, not the tapped row,
									// picks the helper.
									parserOrderData(order_sn);
								} else if("41".equals(payment_id_change)){
									payType = PayType.WEIXIN;
									parserOrderData(order_sn);
								}
							} else {
								String payment_id_change = object.getString("payment_id");
								System.out.println("+++++++++++++>>>>>" + payment_id_change);
								ToastUtils.showToast(object.getString("msg"));
							}
						} catch (JSONException e) {
							ToastUtils.showToast("exception");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						System.out.println("===========");
						// Dismissing the dialog lets the user press confirm again. No message is
						// shown.
						progressDialog.dismiss();
					}
				});

	}

	/**
	 * Pay channel that parserOrderData switches on. It is set from ids "41" and "27".
	 */
	enum PayType {
		WEIXIN, ALIPAY
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key opens the order list and returns false without calling super or
		// finish, unlike the on-screen back in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,TotalOrderActivity.class);
			startActivity(intent);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Lists the goods of one order reply, while the activity sets up the list header separately.
	 */
	public class PurchaseCenterAdapter extends BaseAdapter {

		private PurChase3 purchase;

		public PurchaseCenterAdapter(PurChase3 purchase) {
			this.purchase = purchase;
		}

		@Override
		public int getCount() {
			// The goods list exists by the time this runs, because the order callback has already
			// looped over it before building the adapter.
			return purchase.getOrderGoods().size();
		}

		@Override
		public Objects getItem(int position) {
			// getView reads items straight from the reply, so no item object is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a new row is inflated, and its views cached in a Holder tag, only
			// when none is passed in.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(PurchaseActivity3.this)
						.inflate(R.layout.item_purchase, null);
				holder.ivGoodsPic = (ImageView) convertView
						.findViewById(R.id.iv_goods_pic);
				holder.ivGoodsName = (TextView) convertView
						.findViewById(R.id.iv_goods_name);
				holder.ivCountryFlag = (ImageView) convertView.findViewById(R.id.iv_product_list_country_flat);
				holder.ivGoodsPrice = (TextView) convertView
						.findViewById(R.id.tv_product_list_new_price);
				holder.ivGoodsNums = (TextView) convertView
						.findViewById(R.id.iv_goods_nums);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			PurChase3.OrderGoodsEntity entity = purchase.getOrderGoods().get(
					position);
			// Image paths in the reply are relative and are joined to the uploads base URL. The
			// bitmap helper is initialised on every call before use.
			BitmapHelper.init(PurchaseActivity3.this);
			BitmapHelper.getUtils()
					.display(
							holder.ivGoodsPic,
							"https://api.storefront.example/Uploads"
									+ entity.getGoods_image());
			BitmapHelper.getUtils().display(
					holder.ivCountryFlag,
					"https://api.storefront.example/Uploads" + entity.getImg());
			holder.ivGoodsName.setText(entity.getGoods_name());
			holder.ivGoodsPrice.setText("¥" + entity.getPrice());
			holder.ivGoodsNums.setText("x" + entity.getQuantity());
			return convertView;
		}

		/**
		 * Caches one row's views, so recycled rows skip findViewById.
		 */
		class Holder {
			private ImageView ivGoodsPic;
			private TextView ivGoodsName;
			private ImageView ivCountryFlag;
			private TextView ivGoodsPrice;
			private TextView ivGoodsNums;

		}

	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_STARTED_UPDATA_ADDRESS)){
				// The header is removed before reloading, because the load callback adds it again.
				mListGoods.removeHeaderView(header);
				get_orders_JsonByPostTest(order_id);
			}
		}
		
	}

}
