/*
 * Shows a store's products for one category in a pull-to-refresh grid and lets the user sort them
 * by add time, sales order or price, or pick another category from a popup. At startup the
 * category list is fetched first, and only when that succeeds is the first product page requested,
 * sorted by add_time. Sorting and paging state is shared across the tab clicks, the refresh
 * callbacks and the popup: mCurrentClick picks the sort field, ifClick holds the direction,
 * mCurrentPage_no tracks paging and mCurrentCate_id the category. Every product request feeds
 * mProductlists, which the grid adapter reads by reference. When the launching intent's flag is 1,
 * each cell shows a listing toggle instead of the cart button, and a local broadcast refreshes the
 * cart count badge.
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
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.widget.CustomRadioGroup;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag under which every raw server response in this screen is written.
	 */
	public static final String TAG = "ProductListActivity";
	/**
	 * Intent extra key for the initial category id; if the extra is absent the id is null and is
	 * sent to the server as is.
	 */
	public static final String KEY_CATE_ID = "cate_id";

	private View mImgBack, mImgShare;
	private TextView mTxtTitle;

	private LinearLayout llProductListAddTime, llProductListSaleCount, llProductListPrice, llProductListCatergray;
	private ImageView ivProductAddDef, ivProductSaleDef, ivProductPriceDef, ivProductCatergrayDef;
	private View lineProductListOne, lineProductListTwo, lineProductListThree, lineProductListFour;
	private TextView mTxtOne, mTxtTwo, mTxtThree, mTxtFour;
	private PullToRefreshGridView mGridProductList;
	private GridView mGridView;

	private ProductListGridAdapter adapter;
	/**
	 * 1-based index of the category radio button checked when the popup opens; starts from the
	 * "position" extra (default 1) and becomes finalX + 1 after a category is picked.
	 */
	private int selectPositon = 1;
	private PopupWindow pw;
	/**
	 * Stays null until the category request succeeds; while it is null the category tab only shows
	 * a network error toast.
	 */
	private CateBean cateBean = null;
	/**
	 * Current page: reset to 1 by tab clicks and pull-down, raised by pull-up, and lowered again
	 * when a page request fails or returns status 0, so the next pull-up retries the same page.
	 */
	private int mCurrentPage_no = 1;
	/**
	 * Backing list shared by reference with the grid adapter, so changing it and calling
	 * notifyDataSetChanged redraws the grid without a new adapter.
	 */
	private List<ProductList_bean.DataEntity> mProductlists = new ArrayList<>();
	private String mCurrentCate_id = "";

	private LocalBroadcastManager mLocalBroadcastManager;
	private MyBroadcastReceiver mReceiver;

	private View mViewGotoShoppingCar;
	private TextView mtxtShoppingCarProductCount;
	/**
	 * Mode switch from the intent: 1 hides the cart shortcut and shows a listing toggle on each
	 * item; any other value shows the cart button and shortcut.
	 */
	private int flag = 0;
	private ProgressDialog progressDialog;
	private ImageView iv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		// The extras are read before initView because initView uses flag for visibility and starts
		// the first request with mCurrentCate_id.
		flag = this.getIntent().getIntExtra("flag", 0);
		mCurrentCate_id = this.getIntent().getStringExtra(KEY_CATE_ID);
		selectPositon = this.getIntent().getIntExtra("position",1);

		// Registers for the STARTED action so the cart badge can be refreshed from elsewhere; the
		// matching unregister is in onDestroy.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.misavik.shopkeeper.STARTED");
		mReceiver = new MyBroadcastReceiver();
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same receiver instance registered in onCreate; skipping this would keep
		// the activity reachable from the broadcast manager after it is destroyed.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}

	/**
	 * Binds the views, draws the add-time tab as the selected default, starts the category and
	 * cart count requests, and installs the pull-to-refresh listeners.
	 */
	private void initView() {
		progressDialog=new ProgressDialog(this);
		iv = (ImageView) findViewById(R.id.iv);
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
		// The default look (ascending icon, highlighted text, visible underline) matches the
		// initial field values mCurrentClick = 0 and ifClick = "asc".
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
		mTxtThree = (TextView) findViewById(R.id.tv_text_three);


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

		// The category request chains into the first product list request on success, so the grid
		// stays empty until categories have loaded.
		getCateListData();
		getShoppingCarProductCount();

		mViewGotoShoppingCar = findViewById(R.id.rl_goto_shopping_car);
		// In mode 1 the cart shortcut is hidden but still takes up its space, since INVISIBLE
		// rather than GONE is used.
		if (flag == 1) {
			mViewGotoShoppingCar.setVisibility(View.INVISIBLE);
		} else {
			mViewGotoShoppingCar.setVisibility(View.VISIBLE);
		}


		mViewGotoShoppingCar.setOnClickListener(this);
		// OnRefreshListener2 gives separate callbacks for pull-down (reload first page) and
		// pull-up (load next page).
		mGridProductList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down reloads page 1 with the current tab and direction; unlike a tab click,
				// it does not flip the direction.
				mCurrentPage_no=1;
				// mCurrentClick maps 0 to add_time, 1 to sort_order and 2 to price; any other
				// value sends no request.
				if(mCurrentClick==0){
					if(ifClick.equals("asc")){
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "add_time");
					}else{
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "add_time");
					}
				} else if (mCurrentClick == 1) {
					if(ifClick.equals("asc")){
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "sort_order");
					}else{
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "sort_order");
					}
				} else if (mCurrentClick == 2) {
					if(ifClick.equals("asc")){
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "price");
					}else{
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "price");
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is raised before the request: on page 2 a pull-up asks for page 3, and
				// if that fails or returns status 0 the callback lowers it back to 2.
				if(mCurrentClick==0){
					if(ifClick.equals("asc")){
						mCurrentPage_no++;
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "add_time");
					}else{
						mCurrentPage_no++;
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "add_time");
					}
				} else if (mCurrentClick == 1) {
					if(ifClick.equals("asc")){
						mCurrentPage_no++;
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "sort_order");
					}else{
						mCurrentPage_no++;
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "sort_order");
					}
				} else if (mCurrentClick == 2) {
					if(ifClick.equals("asc")){
						mCurrentPage_no++;
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "price");
					}else{
						mCurrentPage_no++;
						getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "price");
					}
				}
			}
		});
	}

	/**
	 * Active sort tab (0, 1 or 2); like ifClick below, it is an instance field initialized before
	 * onCreate runs.
	 */
	private int mCurrentClick = 0;
	/**
	 * Current sort direction, either "asc" or "desc", shared by all three sort tabs.
	 */
	private String ifClick = "asc";

	@Override
	public void onClick(View v) {
		// The page is reset before the branch is chosen, so even the back and cart clicks set it
		// to 1.
		mCurrentPage_no=1;
		if (v == mImgBack) {
			finish();
		} else if (v == llProductListAddTime) {
			// All tabs are reset to the unselected look first, then only the clicked tab is
			// highlighted again.
			clearSelection();
			mCurrentClick = 0;
			// Each tab click requests the opposite of the stored direction and then stores it:
			// starting from "asc", the first tap on add time asks for desc and the next for asc.
			// Because the direction is shared, moving from add time (desc) to price requests price
			// ascending.
			if (ifClick.equals("asc")) {
				getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "add_time");
				ivProductAddDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));
				ifClick = "desc";
			} else {
				getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "add_time");
				ivProductAddDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));
				ifClick = "asc";
			}

			lineProductListOne.setVisibility(View.VISIBLE);
		} else if (v == llProductListSaleCount) {
			clearSelection();
			mCurrentClick = 1;
			if (ifClick.equals("asc")) {
				getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "sort_order");
				ivProductSaleDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));
				ifClick = "desc";
			} else {
				getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "sort_order");
				ivProductSaleDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));
				ifClick = "asc";
			}

			lineProductListTwo.setVisibility(View.VISIBLE);
		} else if (v == llProductListPrice) {
			clearSelection();
			mCurrentClick = 2;
			if (ifClick.equals("asc")) {
				getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "price");
				ivProductPriceDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtThree.setTextColor(getResources().getColor(R.color.color_app_main_home));
				ifClick = "desc";
			} else {
				getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "price");
				ivProductPriceDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtThree.setTextColor(getResources().getColor(R.color.color_app_main_home));
				ifClick = "asc";
			}

			lineProductListThree.setVisibility(View.VISIBLE);
		} else if (v == llProductListCatergray) {

			// The popup needs both a connection and the category data already loaded; otherwise
			// only a toast is shown.
			boolean isConn = NetWorkUtils.isConn(this);
			if (!isConn || cateBean == null) {
					ToastUtils.showToast("网络错误,请检查网络-");
			} else {
				// Only the category tab's icon and text change here; the underline is hidden, and
				// the sort tabs keep their current look.
				ivProductCatergrayDef.setImageResource(R.drawable.img_product_list_catergray);
				lineProductListFour.setVisibility(View.INVISIBLE);
				mTxtFour.setTextColor(getResources().getColor(R.color.color_app_main_home));
				alertAnimTwo(cateBean);
			}


		} else if (v == mViewGotoShoppingCar) {
			// Opens the cart screen; in mode 1 this view is invisible, so this branch is reached
			// only in the other mode.
			Intent mIntent = new Intent();
			mIntent.setClass(this, ShopingCarActivity_new.class);
			startActivity(mIntent);
		}
	}

	/**
	 * Renders each product cell from the shared list and also handles taps on the listing toggle,
	 * which it maps back to a list entry through the view tag.
	 */
	private class ProductListGridAdapter extends BaseAdapter implements View.OnClickListener {
		private List<ProductList_bean.DataEntity> lists;
		private Set<Integer> tags = null;

		public ProductListGridAdapter(List<ProductList_bean.DataEntity> lists) {
			this.lists = lists;
			this.tags = new HashSet<>();
		}

		@Override
		public void onClick(View v) {
			// The tag holds the item position set in getView, so it indexes the same list the
			// adapter reads.
			int position = (Integer) v.getTag();
			getProductAdded(lists.get(position).getGoods_id(), lists, position);
		}

		@Override
		public int getCount() {
			// The count comes straight from the shared list, so changes made to mProductlists show
			// up after notifyDataSetChanged.
			return lists.size();
		}

		@Override
		public Objects getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view holder pattern: a new cell is inflated only when no recycled view is
		 * given, and the holder stored in its tag is reused afterwards.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(ProductListActivity.this).inflate(R.layout.item_product_list, null);
				holder.ivProductListPic = (ImageView) convertView.findViewById(R.id.iv_product_list_pic);
				holder.ivProductListCountryFlat = (ImageView) convertView.findViewById(R.id.iv_product_list_country_flat);
				holder.tvProductListCountryName = (TextView) convertView.findViewById(R.id.tv_product_list_country_name);
				holder.tvProductListShort = (TextView) convertView.findViewById(R.id.tv_product_list_short);
				holder.tvProductListShortText = (TextView) convertView.findViewById(R.id.tv_product_list_short_text);
				holder.tvProductListNewPrice = (TextView) convertView.findViewById(R.id.tv_product_list_new_price);
				holder.tvProductListOldPrice = (TextView) convertView.findViewById(R.id.tv_product_list_old_price);
				holder.ivProductListAddShoppingCar = (ImageView) convertView.findViewById(R.id.iv_product_list_add_shopping_car);
				holder.ivProductListAdded = (ImageView) convertView.findViewById(R.id.iv_product_list_added);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ProductList_bean.DataEntity dataEntity = lists.get(position);

			// Tapping the picture opens the product details for the entity bound to this position.
			holder.ivProductListPic.setOnClickListener(new MyProductClickListener(dataEntity));

			// In mode 1 the cart button is replaced by the listing toggle.
			if (flag == 1) {
				holder.ivProductListAddShoppingCar.setVisibility(View.GONE);
				holder.ivProductListAdded.setVisibility(View.VISIBLE);
				// The position tag is set on every bind because recycled views are reused for
				// other positions.
				holder.ivProductListAdded.setTag(position);
				holder.ivProductListAdded.setOnClickListener(this);
				// if_show "1" shows the listed icon and any other value shows the add icon;
				// getProductAdded writes "1" or "2" here.
				if (lists.get(position).getIf_show().equals("1")) {
					holder.ivProductListAdded.setImageResource(R.drawable.img_product_added);
				} else {
					holder.ivProductListAdded.setImageResource(R.drawable.img_product_add);
				}
			} else {
				holder.ivProductListAddShoppingCar.setVisibility(View.VISIBLE);
				holder.ivProductListAdded.setVisibility(View.GONE);
				// In the other mode the cart button also opens the details screen rather than
				// adding the item directly.
				holder.ivProductListAddShoppingCar.setOnClickListener(new MyProductClickListener(dataEntity));
			}

			String url = dataEntity.getDefault_image();
			String urlFlag = dataEntity.getImg();
			// An empty flag path falls back to the bundled flag drawable; in both branches the
			// product picture is loaded from the server's uploads path plus the relative
			// default_image.
			if (urlFlag.equals("")) {
				BitmapHelper.init(ProductListActivity.this);
				holder.ivProductListCountryFlat.setImageResource(R.drawable.img_product_flat);
				BitmapHelper.getUtils().display(holder.ivProductListPic, "https://api.shop.example/Uploads" + url);
			} else {
				BitmapHelper.init(ProductListActivity.this);
				BitmapHelper.getUtils().display(holder.ivProductListPic, "https://api.shop.example/Uploads" + url);
				BitmapHelper.getUtils().display(holder.ivProductListCountryFlat, "https://api.shop.example/Uploads" + urlFlag);
			}

			holder.tvProductListShort.setText(dataEntity.getGoods_name());
			holder.tvProductListNewPrice.setText("¥" + dataEntity.getPrice());

			// The market price is shown as the old price, struck through over its whole length
			// from 0 to length.
			String string = dataEntity.getMarket_price();
			SpannableString sp = new SpannableString(string);
			sp.setSpan(new StrikethroughSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvProductListOldPrice.setText(sp);


			return convertView;
		}

		/**
		 * Caches the child views of one cell so rebinding skips findViewById.
		 */
		class Holder {
			private ImageView ivProductListPic;
			private ImageView ivProductListCountryFlat;
			private TextView tvProductListCountryName;
			private TextView tvProductListShort;
			private TextView tvProductListShortText;
			private TextView tvProductListNewPrice;
			private TextView tvProductListOldPrice;
			private ImageView ivProductListAddShoppingCar;
			private ImageView ivProductListAdded;
		}
	}

	/**
	 * Captures the entity at bind time and passes its id, name and default image path to the
	 * details screen as intent extras.
	 */
	private class MyProductClickListener implements View.OnClickListener {
		private ProductList_bean.DataEntity dataEntity;

		public MyProductClickListener(ProductList_bean.DataEntity dataEntity) {
			this.dataEntity = dataEntity;
		}

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			mIntent.putExtra("_goods_id", dataEntity.getGoods_id());
			mIntent.putExtra("_goods_name", dataEntity.getGoods_name());
			mIntent.putExtra("_goods_pic", dataEntity.getDefault_image());
			mIntent.setClass(ProductListActivity.this, ProductDetailsActivity.class);
			startActivity(mIntent);
		}
	}

	///////////////////////////////// 网络请求部分 /////////////////////////////////////

	/**
	 * 切换商品上架状态
	 *
	 * @param goods_id
	 */
	private void getProductAdded(String goods_id, final List<ProductList_bean.DataEntity> beanlists, final int beanPosition) {
		// The request body is the stored user_id and store_id plus the goods id, serialized to
		// JSON and sent as UTF-8.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(ProductListActivity.this, "user_id", ""));
		store.setStore_id(SPUtils.getString(ProductListActivity.this, "store_id", ""));
		store.setGoods_id(goods_id);

		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run in practice.
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Goods/if_show", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String jsonStr = responseInfo.result.toString();
				Log.e(TAG, jsonStr);
				// Status starts at -1, so a body that fails to parse takes the else branch with an
				// empty msg, which does not match the success text, so the item is set to "2".
				int status = -1;
				String msg = "";
				try {
					JSONObject object = new JSONObject(jsonStr);
					status = object.getInt("status");
					msg = object.getString("msg");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// Status 0 is the server's rejection: only its message is shown and the item keeps
				// its state.
				if (status == 0) {
					Toast.makeText(ProductListActivity.this, msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ProductListActivity.this, msg, Toast.LENGTH_SHORT).show();
					// The new state is chosen from the server's message text: the exact
					// listing-success message sets "1" and any other message sets "2".
					if (msg.equals("上架成功")) {
						beanlists.get(beanPosition).setIf_show("1");
					} else {
						beanlists.get(beanPosition).setIf_show("2");
					}

					// beanlists is the list the adapter reads, so this refresh redraws the toggled
					// cell with its new icon.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	/**
	 * 获取购物车总数量
	 */
	private void getShoppingCarProductCount() {
		// Fetches the cart item count for the stored user and store and updates the badge image
		// and number.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");

		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(ProductListActivity.this, "user_id", ""));
		store.setStore_id(SPUtils.getString(ProductListActivity.this, "store_id", ""));

		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		params.setBodyEntity(entity);

		http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Cart/cartCount", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result.toString();
				Log.e(TAG, jsonStr);
				int status = -1;
				String msg = "";
				// Count starts at 0, so a response without a readable count shows the empty-cart
				// badge.
				int count = 0;
				try {
					JSONObject object = new JSONObject(jsonStr);
					status = object.getInt("status");
					msg = object.getString("msg");
					count = object.getInt("count");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (status == 0) {
					Toast.makeText(ProductListActivity.this, msg, Toast.LENGTH_SHORT).show();
				} else {
					// Zero shows the empty-cart image with blank text; for example, a count of 3
					// shows the filled badge image with "3".
					if (count == 0) {
						iv.setImageResource(R.drawable.img_product_list_shopping_car_count2);
						mtxtShoppingCarProductCount.setText("");

					} else {
						iv.setImageResource(R.drawable.img_product_list_shopping_car_count);
						mtxtShoppingCarProductCount.setText(String.valueOf(count));
					}
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Only a toast is shown; the badge keeps whatever it showed before.
				ToastUtils.showToast("网络错误,请检查您的网络");
			}
		});
	}

	/**
	 * 获取商品列表
	 *
	 * @param Page_no
	 * @param Cate_id
	 * @param goods_set
	 * @param addStyle  add_time  sort_order(销量) price
	 */
	private void getHomeListData(int Page_no, String Cate_id, String goods_set, final String addStyle) {

		// Posts the category, page, page size and sort options; the progress dialog is shown
		// before sending and dismissed in both callbacks.
		HttpUtils http = new HttpUtils();
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		store.setCate_id(Cate_id);
		store.setPage_no(Page_no);
		// Page size is fixed at 10 items per request.
		store.setPage_count(10);
		// The sort field (add_time, sort_order or price) goes into goods_value and the direction
		// into goods_set.
		store.setGoods_value(addStyle);
		store.setGoods_set(goods_set);
		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Goods/goodsListForCate", params, new RequestCallBack<String>() {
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
				// On status 0 the page increment from pull-up is undone so the same page is asked
				// for again; the guard keeps the page at 1 or more.
				if (status == 0) {
					Toast.makeText(ProductListActivity.this, msg, Toast.LENGTH_SHORT).show();
					mGridProductList.onRefreshComplete();
					if (mCurrentPage_no > 1) {
						mCurrentPage_no--;
					}
				} else {
					// The whole body is parsed again into the typed bean to read its data list.
					ProductList_bean productList_bean = Json_U.fromJson(jsonStr, ProductList_bean.class);
					if (productList_bean != null) {
						List<ProductList_bean.DataEntity> lists = productList_bean.getData();
						if (lists != null && lists.size() > 0) {
							if (mProductlists.contains(lists)) {
								showToast("没有更多数据了！");
							} else {
								// For later pages this append is what extends the grid; for page 1
								// the list is cleared and refilled just below.
								mProductlists.addAll(lists);


								// Page 1 replaces the list contents and installs a new adapter
								// over the same list, then ends the refresh animation.
								if (mCurrentPage_no == 1) {
									mProductlists.clear();
									mProductlists.addAll(lists);
									adapter = new ProductListGridAdapter(mProductlists);
									mGridView.setAdapter(adapter);
									mGridProductList.onRefreshComplete();
									adapter.notifyDataSetChanged();
								} else {
									// A later page can arrive before any adapter exists, for
									// example when the first page returned nothing, so one is
									// created over the shared list.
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
							// An empty page only shows the no-more-data toast and ends the
							// refresh; the list and page number are left as they are.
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
				// Network failure: dismiss the dialog, end the refresh and undo the pull-up
				// increment, the same way as a status 0 reply.
				progressDialog.dismiss();
				ToastUtils.showToast("网络错误,请检查您的网络");
				mGridProductList.onRefreshComplete();
				if (mCurrentPage_no > 1) {
					mCurrentPage_no--;
				}
			}
		});
	}

	/**
	 * 获取商品分类列表
	 */
	private void getCateListData() {

		// Loads the category list used by the popup; on success it also starts the first product
		// page request.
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
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Index/shopList1", params, new RequestCallBack<String>() {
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
				if (status == 0) {
					Toast.makeText(ProductListActivity.this, msg, Toast.LENGTH_SHORT).show();
				} else {

					// The categories are kept for the popup, then page mCurrentPage_no is
					// requested with the current category, direction ifClick (initially "asc") and
					// add_time.
					cateBean = Json_U.fromJson(jsonStr, CateBean.class);
					getHomeListData(mCurrentPage_no, mCurrentCate_id, ifClick, "add_time");
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// On failure cateBean stays null, so the category tab later refuses to open and no
				// product request is made.
				progressDialog.dismiss();
				ToastUtils.showToast("网络错误,请检查您的网络");
			}
		});
	}

	/**
	 * 弹出分类选择窗口
	 *
	 * @param cateBean
	 */
	private void alertAnimTwo(CateBean cateBean) {
		// The popup content is inflated and filled again on each open, so the radio buttons always
		// reflect the current cateBean and selectPositon.
		View popView2 = View.inflate(getApplicationContext(), R.layout.alert_category_two, null);

		initPopTwo(popView2, cateBean);
		startAnim(popView2);

		pw = new PopupWindow(this);
		pw.setFocusable(true);
		pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is set because PopupWindow needs one to react to outside touches
		// and the back key on older platform versions.
		pw.setBackgroundDrawable(new ColorDrawable());
		pw.setContentView(popView2);
		// Full-size popup anchored directly below the category tab.
		pw.showAsDropDown(llProductListCatergray, 0, 0);
	}

	/**
	 * 开始的动画
	 *
	 * @param popView
	 */
	private void startAnim(View popView) {
		// Measures the view with unspecified size constraints before it is shown, then runs a 300
		// ms translationY animation toward 0.
		popView.measure(0, 0);
		// 设置动画的初始值

		ViewHelper.setAlpha(popView, 1);
		// 开启动画
		ViewPropertyAnimator.animate(popView).translationY(0f).setDuration(300).start();
	}

	/**
	 * 初始化分类选择窗口
	 *
	 * @param popView
	 */
	private void initPopTwo(View popView, final CateBean cateBean) {
		// Fills the popup with one radio button per category and checks the button at
		// selectPositon.
		final CustomRadioGroup customRadioGroup = (CustomRadioGroup) popView.findViewById(R.id.custom);
		// A tap on the empty area around the list closes the popup.
		popView.findViewById(R.id.ll_content_emputy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});


		// Buttons are added in the category order, so button index x matches category x and
		// selectPositon x + 1.
		for (int x = 0; x < cateBean.data.size(); x++) {
			RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.item_radio_button, null);
			final int finalX = x;
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The chosen category becomes the one used by later tab clicks and refreshes.
					mCurrentCate_id = cateBean.data.get(finalX).cate_id;
					// setCheck redraws the tabs for the current sort and direction without
					// flipping it, unlike a tab click.
					setCheck(mCurrentClick, ifClick);
					// Always asks for page 1 of the new category, keeping the current sort field
					// and direction.
					if(ifClick.equals("asc")){
						if (mCurrentClick == 0) {
							getHomeListData(1, mCurrentCate_id, "asc", "add_time");
						} else if (mCurrentClick == 1) {
							getHomeListData(1, mCurrentCate_id, "asc", "sort_order");
						} else if (mCurrentClick == 2) {
							getHomeListData(1, mCurrentCate_id, "asc", "price");
						}
					}else{
						if (mCurrentClick == 0) {
							getHomeListData(1, mCurrentCate_id, "desc", "add_time");
						} else if (mCurrentClick == 1) {
							getHomeListData(1, mCurrentCate_id, "desc", "sort_order");
						} else if (mCurrentClick == 2) {
							getHomeListData(1, mCurrentCate_id, "desc", "price");
						}
					}

					// pw was assigned in alertAnimTwo before the popup was shown, and the null
					// check guards the dismiss.
					if(pw!=null){
						pw.dismiss();
					}

					// Stored so the same category is checked when the popup is opened again.
					selectPositon = finalX + 1;


				}
			});
			radioButton.setText(cateBean.data.get(x).cate_name);
			customRadioGroup.addView(radioButton);
		}
		// The index is checked first: with 3 categories and selectPositon 5, getChildAt(4) returns
		// null and no button is checked.
		if (customRadioGroup.getChildAt(selectPositon-1) != null) {
			((RadioButton) customRadioGroup.getChildAt(selectPositon-1)).setChecked(true);
		}
	}


	/**
	 * Draws the tab row for a given sort index and direction without sending a request: clears all
	 * tabs, then highlights one.
	 */
	private void setCheck(int mCurrentClick, String ifClick) {
		clearSelection();
		if (mCurrentClick == 0) {
			if (ifClick.equals("asc")) {
				ivProductAddDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));
			} else {
				ivProductAddDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));
			}

			lineProductListOne.setVisibility(View.VISIBLE);
		} else if (mCurrentClick == 1) {
			if (ifClick.equals("asc")) {
				ivProductSaleDef.setImageResource(R.drawable.img_product_list_ckeck);
				mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));
			} else {
				ivProductSaleDef.setImageResource(R.drawable.img_product_list_unckeck_one);
				mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));
			}

			lineProductListTwo.setVisibility(View.VISIBLE);
		} else if (mCurrentClick == 2) {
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
	 * 清除选择
	 */
	private void clearSelection() {
		// Resets the three sort tabs to the unchecked icon, grey text and hidden underline; the
		// category tab keeps its icon and highlighted text color.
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

	/**
	 * Refreshes the cart count badge when the STARTED local broadcast arrives.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared again before acting, so other actions delivered to this
			// receiver are ignored.
			if (intent.getAction().equals("com.misavik.shopkeeper.STARTED")) {

				getShoppingCarProductCount();
			}
		}
	}
}
