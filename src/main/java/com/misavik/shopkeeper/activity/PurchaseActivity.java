/*
 * Shows a checkout screen: on creation it posts the stored user and store ids as JSON to the cart
 * balance service. It fills the totals, consignee details and item list from the reply, and lets
 * the user pick one of two payment methods. The confirm button posts the address and payment ids
 * to create an order. On success it hands the order number and total to the chosen payment helper,
 * then opens the order list. A local broadcast of the address-update action removes the list
 * header and reloads the balance. The purchase field, payType and the isPaying flag are shared
 * between the click handler and the network callbacks.
 */
package com.misavik.shopkeeper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.misavik.shopkeeper.pay.AlipayUtils;
import com.misavik.shopkeeper.pay.WeiXinPayUtils;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.OrderParserBean;
import com.misavik.shopkeeper.vo.Purchase2;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Objects;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "PurchaseActivity";
	//确认支付
	private Button mBtnConformAford;
	//返回按钮
	private View mImgBack;
	//商品清单列表
	private ListView mListGoods;
	//头部View
	private View header;
	//分享
	private View mImgShare;
	//标题
	private TextView mTxtTitle;

	private TextView tvShangpingCountTotal;//共三件商品等剩余内容

	private ProgressDialog progressDialog;
	private PurchaseCenterAdapter adapter;
	private TextView mTxtZhangguiPrice;
	private TextView mTxtLiRun;
	/**
	 * Holds order_amount exactly as the balance reply gave it, without formatting; this string is
	 * the amount passed to both payment helpers.
	 */
	private String totalPrice;
	private TextView mTxtOrderPrice;
	private View mImgAiliPay;
	private View mImgWeChatPay;
	private ImageView mImgWeChatSelect;
	private ImageView mImgAliSelect;
	private TextView tvShouhuorenName;
	private TextView tvShouhuorenPhone;
	private TextView tvShouhuorenAddress;
	/**
	 * Stays null until the first balance reply parses; the confirm button and the payment id
	 * carried across reloads both depend on it.
	 */
	private Purchase2 purchase = null;
	private RelativeLayout ll_alipay;
	private RelativeLayout ll_wechat_pay;
	private TextView tvShangpingTotalPrice;//商品总金额
	private TextView txtYunfei;//邮费
	/**
	 * Decides which payment helper runs after the order is created; onClick sets it together with
	 * the payment id string sent to the server.
	 */
	enum PayType {
		WEIXIN,ALIPAY
	}
	private PayType payType = PayType.WEIXIN;
	/**
	 * Must equal the action string used by whoever sends the address-update broadcast; without
	 * static modifiers it is reachable from other classes in this package.
	 */
	static final String ACTION_STARTED_UPDATA_ADDRESS= "com.misavik.shopkeeper.UPDATA_ADDRESS";

	/**
	 * 控件初始化
	 */
	private void assignViews() {
		mImgBack = findViewById(R.id.ll_back);
		mImgShare = findViewById(R.id.ll_share);
		mTxtTitle = (TextView) findViewById(R.id.tv_title);
		mTxtTitle.setText("商品支付");
		//返回事件
		mImgBack.setOnClickListener(this);
		//隐藏分享
		mImgShare.setVisibility(View.INVISIBLE);
		//购买商品列表
		mListGoods = (ListView) findViewById(R.id.list_buy_goods);
		tvShangpingCountTotal = (TextView) findViewById(R.id.tv_shangping_count_total);
		txtYunfei = (TextView) findViewById(R.id.tv_yun_fei);
		tvShangpingTotalPrice = (TextView) findViewById(R.id.tv_shangping_total_price);
		//订单总价
		mTxtOrderPrice = (TextView) findViewById(R.id.order_price);
		//掌柜价
		mTxtZhangguiPrice = (TextView) findViewById(R.id.shopkeeper_price);
		//利润
		mTxtLiRun = (TextView) findViewById(R.id.profit_price);
		//头布局
		header = LayoutInflater.from(PurchaseActivity.this).inflate(
				R.layout.head_purchase, null);
		tvShouhuorenName = (TextView) header.findViewById(R.id.tv_shouhuoren_name);
		tvShouhuorenPhone = (TextView) header.findViewById(R.id.tv_shouhuoren_phone);
		tvShouhuorenAddress = (TextView) header.findViewById(R.id.tv_shouhuoren_address);

		// 添加地址
		View mAddress=header.findViewById(R.id.ll_address_manager);
		//支付宝支付
		mImgAiliPay = header.findViewById(R.id.iv_alipay);
		//微信支付
		mImgWeChatPay = header.findViewById(R.id.iv_wechat_pay);
		ll_alipay = (RelativeLayout) header.findViewById(R.id.ll_alipay);
		ll_wechat_pay = (RelativeLayout) header.findViewById(R.id.ll_wechat_pay);


		//支付图片
		mImgAliSelect = (ImageView) header.findViewById(R.id.iv_alipay_selected);
		mImgWeChatSelect = (ImageView) header.findViewById(R.id.iv_wechatpay_selected);
		//支付方式点击事件
		ll_alipay.setOnClickListener(this);
		ll_wechat_pay.setOnClickListener(this);
		//监听事件
		mAddress.setOnClickListener(goAddresslistener);

		//确认付款按钮
		mBtnConformAford = (Button) findViewById(R.id.btn_confirm_to_aford_product);
		mBtnConformAford.setOnClickListener(this);
	}

	/**
	 * 第一步走这儿
	 * @param savedInstanceState
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before getPurchaseListData, which shows it straight away.
		progressDialog=new ProgressDialog(this);
		setContentView(R.layout.activity_purchase);
		// 获取LocalBroadcastManager实例
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// 注册地址更新广播
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_STARTED_UPDATA_ADDRESS);
		mReceiver = new MyBroadcastReceiver();
		// Registered before the first load so an address change made while this screen exists
		// triggers a reload.
		mLocalBroadcastManager.registerReceiver(mReceiver, mIntentFilter);
		assignViews();


		// Runs after assignViews because the callback writes into the views and the header found
		// there.
		getPurchaseListData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would still get
		// broadcasts after the activity is gone.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	private void getPurchaseListData() {
		HttpUtils http = new HttpUtils();
		progressDialog.show();
		// 设置参数
		RequestParams params = new RequestParams();
		// The body is a raw JSON string, not form parameters, so the header declares JSON.
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		// Falls back to an empty string when no id is stored.
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			// UTF-8 is always supported by Java, so the catch does not run and the entity is
			// non-null.
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shopkeeper.example/FInterface/Cart/balance", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("------------->>>>" + responseInfo.result);
				progressDialog.dismiss();
				String jsonStr = responseInfo.result;
				Log.e(TAG, jsonStr);
				try {
					//重新加载时保留已选的支付方式
					String payment_id = purchase == null ? null : purchase.getPayment().getPayment_id();
					purchase = Json_U.fromJson(jsonStr,Purchase2.class);
					if (purchase != null) {
						if (payment_id != null) {
							purchase.getPayment().setPayment_id(payment_id);
						}
						//商品总件数
						int totalCount=0;
						//进价总金额
						double inPrice = 0;
						// Sums item counts and quantity times in_price, e.g. items of 2×30.00 and
						// 1×15.00 give totalCount 3 and inPrice 75.0.
						for (int i=0;i<purchase.getData().size();i++) {
							//商品总件数
							totalCount+=Integer.parseInt(purchase.getData().get(i).getQuantity());
							//进价总金额
							int count = Integer.parseInt(purchase.getData().get(i).getQuantity());
							double zhangguiPrice = Double.parseDouble(purchase.getData().get(i).getIn_price());
							inPrice += count * zhangguiPrice;
						}
						//共几件商品
						tvShangpingCountTotal.setText(totalCount+"");
						//邮费
						double postage=Double.parseDouble(purchase.getPostage_fee());
						//格式化double位小数点
						DecimalFormat myformat=new DecimalFormat("0.00");
						//邮费
						String Postage_fee=myformat.format(postage);
						txtYunfei.setText("￥"+Postage_fee);
						//商品总金额
						double toTal=Double.parseDouble(purchase.getOrder_amount());
						//总金额格式化
						String newTotal=myformat.format(toTal);
						//商品总金额
						mTxtOrderPrice.setText("¥"+newTotal);
						// Cost to the shopkeeper is item cost plus postage, e.g. 75.0 + 8.0 =
						// 83.0.
						double inZhanggui = inPrice + postage;
						tvShangpingTotalPrice.setText("¥"+myformat.format(toTal));
						//掌柜价
						mTxtZhangguiPrice.setText("¥"+myformat.format(inZhanggui));
						//利润
						double LiSun=Double.parseDouble(newTotal)-Double.parseDouble(myformat.format(inZhanggui));
						mTxtLiRun.setText("¥"+myformat.format(LiSun));
                        //收货人信息
						tvShouhuorenName.setText(purchase.getAddress().getConsignee());
						tvShouhuorenPhone.setText(purchase.getAddress().getPhone_tel());
						// Region and street are trimmed and joined with no separator between them.
						String address = purchase.getAddress().getRegion_name().trim()+purchase.getAddress().getAddress().trim();
						tvShouhuorenAddress.setText(address);
						totalPrice = purchase.getOrder_amount();
						adapter = new PurchaseCenterAdapter(purchase);
						// The header is added on every successful load; the receiver removes it
						// first, so it never appears twice.
						mListGoods.addHeaderView(header);
						mListGoods.setAdapter(adapter);
					}
				} catch (Exception e) {
					ToastUtils.showToast("你还未设置收货地址");
					startActivity(new Intent(PurchaseActivity.this, AddressActivity.class).putExtra("cart", 1));
					finish();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				// A failed request only hides the dialog; the screen keeps whatever it showed
				// before.
				progressDialog.dismiss();
			}
		});
	}

	/*
	 * 确认支付生成订单
	 */
	private void parserOrderData(String addr_id, String payment_id) {
		HttpUtils http = new HttpUtils();
		progressDialog.show();
		// 设置参数
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		store.setAddr_id(addr_id);
		store.setPayment_id(payment_id);
		String jsonStr = Json_U.toJson(store);
		Log.e(TAG, jsonStr);
		System.out.println("#########" + jsonStr);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shopkeeper.example/FInterface/Order/index", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("------------------------>>>>>" + responseInfo.result);
				progressDialog.dismiss();
				// Cleared on every response so the confirm button works again, whatever the
				// status.
				isPaying = false;
				String jsonStr = responseInfo.result.toString();
				Log.e(TAG, jsonStr);
				// Stays -1 when the reply is not JSON or lacks status; no branch matches then, so
				// only the dialog is dismissed.
				int status = -1;
				String msg = "";
				try {
					JSONObject object = new JSONObject(jsonStr);
					status = object.getInt("status");
					msg = object.getString("msg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Statuses 0–2, 4 and 5 only show the server message. Status 3 shows it longer,
				// returns to the shopping cart and closes. Status 6 means the order was created.
				if (status == 0) {
					Toast.makeText(PurchaseActivity.this, msg,Toast.LENGTH_SHORT).show();
				} else if (status == 1) {
					Toast.makeText(PurchaseActivity.this, msg,Toast.LENGTH_SHORT).show();
				} else if (status == 2) {
					Toast.makeText(PurchaseActivity.this, msg,Toast.LENGTH_SHORT).show();
				} else if (status== 3) {
					Toast.makeText(PurchaseActivity.this, msg,Toast.LENGTH_LONG).show();
					startActivity(new Intent(PurchaseActivity.this, ShopingCarActivity_new.class));
					finish();
				} else if (status == 4) {
					Toast.makeText(PurchaseActivity.this, msg,Toast.LENGTH_SHORT).show();
				} else if (status == 5) {
					Toast.makeText(PurchaseActivity.this, msg,Toast.LENGTH_SHORT).show();;
				} else if (status == 6) {//成功
					try {
						// The order number comes from the data object of the same reply already
						// read for status.
						OrderParserBean parserBean = Json_U.fromJson(jsonStr,OrderParserBean.class);
						String order_sn = parserBean.getData().getOrder_sn();
						Toast.makeText(PurchaseActivity.this, "订单生成成功", Toast.LENGTH_SHORT).show();
						switch (payType) {
							case WEIXIN://微信支付
								// The WeChat branch only constructs the helper with the total and
								// order number, while the Alipay branch constructs it and then
								// calls pay.
								WeiXinPayUtils weiXinPayUtils = new WeiXinPayUtils(PurchaseActivity.this, totalPrice, order_sn);
								break;
							case ALIPAY://支付宝支付
								AlipayUtils alipayUtils = new AlipayUtils(PurchaseActivity.this);
								alipayUtils.pay(totalPrice,order_sn);
								break;
						}
                        //跳转到我的订单界面
						Intent intent = new Intent(PurchaseActivity.this, TotalOrderActivity.class);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						// A reply that cannot be mapped to an order number shows an error and
						// leaves the screen open.
						ToastUtils.showToast("商品信息错误");
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				progressDialog.dismiss();
				isPaying = false;
			}
		});
	}
	  private View.OnClickListener goAddresslistener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent();
				mIntent.setClass(PurchaseActivity.this, AddressListActivity.class);
				startActivity(mIntent);
			}
		};
	//防止按钮多次点击
	private boolean isPaying = false;
	@Override
	public void onClick(View v) {
		if (v == mImgBack) {
			finish();
		} else if (v == mBtnConformAford) {//确认支付
			// Needs a loaded purchase, because the address and payment ids come from it.
			if (purchase != null && !isPaying) {
				isPaying = true;
				parserOrderData(purchase.getAddress().getAddr_id(),purchase.getPayment().getPayment_id());
			}
		} else if (v == ll_alipay) {
			mImgAliSelect.setImageResource(R.drawable.puchase_selected_car);
			mImgWeChatSelect.setImageResource(R.drawable.cb_normal);
			// Changes the payment id string sent with the next order and the selected icon; the
			// same happens with the other value in the branch below.
			purchase.getPayment().setPayment_id("27");
			payType = PayType.ALIPAY;
		} else if (v == ll_wechat_pay) {
			mImgAliSelect.setImageResource(R.drawable.cb_normal);
			mImgWeChatSelect.setImageResource(R.drawable.puchase_selected_car);
			purchase.getPayment().setPayment_id("41");
			payType = PayType.WEIXIN;
		}
	}

	//适配器
	public class PurchaseCenterAdapter extends BaseAdapter {
		private Purchase2 purchase;
		public PurchaseCenterAdapter(Purchase2 purchase) {
			this.purchase = purchase;
		}

		@Override
		public int getCount() {
			return purchase.getData().size();
		}
		@Override
		public Objects getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they are not stable across reloads.
			return position;
		}
		@Override
		public View getView(int position, View convertview, ViewGroup parents) {
			Holder holder;
			// A recycled row reuses the holder stored in its tag; only a new row is inflated and
			// looked up.
			if (convertview == null) {
				holder = new Holder();
				convertview = LayoutInflater.from(PurchaseActivity.this).inflate(R.layout.item_purchase, null);
				holder.ivGoodsPic = (ImageView) convertview.findViewById(R.id.iv_goods_pic);
				holder.ivGoodsName = (TextView) convertview.findViewById(R.id.iv_goods_name);
				holder.ivCountryFlag = (ImageView) convertview.findViewById(R.id.iv_product_list_country_flat);
				holder.ivGoodsPrice = (TextView) convertview.findViewById(R.id.tv_product_list_new_price);
				holder.ivGoodsNums = (TextView) convertview.findViewById(R.id.iv_goods_nums);
				convertview.setTag(holder);
			} else {
				holder = (Holder) convertview.getTag();
			}
			Purchase2.DataEntity entity = purchase.getData().get(position);
			BitmapHelper.init(PurchaseActivity.this);
			// The goods image and country flag paths from the item are appended to the uploads
			// base address.
			BitmapHelper.getUtils().display(holder.ivGoodsPic, "https://api.shopkeeper.example/Uploads" + entity.getDefault_image());
			BitmapHelper.getUtils().display(holder.ivCountryFlag, "https://api.shopkeeper.example/Uploads" + entity.getImg());
			holder.ivGoodsName.setText(entity.getGoods_name());
			holder.ivGoodsPrice.setText("¥" + entity.getPrice());
			holder.ivGoodsNums.setText("x" + entity.getQuantity());
			return convertview;
		}

		/**
		 * Caches the row's child views so getView skips findViewById on recycled rows.
		 */
		class Holder {
			private ImageView ivGoodsPic;
			private ImageView ivCountryFlag;
			private TextView ivGoodsName;
			private TextView ivGoodsPrice;
			private TextView ivGoodsNums;
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}



	// 本地动作监听接收器
	private MyBroadcastReceiver mReceiver;
	// LocalBroadcastManager
	private LocalBroadcastManager mLocalBroadcastManager;

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			/*
			 * 接收广播后执行我们的代码
			 */
			if (intent.getAction().equals(ACTION_STARTED_UPDATA_ADDRESS)) {
				// The header is removed before reloading because the reload callback adds it
				// again.
				mListGoods.removeHeaderView(header);
				getPurchaseListData();
			}
		}
	}
	}
