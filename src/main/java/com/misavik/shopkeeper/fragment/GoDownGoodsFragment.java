/*
 * Shows a shop's goods in a pull-to-refresh grid that loads ten items per page from a JSON POST
 * service, sorted by add time, sales volume or price in either direction, and keeps a cart-count
 * badge in step with the server. Sort headers and pull gestures all funnel into getHomeListData,
 * which replaces the grid on page one and appends on later pages, using mCurrentPage_no,
 * mCurrentClick and ifClick as shared state. Tapping a cell's cart icon first fetches the
 * product's details into a reused bottom dialog; only after that reply has set mSpecLists and
 * spec_id can the dialog's add button post the chosen spec and quantity to the cart. A successful
 * add bumps the badge through mHandler, while broadcasts and page visibility re-query the real
 * count.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.ProductDetailsActivity;
import com.misavik.shopkeeper.activity.ShopingCarActivity_new;
import com.misavik.shopkeeper.fragment.GodownFragment.OnTabClickListener;
import com.misavik.shopkeeper.utils.AlertDialogUtils;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.CategoryLayout;
import com.misavik.shopkeeper.vo.ProductList_bean;
import com.misavik.shopkeeper.vo.ProductList_bean.DataEntity;
import com.misavik.shopkeeper.vo.ProductSpec_baen;
import com.misavik.shopkeeper.vo.ProductSpec_baen.SpecEntity;
import com.misavik.shopkeeper.vo.RequestStore;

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
 * Fragment that acts as the tab listener for category ids and as the click listener for its sort
 * headers, back-to-top button and cart icon, all dispatched in onClick by view identity.
 */
public class GoDownGoodsFragment extends BaseFragment implements OnTabClickListener, OnClickListener {
    public static final String TAG = "GoDownGoodsFragment";
    /**
     * Obtained and used for registration in onCreateView and released in onDestroy, so the
     * receiver lives for the fragment's whole lifetime rather than just while visible.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private MyBroadcastReceiver mReceiver;
    
    private LinearLayout llProductListAddTime;
    private ImageView ivProductAddDef;
    private TextView mTxtOne;
    private LinearLayout llProductListSaleCount;
    private TextView mTxtTwo;
    private ImageView ivProductSaleDef;
    private LinearLayout llProductListPrice;
    private ImageView ivProductPriceDef;
    private TextView mTxtThree;
    private ImageView mImgTopGoods;
    private PullToRefreshGridView mGridProductList;
    private Activity mActivity;
    private GridView mGridView;
    private AlertDialogUtils progressDialog;
    /**
     * One-based page number sent with every list request; pull-up raises it before the request,
     * and failed or status-0 replies lower it again so a failed page can be retried.
     */
    private int mCurrentPage_no = 1;
    /**
     * Backing list shared with the grid adapter; the adapter keeps this same reference, so
     * notifyDataSetChanged after addAll is enough to show appended pages.
     */
    private List<DataEntity> mProductlists = new ArrayList<DataEntity>();
    private ProductListGridAdapter adapter;
    /**
     * Category filter sent with each list request, starting empty and replaced by onclick when a
     * category tab is chosen.
     */
    private String mCurrentCate_id = "";
    /**
     * Selects the cell mode in getView: 1 shows the listing toggle, any other value shows the
     * add-to-cart icon.
     */
    private int flag = 0;
    /**
     * Current sort direction, either "desc" or "asc"; it is one value for all three columns, so
     * switching columns flips the direction that was in force.
     */
    private String ifClick = "desc";
    /**
     * Active sort column: 0 is add_time, 1 is sales_volume and 2 is price, matching the
     * goods_value strings sent to the server.
     */
    private int mCurrentClick = 0;
    private ImageView mImgShoppingCarCount;
    private TextView mTxtShoppingCarCount;
    
    private View popView;
    private View pop_del;
    private TextView pop_num;
    private TextView pop_add;
    private TextView pop_reduce;

    private Button mImgAddToShopingCar;
    private View mPopColorSpe;
    /**
     * Specs of the product shown in the add-to-cart dialog; an empty or null list lets the add
     * button proceed without a chosen spec.
     */
    private List<SpecEntity> mSpecLists = new ArrayList<SpecEntity>();

    private TextView tv_cankao_price;
    
    private CategoryLayout categoryLayout;
    private TextView tv_goods_price;
    private TextView tv_goods_name;
    private ImageView iv_shoppingcar_gridmap;
	/**
	 * Spec chosen in the dialog: reset to empty when details are requested, set to "0" when the
	 * product has no specs, or set to a spec id by a radio button click.
	 */
	private String spec_id = "";
	/**
	 * Goods id captured when a cell's cart icon is tapped and read later by the dialog's add
	 * button, since the dialog itself holds no product reference.
	 */
	private String goods_id;
	
	/**
	 * Message code that tells mHandler a cart add succeeded.
	 */
	private int UPDATA_SHOPING_CAR_COUNT = 0x5;
	/**
	 * Runs on the main thread and raises the badge by one per successful add, independent of the
	 * chosen quantity. It reads the current number back from the badge text, so the text must
	 * always hold an integer; getShoppingCarProductCount keeps "0" there when the cart is empty.
	 * Example: badge "0" becomes 1, which is non-zero, so the count text and the filled icon are
	 * shown.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			String currentCart=mTxtShoppingCarCount.getText().toString();
			int current=Integer.parseInt(currentCart);
			if(msg.what==UPDATA_SHOPING_CAR_COUNT){
				if(++current!=0){
					mTxtShoppingCarCount.setVisibility(View.VISIBLE);
					mImgShoppingCarCount.setImageResource(R.drawable.img_product_list_shopping_car_count);
				}else{
					mTxtShoppingCarCount.setVisibility(View.INVISIBLE);
					mImgShoppingCarCount.setImageResource(R.drawable.img_product_list_shopping_car_count2);
				}
				mTxtShoppingCarCount.setText(current+"");
			}
			super.handleMessage(msg);
		};
	};	
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because every request, dialog and toast uses the activity as context, including
        // callbacks that arrive later.
        mActivity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_godown_goods, container, false);
        
        // The receiver listens for the cart-count action so other screens can make this one
        // re-query the count after the cart changes.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter filter=new IntentFilter();
        filter.addAction("action_updata_cart_count");
        mReceiver = new MyBroadcastReceiver();
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
        
        // Inflates the dialog content once so getProductDetails can fill its views before any
        // dialog exists.
        initPopShopCar();
        initViews(view);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        // First load: page one, newest first by add time, matching the header highlight initViews
        // sets.
        getHomeListData(mCurrentPage_no, mCurrentCate_id, ifClick, "add_time");
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView; without it the manager would keep a
		// reference to this fragment after it is gone.
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}
    
    private void initPopShopCar() {
        // popView is inflated with no parent and reused for every add-to-cart dialog; alertAnim
        // detaches it from an earlier dialog before attaching it again.
        popView = View.inflate(mActivity, R.layout.adapter_popwindow2, null);
        mPopColorSpe = popView.findViewById(R.id.ll_color_spec);
        iv_shoppingcar_gridmap = (ImageView) popView.findViewById(R.id.iv_adapter_grid_pic);
        tv_goods_name = (TextView) popView.findViewById(R.id.tv_goods_name);
        tv_goods_price = (TextView) popView.findViewById(R.id.tv_goods_price);
        tv_cankao_price = (TextView) popView.findViewById(R.id.tv_goods_price_cankao);
        categoryLayout = (CategoryLayout) popView.findViewById(R.id.category);
    }

    private void initViews(View view) {
    	
    	progressDialog=new AlertDialogUtils(mActivity);

        llProductListAddTime = (LinearLayout) view.findViewById(R.id.ll_product_list_add_time);
        ivProductAddDef = (ImageView) view.findViewById(R.id.iv_product_add_def);
        mTxtOne = (TextView) view.findViewById(R.id.tv_text_one);
        // Starts the add-time header in its highlighted state to match the initial descending
        // add-time load.
        ivProductAddDef.setImageResource(R.drawable.img_product_list_unckeck_one);
        mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));

        llProductListSaleCount = (LinearLayout) view.findViewById(R.id.ll_product_list_sale_count);
        ivProductSaleDef = (ImageView) view.findViewById(R.id.iv_product_sale_def);
        mTxtTwo = (TextView) view.findViewById(R.id.tv_text_two);

        llProductListPrice = (LinearLayout) view.findViewById(R.id.ll_product_list_price);
        ivProductPriceDef = (ImageView) view.findViewById(R.id.iv_product_price_def);
        mTxtThree = (TextView) view.findViewById(R.id.tv_text_three);

        llProductListAddTime.setOnClickListener(this);
        llProductListSaleCount.setOnClickListener(this);
        llProductListPrice.setOnClickListener(this);
        
        mImgTopGoods = (ImageView) view.findViewById(R.id.iv_top_goods);
        
        mGridProductList = (PullToRefreshGridView) view.findViewById(R.id.gv_product_list);
        // BOTH enables pull-down (reload from page one) and pull-up (load the next page); the two
        // label proxies below set the texts for each end separately.
        mGridProductList.setMode(Mode.BOTH);
        
        ILoadingLayout startLabels = mGridProductList .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mGridProductList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");

        mGridView = mGridProductList.getRefreshableView();
        
        mImgTopGoods.setOnClickListener(this);
        mImgShoppingCarCount = (ImageView) view.findViewById(R.id.iv);
        mTxtShoppingCarCount = (TextView) view.findViewById(R.id.tv_shopping_car_count);
        mImgShoppingCarCount.setOnClickListener(this);
        
        // The scroll listener and the count request need the views found above, so they run after
        // lookup.
        doListenerTopHideVisibal();
        getShoppingCarProductCount();

        // 设置下拉刷新监听器
        mGridProductList.setOnRefreshListener(new OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            	// Pull-down always restarts at page one with the current column and direction, so
            	// the reply replaces the whole list.
            	mCurrentPage_no = 1;
            	if(mCurrentClick==0){
            		if(ifClick.equals("asc")){
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "add_time");
            		}else{
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "add_time");
            		}
            	}else if(mCurrentClick==1){
            		if(ifClick.equals("asc")){
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "sales_volume");
            		}else{
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "sales_volume");
            		}
            	} else if(mCurrentClick==2){
            		if(ifClick.equals("asc")){
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "price");
            		}else{
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "price");
            		}
            	}
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            	// Pull-up advances the page before requesting it; if the reply fails,
            	// getHomeListData steps the number back.
            	if(mCurrentClick==0){
            		if(ifClick.equals("asc")){
            			mCurrentPage_no++;
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "add_time");
            		}else{
            			mCurrentPage_no++;
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "add_time");
            		}
            	}else if(mCurrentClick==1){
            		if(ifClick.equals("asc")){
            			mCurrentPage_no++;
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "sales_volume");
            		}else{
            			mCurrentPage_no++;
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "sales_volume");
            		}
            	} else if(mCurrentClick==2){
            		if(ifClick.equals("asc")){
            			mCurrentPage_no++;
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "price");
            		}else{
            			mCurrentPage_no++;
            			getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "price");            		}
            	}
            }
        });
    }

    /**
     * Posts the user and store ids and sets the badge from the count in the reply. A status of 0
     * only shows the server message and leaves the badge as it is. If the reply cannot be parsed,
     * status stays -1 and count stays 0, so the badge is hidden and reset to "0".
     */
    private void getShoppingCarProductCount() {
		final HttpUtils http = new HttpUtils();
	    RequestParams params = new RequestParams();
	    params.addHeader("Content-Type","application/json");

	    RequestStore store = new RequestStore();
	    store.setUser_id(SPUtils.getString(mActivity, "user_id", ""));
	    store.setStore_id(SPUtils.getString(mActivity, "store_id", ""));

	    String jsonStr = Json_U.toJson(store);
	    StringEntity entity = null;
	    try {
	       entity = new StringEntity(jsonStr, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	       e.printStackTrace();
	    }
	    params.setBodyEntity(entity);

	    http.send(HttpMethod.POST,"https://api.store-service.example/FInterface/Cart/cartCount",params,
	          new RequestCallBack<String>() {
	       @Override
	       public void onSuccess(ResponseInfo<String> responseInfo) {
	          String jsonStr = responseInfo.result.toString();
	          Log.e(TAG, jsonStr);
	          int status=-1;
	          String msg="";
	          int count=0;

	          try {
	             JSONObject object = new JSONObject(jsonStr);
	             status = object.getInt("status");
	             msg = object.getString("msg");
	             count = object.getInt("count");
	             System.out.println("shopingcar count  =====   "+count);
	          } catch (JSONException e1) {
	             e1.printStackTrace();
	          }
	          if (status == 0) {
	             Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	          } else {
	             if(count == 0){
	            	 mImgShoppingCarCount.setImageResource(R.drawable.img_product_list_shopping_car_count2);
	            	 // Writing "0" even when hidden keeps the text parseable for mHandler, which
	            	 // increments whatever number is shown.
	            	 mTxtShoppingCarCount.setText("0");
	            	 mTxtShoppingCarCount.setVisibility(View.INVISIBLE);
	             }else{
	            	 mImgShoppingCarCount.setImageResource(R.drawable.img_product_list_shopping_car_count);
	            	 mTxtShoppingCarCount.setText(String.valueOf(count));
	            	 mTxtShoppingCarCount.setVisibility(View.VISIBLE);
	             }
	          }
	       }

	       @Override
	       public void onFailure(HttpException e, String s) {
	          ToastUtils.showToast("网络错误,请检查您的网络");
	       }
	    });
    }
    /**
     * Shows the back-to-top button once more than five items have scrolled past the top and hides
     * it again near the top; the visibility checks avoid setting the same state on every scroll
     * event.
     */
    private void doListenerTopHideVisibal() {
    	mGridProductList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem>5){
					if(mImgTopGoods.getVisibility()==View.GONE){
						mImgTopGoods.setVisibility(View.VISIBLE);
					}
				}else{
					if(mImgTopGoods.getVisibility()==View.VISIBLE){
						mImgTopGoods.setVisibility(View.GONE);
					}
				}
			}
    	});
	}

	@Override
    public void onClick(View v) {
		// Any click resets to page one, so a sort change reloads from the start; the top and cart
		// branches do not request data, so for them this reset only affects the next pull-up.
		mCurrentPage_no=1;
        if (v == llProductListAddTime) {
        	clearSelection();
        	mCurrentClick=0;
        	// Tapping a header flips the shared direction, even when another column was active.
        	// Example: from the start state desc, tapping price requests asc; tapping sales next
        	// requests desc, because ifClick was asc. The request uses the new direction, and
        	// ifClick is updated afterwards to match.
        	if(ifClick.equals("asc")){
        		getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "add_time");
        		ivProductAddDef.setImageResource(R.drawable.img_product_list_unckeck_one);
        		mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));
        		ifClick = "desc";
        	}else{
        		getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "add_time");
        		ivProductAddDef.setImageResource(R.drawable.img_product_list_ckeck);
                mTxtOne.setTextColor(getResources().getColor(R.color.color_app_main_home));
        		ifClick = "asc";
        	}
        } else if (v == llProductListSaleCount) {
        	clearSelection();
        	mCurrentClick=1;
        	if(ifClick.equals("asc")){
        		getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "sales_volume");
        		ivProductSaleDef.setImageResource(R.drawable.img_product_list_unckeck_one);
                mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));
        		ifClick = "desc";
        	}else{
        		getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "sales_volume");
        		ivProductSaleDef.setImageResource(R.drawable.img_product_list_ckeck);
                mTxtTwo.setTextColor(getResources().getColor(R.color.color_app_main_home));
        		ifClick = "asc";
        	}
        } else if (v == llProductListPrice) {
        	clearSelection();
        	mCurrentClick=2;
        	if(ifClick.equals("asc")){
        		getHomeListData(mCurrentPage_no, mCurrentCate_id, "desc", "price");
        		ivProductPriceDef.setImageResource(R.drawable.img_product_list_unckeck_one);
                mTxtThree.setTextColor(getResources().getColor(R.color.color_app_main_home));
        		ifClick = "desc";
        	}else{
        		getHomeListData(mCurrentPage_no, mCurrentCate_id, "asc", "price");
        		ivProductPriceDef.setImageResource(R.drawable.img_product_list_ckeck);
                mTxtThree.setTextColor(getResources().getColor(R.color.color_app_main_home));
        		ifClick = "asc";
        	}
        }else if(v==mImgTopGoods){
        	// Scrolls the inner GridView, not the pull-to-refresh wrapper, back to the first item.
        	mGridView.smoothScrollToPosition(0);
        }else if(v==mImgShoppingCarCount){
        	Intent mIntent=new Intent();
        	mIntent.setClass(mActivity, ShopingCarActivity_new.class);
        	startActivity(mIntent);
        }
    }

	/**
	 * Posts a goods id to the listing endpoint and marks the item at beanPosition as listed ("1")
	 * when the server message equals the fixed success text, or as unlisted ("2") for any other
	 * message on a non-zero status. The list and position come from the adapter so the reply
	 * updates the same item the user tapped, and notifyDataSetChanged redraws its icon.
	 */
	private void getProductAdded(String goods_id, final List<DataEntity> beanlists, final int beanPosition){
		final HttpUtils http = new HttpUtils();
	    RequestParams params = new RequestParams();
	    params.addHeader("Content-Type","application/json");

	    RequestStore store = new RequestStore();
	    store.setUser_id(SPUtils.getString(mActivity, "user_id", ""));
	    store.setStore_id(SPUtils.getString(mActivity, "store_id", ""));
	    store.setGoods_id(goods_id);

	    String jsonStr = Json_U.toJson(store);
	    StringEntity entity = null;
	    try {
	       entity = new StringEntity(jsonStr, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	       e.printStackTrace();
	    }
	    params.setBodyEntity(entity);

	    http.send(HttpMethod.POST,"https://api.store-service.example/FInterface/Goods/if_show",params,
	          new RequestCallBack<String>() {
	       @Override
	       public void onSuccess(ResponseInfo<String> responseInfo) {
	          String jsonStr = responseInfo.result.toString();
	          Log.e(TAG, jsonStr);
	          int status=-1;
	          String msg="";

	          try {
	             JSONObject object = new JSONObject(jsonStr);
	             status = object.getInt("status");
	             msg = object.getString("msg");
	          } catch (JSONException e2) {
	             e2.printStackTrace();
	          }
	          if (status == 0) {
	             Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	          } else {
	             Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	             if(msg.equals("上架成功")){
	            	 beanlists.get(beanPosition).setIf_show("1");
	             }else{
	            	 beanlists.get(beanPosition).setIf_show("2");
	             }
	             adapter.notifyDataSetChanged();
	          }
	       }

	       @Override
	       public void onFailure(HttpException e, String s) {
	          ToastUtils.showToast("网络错误,请检查您的网络");
	       }
	    });
	}
	/**
	 * Requests one page of ten goods for the given category, direction (goods_set) and sort key
	 * (goods_value), with a blocking progress dialog. It receives the page number as an argument,
	 * but the reply handling reads mCurrentPage_no, so callers must set that field to the same
	 * page before calling. Every ending of the reply calls onRefreshComplete so the pull header or
	 * footer is released.
	 */
	private void getHomeListData(int Page_no, String Cate_id,String goods_set,String addStyle) {
		final HttpUtils http = new HttpUtils();
		progressDialog.show();
	    RequestParams params = new RequestParams();
	    params.addHeader("Content-Type","application/json");
	    RequestStore store = new RequestStore();
	    store.setUser_id(SPUtils.getString(mActivity, "user_id", ""));
	    store.setStore_id(SPUtils.getString(mActivity, "store_id", ""));
	    store.setCate_id(Cate_id);
	    store.setPage_no(Page_no);
	    store.setPage_count(10);
	    store.setGoods_value(addStyle);//add_time price sales_volume
	    store.setGoods_set(goods_set);//desc asc
	    String jsonStr = Json_U.toJson(store);
	    StringEntity entity = null;
	    try {
	       entity = new StringEntity(jsonStr, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	       e.printStackTrace();
	    }
	    params.setBodyEntity(entity);
	    http.send(HttpMethod.POST,"https://api.store-service.example/FInterface/Goods/goodsListForCate",params,
	          new RequestCallBack<String>() {
	       @Override
	       public void onSuccess(ResponseInfo<String> responseInfo) {
	          String jsonStr = responseInfo.result.toString();
	          Log.e(TAG, jsonStr);
	          int status=-1;
	          String msg="";
	          try {
	             JSONObject object = new JSONObject(jsonStr);
	             status = object.getInt("status");
	             msg = object.getString("msg");
	          } catch (JSONException e1) {
	             e1.printStackTrace();
	          }

	          // Status 0 is a server-side refusal: the message is shown and a page number above
	          // one is rolled back so the next pull-up asks for the same page again.
	          if (status == 0) {
	             Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	             mGridProductList.onRefreshComplete();
	             if(mCurrentPage_no>1){
	            	 mCurrentPage_no--;
	             }
	          } else {
	        	  ProductList_bean productList_bean = Json_U.fromJson(jsonStr,ProductList_bean.class);
	              if(productList_bean!=null){
	            	  List<DataEntity> lists = productList_bean.getData();
	                  if(lists!=null&&lists.size()>0){
	                	  if(mProductlists.contains(lists)){
	                		  ToastUtils.showToast("没有更多数据了！");
	                		  return;
	                	  }
	                    // The new page is appended first; for page one the list is then cleared
	                    // and refilled with only this page, so a reload or sort change drops
	                    // earlier pages.
	                    mProductlists.addAll(lists);
	                    if(mCurrentPage_no==1){
	                    	mProductlists.clear();
	                    	mProductlists.addAll(lists);
	                    	// Page one always gets a new adapter bound to the shared list, which
	                    	// also resets the grid's scroll position.
	                    	adapter = new ProductListGridAdapter(mProductlists);
		                    mGridView.setAdapter(adapter);
			          	    mGridProductList.onRefreshComplete();
			          	    adapter.notifyDataSetChanged();
	                    }else{
	                    	// A later page normally reuses the adapter and only notifies it; the
	                    	// adapter is created here if no first page has been shown yet.
	                    	if(adapter==null){
	                    		adapter = new ProductListGridAdapter(mProductlists);
			                    mGridView.setAdapter(adapter);
	                    	}else{
	                    		adapter.notifyDataSetChanged();
	                    	}
		          	    	mGridProductList.onRefreshComplete();
	                    }
	                  }else{
	                	  // An empty or missing data list is treated as the end of the results;
	                	  // the page number is not rolled back here, so the next pull-up asks for
	                	  // the page after it.
	                	  ToastUtils.showToast("没有更多数据了！");
	                	  mGridProductList.onRefreshComplete();
	                  }
	              }else{
	            	  ToastUtils.showToast("没有更多数据了！");
	            	  mGridProductList.onRefreshComplete();
	              }
	          }
	          progressDialog.dismiss();
	       }
	       @Override
	       public void onFailure(HttpException e, String s) {
	    	   progressDialog.dismiss();
	          ToastUtils.showToast("网络错误,请检查您的网络");
	          mGridProductList.onRefreshComplete();
	          // Network failure rolls back the page advanced by pull-up, just like a status-0
	          // reply; page one stays at one.
	          if(mCurrentPage_no>1){
	        	  mCurrentPage_no--;
	          }
	       }
	    });
    }
    
    /**
     * Grid adapter over the shared product list; it also handles taps on each cell's listing icon,
     * with the item position stored in the icon's tag.
     */
    private class ProductListGridAdapter extends BaseAdapter implements OnClickListener{
        private List<DataEntity> lists;
        private Set<Integer> tags=null;
        public ProductListGridAdapter(List<DataEntity> lists) {
           this.lists = lists;
           tags=new HashSet<Integer>();
        }
        class Holder {
           private ImageView ivProductListPic;
           private ImageView ivProductListCountryFlat;
           private TextView tvProductListShort;
           private TextView tvProductListNewPrice;
           private TextView tvProductListOldPrice;
           private ImageView ivProductListAddShoppingCar;
           private ImageView ivProductListAdded;
           private TextView tvProductListOldPrice2;
        }
        @Override
        public void onClick(View v) {
        	// The tag is set in getView on every bind, so after recycling it holds the row's
        	// current position rather than the one it was first inflated for.
        	int position=(Integer) v.getTag();
        	// Passes the adapter's own list and the position so the reply can update that item in
        	// place.
        	getProductAdded(lists.get(position).getGoods_id(), lists, position);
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
           return position;
        }
        
        /**
         * Uses the view-holder pattern: views are looked up once per inflated cell and reused
         * after that. Because cells are recycled, all click listeners, tags and images are set
         * again on every call, so a reused cell never acts on the item it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_product_list, null);
				holder.ivProductListPic = (ImageView) convertView.findViewById(R.id.iv_product_list_pic);
				holder.ivProductListCountryFlat = (ImageView) convertView.findViewById(R.id.iv_product_list_country_flat);
				holder.tvProductListShort = (TextView) convertView.findViewById(R.id.tv_product_list_short);
				holder.tvProductListNewPrice = (TextView) convertView.findViewById(R.id.tv_product_list_new_price);
				holder.tvProductListOldPrice = (TextView) convertView.findViewById(R.id.tv_product_list_old_price);
				holder.tvProductListOldPrice2 = (TextView) convertView.findViewById(R.id.tv_product_list_old_price2);
				holder.ivProductListAddShoppingCar = (ImageView) convertView.findViewById(R.id.iv_product_list_add_shopping_car);
				holder.ivProductListAdded = (ImageView) convertView.findViewById(R.id.iv_product_list_added);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			final DataEntity dataEntity = lists.get(position);
			convertView.setOnClickListener(new MyProductClickListener(dataEntity));
			// With flag 1 the cell shows the listing toggle, whose image follows the item's
			// if_show value ("1" means listed); otherwise it shows the add-to-cart icon.
			if(flag==1){
	        		holder.ivProductListAddShoppingCar.setVisibility(View.GONE);
	        		holder.ivProductListAdded.setVisibility(View.VISIBLE);
	        		holder.ivProductListAdded.setTag(position);
	        		holder.ivProductListAdded.setOnClickListener(this);
	        		if(lists.get(position).getIf_show().equals("1")){
	        			holder.ivProductListAdded.setImageResource(R.drawable.img_product_added);
	        		}else{
	        			holder.ivProductListAdded.setImageResource(R.drawable.img_product_add);
	        		}
	        	}else{
	            	holder.ivProductListAddShoppingCar.setVisibility(View.VISIBLE);
	            	holder.ivProductListAdded.setVisibility(View.GONE);
	            	
				String stock = dataEntity.getStock();
				// Stock must be an integer string; zero stock shows the disabled cart image and
				// turns off clicks, while any other value enables the add-to-cart flow for this
				// item.
				int stockNum = Integer.parseInt(stock);
				if(stockNum == 0){
					holder.ivProductListAddShoppingCar.setImageResource(R.drawable.img_product_add_shopping_car_no);
					holder.ivProductListAddShoppingCar.setClickable(false);
				}else{
					holder.ivProductListAddShoppingCar.setImageResource(R.drawable.img_product_add_shopping_car);
					holder.ivProductListAddShoppingCar.setClickable(true);
					holder.ivProductListAddShoppingCar.setOnClickListener(new MyGoodsAddToCartClickListener(
							dataEntity, holder.ivProductListAddShoppingCar));
				}
	        	}
            

			String url = dataEntity.getDefault_image();
			String urlFlag = dataEntity.getImg();
			// An empty flag image path means the local made-in-China badge is shown; otherwise the
			// flag is loaded from the uploads path like the main picture.
			if (urlFlag.equals("")) {
				BitmapHelper.init(mActivity);
				holder.ivProductListCountryFlat.setImageResource(R.drawable.iv_china_made);
				BitmapHelper.getUtils().display(holder.ivProductListPic, "https://api.store-service.example/Uploads" + url);
			}else{
				BitmapHelper.init(mActivity);
				BitmapHelper.getUtils().display(holder.ivProductListPic, "https://api.store-service.example/Uploads" + url);
				BitmapHelper.getUtils().display(holder.ivProductListCountryFlat, "https://api.store-service.example/Uploads" + urlFlag);
			}

			holder.tvProductListShort.setText(dataEntity.getGoods_name());

			// Trims trailing zeros from a two-decimal price. Example: "12.50" has the point at
			// index 2, so strLast is '0' and strFirst is '5', and substring(0, 4) gives "12.5";
			// "12.00" has both digits '0' and becomes "12"; "12.34" is unchanged. A price without
			// a point leaves strLast empty, so nothing is trimmed.
			String price = dataEntity.getPrice();
			int positionPoint = price.indexOf('.');
			String strLast = positionPoint < 0 || price.length() <= positionPoint+2 ? "" : String.valueOf(price.charAt(positionPoint+2));
			String strFirst = String.valueOf(price.charAt(positionPoint+1));
			if(strLast.equals("0")){
				if(!strFirst.equals("0") && strLast.equals("0")){
					price = price.substring(0,positionPoint+2);
				}else if(strFirst.equals("0") && strLast.equals("0")){
					price = price.substring(0,positionPoint);
				}
			}
			holder.tvProductListNewPrice.setText("¥"+price);

			String string = dataEntity.getMarket_price();
		    SpannableString sp = new SpannableString(string);
		    sp.setSpan(new StrikethroughSpan(), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    holder.tvProductListOldPrice.setText("¥"+string);
		    holder.tvProductListOldPrice2.setText("¥"+string);
            return convertView;
        }
        
    }
    
    /**
     * Opens the product details screen for the captured item, passing its id, name and default
     * image as extras.
     */
    private class MyProductClickListener implements OnClickListener{
    	private DataEntity dataEntity;
    	public MyProductClickListener(DataEntity dataEntity){
    		this.dataEntity=dataEntity;
    	}
        @Override
        public void onClick(View v) {
        	if(dataEntity!=null){
	        	Intent mIntent=new Intent();
	        	mIntent.putExtra("_goods_id", dataEntity.getGoods_id());
	        	mIntent.putExtra("_goods_name", dataEntity.getGoods_name());
	        	mIntent.putExtra("_goods_pic", dataEntity.getDefault_image());
	        	mIntent.setClass(mActivity, ProductDetailsActivity.class);
	        	startActivity(mIntent);
        	}
        }
    }
    
    /**
     * Holds the item for one cart icon; the click records its goods id in the fragment so the
     * dialog's add button can use it after the details request finishes.
     */
    private class MyGoodsAddToCartClickListener implements OnClickListener {
		private DataEntity dataEntity;
		private View view;
		public MyGoodsAddToCartClickListener(DataEntity dataEntity, View view) {
			this.dataEntity = dataEntity;
			this.view = view;
		}
		@Override
		public void onClick(View v) {
			goods_id = dataEntity.getGoods_id();
			getProductDetails(dataEntity.getGoods_id(), view);
		}
    }
    
	/**
	 * Fetches one product's details, fills the shared dialog views with its image, name and
	 * prices, builds one radio button per spec, and then opens the dialog. spec_id is cleared
	 * first so a spec chosen for a previous product cannot carry over. Nothing is shown if the
	 * reply cannot be parsed or the request fails.
	 */
	private void getProductDetails(String goods_id, View view) {
		spec_id="";
	    final HttpUtils http = new HttpUtils();
	    RequestParams params = new RequestParams();
	    params.addHeader("Content-Type","application/json");

	    RequestStore store = new RequestStore();
	    store.setUser_id(SPUtils.getString(mActivity, "user_id", ""));
	    store.setStore_id(SPUtils.getString(mActivity, "store_id", ""));
	    store.setGoods_id(goods_id);
	    String jsonStr = Json_U.toJson(store);
	    StringEntity entity = null;
	    try {
	       entity = new StringEntity(jsonStr, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	       e.printStackTrace();
	    }
	    params.setBodyEntity(entity);

	    http.send(HttpMethod.POST,"https://api.store-service.example/FInterface/Index/goodDetails",params,
	          new RequestCallBack<String>() {
	       @Override
	       public void onSuccess(ResponseInfo<String> responseInfo) {
	          String jsonStr = responseInfo.result.toString();
	          System.out.println("------------------->>>>>>>>"+responseInfo.result);
	          final ProductSpec_baen bean = Json_U.fromJson(jsonStr, ProductSpec_baen.class);
	          if(bean!=null){
	        	  BitmapHelper.getBitmapUtils().display(iv_shoppingcar_gridmap, "https://api.store-service.example/Uploads" + bean.getDefault_image());
		    	  tv_goods_name.setText(bean.getGoods_name());
		    	  tv_goods_price.setText(bean.getPrice());
		    	  tv_cankao_price.setText("参考价¥"+bean.getMarket_price());
		    	  mSpecLists = bean.getSpec();
		    	  if(bean.getSpec()!=null&&mSpecLists.size()!=0){
		    		  mPopColorSpe.setVisibility(View.VISIBLE);
		    		  // Old buttons are removed so the dialog only offers the current product's
		    		  // specs.
		    		  categoryLayout.removeAllViews();
			          for (int x = 0; x < bean.getSpec().size(); x++) {
			        	  final SpecEntity specEntity = bean.getSpec().get(x);
			        	  String stock = specEntity.getStock();
			        	  final String sped_des = specEntity.getSpec_type_id_0();
			        	  RadioButton radioButton = (RadioButton) View.inflate(mActivity, R.layout.radiobutton, null);
			        	  // A spec with stock "0" is greyed out and gets no listener, so it can
			        	  // never become spec_id; other specs set spec_id to their own id when
			        	  // tapped.
			        	  if("0".equals(stock)){
			        		  radioButton.setClickable(false);
			        		  radioButton.setTextColor(getResources().getColor(R.color.bg_Gray));
			        		  radioButton.setBackground(getResources().getDrawable(R.drawable.yuanjiao_grey_wu));
			        	  }else{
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
		    	  }else{
		    		  // "0" stands for the product having no specs, so the add button can send the
		    		  // request without a selection.
		    		  spec_id="0";
		    		  mPopColorSpe.setVisibility(View.INVISIBLE);
		    	  }
     			alertAnim(llProductListAddTime);
	          }
	       }
	       @Override
	       public void onFailure(HttpException e, String s) {
	          }
	    });
	}
    /**
     * Set while the dialog is up so a second cart tap cannot stack another dialog; the dismiss
     * listener clears it.
     */
    private boolean isShowing = false;
	private AlertDialog alertDialog;
	private void alertAnim(View view) {
		if(!isShowing){
			isShowing = true;
			// popView is reused for every dialog, and a view can have only one parent, so it is
			// detached from the previous dialog before setContentView attaches it again.
			if(popView.getParent()!=null){
				ViewGroup parent = (ViewGroup) popView.getParent();
				parent.removeView(popView);
			}
	            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	            alertDialog = builder.create();
	            // The window attributes below are changed after show(), and the content is set
	            // last, so the dialog appears at the bottom at full screen width with its content
	            // height.
	            alertDialog.show();
	            initPop(alertDialog,popView);
	            android.view.WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes(); 
	            params.gravity = Gravity.BOTTOM;
	            alertDialog.getWindow().setAttributes(params); 
	            alertDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isShowing = false;
					}
				});
	            WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
	            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
	            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
	            alertDialog.getWindow().setAttributes(attributes);
	            alertDialog.getWindow().setWindowAnimations(R.style.dialog_animation_shopfind);
	            alertDialog.setContentView(popView);
		}
    }
    
    /**
     * Rebinds the quantity and add buttons to the shared PopClick listener and makes the close
     * view dismiss this particular dialog; it runs for each new dialog because alertDialog is
     * replaced every time.
     */
    private void initPop(final AlertDialog alertDialog, View popView) {
        pop_reduce = (TextView) popView.findViewById(R.id.pop_reduce);
        pop_num = (TextView) popView.findViewById(R.id.pop_num);
        pop_add = (TextView) popView.findViewById(R.id.pop_add);
        pop_del = popView.findViewById(R.id.pop_del);
        pop_reduce.setOnClickListener(PopClick);
        pop_add.setOnClickListener(PopClick);
        mImgAddToShopingCar = (Button) popView.findViewById(R.id.iv_product_add_to_shoopingcar);
        mImgAddToShopingCar.setOnClickListener(PopClick);
        pop_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }

        });
    }

    /**
     * One listener instance for the life of the fragment, so currentNum keeps its value across
     * dialogs and products instead of starting from 1 again.
     */
    private OnClickListener PopClick = new OnClickListener() {
        int currentNum = 1;
        @Override
        public void onClick(View v) {
            if (v == pop_reduce) {
                // Keeps the quantity between 1 and 100. Example: at 1, reduce gives 0, which is
                // clamped back to 1 with a toast and the shown text left as is; at 100, add gives
                // 101, which is clamped to 100 and shown.
                currentNum--;
                if (currentNum < 1) {
                    currentNum = 1;
                    ToastUtils.showToast("不能小于1");
                } else {
                	pop_num.setText(String.valueOf(currentNum));
                }
            } else if (v == pop_add) {
                currentNum++;
                if (currentNum > 100) {
                    currentNum = 100;
                    ToastUtils.showToast("不能超过100");
                }
                pop_num.setText(String.valueOf(currentNum));
            }else if(v==mImgAddToShopingCar){
            	// With no specs the add goes straight through using the spec_id that
            	// getProductDetails set to "0"; with specs, an empty spec_id means no button was
            	// tapped, and the dialog stays open with a prompt.
            	if(mSpecLists==null||mSpecLists.size()==0){
            		alertDialog.dismiss();
            		addToShoppingCar(spec_id, String.valueOf(currentNum), goods_id);
            	}else{
            		if(spec_id.equals("")){
            			ToastUtils.showToast("请先选择一个分类!");
            		}else{
            			alertDialog.dismiss();
            			addToShoppingCar(spec_id, String.valueOf(currentNum), goods_id);
            		}
            	}
            }
        }
    };
    
	/**
	 * Posts goods id, spec id and quantity for the current user and store. On a non-zero status it
	 * asks mHandler to raise the badge and shows the server message; status 0 only shows the
	 * message. The progress dialog is closed on both outcomes.
	 */
	private void addToShoppingCar(String spec_id, String quantity, String goods_id) {
		final HttpUtils http = new HttpUtils();
		progressDialog.show();
	    RequestParams params = new RequestParams();
	    params.addHeader("Content-Type","application/json");
	    RequestStore store = new RequestStore();
	    store.setUser_id(SPUtils.getString(mActivity, "user_id", ""));
	    store.setStore_id(SPUtils.getString(mActivity, "store_id", ""));
	    store.setGoods_id(goods_id);
	    store.setSpec_id(spec_id);
	    store.setQuantity(quantity);
	    String jsonStr = Json_U.toJson(store);
	    System.out.println("----->"+jsonStr);
	    StringEntity entity = null;
	    try {
	       entity = new StringEntity(jsonStr, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	       e.printStackTrace();
	    }
	    params.setBodyEntity(entity);
	    http.send(HttpMethod.POST,"https://api.store-service.example/FInterface/Cart/addToCart",params,
	          new RequestCallBack<String>() {
	       @Override
	       public void onSuccess(ResponseInfo<String> responseInfo) {
	    	   progressDialog.dismiss();
	          String jsonStr = responseInfo.result.toString();
	          System.out.println("-----++++>"+jsonStr);
	          int status=-1;
	          String msg="";
	          try {
	             JSONObject object = new JSONObject(jsonStr);
	             status = object.getInt("status");
	             msg = object.getString("msg");
	          } catch (JSONException e) {
	             e.printStackTrace();
	          }

	          if (status == 0) {
	             Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	          } else {
	        	  Message message=Message.obtain();
	        	  message.what=UPDATA_SHOPING_CAR_COUNT;
	        	  mHandler.sendMessage(message);
	             	Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	          }
	       }
	       @Override
	       public void onFailure(HttpException e, String s) {
	    	   progressDialog.dismiss();
	       }
	    });
	}
    
	/**
     * 清除所有选中状态。
     */
    private void clearSelection() {
        // Resets all three headers to the unselected look; onClick then highlights only the tapped
        // column.
        ivProductAddDef.setImageResource(R.drawable.img_product_list_unckeck);
        ivProductSaleDef.setImageResource(R.drawable.img_product_list_unckeck);
        ivProductPriceDef.setImageResource(R.drawable.img_product_list_unckeck);
        mTxtOne.setTextColor(getResources().getColor(R.color.mine_text_color));
        mTxtTwo.setTextColor(getResources().getColor(R.color.mine_text_color));
        mTxtThree.setTextColor(getResources().getColor(R.color.mine_text_color));
    }

    @Override
    public void onclick(String cate_id) {
    	mCurrentCate_id=cate_id;
    }
    
    @Override
    public String getFragmentName() {
    	return TAG;
    }
    
    @Override
    public void setMenuVisibility(boolean menuVisible) {
    	super.setMenuVisibility(menuVisible);
    	// ViewPager 在新页加入 Activity 之前就调用这里，那时还没有 mActivity；新页在 initViews 里自己查询
    	if(menuVisible && mActivity != null){
    		// Re-queries the count each time this page becomes visible, so changes made on other
    		// pages show on the badge.
    		getShoppingCarProductCount();
    	}
    }
    
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				// Any sender of this action gets a fresh count from the server instead of a local
				// increment, and the back-to-top button is hidden as well.
				if(intent.getAction().equals("action_updata_cart_count")){
					getShoppingCarProductCount();
					mImgTopGoods.setVisibility(View.GONE);
				}
		}
	}

}
