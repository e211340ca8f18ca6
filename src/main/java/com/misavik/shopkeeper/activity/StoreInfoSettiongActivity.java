/*
 * Shows a read-only preview of the current user's store. The store name comes from the launching
 * intent's "name" extra. The product grid is loaded by POSTing a JSON body with the saved user and
 * store ids. A progress dialog is shown before the request and dismissed in both callbacks. A
 * status-1 reply is parsed into a StoreReview_bean and handed to ProductListGridAdapter; any other
 * status or a transport failure shows a toast. Tapping a product image opens
 * ProductDetailsActivity with that product's goods id.
 */
package com.misavik.shopkeeper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.vo.StoreReview_bean;
import com.misavik.shopkeeper.widget.MyGridView;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Objects;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 店铺预览的Activity
 * 
 */
public class StoreInfoSettiongActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Log tag for the raw server response printed in onSuccess.
	 */
	public static final String TAG = "StoreInfoSettiong";

	private TextView mTxtStoreName;

	private MyGridView mGridCategry;
	private View mImgBack;
	private ProductListGridAdapter adapter;
	private View mImgShare;
	private TextView mTxtTitle;
	private ProgressDialog progressDialog;
	private ScrollView scrollView;
	/**
	 * Written by getView on every row bind, so it holds the goods id of whichever row was bound
	 * last.
	 */
	private String goods_id_one = "";//单个商品id
	/**
	 * Filled in onCreate before initView copies it into the title TextView; empty when the intent
	 * carries no extras.
	 */
	private String store_name = "";//店铺的name

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_info_settiong);
		Bundle bundle = getIntent().getExtras();
		if (bundle==null) {
			store_name = "";
		}else {
			// The cast assumes the "name" extra is a String.
			store_name = (String) bundle.get("name");
		}
		
		// Must run after store_name is set, because initView writes the name to its view and
		// starts the network request.
		initView();
		
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		mImgBack = (View) findViewById(R.id.ll_back);
		mImgShare = (View) findViewById(R.id.ll_share);
		mTxtTitle = (TextView) findViewById(R.id.tv_title);
		mTxtTitle.setText("店铺预览");
		
		mImgBack.setOnClickListener(this);
		// INVISIBLE hides the share button but keeps its space in the title bar layout.
		mImgShare.setVisibility(View.INVISIBLE);
		
		mTxtStoreName = (TextView) findViewById(R.id.tv_store_def_name);
		mTxtStoreName.setText(store_name);
		//商品列表gridview
		mGridCategry = (MyGridView) findViewById(R.id.gv_product_list);
		
		scrollView = (ScrollView) findViewById(R.id.sv_store);
		
		// Called last, because the callbacks use progressDialog, mGridCategry and scrollView,
		// which must already be assigned.
		getStoreListData();
		
	}
	
	@Override
	public void onClick(View v) {
		if (v==mImgBack) {
			this.finish();
		}
	}
	
	private void getStoreListData() {
		HttpUtils http = new HttpUtils();

		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore requestStore = new RequestStore();
		// Both ids are read from SharedPreferences through SPUtils and default to "" when absent.
		requestStore.setUser_id(SPUtils.getString(this, "user_id", ""));
		requestStore.setStore_id(SPUtils.getString(this, "store_id", ""));
		String jsonUtils = Json_U.toJson(requestStore);
		StringEntity entity = null;
		try {
			// Encodes the JSON body as UTF-8 to match the Content-Type header set above.
			entity = new StringEntity(jsonUtils, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Index/index", params, 
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				progressDialog.dismiss();
				// These defaults stand if parsing fails. Unparseable text keeps status at -1 and
				// the toast shows the default message. If "status" parses but "msg" is missing,
				// the default message also stays.
				int status = -1;
				String msg = "数据获取失败";
				String result = responseInfo.result.toString();
				Log.e(TAG, result);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					status = jsonObject.getInt("status");
					msg = jsonObject.getString("msg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// Only status 1 counts as success. Any other value shows the server's own msg.
				if (status!=1) {
					Toast.makeText(StoreInfoSettiongActivity.this, msg, Toast.LENGTH_SHORT).show();
				}else{
				
					// Parses the same response string a second time, this time into the typed
					// bean.
					StoreReview_bean homeProduct_bean = Json_U.fromJson(result, StoreReview_bean.class);
					adapter = new ProductListGridAdapter(homeProduct_bean);
					mGridCategry.setAdapter(adapter);
					
					// Returns the enclosing ScrollView to the top once the grid has its adapter.
					scrollView.smoothScrollTo(0, 0);
				
				}
			}
			@Override
			public void onFailure(HttpException e, String msg) {
				progressDialog.dismiss();
				Toast.makeText(StoreInfoSettiongActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	 /**
	    * 功能描述：商品列表适配器
	    */ 
	 private class ProductListGridAdapter extends BaseAdapter {

		 /**
		  * Source for both the row count and every row's content.
		  */
		 private StoreReview_bean reviewBean ;
		 
		 public ProductListGridAdapter(StoreReview_bean reviewBean) {
			this.reviewBean = reviewBean;
		}

		@Override
		public int getCount() {
			 // The count is the size of data.goodsList, so the reply must contain both data and
			 // its goods list.
			 return reviewBean.getData().getGoodsList().size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			 Holder holder;
				// View-holder pattern. A fresh row is inflated once and its three child views are
				// cached in the tag. Recycled rows reuse the cached views instead of calling
				// findViewById again.
				if (null == convertView) {
					holder = new Holder();
					convertView = LayoutInflater.from(StoreInfoSettiongActivity.this)
							    .inflate(R.layout.item_store_review, null);
					holder.mImgProductPic = (ImageView) convertView.findViewById(R.id.iv_product_list_pic);
					holder.mTxtProductDes = (TextView) convertView.findViewById(R.id.tv_product_list_short);
					holder.mTxtProductPrice = (TextView) convertView.findViewById(R.id.tv_product_list_new_price);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}

				/**
				 * 使用GridView显示商品列表
				 */
				List<StoreReview_bean.DataEntity.GoodsListEntity> lists = reviewBean.getData().getGoodsList();
				StoreReview_bean.DataEntity.GoodsListEntity goodsListEntity = lists.get(position);
				
				// Initialized on every bind, before the shared BitmapHelper utilities are used.
				BitmapHelper.init(StoreInfoSettiongActivity.this);
				// 基本信息显示
				BitmapHelper.getUtils().display(holder.mImgProductPic, "https://api.shop.example/Uploads"+goodsListEntity.getDefault_image());
				holder.mTxtProductDes.setText(goodsListEntity.getFname());
				// The price is shown as the yen sign followed by the raw price string.
				holder.mTxtProductPrice.setText("¥"+goodsListEntity.getPrice());
				goods_id_one = goodsListEntity.getGoods_id();
				// 每个条目记住自己的商品id
				final String goodsId = goodsListEntity.getGoods_id();
				
				// A new listener is set on every bind, so a recycled view always opens the item it
				// currently shows.
				holder.mImgProductPic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent();
						mIntent.putExtra("_goods_id", goodsId);
						mIntent.setClass(StoreInfoSettiongActivity.this, ProductDetailsActivity.class);
						StoreInfoSettiongActivity.this.startActivity(mIntent);
					}
				});
				
				return convertView;
				
		    }
		 
		 class Holder {
				private ImageView mImgProductPic;// 商品主图
				private TextView mTxtProductDes, mTxtProductPrice;
				// 商品描述，价格
			}
		 }
}
