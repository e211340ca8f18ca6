/*
 * Shows a store's products in a paged grid loaded from a remote service. The list can be sorted by
 * add time, sort order or price, ascending or descending, and filtered by a category chosen in a
 * popup. onCreate reads the store and user ids and the intent extras, registers a local receiver
 * that refreshes the cart badge, and calls initView, which requests the categories; the first
 * product page loads only after that request succeeds. Pull-down, pull-up, header clicks and
 * category picks all read the same fields (mCurrentClick, ifClick, mCurrentPage_no,
 * mCurrentCate_id) to build one kind of getHomeListData request. When flag is 1, each grid cell
 * shows listing and recommendation toggles and a margin; otherwise it shows a cart button.
 */
package com.misavik.shopkeeper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.NetWorkUtils;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.CateBean;
import com.misavik.shopkeeper.vo.ProductList_bean;
import com.misavik.shopkeeper.vo.RequestShopInfo;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.widget.CustomRadioGroup;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the back button, the four header tabs and the cart entry. It tells them
 * apart by comparing the clicked view with the stored view fields, so those fields must be
 * assigned in initView before any click can arrive.
 */
public class ProductListActivity2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Held in a field so that the empty-area listener and each category button, all created in
	 * initPopTwo, can dismiss the popup when they are clicked.
	 */
	private PopupWindow pw;
	private View lineProductListFour;
	private ImageView ivProductCatergrayDef;
	private LinearLayout llProductListCatergray;
	private TextView mTxtFour;
	/**
	 * When true, pressing back starts GoodsManageActivity before this activity finishes.
	 */
	private boolean from_goods;
	
	private View mImgBack;
	private View mImgShare;
	private TextView mTxtTitle;
	/*************************** 商品列表筛选部分 *************************/
	private LinearLayout llProductListAddTime;
	private ImageView ivProductAddDef;
	private View lineProductListOne;
	private TextView mTxtOne;					//时间排序TextView

	private LinearLayout llProductListSaleCount;
	private ImageView ivProductSaleDef;
	private View lineProductListTwo;
	private TextView mTxtTwo;					//销量排序

	private LinearLayout llProductListPrice;
	private ImageView ivProductPriceDef;
	private View lineProductListThree;
	private TextView mTxtThree;					//价格排序

	/*************************** 购物车部分 *************************/
	private View mViewGotoShoppingCar;			//跳转购物车
	private TextView mtxtShoppingCarProductCount;

	/*************************** 商品列表 *************************/
	private PullToRefreshGridView mGridProductList;
	private GridView mGridView;

	private String store_id;
	private String user_id;
	private ProductListGridAdapter adapter;
	public static final String TAG = "ProductListActivity2";

	private ProgressDialog progressDialog; 
	/**
	 * This is a 1-based index of the category button to check when the popup opens. initPopTwo
	 * checks child selectPositon-1, and a pick stores finalX+1. For example, picking the third
	 * category stores 3, so the next popup checks child 2.
	 */
	private int selectPositon=1;
	/**
	 * Stays null until getCateListData succeeds, and the category tab refuses to open the popup
	 * while it is null. A status-0 reply also leaves it null.
	 */
	private CateBean cateBean=null;

	public static final String KEY_CATE_ID = "cate_id";

	/**
	 * The page to request. Header clicks and pull-down reset it to 1, and pull-up increments it
	 * before sending. A failure or a status-0 reply rolls it back by one, so a retry asks for the
	 * same page. For example, on page 3 a pull-up requests 4; if that fails the field returns to
	 * 3.
	 */
	private int mCurrentPage_no = 1;
	/**
	 * The adapter keeps this same list reference. That is why appending a later page and calling
	 * notifyDataSetChanged is enough to show it, and why upLoadRecommand can update entries here
	 * by grid position.
	 */
	private List<ProductList_bean.DataEntity> mProductlists = new ArrayList<ProductList_bean.DataEntity>();
	/**
	 * Starts from the KEY_CATE_ID extra and is null if that extra is absent. A category pick in
	 * the popup replaces it.
	 */
	private String mCurrentCate_id = "";
	/**
	 * The "flag" intent extra, default 0. A value of 1 turns on management mode: the cart entry is
	 * hidden and each cell shows the listing and recommendation toggles and the price margin.
	 */
	private int flag = 0;
	/**
	 * This direction is shared by all three sort tabs, so switching tabs flips it relative to the
	 * last request. For example, after an add_time request sent "asc", clicking the price tab
	 * sends "desc". The first click on any tab sends "desc", because the field starts at "asc".
	 */
	private String ifClick = "asc";//判断点击的状态
	/**
	 * 判断当前点击的是哪一个
	 */
	private int mCurrentClick = 0;//0、1、2    add sale price
	/**
	 * True while a recommendation request is in flight; recommend clicks are ignored until a
	 * callback of upLoadRecommand sets it back to false.
	 */
	private boolean isLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		// These cached ids are read only by initParams. The other requests read SPUtils again each
		// time they build a body.
		store_id = SPUtils.getString(mContext, "store_id", "");
		user_id = SPUtils.getString(mContext, "user_id", "");
		from_goods = getIntent().getBooleanExtra("from_goods", false);
		flag = this.getIntent().getIntExtra("flag", 0);
		mCurrentCate_id = getIntent().getStringExtra(KEY_CATE_ID);
		// The default of 1 checks the first category button when no position is passed.
		selectPositon = getIntent().getIntExtra("position", 1);
		// The receiver is created and registered here and unregistered in onDestroy through the
		// same mReceiver instance.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.misavik.shopkeeper.STARTED");
		mReceiver = new MyBroadcastReceiver();
		mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);

		// Runs last because initView reads flag and starts network requests.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	private MyBroadcastReceiver mReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.misavik.shopkeeper.STARTED")) {
				// A STARTED broadcast sent through the local manager refreshes the cart badge, so
				// it stays current after other screens change the cart.
				getShoppingCarProductCount();
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Created first because getCateListData, called later in this method, shows the dialog at
		// once.
		progressDialog = new ProgressDialog(this);
		mImgBack = findViewById(R.id.ll_back);
		mImgShare = findViewById(R.id.ll_share);
		mTxtTitle = (TextView) findViewById(R.id.tv_title);
		mTxtTitle.setText("商品列表");
		mImgBack.setOnClickListener(this);
		mImgShare.setVisibility(View.INVISIBLE);
		llProductListAddTime = (LinearLayout) findViewById(R.id.ll_product_list_add_time);
		ivProductAddDef = (ImageView) findViewById(R.id.iv_product_add_def);
		lineProductListOne = findViewById(R.id.line_product_list_one);
		mTxtOne = (TextView) findViewById(R.id.tv_text_one);
		//默认选中第一个
		ivProductAddDef.setImageResource(R.drawable.img_product_list_ckeck);
		lineProductListOne.setVisibility(View.VISIBLE);
		mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));

		llProductListSaleCount = (LinearLayout) findViewById(R.id.ll_product_list_sale_count);
		ivProductSaleDef = (ImageView) findViewById(R.id.iv_product_sale_def);
		lineProductListTwo = findViewById(R.id.line_product_list_two);
		mTxtTwo = (TextView) findViewById(R.id.tv_text_two);

		llProductListPrice = (LinearLayout) findViewById(R.id.ll_product_list_price);
		ivProductPriceDef = (ImageView) findViewById(R.id.iv_product_price_def);
		lineProductListThree = findViewById(R.id.line_product_list_three);
		mTxtThree = (TextView)findViewById(R.id.tv_text_three);

		//分类
		llProductListCatergray = (LinearLayout) findViewById(R.id.ll_product_list_catergray);
		ivProductCatergrayDef = (ImageView) findViewById(R.id.iv_product_catergray_def);
		lineProductListFour = findViewById(R.id.line_product_list_four);
		mTxtFour = (TextView) findViewById(R.id.tv_text_four);

		llProductListAddTime.setOnClickListener(this);
		llProductListSaleCount.setOnClickListener(this);
		llProductListPrice.setOnClickListener(this);
		llProductListCatergray.setOnClickListener(this);

		mtxtShoppingCarProductCount = (TextView) findViewById(R.id.tv_shopping_car_count);

		mGridProductList = (PullToRefreshGridView) findViewById(R.id.gv_product_list);
		mGridView = mGridProductList.getRefreshableView();

		// The category reply's success handler loads the first product page with add_time. If the
		// category request fails or returns status 0, the grid stays empty until the user pulls to
		// refresh.
		getCateListData();//请求分类数据
		getShoppingCarProductCount();

		mViewGotoShoppingCar = findViewById(R.id.rl_goto_shopping_car);
		// INVISIBLE hides the cart entry in management mode but keeps its layout space.
		if(flag == 1){
			mViewGotoShoppingCar.setVisibility(View.INVISIBLE);
		}else{
			mViewGotoShoppingCar.setVisibility(View.VISIBLE);
		}
		mViewGotoShoppingCar.setOnClickListener(this);

		mGridProductList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Page 1 makes the success handler in getHomeListData clear the list and set a new
				// adapter, so a pull-down replaces the grid instead of appending to it.
				mCurrentPage_no = 1;
				if(mCurrentClick == 0){
					if(ifClick.equals("asc")) {
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "asc", "add_time");
					}else{
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "desc", "add_time");
					}
				}else if(mCurrentClick == 1){
					if (ifClick.equals("asc")) {
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "asc", "sort_order");
					} else {
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "desc", "sort_order");
					}
				}else if(mCurrentClick == 2){
					if (ifClick.equals("asc")) {
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "asc", "price");
					} else {
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "desc", "price");
					}

				}



			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Each branch increments the page before asking for it with the current column and
				// direction. If mCurrentClick is outside 0 to 2, nothing is sent and the page is
				// left unchanged.
				if(mCurrentClick == 0){
					if(ifClick.equals("asc")) {
						mCurrentPage_no += 1;//加载下一页
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "asc", "add_time");
					}else{
						mCurrentPage_no += 1;//加载下一页
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "desc", "add_time");
					}
				}else if(mCurrentClick == 1){
					if (ifClick.equals("asc")) {
						mCurrentPage_no += 1;//加载下一页
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "asc", "sort_order");
					} else {
						mCurrentPage_no += 1;//加载下一页
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "desc", "sort_order");
					}
				}else if(mCurrentClick == 2){
					if (ifClick.equals("asc")) {
						mCurrentPage_no += 1;//加载下一页
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "asc", "price");
					} else {
						mCurrentPage_no += 1;//加载下一页
						getHomeListData(mCurrentPage_no,mCurrentCate_id, "desc", "price");
					}

				}



			}
		});
	}
	@Override
	public void onClick(View v) {
		// This runs for every click, including back and cart. For the sort tabs, page 1 makes the
		// reply replace the list. For the category tab, it means the later popup pick, which
		// requests page 1, leaves this field consistent with the loaded page.
		mCurrentPage_no = 1;
		if (v == mImgBack) {
			if(from_goods){
				startActivity(new Intent(this, GoodsManageActivity.class));
			}
			finish(); // 返回
		} else if (v == llProductListAddTime) {
			clearSelection();
			mCurrentClick = 0;
			// The request gets the new direction explicitly because ifClick is only updated
			// afterwards. A descending request shows img_product_list_unckeck_one and an ascending
			// one shows img_product_list_ckeck.
			if(ifClick.equals("asc")){
				this.getHomeListData(mCurrentPage_no,mCurrentCate_id, "desc", "add_time");
				ivProductAddDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));

				ifClick = "desc";
			}else{
				this.getHomeListData(mCurrentPage_no,mCurrentCate_id, "asc", "add_time");
				ivProductAddDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));

				ifClick = "asc";
			}

			lineProductListOne.setVisibility(View.VISIBLE);
		} else if (v == llProductListSaleCount) {
			clearSelection();
			mCurrentClick = 1;
			if(ifClick.equals("asc")) {
				this.getHomeListData(mCurrentPage_no,mCurrentCate_id, "desc", "sort_order");
				ivProductSaleDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));

				ifClick = "desc";
			}else{
				this.getHomeListData(mCurrentPage_no,mCurrentCate_id, "asc", "sort_order");
				ivProductSaleDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));

				ifClick = "asc";
			}
			lineProductListTwo.setVisibility(View.VISIBLE);
		} else if (v == llProductListPrice) {
			clearSelection();
			mCurrentClick = 2;
			if(ifClick.equals("asc")) {
				this.getHomeListData(mCurrentPage_no,mCurrentCate_id, "desc", "price");
				ivProductPriceDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtThree.setTextColor(getResources().getColor(R.color.color_app_main_home));

				ifClick = "desc";
			}else{
				this.getHomeListData(mCurrentPage_no,mCurrentCate_id, "asc", "price");
				ivProductPriceDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtThree.setTextColor(getResources().getColor(R.color.color_app_main_home));

				ifClick = "asc";
			}
			lineProductListThree.setVisibility(View.VISIBLE);
		}else if (v == llProductListCatergray) {//分类  --  弹出popwindow提示用户点击
			boolean isConn = NetWorkUtils.isConn(ProductListActivity2.this);
			// The popup needs both a live connection and categories that have already loaded;
			// otherwise only a network-error toast is shown.
			if(!isConn || cateBean == null){
				ToastUtils.showToast("网络错误,请检查网络-");
			}else {
				ivProductCatergrayDef.setImageResource(R.drawable.img_product_list_catergray);
				lineProductListFour.setVisibility(View.INVISIBLE);
				mTxtFour.setTextColor(getResources().getColor(R.color.color_app_main_home));

				// Once the popup is open, a pick calls setCheck, which puts the highlight back on
				// the active sort tab.
				alertAnimTwo(cateBean);
			}
		} else if (v == mViewGotoShoppingCar) {
			Intent mIntent = new Intent();
			mIntent.setClass(ProductListActivity2.this, ShopingCarActivity_new.class);
			startActivity(mIntent);
		}
	}

	/****
	 * 上架商品
	 * @param beanlists
	 * @param beanPosition
	 */
	private void getProductAdded(String goods_id,final List<ProductList_bean.DataEntity> beanlists,final int beanPosition,final ImageView imageView) {
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		store.setGoods_id(goods_id);
		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch does not run in
			// practice; if it did, a null entity would be set as the body.
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.store-service.example/FInterface/Goods/if_show", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result.toString();

						Log.e(TAG, jsonStr);
						// If the reply is not valid JSON, status stays -1 and msg stays empty. The
						// else branch then runs and, because the empty message does not match,
						// marks the item as "2".
						int status = -1;
						String msg = "";
						try {
							JSONObject object = new JSONObject(jsonStr);
							status = object.getInt("status");
							msg = object.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status == 0) {
							ToastUtils.showToast(msg);
						} else {
							ToastUtils.showToast(msg);
							if(msg.equals("上架成功")){
								beanlists.get(beanPosition).setIf_show("1");
								imageView.setImageResource(R.drawable.img_product_added);
							}else{
								beanlists.get(beanPosition).setIf_show("2");
								imageView.setImageResource(R.drawable.img_product_add);
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						ToastUtils.showToast("网络错误,请检查网络-");
					}
				});
	}

	/**
	 * Posts the user and store ids to the cart count endpoint and writes the result into the
	 * badge. A count of 0, including a reply that fails to parse, clears the badge text instead of
	 * showing "0".
	 */
	private void getShoppingCarProductCount() {
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.store-service.example/FInterface/Cart/cartCount", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result.toString();

						Log.e(TAG, jsonStr);
						int status = -1;
						String msg = "";
						int count = 0;
						try {
							JSONObject object = new JSONObject(jsonStr);
							status = object.getInt("status");
							msg = object.getString("msg");
							count = object.getInt("count");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status == 0) {
							ToastUtils.showToast(msg);
						} else {
							if(count==0){
								mtxtShoppingCarProductCount.setText("");
							}else{
								mtxtShoppingCarProductCount.setText(String.valueOf(count));
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						ToastUtils.showToast("网络错误,请检查网络-");
					}
				});
	}

	/**
	 * 抽取接口
	 */
	private void getHomeListData(int Page_no,String Cate_id,String goods_set,String addStyle) {
		HttpUtils http = new HttpUtils();
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		store.setCate_id(Cate_id);
		store.setPage_no(Page_no);
		store.setPage_count(10);
		store.setGoods_value(addStyle);//***获取商品列表的时候，添加的数据排序类型，【add_time 最新添加的商品 sort_order热卖 price 价格】，必须
		store.setGoods_set(goods_set);//获取商品列表升序或者降序【asc 升序 desc降序】，必须（结合goods_value使用）
		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.store-service.example/FInterface/Goods/goodsListForCate", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						String jsonStr = responseInfo.result.toString();

						Log.e(TAG, jsonStr);
						int status = -1;
						String msg = "";
						try {
							JSONObject object = new JSONObject(jsonStr);
							status = object.getInt("status");
							msg = object.getString("msg");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// On status 0, the refresh spinner is stopped and the page counter is
						// rolled back, so the next pull-up asks for the same page again.
						if (status == 0) {
							ToastUtils.showToast(msg);
							mGridProductList.onRefreshComplete();
							if (mCurrentPage_no > 1) {
								mCurrentPage_no -= 1;
							}
						} else {
							ProductList_bean productList_bean = Json_U
									.fromJson(jsonStr, ProductList_bean.class);
							if (productList_bean != null) {
								List<ProductList_bean.DataEntity> lists = productList_bean.getData();
								if (lists != null && lists.size() > 0) {
									if (mProductlists.contains(lists)) {//过滤
										ToastUtils.showToast("没有更多数据了！");
									} else {
										// For pages after the first, this addAll is the append. On
										// page 1 the list is then cleared and refilled with only
										// the new rows, dropping results from an earlier sort or
										// category.
										mProductlists.addAll(lists);
										if (mCurrentPage_no == 1) {
											mProductlists.clear();
											mProductlists.addAll(lists);
											// Page 1 gets a fresh adapter bound to the same
											// backing list, which also resets the grid's scroll
											// position.
											adapter = new ProductListGridAdapter(mProductlists);
											mGridView.setAdapter(adapter);
											mGridProductList.onRefreshComplete();
											adapter.notifyDataSetChanged();
										} else {
											// The adapter is still null when the first successful
											// load is not page 1, for example after an earlier
											// page-1 request failed.
											if (adapter == null) {
												adapter = new ProductListGridAdapter(mProductlists);
												mGridView.setAdapter(adapter);
											} else {
												adapter.notifyDataSetChanged();
											}
											mGridProductList.onRefreshComplete();
										}
									}
								} else {
									// An empty or missing data array shows the no-more-data toast
									// and stops the spinner.
									showToast("没有更多数据了！");
									mGridProductList.onRefreshComplete();
								}
							} else {
								showToast("没有更多数据了！");
								mGridProductList.onRefreshComplete();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Failures show no toast; they only hide the dialog, stop the spinner and
						// roll the page back by one, never below 1.
						progressDialog.dismiss();
						mGridProductList.onRefreshComplete();
						if (mCurrentPage_no > 1) {
							mCurrentPage_no -= 1;
						}
					}
				});
	}

	/**
	 * 请求第二个接口，获取分类
	 */
	private void getCateListData() {
		HttpUtils http = new HttpUtils();
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.store-service.example/FInterface/Index/shopList1", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss(); // 隐藏进度条

						String jsonStr = responseInfo.result.toString();

						Log.e(TAG, jsonStr);
						int status = -1;
						String msg = "";
						try {
							JSONObject object = new JSONObject(jsonStr);
							status = object.getInt("status");
							msg = object.getString("msg");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// On status 0, cateBean stays null, so later category-tab clicks show the
						// network-error toast instead of the popup.
						if (status == 0) {
							Toast.makeText(ProductListActivity2.this, msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							cateBean = Json_U.fromJson(jsonStr,CateBean.class);
							//通过分类获取商品列表
							getHomeListData(mCurrentPage_no, mCurrentCate_id, ifClick, "add_time");
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						progressDialog.dismiss(); // 隐藏进度条
					}
				});
	}

	/**
	 * 弹出popwindow 点击分类select 进行选择
	 * @param cateBean
	 */
	private void alertAnimTwo(final CateBean cateBean) {
		// initPopTwo runs before pw is assigned. Its listeners read pw only when clicked, and by
		// then the window below has been created.
		View popView2 = View.inflate(getApplicationContext(), R.layout.alert_category_two, null);
		initPopTwo(popView2,cateBean);
		startAnim(popView2);
		this.pw = new PopupWindow(this);
		this.pw.setFocusable(true);
		this.pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.pw.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup fills the screen, takes focus and is anchored under the category tab at offset
		// 0,0.
		this.pw.setBackgroundDrawable(new ColorDrawable());
		this.pw.setContentView(popView2);
		this.pw.showAsDropDown(this.llProductListCatergray, 0, 0);
	}

	private void initPopTwo(View popView,final  CateBean cateBean) {

		CustomRadioGroup customRadioGroup=(CustomRadioGroup) popView.findViewById(R.id.custom);
		// A click on the empty area outside the list closes the popup without changing the filter.
		popView.findViewById(R.id.ll_content_emputy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// One RadioButton is created for each category, in server order, so child index x matches
		// cateBean.data index x.
		for (int x = 0; x <cateBean.data.size() ; x++) {
			RadioButton radioButton=(RadioButton) View.inflate(ProductListActivity2.this, R.layout.item_radio_button, null);
			// A copy of the loop index that the click listener can capture.
			final int finalX = x;
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After a pick, setCheck puts back the highlight for the active sort tab. Page
					// 1 is then requested with the current column and direction, so the grid is
					// replaced with the new category's products.
					mCurrentCate_id = cateBean.data.get(finalX).cate_id;
					setCheck(mCurrentClick, ifClick);
					if (ifClick.equals("asc")) {
						if(mCurrentClick == 0){
							getHomeListData(1,mCurrentCate_id, "asc", "add_time");
						}else if(mCurrentClick == 1){
							getHomeListData(1,mCurrentCate_id, "asc", "sort_order");
						}else if(mCurrentClick == 2){
							getHomeListData(1,mCurrentCate_id, "asc", "price");
						}
					} else {
						if(mCurrentClick == 0){
							getHomeListData(1,mCurrentCate_id, "desc", "add_time");
						}else if(mCurrentClick == 1){
							getHomeListData(1,mCurrentCate_id, "desc", "sort_order");
						}else if(mCurrentClick == 2){
							getHomeListData(1,mCurrentCate_id, "desc", "price");
						}
					}
					if(pw!=null) {
						pw.dismiss();
					}
					selectPositon=finalX+1;
				}
			});
			radioButton.setText(cateBean.data.get(x).cate_name);
			customRadioGroup.addView(radioButton);
		}
		// getChildAt returns null for an index outside the children, so a stored position larger
		// than the category count, or 0, leaves no button checked.
		RadioButton radioButton=(RadioButton) customRadioGroup.getChildAt(selectPositon-1);
		if(radioButton!=null) {
			radioButton.setChecked(true);
		}
	}

	/**
	 * Binds the activity's product list to grid cells by position. It keeps the list reference it
	 * was given, so changes to mProductlists show up after notifyDataSetChanged.
	 */
	private class ProductListGridAdapter extends BaseAdapter{
		private List<ProductList_bean.DataEntity> lists;
		private Set<Integer> tags = null;
		public ProductListGridAdapter(List<ProductList_bean.DataEntity> lists){
			this.lists = lists;
			tags = new HashSet<Integer>();
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Objects getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}



		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The "0.00" pattern always shows two decimals; for example, "12.5" is shown as
			// "12.50".
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			Holder holder;
			// A recycled cell reuses the Holder stored in its tag instead of looking its views up
			// again.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(ProductListActivity2.this).inflate(R.layout.item_product_list2, null);
				holder.ivProductListPic = (ImageView) convertView.findViewById(R.id.iv_product_list_pic);
				holder.ivProductListCountryFlat = (ImageView) convertView.findViewById(R.id.iv_product_list_country_flat);
				holder.tvProductListCountryName = (TextView) convertView.findViewById(R.id.tv_product_list_country_name);
				holder.tvProductListShort = (TextView) convertView.findViewById(R.id.tv_product_list_short);
				holder.tvProductListShortText = (TextView) convertView.findViewById(R.id.tv_product_list_short_text);
				holder.tvProductListNewPrice = (TextView) convertView.findViewById(R.id.tv_product_list_new_price);
				holder.tvProductListOldPrice = (TextView) convertView.findViewById(R.id.tv_product_list_old_price);
				holder.ivProductListAddShoppingCar = (ImageView) convertView.findViewById(R.id.iv_product_list_add_shopping_car);
				holder.ivProductListAdded = (ImageView) convertView.findViewById(R.id.iv_product_list_added);
				holder.tvGet = (TextView) convertView.findViewById(R.id.tv_get);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				holder.rl_recommand = (RelativeLayout) convertView.findViewById(R.id.rl_recommand);
				holder.iv_recommand = (ImageView) convertView.findViewById(R.id.iv_recommand);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final ProductList_bean.DataEntity dataEntity = lists.get(position);
			holder.ivProductListPic.setOnClickListener(new MyProductClickListener(dataEntity));

			if(flag == 1){
				final Holder finalHolder = holder;
				holder.rl_recommand.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A product must be listed (if_show "1") before it can be recommended.
						// Each click sends the opposite of the current if_recommend: "Y" sends
						// "N", and anything else sends "Y". isLoad blocks a second click until the
						// reply arrives.
						if(!lists.get(position).getIf_show().equals("1")){
							ToastUtils.showToast("请先上架该商品");
						}else{
							if(!isLoad){
								if("Y".equals(lists.get(position).if_recommend) ){
									isLoad = true;
									System.out.println("quxiao+******");
									upLoadRecommand("https://api.store-service.example/FInterface/Goods/ifRecommendGoodsids1", dataEntity.getGoods_id(), "N",position,finalHolder.iv_recommand);
								}else{
									isLoad = true;
									System.out.println("kaiqi+****");
									upLoadRecommand("https://api.store-service.example/FInterface/Goods/ifRecommendGoodsids1", dataEntity.getGoods_id(), "Y",position,finalHolder.iv_recommand);
								}
							}
						}

					}
				});
				// The icon reflects the model value on every bind, so recycled cells do not keep
				// another product's state.
				if("Y".equals(dataEntity.if_recommend)){
					holder.iv_recommand.setImageResource(R.drawable.recommand);
				}else{
					holder.iv_recommand.setImageResource(R.drawable.unrecommand);
				}
				holder.ivProductListAddShoppingCar.setVisibility(View.GONE);
				holder.ivProductListAdded.setVisibility(View.VISIBLE);

				holder.rl.setTag(position);
				holder.rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener reads lists.get(position) at click time and passes this
						// cell's icon, so the reply can update the model entry and the image in
						// place.
						getProductAdded(lists.get(position).getGoods_id(),lists,position,finalHolder.ivProductListAdded);
					}
				});

				if(lists.get(position).getIf_show().equals("1")){
					holder.ivProductListAdded.setImageResource(R.drawable.img_product_added);
				}else{
					holder.ivProductListAdded.setImageResource(R.drawable.img_product_add);
				}
				// The margin is price minus in_price. For example, price "25" and in_price "18.3"
				// give "¥6.70". A value that Double.parseDouble cannot parse throws
				// NumberFormatException while the cell is being bound.
				double price = Double.parseDouble(lists.get(position).getPrice());
				double inPrice = Double.parseDouble(lists.get(position).getIn_price());
				double prePrice = price - inPrice;
				holder.tvGet.setText("¥"+decimalFormat.format(prePrice));
			}else{
				// In shopping mode the cart icon is shown and the listing toggle is hidden.
				holder.ivProductListAddShoppingCar.setVisibility(View.VISIBLE);
				holder.ivProductListAdded.setVisibility(View.GONE);
				holder.ivProductListAddShoppingCar.setOnClickListener(new MyProductClickListener(dataEntity));
			}
			// 加载商品图片
			String url = dataEntity.getDefault_image();
			String urlFlag = dataEntity.getImg();
			// An empty img value shows the bundled flag drawable. Otherwise the flag is loaded
			// from the uploads path, just as the product picture is loaded from default_image.
			if(urlFlag.equals("")){
				holder.ivProductListCountryFlat.setImageResource(R.drawable.img_product_flat);
				BitmapHelper.init(ProductListActivity2.this);
				BitmapHelper.getUtils().display(holder.ivProductListPic, "https://api.store-service.example/Uploads"+url);
			}else{
				BitmapHelper.init(ProductListActivity2.this);
				BitmapHelper.getUtils().display(holder.ivProductListPic, "https://api.store-service.example/Uploads"+url);
				BitmapHelper.getUtils().display(holder.ivProductListCountryFlat, "https://api.store-service.example/Uploads"+urlFlag);
			}

			holder.tvProductListShort.setText(dataEntity.getGoods_name());
			// The sale price and the market price are both shown with two decimals; a non-numeric
			// value makes Double.valueOf throw.
			holder.tvProductListNewPrice.setText("¥"+decimalFormat.format(Double.valueOf(dataEntity.getPrice())));
			String string=dataEntity.getMarket_price();
			SpannableString sp=new SpannableString(string);
			sp.setSpan(new StrikethroughSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvProductListOldPrice.setText(decimalFormat.format(Double.valueOf(string)));
			return convertView;
		}

		/**
		 * Caches the cell's view lookups; it is stored in the cell's tag and read back when the
		 * view is recycled.
		 */
		class Holder{
			private RelativeLayout rl;
			private RelativeLayout rl_recommand;
			private ImageView ivProductListPic; // 商品图片
			private ImageView ivProductListCountryFlat; // 商品国旗
			private TextView tvProductListCountryName; // 商品国家名称
			private TextView tvProductListShort; // 商品描述
			private TextView tvProductListShortText; // 商品描述二
			private TextView tvProductListNewPrice; // 商品价格
			private TextView tvProductListOldPrice; // 商品原价
			private ImageView ivProductListAddShoppingCar; // 加入购物车
			private ImageView ivProductListAdded;
			private TextView tvGet;
			private ImageView iv_recommand;
		}
	}

	private class MyProductClickListener implements View.OnClickListener{
		private ProductList_bean.DataEntity dataEntity;
		public MyProductClickListener(ProductList_bean.DataEntity dataEntity){
			this.dataEntity = dataEntity;
		}
		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Measures the popup content, makes it fully opaque and animates its vertical translation to 0
	 * over 300 ms.
	 */
	private void startAnim(View popView) {
		popView.measure(0, 0);
		ViewHelper.setAlpha(popView, 1.0F);
		ViewPropertyAnimator.animate(popView).translationY(0.0F).setDuration(300L).start();
	}

	/**
	 * 选中的状态 第几个 是asc 状态
	 * @param mCurrentClick
	 * @param ifClick
	 */
	private void setCheck(int mCurrentClick, String ifClick){
		clearSelection();
		if(mCurrentClick == 0){
			if(ifClick.equals("asc")) {
				ivProductAddDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));
			}else{
				ivProductAddDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));
			}
			lineProductListOne.setVisibility(View.VISIBLE);
		}else if(mCurrentClick == 1){
			if (ifClick.equals("asc")) {
				ivProductSaleDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));
			} else {
				ivProductSaleDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));
			}
			lineProductListTwo.setVisibility(View.VISIBLE);
		}else if(mCurrentClick == 2){
			if (ifClick.equals("asc")) {
				ivProductPriceDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtThree.setTextColor(getResources().getColor(R.color.color_app_main_home));
			} else {
				ivProductPriceDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtThree.setTextColor(getResources().getColor(R.color.color_app_main_home));
			}
			lineProductListThree.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the recommend flag for one product. A reply with status 1 stores "Y" and the
	 * recommended icon, and status 0 stores "N" and the plain icon. Any other status, a parse
	 * error or a failure only shows a toast. Every path clears isLoad so the next recommend click
	 * is accepted. The entry is updated through mProductlists, the same list the adapter holds.
	 */
	private void upLoadRecommand(String url, String good_id, final String if_recommend, final int position, final ImageView iv) {
		// 5000 is passed as the HttpUtils timeout for this request.
		HttpUtils http = new HttpUtils(5000);
		RequestParams params = new RequestParams();
		initParams(params, good_id, if_recommend);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if(status == 1){
						mProductlists.get(position).if_recommend = "Y";
						iv.setImageResource(R.drawable.recommand);
						isLoad = false;
						ToastUtils.showToast("推荐成功");
					}else if(status == 0){
						mProductlists.get(position).if_recommend = "N";
						iv.setImageResource(R.drawable.unrecommand);
						isLoad = false;
						ToastUtils.showToast("取消推荐成功");
					}else{
						isLoad = false;
						ToastUtils.showToast("失败了,请检查网络-");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isLoad = false;
					ToastUtils.showToast("失败了,请检查网络");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				isLoad = false;
				ToastUtils.showToast("失败,请检查网络");
			}
		});
	}

	/**
	 * Builds the JSON body from the user_id and store_id cached in onCreate, not from a fresh
	 * SPUtils read as the other requests do.
	 */
	private void initParams(RequestParams params, String good_id, String if_recommend) {
		params.addHeader("Content-Type", "application/json");
		RequestShopInfo requestShopInfo = new RequestShopInfo();
		requestShopInfo.setUser_id(user_id);
		requestShopInfo.setStore_id(store_id);
		requestShopInfo.setGoods_id(good_id);
		requestShopInfo.if_recommend = if_recommend;
		String s = Json_U.toJson(requestShopInfo);
		System.out.println("--------"+s);
		StringEntity entity = null;
		try {
			entity = new StringEntity(s,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);
	}

	/**
	 * 清除选中
	 */
	private void clearSelection() {
		// Resets the three sort tabs to the unchecked icon, grey text and hidden underline. The
		// category tab keeps its own icon and the main colour and also loses its underline.
		ivProductAddDef.setImageResource(R.drawable.img_product_list_unckeck);
		ivProductSaleDef.setImageResource(R.drawable.img_product_list_unckeck);
		ivProductPriceDef.setImageResource(R.drawable.img_product_list_unckeck);
		ivProductCatergrayDef.setImageResource(R.drawable.img_product_list_catergray);

		mTxtOne.setTextColor(getResources().getColor(R.color.mine_text_color2));
		mTxtTwo.setTextColor(getResources().getColor(R.color.mine_text_color2));
		mTxtThree.setTextColor(getResources().getColor(R.color.mine_text_color2));
		mTxtFour.setTextColor(getResources().getColor(R.color.color_app_main_home));

		lineProductListOne.setVisibility(View.INVISIBLE);
		lineProductListTwo.setVisibility(View.INVISIBLE);
		lineProductListThree.setVisibility(View.INVISIBLE);
		lineProductListFour.setVisibility(View.INVISIBLE);
	}

}
