/*
 * Shows a paged, sortable grid of search results and lets the user add a listed product to the
 * cart through a bottom dialog for choosing a spec and a quantity. onCreate reads the search text
 * and category id, prepares the reusable popup, and wires the views. initView ends with
 * handleSort, which picks the sort field and direction and loads page 1 through getHistoryResult.
 * Pull gestures reload page 1 or fetch the next page, and the response callback uses the shared
 * mCurrentPage_no to decide whether to replace or append dataList. A cart icon in a row stores
 * goods_id and calls getProductDetails, which fills the popup and calls alertAnim; PopClick then
 * posts the order through addToShoppingCar, which sends a local broadcast on success.
 */
package com.misavik.shopkeeper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SharedPreferencesUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.CategoryLayout;
import com.misavik.shopkeeper.vo.ProductSpec_baen;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.vo.SearchMerchandise;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 搜索结果界面
 */

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra keys for the search text and category id; onCreate reads both from the launching
	 * intent's extras bundle.
	 */
	public static final String KEY_GET_SEARCH_KEY_VALUE = "_search_key_value";
	public static final String KEY_GET_SEARCH_KEY_ID = "_search_key_id";
	public static final String TAG = "SearchResultActivity";
	private View mImgBack;
	private EditText mEdtSearch;
	private ImageView mImgSearchTextClean;
	/**
	 * Backing list handed to the grid adapter: page 1 responses replace its contents, later pages
	 * append to it, and onNewIntent clears it.
	 */
	private List<SearchMerchandise.Data> dataList = new ArrayList<>();
	private String strSearchValue = "";
	private int id;
	/**
	 * 1-based page number sent with each search; pull-up increments it before the request, and a
	 * failure or a status-0 later page steps it back by one.
	 */
	private int mCurrentPage_no = 1;
	private PullToRefreshGridView mGridProductList;
	private GridView mGridView;
	private ProductListGridAdapter adapter;
	private String ifClick = "desc";
	private int mCurrentClick = 0;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private ProgressDialog progressDialog;

	/**
	 * 空布局
	 */
	private View layoutSearchNoResult;

	private TextView mImgProductAddTo;
	/**
	 * 规格选择
	 */
	private View mPopColorSpe;

	private ImageView iv_shoppingcar_gridmap;//产品带规格的图片
	private TextView tv_goods_name;//产品的名称
	private TextView tv_goods_price;//产品的价格
	private CategoryLayout categoryLayout;//自动换行的布局
	private List<ProductSpec_baen.SpecEntity> mSpecLists = new ArrayList<>();
	/**
	 * getProductDetails resets it to empty; it becomes "0" for a product without specs, or the
	 * tapped spec's id, and the confirm button refuses an empty value when specs exist.
	 */
	private String spec_id = "";   //添加到购物车的产品的规格取值
	private View popView;
	private AlertDialog alertDialog;
	private TextView pop_reduce;//减少商品数量
	private TextView pop_num;//显示商品数量
	private TextView pop_add;//增加商品数量
	private Button mImgAddToShopingCar;
	private String goods_id;
	/**
	 * Counts taps on the current sort column; handleSort takes the direction from its parity and
	 * then increments it, and switching columns resets it to 0.
	 */
	private int flag = 0;
	/**
	 * Active sort column: 1 is add time, 2 sales volume, 3 price; it starts at 1, so the first
	 * load sorts by add time.
	 */
	private int selectedItem = 1;

	/**
	 * Sort direction sent to the server, "desc" or "asc"; only handleSort writes it, together with
	 * goods_value below.
	 */
	private String goods_set;
	private String goods_value;
	private TextView tv_specification;

	/**
	 * Sends the cart-count update action after a successful add to cart, for any local receivers
	 * registered for it.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result_temp);

		// Without extras the search falls back to empty text and category id 0.
		Bundle mBundle = getIntent().getExtras();
		if (null != mBundle) {
			strSearchValue = mBundle.getString(KEY_GET_SEARCH_KEY_VALUE);
			id = mBundle.getInt(KEY_GET_SEARCH_KEY_ID);
		} else {
			strSearchValue = "";
			id = 0;
		}
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Must run before any add-to-cart flow, because getProductDetails writes into the popup
		// views looked up here; initView then starts the first search.
		initPopShopCar();
		initView();
	}

	private void initPopShopCar() {
		// Inflated once and reused for every dialog; alertAnim detaches it from its previous
		// parent before setting it as new dialog content.
		popView = View.inflate(this, R.layout.adapter_popwindow2, null);
		mPopColorSpe = popView.findViewById(R.id.ll_color_spec);
		iv_shoppingcar_gridmap = (ImageView) popView.findViewById(R.id.iv_adapter_grid_pic);
		tv_goods_name = (TextView) popView.findViewById(R.id.tv_goods_name);
		tv_goods_price = (TextView) popView.findViewById(R.id.tv_goods_price);
		categoryLayout = (CategoryLayout) popView.findViewById(R.id.category);
	}



	private void initView() {
		findViewById(R.id.ll1).setOnClickListener(this);
		findViewById(R.id.ll2).setOnClickListener(this);
		findViewById(R.id.ll3).setOnClickListener(this);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);

		// Created before handleSort runs below, because getHistoryResult shows it at the start of
		// every request.
		progressDialog = new ProgressDialog(this);
		mImgBack = findViewById(R.id.ll_back);
		mImgBack.setOnClickListener(this);
		mImgSearchTextClean = (ImageView) findViewById(R.id.iv_search_clear_text);
		// Hidden at first; the TextWatcher shows it only while the trimmed text is non-empty, so
		// whitespace alone keeps it hidden.
		mImgSearchTextClean.setVisibility(View.INVISIBLE);
		mEdtSearch = (EditText) findViewById(R.id.edt_search_merchant);
		mEdtSearch.setText(strSearchValue);

		mImgSearchTextClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mEdtSearch.setText("");
			}
		});

		// Tapping the field opens SearchActivity instead of editing in place, passing the current
		// text and a flag that the caller is the results screen.
		mEdtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SearchResultActivity.this, SearchActivity.class)
						.putExtra("fromSearchResult", true)
						.putExtra("search_title", strSearchValue));
			}
		});

		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().trim().length() == 0) {
					mImgSearchTextClean.setVisibility(View.INVISIBLE);
				} else {
					mImgSearchTextClean.setVisibility(View.VISIBLE);
				}
			}
		});

		mGridProductList = (PullToRefreshGridView) findViewById(R.id.gv_product_list);
		layoutSearchNoResult = findViewById(R.id.ll_search_no_result);
		// The inner GridView holds the adapter; the pull-to-refresh wrapper only handles the
		// gestures and the refresh indicator.
		mGridView = mGridProductList.getRefreshableView();

		// First load: with flag 0 and selectedItem 1, this requests page 1 sorted by add_time
		// desc.
		handleSort();

		mGridProductList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts at page 1 with the current sort, so the response replaces the
				// list instead of appending.
				mCurrentPage_no = 1;
				getHistoryResult(mCurrentPage_no, strSearchValue, id, goods_set, goods_value);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Incremented before the request, because the callback reads mCurrentPage_no to
				// choose between appending and replacing.
				mCurrentPage_no++;
				getHistoryResult(mCurrentPage_no, strSearchValue, id, goods_set, goods_value);
			}
		});
	}

	@Override
	protected void onResume() {
		// The search text is re-read from shared preferences under "name" on each resume,
		// replacing the extra value; requests after this point send the stored text.
		strSearchValue = SharedPreferencesUtils.getString(this, "name", "");
		mEdtSearch.setText(strSearchValue);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Choosing a different column resets flag so its first sort is desc; tapping the same
		// column again keeps flag, so handleSort flips the direction.
		switch (v.getId()) {
			case R.id.ll1:
				if (selectedItem != 1) {
					flag = 0;
					selectedItem = 1;
				}
				handleSort();
				break;
			case R.id.ll2:
				if (selectedItem != 2) {
					flag = 0;
					selectedItem = 2;
				}
				handleSort();
				break;
			case R.id.ll3:
				if (selectedItem != 3) {
					flag = 0;
					selectedItem = 3;
				}
				handleSort();
				break;
			case R.id.ll_back:
				finish();
				break;
		}
	}

	/**
	 * Resets all three headers to the unselected look, highlights the chosen one, and sets
	 * goods_value and goods_set before reloading page 1.
	 */
	private void handleSort() {
		tv1.setTextColor(getResources().getColor(R.color.black_text));
		tv2.setTextColor(getResources().getColor(R.color.black_text));
		tv3.setTextColor(getResources().getColor(R.color.black_text));
		iv1.setImageResource(R.drawable.img_product_list_unckeck);
		iv2.setImageResource(R.drawable.img_product_list_unckeck);
		iv3.setImageResource(R.drawable.img_product_list_unckeck);
		// x is 1 for an even flag and 0 for an odd one. Example on price: flag 0 gives x 1 and
		// desc, then flag 1 gives x 0 and asc, then flag 2 gives desc again.
		int x = (flag + 1) % 2;
		switch (selectedItem) {
			case 1:
				tv1.setTextColor(getResources().getColor(R.color.color_app_main_home));
				goods_value = "add_time";
				if (x == 1) {
					iv1.setImageResource(R.drawable.img_product_list_unckeck_one);
					goods_set = "desc";
				} else {

					iv1.setImageResource(R.drawable.img_product_list_ckeck);
					goods_set = "asc";
				}
				break;
			case 2:
				tv2.setTextColor(getResources().getColor(R.color.color_app_main_home));
				goods_value = "sales_volume";
				if (x == 1) {
					iv2.setImageResource(R.drawable.img_product_list_unckeck_one);
					goods_set = "desc";
				} else {

					iv2.setImageResource(R.drawable.img_product_list_ckeck);
					goods_set = "asc";
				}
				break;
			case 3:
				tv3.setTextColor(getResources().getColor(R.color.color_app_main_home));
				goods_value = "price";
				if (x == 1) {
					iv3.setImageResource(R.drawable.img_product_list_unckeck_one);

					goods_set = "desc";
				} else {
					iv3.setImageResource(R.drawable.img_product_list_ckeck);
					goods_set = "asc";
				}
				break;
		}

		// Counted after the direction is chosen, so the next tap on the same column gets the
		// opposite parity.
		flag++;
		mCurrentPage_no = 1;
		getHistoryResult(mCurrentPage_no, strSearchValue, id, goods_set, goods_value);
	}

	/**
	 * @param Page_no     当前页码
	 * @param searchValue 搜索值
	 * @param id          搜索类别ID
	 * @param goods_set   排序方式
	 * @param addStyle    排序字段
	 */
	private void getHistoryResult(int Page_no, String searchValue, int id, String goods_set, String addStyle) {
		// Builds a RequestStore from the stored user and store ids, the search text, category id,
		// page, page size 10 and sort, then POSTs it as a JSON body.
		HttpUtils utils = new HttpUtils( );
		progressDialog.show( );
		RequestParams params = new RequestParams( );
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore( );
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		store.setSearch_value(searchValue);
		store.setId(id);
		store.setPage_no(Page_no);
		store.setPage_count(10);
		store.setGoods_value(addStyle);
		store.setGoods_set(goods_set);

		String jsonStr = Json_U.toJson(store);
		// UTF-8 is a charset every Java platform must support, so this catch is not expected to
		// run.
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace( );
		}
		params.setBodyEntity(entity);
		utils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Search/searchlist", params,
				new RequestCallBack<String>( ) {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						String jsonStr = responseInfo.result.toString();
						// status stays -1 when the body is not JSON or has no status, and that
						// falls through to the full-parse branch below.
						int status = -1;
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							status = jsonObject.getInt("status");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Status 0 on a later page means there is nothing past the end: a toast
						// says there is no more data, and the page number steps back so the next
						// pull-up asks for the same page.
						if (status == 0 && mCurrentPage_no > 1) {
							showToast("没有更多数据了！");
							mGridProductList.onRefreshComplete();
							mCurrentPage_no--;
						} else if (status == 0) {
							Toast.makeText(SearchResultActivity.this, "没数据", Toast.LENGTH_SHORT).show();
							mGridProductList.onRefreshComplete();
							mGridProductList.setVisibility(View.GONE);
							layoutSearchNoResult.setVisibility(View.VISIBLE);
						} else {
							// Any other status parses the whole body into SearchMerchandise; a
							// null result shows the empty layout.
							SearchMerchandise searchMerchandise = Json_U.fromJson(responseInfo.result.toString(),
									SearchMerchandise.class);
							if (null != searchMerchandise) {
								List<SearchMerchandise.Data> tempList = searchMerchandise.getData();
								if (null != tempList && tempList.size() > 0) {
									mGridProductList.setVisibility(View.VISIBLE);
									layoutSearchNoResult.setVisibility(View.GONE);
									if (dataList.contains(tempList)) {
										showToast("没有更多数据了！");
									} else {
										dataList.addAll(tempList);
										// Page 1 replaces the list contents and installs a new
										// adapter over it; later pages keep the appended items and
										// only notify, creating the adapter first if there is none
										// yet.
										if (mCurrentPage_no == 1) {
											dataList.clear();
											dataList.addAll(tempList);
											adapter = new ProductListGridAdapter(dataList);
											mGridView.setAdapter(adapter);
											mGridProductList.onRefreshComplete();
											adapter.notifyDataSetChanged();
										} else {
											if (adapter == null) {
												adapter = new ProductListGridAdapter(dataList);
												mGridView.setAdapter(adapter);
											} else {
												adapter.notifyDataSetChanged();
											}
											mGridProductList.onRefreshComplete();
										}
									}
								} else {
									// An empty data array shows the empty layout on page 1, but on
									// later pages only the no-more-data toast and the end of the
									// refresh.
									if (mCurrentPage_no == 1) {
										mGridProductList.setVisibility(View.GONE);
										layoutSearchNoResult.setVisibility(View.VISIBLE);
									} else {
										showToast("没有更多数据了！");
										mGridProductList.onRefreshComplete();
									}
								}
							} else {
								mGridProductList.onRefreshComplete();
								mGridProductList.setVisibility(View.GONE);
								layoutSearchNoResult.setVisibility(View.VISIBLE);
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the refresh indicator stops and a later page number
						// steps back by one; page 1 stays 1.
						progressDialog.dismiss();
						mGridProductList.onRefreshComplete();
						if (mCurrentPage_no > 1) {
							mCurrentPage_no--;
						}
					}
				});
	}

	/**
	 * 弹出加入购物车的规格选择框
	 */
	private void alertAnim(View view) {
		// Resets the popup to full opacity and zero Y offset over 300 ms each time, even when a
		// dialog is already showing.
		startAnim(popView);
		// isShowing allows only one dialog at a time; the dismiss listener below clears it, so
		// closing the dialog in any way permits the next one.
		if (!isShowing) {
			isShowing = true;
			// A View can have only one parent, so the shared popView is removed from the previous
			// dialog's content before it is reused.
			if (popView.getParent() != null) {
				ViewGroup parent = (ViewGroup) popView.getParent();
				parent.removeView(popView);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			alertDialog = builder.create();
			alertDialog.show();
			// initPop binds the close button to this dialog instance, so it dismisses the current
			// dialog and not an earlier one.
			initPop(alertDialog, popView);

			WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
			// Anchors the dialog at the bottom; the attributes set below make it full width and as
			// tall as its content, with a custom window animation.
			params.gravity = Gravity.BOTTOM;
			alertDialog.getWindow().setAttributes(params);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isShowing = false;
				}
			});
			WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
			attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
			alertDialog.getWindow().setAttributes(attributes);
			alertDialog.getWindow().setWindowAnimations(R.style.dialog_animation_shopfind);
			alertDialog.setContentView(popView);
		}
	}

	private void startAnim(View popView) {
		// Both arguments equal an UNSPECIFIED MeasureSpec of size 0, so the view measures at its
		// natural size.
		popView.measure(0, 0);
		ViewHelper.setAlpha(popView, 1f);
		ViewPropertyAnimator.animate(popView).translationY(0).setDuration(300).start();
	}

	/**
	 * 点击事件
	 */


	private View.OnClickListener PopClick = new View.OnClickListener() {
		// Quantity stays in this listener instance, which all dialogs share, so its value and
		// pop_num's text carry over between products; it is kept between 1 and 100.
		int currentNum = 1;//默认为1
		@Override
		public void onClick(View v) {
			// From 1, a tap drops the count to 0, which is reset to 1 with a warning and no label
			// change; from 3, the count becomes 2 and the label shows 2.
			if (v == pop_reduce) {
				currentNum--;
				if (currentNum < 1) {
					currentNum = 1;
					ToastUtils.showToast("不能小于1");
				} else {
					pop_num.setText(String.valueOf(currentNum));
				}
			} else if (v == pop_add) {
				// From 100, a tap gives 101, which is clamped back to 100 with a warning; the
				// label is written in both cases.
				currentNum++;
				if (currentNum > 100) {
					currentNum = 100;
					ToastUtils.showToast("不能超过100");
				}
				pop_num.setText(String.valueOf(currentNum));
			} else if (v == mImgAddToShopingCar) {
				// With a spec list, an empty spec_id blocks the add; a product without specs
				// already had spec_id set to "0", so it passes.
				if (mSpecLists != null) {
					if (spec_id.equals("")) {
						ToastUtils.showToast("请先选择一个分类!");
					} else {
						alertDialog.dismiss();
						addToShoppingCar(spec_id, String.valueOf(currentNum), goods_id);
					}
				} else {
					alertDialog.dismiss();
					addToShoppingCar(spec_id, String.valueOf(currentNum), goods_id);
				}
			}

		}


	};
	/**
	 * 弹窗是否正在显示
	 */
	private boolean isShowing = false;

	/**
	 * The dialog parameter is final so the close listener can reach it; the quantity and confirm
	 * buttons all share PopClick.
	 */
	private void initPop(final AlertDialog alertDialog, View popView) {
		pop_reduce = (TextView) popView.findViewById(R.id.pop_reduce);
		pop_num = (TextView) popView.findViewById(R.id.pop_num);
		pop_add = (TextView) popView.findViewById(R.id.pop_add);
		View stack_close = popView.findViewById(R.id.pop_del);

		pop_reduce.setOnClickListener(PopClick);
		pop_add.setOnClickListener(PopClick);
		mImgAddToShopingCar = (Button) popView.findViewById(R.id.iv_product_add_to_shoopingcar);
		mImgAddToShopingCar.setOnClickListener(PopClick);

		//点击窗口关闭
		stack_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	//根据商品的id号获取商品的详情


	private void getProductDetails(final String goods_id, final View view) {
		// Cleared first, so a spec picked for an earlier product cannot be sent with this one.
		spec_id = "";
		HttpUtils http = new HttpUtils( );
		RequestParams params = new RequestParams( );
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore( );
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		store.setGoods_id(goods_id);

		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace( );
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Index/goodDetails", params,
				new RequestCallBack<String>( ) {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result.toString();
						System.out.println("---++++--->" + jsonStr);
						Log.e(TAG, jsonStr);
						// A null parse shows nothing and opens no dialog; otherwise the popup is
						// filled and only then shown.
						final ProductSpec_baen bean = Json_U.fromJson(jsonStr, ProductSpec_baen.class);
						if (null != bean) {
							BitmapHelper.getBitmapUtils().display(iv_shoppingcar_gridmap, "https://api.shop.example/Uploads" + bean.getDefault_image());
							tv_goods_name.setText(bean.getGoods_name());
							tv_goods_price.setText(bean.getPrice());
							mSpecLists = bean.getSpec();
							// With no specs, spec_id becomes "0" and the spec area turns
							// INVISIBLE, which keeps its space in the layout.
							if (bean.getSpec() == null || bean.getSpec().size() == 0) {
								spec_id = "0";
								mPopColorSpe.setVisibility(View.INVISIBLE);
							} else {
								mPopColorSpe.setVisibility(View.VISIBLE);
								// categoryLayout is reused across products, so the previous
								// product's spec buttons are removed first.
								categoryLayout.removeAllViews();
								for (int x = 0; x < bean.getSpec().size(); x++) {
									final ProductSpec_baen.SpecEntity specEntity = bean.getSpec().get(x);
									String stock = specEntity.getStock();
									String sped_des = specEntity.getSpec_type_id_0();
									RadioButton radioButton = (RadioButton) View.inflate(SearchResultActivity.this, R.layout.radiobutton, null);
									// Stock is compared as the string "0": those buttons are
									// greyed and unclickable, while every other button sets
									// spec_id to its spec's id when tapped.
									if ("0".equals(stock)) {
										radioButton.setClickable(false);
										radioButton.setTextColor(getResources().getColor(R.color.bg_Gray));
										radioButton.setBackground(getResources().getDrawable(R.drawable.yuanjiao_grey_wu));
									} else {
										// Copied into a final local so the anonymous listener can
										// capture the loop index.
										final int finalX = x;
										radioButton.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												spec_id = bean.getSpec().get(finalX).getSpec_id();

											}
										});

									}
									radioButton.setText(sped_des);
									categoryLayout.addView(radioButton);
								}

							}
							alertAnim(view);

						}

					}

					// A failed details request is ignored, so no dialog appears.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}


	/**
	 * 加入购物车
	 */

	private void addToShoppingCar(String spec_id, String quantity, String goods_id) {
		HttpUtils http = new HttpUtils( );
		// Posts the user, store, goods id, spec id and quantity as JSON; the progress dialog
		// closes on both success and failure.
		progressDialog.show( );
		RequestParams params = new RequestParams( );
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore( );
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		store.setGoods_id(goods_id);
		store.setSpec_id(spec_id);
		store.setQuantity(quantity);

		String jsonStr = Json_U.toJson(store);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace( );
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Cart/addToCart", params, new RequestCallBack<String>( ) {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				String jsonStr = responseInfo.result.toString();
				int status = -1;
				// Stays empty if parsing fails, and then an empty toast is shown.
				String msg = "";
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					status = jsonObject.getInt("status");
					msg = jsonObject.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace( );
				}

				//0:不成功
				if (status == 0) {
					Toast.makeText(SearchResultActivity.this, msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SearchResultActivity.this, msg, Toast.LENGTH_SHORT).show();
					Intent mBroadIntent = new Intent( );
					mBroadIntent.setAction("action_updata_cart_count");
					mLocalBroadcastManager.sendBroadcast(mBroadIntent);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
			}
		});
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// After 200 ms on the main thread, clears the list, resets the sort to add time desc and
		// reloads page 1 with strSearchValue as it stands at that moment, which onResume may have
		// refreshed in the meantime.
		new Handler( ).postDelayed(new Runnable( ) {
			@Override
			public void run() {
				dataList.clear( );
				flag = 0;
				selectedItem = 1;
				handleSort( );
			}
		}, 200);

	}

	/**
	 * Binds each row from the list it was given, which is the activity's dataList, so appended
	 * items appear after notifyDataSetChanged.
	 */
	private class ProductListGridAdapter extends BaseAdapter {
		private List<SearchMerchandise.Data> dataList;

		public ProductListGridAdapter(List<SearchMerchandise.Data> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size( );
		}

		@Override
		public Objects getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// New views are inflated and their children cached in a Holder tag; recycled views
			// reuse the Holder, so every bind below resets each child.
			Holder holder = null;
			if (null == view) {
				holder = new Holder( );
				view = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.item_product_list, null);
				holder.ivProductListPic = (ImageView) view.findViewById(R.id.iv_product_list_pic);
				holder.ivProductListCountryFlat = (ImageView) view.findViewById(R.id.iv_product_list_country_flat);
				holder.tvProductListShort = (TextView) view.findViewById(R.id.tv_product_list_short);
				holder.tvProductListNewPrice = (TextView) view.findViewById(R.id.tv_product_list_new_price);
				holder.tvProductListOldPrice = (TextView) view.findViewById(R.id.tv_product_list_old_price);
				holder.tvProductListOldPrice2 = (TextView) view.findViewById(R.id.tv_product_list_old_price2);
				holder.ivProductListAddShoppingCar = (ImageView) view.findViewById(R.id.iv_product_list_added);
				holder.ivProductListShoppingCar = (ImageView) view.findViewById(R.id.iv_product_list_add_shopping_car);

				view.setTag(holder);

			} else {
				holder = (Holder) view.getTag( );
			}

			// The added marker is hidden and the cart icon shown on every bind, because a recycled
			// view may carry an earlier row's state.
			holder.ivProductListAddShoppingCar.setVisibility(View.GONE);
			holder.ivProductListShoppingCar.setVisibility(View.VISIBLE);

			SearchMerchandise.Data dataEntity = dataList.get(position);
			holder.ivProductListPic.setOnClickListener(new MyProductClickListener(dataEntity));
			//库存为0，就显示缺货
			String stock = dataEntity.getStock( );
			// Stock must be a decimal integer string; any other value makes parseInt throw
			// NumberFormatException.
			int stockNum = Integer.parseInt(stock);
			if (stockNum == 0) {
				holder.ivProductListShoppingCar.setImageResource(R.drawable.img_product_add_shopping_car_no);
				// Out-of-stock rows get the disabled icon and stop reacting to taps; in-stock rows
				// get a listener tied to this row's data.
				holder.ivProductListShoppingCar.setClickable(false);
			} else {
				holder.ivProductListShoppingCar.setImageResource(R.drawable.img_product_add_shopping_car);
				holder.ivProductListShoppingCar.setOnClickListener(new MyGoodsAddToCartClickListener(
						dataEntity, holder.ivProductListAddShoppingCar));
				holder.ivProductListShoppingCar.setClickable(true);
			}

			String url = dataEntity.getDefault_image( );
			String flagUrl = dataEntity.getImg( );
			BitmapHelper.init(SearchResultActivity.this);
			BitmapHelper.getUtils().display(holder.ivProductListPic, "https://api.shop.example/Uploads" + url);

			// An empty flag path uses the bundled default drawable; otherwise the image loads from
			// the uploads base joined with the relative path.
			if (flagUrl.equals("")) {
				holder.ivProductListCountryFlat.setImageResource(R.drawable.img_product_flat);
			} else {
				BitmapHelper.getUtils().display(holder.ivProductListCountryFlat, "https://api.shop.example/Uploads" + flagUrl);
			}
			holder.tvProductListShort.setText(dataEntity.getGoods_name( ));
			holder.tvProductListNewPrice.setText("¥" + dataEntity.getPrice( ));
			String string = dataEntity.getMarket_price( );
			// The same market price fills both old-price views.
			holder.tvProductListOldPrice.setText("¥" + string);
			holder.tvProductListOldPrice2.setText("¥" +string);

			return view;
		}

		class Holder {
			private ImageView ivProductListCountryFlat;
			private TextView tvProductListShort;
			private TextView tvProductListNewPrice;
			private TextView tvProductListOldPrice;
			private TextView tvProductListOldPrice2;


			private ImageView ivProductListAddShoppingCar;
			private ImageView ivProductListShoppingCar;

			private ImageView ivProductListPic;
		}
	}

	/**
	 * Opens ProductDetailsActivity with the row's goods id, name and default image path as extras.
	 */
	private class MyProductClickListener implements View.OnClickListener {
		private SearchMerchandise.Data dataEntity;

		public MyProductClickListener(SearchMerchandise.Data dataEntity) {
			this.dataEntity = dataEntity;
		}

		@Override
		public void onClick(View view) {
			Intent mIntent = new Intent( );
			mIntent.putExtra("_goods_id", dataEntity.getGoods_id( ));
			mIntent.putExtra("_goods_name", dataEntity.getGoods_name( ));
			mIntent.putExtra("_goods_pic", dataEntity.getDefault_image());
			mIntent.setClass(SearchResultActivity.this, ProductDetailsActivity.class);
			startActivity(mIntent);
		}
	}

	/**
	 * Stores goods_id in the activity field, where PopClick later reads it on confirm, and then
	 * fetches the product details that open the spec dialog.
	 */
	private class MyGoodsAddToCartClickListener implements View.OnClickListener {
		private SearchMerchandise.Data dataEntity;
		private View view;

		public MyGoodsAddToCartClickListener(SearchMerchandise.Data dataEntity, View view) {
			this.dataEntity = dataEntity;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			goods_id = dataEntity.getGoods_id();
			getProductDetails(dataEntity.getGoods_id( ), view);
		}
	}
}
