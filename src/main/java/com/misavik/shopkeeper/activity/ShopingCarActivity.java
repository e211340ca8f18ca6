/*
 * Shows the user's cart as a list fetched from the server and lets the user select, delete and
 * change the quantity of items. onCreate sends two POSTs at once: the cart index request, which
 * sets mBean, swaps the empty and non-empty panels and builds a fresh adapter; and the balance
 * request, which fills the checkout label and both total fields. Every change is its own POST
 * carrying user_id and store_id from SPUtils. On success a change either refetches the cart and
 * the totals, or patches the cached entity lists and calls notifyDataSetChanged. The adapter, the
 * long-click handler, the delete dialog listener and the quantity callback all share one row
 * layout: R1 header, R1 items, R2 header, R2 items, with a header dropped when its list is null.
 * Leaving through either back path sends a local ACTION_STARTED broadcast.
 */
package com.misavik.shopkeeper.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.MainActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.PurchaseTwo;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.vo.ShoppingCar;
import com.misavik.shopkeeper.vo.ShoppingCar.DataEntity.CartEntity;
import com.misavik.shopkeeper.vo.ShoppingCar.DataEntity.R1Entity;
import com.misavik.shopkeeper.vo.ShoppingCar.DataEntity.R2Entity;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles clicks on the back button, the checkout label and the empty-cart image, and
 * receives item click and long-click events from the list.
 */
public class ShopingCarActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
private static final String TAG="ShopingCarActivity";
private View mImgBack;
private View mImgShare;
private TextView mTxtTitle;
private ListView listview;
private View mViewShoppingCarEmputy;
private View mViewShoppingCarHasProducts;
private ImageView mImgShoppingCarEmputyToBuy;
private TextView mTxtGoAford;
private TextView mTxtPriceTotal;
private TextView mTxtPriceTotalTwo;
private LocalBroadcastManager mLocalBroadcastManager;
/**
 * Package-private action string, so other classes in this package can register for it. It is sent
 * through mLocalBroadcastManager by both the back button and system back.
 */
static final String ACTION_STARTED = "com.misavik.shopkeeper.STARTED";

/**
 * Last parsed cart response. Only the non-empty branch of getShoppingCarData assigns it. The
 * long-click handler, the dialog listener and the adapter's R2 index math read it on the
 * assumption that a cart load has already succeeded.
 */
private ShoppingCar mBean;
/**
 * Replaced by a new instance on every successful non-empty cart fetch. Listeners and callbacks
 * call notifyDataSetChanged on whichever instance is current.
 */
private MyShoppingCarAdapter adapter;
private ProgressDialog progressDialog;
/**
 * The delete confirmation dialog most recently shown. MydialogClickListener dismisses it on either
 * button.
 */
private AlertDialog dialog;
/**
 * Reassigned each time a delete dialog opens. The dialog listener tells cancel from confirm by
 * comparing the clicked view to these fields by identity.
 */
private ImageView mImgDialogCancle;
private ImageView mImgDialogConform;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_shopping_car);
	mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	initView();
	// The progress dialog must exist before getShoppingCarData runs, because that method shows it
	// at once. The two requests then run concurrently, and their callbacks may arrive in either
	// order.
	progressDialog = new ProgressDialog(this);
	getShoppingCarData();
	getPurchaseListData();
	
}

@Override
protected void onDestroy() {
	super.onDestroy();
}

/**
 * Starts with the has-products panel visible and the empty panel gone. getShoppingCarData swaps
 * them once the server answers.
 */
private void initView() {
	mImgBack = findViewById(R.id.ll_back);
	mImgShare = findViewById(R.id.ll_share);
	mTxtTitle = (TextView) findViewById(R.id.tv_title);
	mTxtTitle.setText("购物车");
	mImgBack.setOnClickListener(this);
	// INVISIBLE rather than GONE, so the hidden share button still keeps its space in the title
	// bar.
	mImgShare.setVisibility(View.INVISIBLE);
	listview = (ListView) findViewById(R.id.listView_list);
	listview.setOnItemClickListener(this);
	listview.setOnItemLongClickListener(this);
	
	mViewShoppingCarEmputy = findViewById(R.id.ll_shoppingcar_emputy);
	mViewShoppingCarHasProducts = findViewById(R.id.fl_shopping_car_has_product);
	mImgShoppingCarEmputyToBuy = (ImageView) findViewById(R.id.iv_shopping_car_emputy_to_buy);
	mViewShoppingCarEmputy.setVisibility(View.GONE);
	mViewShoppingCarHasProducts.setVisibility(View.VISIBLE);
	mImgShoppingCarEmputyToBuy.setOnClickListener(this);
	
	mTxtGoAford = (TextView) findViewById(R.id.tv_cart_buy_or_del);
	mTxtPriceTotal = (TextView) findViewById(R.id.tv_cart_Allprice);
	mTxtPriceTotalTwo = (TextView) findViewById(R.id.tv_cart_total_price);
	mTxtGoAford.setOnClickListener(this);
}



/**
 * Posts user and store ids to the balance endpoint and writes the result into the checkout label
 * and both total fields. The label becomes 结算(n), where n is the size of the returned data list.
 * onClick compares against the zero form of this label to block checkout.
 */
private void getPurchaseListData() {
	HttpUtils http = new HttpUtils();	
	RequestParams params = new RequestParams();
	params.addHeader("Content-Type", "application/json");
	RequestStore store = new RequestStore();
	store.setUser_id(SPUtils.getString(ShopingCarActivity.this, "user_id", ""));
	store.setStore_id(SPUtils.getString(ShopingCarActivity.this, "store_id", ""));
	
	String jsonStr = Json_U.toJson(store);
	StringEntity entity = null;
	try {
		entity = new StringEntity(jsonStr,"UTF-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
	params.setBodyEntity(entity);
	
	http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Cart/balance", params, new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			
			String jsonStr = responseInfo.result.toString();
		
			JSONObject object;
			// Both values default to -1. If parsing fails, status is not 0 and order_amount is not
			// 0, so control reaches the PurchaseTwo branch.
			int status = -1;
			int order_amount = -1;
			try {
				object = new JSONObject(jsonStr);
				status = object.getInt("status");
				order_amount = object.getInt("order_amount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status == 0){
				Toast.makeText(ShopingCarActivity.this, "没数据", Toast.LENGTH_SHORT).show();
			}else {
				if(order_amount == 0){
					//当为0的时候默认条目为0，总额为0
					Toast.makeText(ShopingCarActivity.this, "没数据", Toast.LENGTH_SHORT).show();
					// Sets the exact string that onClick checks before it refuses to open
					// PurchaseActivity.
					mTxtGoAford.setText("结算(0)");
					mTxtPriceTotal.setText("总额："+"￥0");
					mTxtPriceTotalTwo.setText("合计："+"￥0");
				}else{
					// The response is parsed a second time, now into PurchaseTwo. The item count
					// comes from the size of its data list, and the amount comes from its
					// order_amount.
					PurchaseTwo purchase = Json_U.fromJson(jsonStr, PurchaseTwo.class);
					mTxtGoAford.setText("结算(" + purchase.getData().size()+")");
					mTxtPriceTotal.setText("总额："+"￥"+purchase.getOrder_amount());
					mTxtPriceTotalTwo.setText("合计："+"￥"+purchase.getOrder_amount());
				}
			}
		}
		// A failed request leaves the label and totals as they were.
		@Override
		public void onFailure(HttpException e, String s) {
		}
	});
	
}

/**
 * Row taps do nothing here. Selection happens through the click listeners that the adapter
 * attaches to the check images.
 */
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	
}
/**
 * Header rows return false, so no dialog opens for them. An item row opens the delete dialog with
 * its raw list position, which MydialogClickListener maps back to a list index. Example: with both
 * lists and an R1 size of 3, positions 0 and 4 are headers, and positions 1–3 and 5 onward are
 * items.
 */
@Override
public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	
	List<R1Entity> R1Lists = mBean.getData().getR1();
	List<R2Entity> R2Lists = mBean.getData().getR2();
	
	if(R1Lists == null && R2Lists != null) {
		if(position == 0){
			return false;
		}else{
			showDelecteDailog(position);
		}
	}else if(R1Lists != null && R2Lists == null){
		if(position == 0){
			return false;
		}else{
			showDelecteDailog(position);
		}
	}else if(R1Lists != null && R2Lists != null){
		if(position == 0 || position == (mBean.getData().getR1().size()+1)){
			return false;
		}else{
			showDelecteDailog(position);
		}
	}
	
	// Item rows report the long click as consumed, so no ordinary item click follows it.
	return true;
}

/**
 * setContentView is called after show(): AlertDialog installs its own layout while showing, and
 * setting the custom view afterwards replaces that layout instead of being overwritten by it.
 */
private void showDelecteDailog(int position) {
	AlertDialog.Builder builder = new AlertDialog.Builder(ShopingCarActivity.this);
	dialog = builder.create();
	View view = LayoutInflater.from(ShopingCarActivity.this).inflate(R.layout.dialog_shopping_car_product_delect, null);
	dialog.show();
	dialog.setContentView(view);
	initDialogViews(view,position);
}


/**
 * Cancel and confirm each get their own listener instance, both carrying the same adapter
 * position.
 */
private void initDialogViews(View view, int position) {
	mImgDialogCancle = (ImageView) view.findViewById(R.id.iv_dialog_cancle);
	mImgDialogConform = (ImageView) view.findViewById(R.id.iv_dialog_confirm);
	mImgDialogCancle.setOnClickListener(new MydialogClickListener(position));
	mImgDialogConform.setOnClickListener(new MydialogClickListener(position));
}

/**
 * Holds the adapter position of the long-pressed row. The position counts header rows too, so each
 * branch converts it to an index into the R1 or R2 list.
 */
private class MydialogClickListener implements View.OnClickListener{
	private int position;
	public MydialogClickListener(int position){
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		if(v == mImgDialogCancle){
			dialog.dismiss();
		}else if(v == mImgDialogConform){
			List<R1Entity> R1Lists = mBean.getData().getR1();
			List<R2Entity> R2Lists = mBean.getData().getR2();
			
			if(R1Lists == null && R2Lists != null){
				
				// With a single list there is only one header at position 0, so the item index is
				// position - 1.
				delShopingCarProduct(R2Lists.get(position-1).getCart_id());
			}else if(R1Lists != null && R2Lists == null){
				
				delShopingCarProduct(R1Lists.get(position-1).getCart_id());
			}else if(R1Lists != null || R2Lists != null){
				if(R1Lists != null && R2Lists != null){
					// Example with an R1 size of 3: position 2 deletes R1 index 1; position 5
					// deletes R2 index 5-(3+2)=0; position 6 deletes R2 index 1.
					if(position < (mBean.getData().getR1().size()+1)){	
						delShopingCarProduct(mBean.getData().getR1().get(position-1).getCart_id());
					}else{
						
						delShopingCarProduct(mBean.getData().getR2().get(position-(mBean.getData().getR1().size()+2)).getCart_id());
					}
				}
			}
			// The dialog closes as soon as the delete request has been sent, not when the request
			// returns.
			dialog.dismiss();
		}
	}
	
}

/**
 * Fetches the whole cart and chooses which panel to show. status 0, or status 1 with a type_count
 * of 0, shows the empty panel. Otherwise the response is parsed into ShoppingCar, stored in mBean,
 * and a new adapter is built from its two lists. The progress dialog is shown here and dismissed
 * in both callbacks.
 */
private void getShoppingCarData() {
	HttpUtils http = new HttpUtils();
	progressDialog.show();
	RequestParams params = new RequestParams();
	params.addHeader("Content-Type", "application/json");
	RequestStore store = new RequestStore();
	store.setUser_id(SPUtils.getString(ShopingCarActivity.this, "user_id", ""));
	store.setStore_id(SPUtils.getString(ShopingCarActivity.this, "store_id", ""));
	
	String jsonStr = Json_U.toJson(store);
	StringEntity entity = null;
	try {
		entity = new StringEntity(jsonStr,"UTF-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
	params.setBodyEntity(entity);
	http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Cart/index", params, new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			progressDialog.dismiss();
			String jsonStr = responseInfo.result.toString();
			
			Log.e("tag=====", jsonStr);
			JSONObject object;
			int status = -1;
			// Defaults to -1, so a response with status 1 but no type_count still takes the parse
			// branch.
			int typeCount = -1;
			try {
				object = new JSONObject(jsonStr);
				status = object.getInt("status");
				typeCount = object.getInt("type_count");
				Log.e("tag=====", ""+typeCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status == 0){
				Toast.makeText(ShopingCarActivity.this, "没数据", Toast.LENGTH_SHORT).show();
				mViewShoppingCarHasProducts.setVisibility(View.GONE);
				mViewShoppingCarEmputy.setVisibility(View.VISIBLE);
			}else {
				
				// An empty cart leaves mBean and adapter unchanged from the previous load; only
				// the panels switch.
				if(status == 1 && typeCount == 0){
					mViewShoppingCarHasProducts.setVisibility(View.GONE);
					mViewShoppingCarEmputy.setVisibility(View.VISIBLE);
				}else{
					ShoppingCar bean = Json_U.fromJson(jsonStr, ShoppingCar.class);
					mBean = bean;
					mViewShoppingCarHasProducts.setVisibility(View.VISIBLE);
					mViewShoppingCarEmputy.setVisibility(View.GONE);
					
					List<R1Entity> R1Lists = null;
					List<R2Entity> R2Lists = null;
					
					// Copies each response list into a local variable, using null where the list
					// is absent. The adapter works out its row count, view types and labels from
					// which of the two is null. When both are null it has zero rows.
					if(bean.getData().getR1() == null && bean.getData().getR2() != null){
						
						R1Lists = null;
						R2Lists = bean.getData().getR2();
						
						for (int i = 0; i < R2Lists.size(); i++) {
							
						}
					}else if(bean.getData().getR2() == null && bean.getData().getR1() != null){
						
						R2Lists = null;
						R1Lists = bean.getData().getR1();
						
					}else if(bean.getData().getR2() == null && bean.getData().getR1() == null){
						
						R1Lists = null;
						R2Lists = null;
					}else{
						R1Lists = bean.getData().getR1();
						R2Lists = bean.getData().getR2();
					}
					// A new adapter is built on each fetch, so its tags set starts empty and the
					// header check marks reset after every refetch.
					adapter = new MyShoppingCarAdapter(bean, ShopingCarActivity.this, R1Lists, R2Lists);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		public void onFailure(HttpException e, String s) {
			
			// On failure only the progress dialog is hidden; the panels and the list keep their
			// previous state.
			progressDialog.dismiss();
		}
	});
}

/**
 * Posts a cart_id to the delete endpoint. On a nonzero status it shows the server's msg and
 * reloads both the cart and the totals. The reload matters because the adapter's row count is
 * fixed when the adapter is constructed. Status 0 shows a fixed failure toast.
 */
private void delShopingCarProduct(String cart_id) {
	
	HttpUtils http = new HttpUtils();
	progressDialog.show();
	RequestParams params = new RequestParams();
	params.addHeader("Content-Type", "application/json");
	RequestStore store = new RequestStore();
	store.setUser_id(SPUtils.getString(ShopingCarActivity.this, "user_id", ""));
	store.setStore_id(SPUtils.getString(ShopingCarActivity.this, "store_id", ""));
	store.setCart_id(cart_id);

	String jsonStr = Json_U.toJson(store);
	StringEntity entity = null;
	try {
		entity = new StringEntity(jsonStr,"UTF-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
	params.setBodyEntity(entity);

	http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Cart/delete", params, new RequestCallBack<String>() {
		
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				
				String jsonStr = responseInfo.result.toString();
				Log.e("tag=====",jsonStr);
				
				JSONObject object;
				int status = -1;
				String msg = "";
				try {
					object = new JSONObject(jsonStr);
					status = object.getInt("status");
					msg = object.getString("msg");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(status == 0){
					
					Toast.makeText(ShopingCarActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				} else {
					
					Toast.makeText(ShopingCarActivity.this,msg, Toast.LENGTH_SHORT).show();
					getShoppingCarData();
					getPurchaseListData();
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				progressDialog.dismiss();
			}
		});
}

//取消一个区内已选的商品（逐个发送选中切换）
private void unchooseAll(List<? extends CartEntity> lines) {
	// The parameter accepts both R1Entity and R2Entity lists. Each line whose choose is "1"
	// triggers its own choose request, and each successful request refetches the cart and the
	// totals. Three selected lines therefore mean three round trips and three list rebuilds.
	for (int i = 0; i < lines.size(); i++) {
		if(lines.get(i).getChoose().equals("1")){
			chooseProductStyle(lines.get(i).getCart_id());
		}
	}
}

/**
 * Posts a single cart_id to the choose endpoint with no target state. Callers use it both to
 * select and to unselect an item, so the resulting state is decided by the server. On success it
 * refetches rather than patching, so the list is rebuilt from server state.
 */
private void chooseProductStyle(String cart_id) {
	HttpUtils http = new HttpUtils();
	progressDialog.show();
	RequestParams params = new RequestParams();
	params.addHeader("Content-Type", "application/json");

	RequestStore store = new RequestStore();
	store.setUser_id(SPUtils.getString(ShopingCarActivity.this, "user_id", ""));
	store.setStore_id(SPUtils.getString(ShopingCarActivity.this, "store_id", ""));
	store.setCart_id(cart_id);
	String jsonStr = Json_U.toJson(store);
	StringEntity entity = null;
	try {
		entity = new StringEntity(jsonStr,"UTF-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
	params.setBodyEntity(entity);
	
	http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Cart/choose", params, new RequestCallBack<String>() {
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			progressDialog.dismiss();
			
			String jsonStr = responseInfo.result.toString();
			Log.e("tag=====",jsonStr);
			
			JSONObject object;
			int status = -1;
			try {
				object = new JSONObject(jsonStr);
				status = object.getInt("status");
				// msg is read and discarded. If msg is missing, the exception fires after status
				// has been set, so status keeps its parsed value.
				object.getString("msg");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status == 0){
				
				Toast.makeText(ShopingCarActivity.this, "选中失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ShopingCarActivity.this, "成功", Toast.LENGTH_SHORT).show();
				getShoppingCarData();
				getPurchaseListData();
			}
		}
		
		@Override
		public void onFailure(HttpException e, String s) {
			progressDialog.dismiss();
		}
	});

}

/**
 * type_id "1" selects every R1 line and "2" every R2 line. On success the cached lists are patched
 * locally: the target list gets choose "1" and the other list gets "0". The adapter is then
 * refreshed and the totals reloaded without refetching the cart. The lists passed in are the
 * adapter's own references, which are also mBean's lists, so getView sees the change.
 */
private void setchooseAllProduct(final String type_id, final List<R1Entity> R1Lists,final List<R2Entity> R2Lists) {
	HttpUtils http = new HttpUtils();
	progressDialog.show();
	RequestParams params = new RequestParams();
	params.addHeader("Content-Type", "application/json");
	RequestStore store = new RequestStore();
	store.setUser_id(SPUtils.getString(ShopingCarActivity.this, "user_id", ""));
	store.setStore_id(SPUtils.getString(ShopingCarActivity.this, "store_id", ""));
	store.setType_id(type_id);
	String jsonStr = Json_U.toJson(store);
	StringEntity entity = null;
	try {
		entity = new StringEntity(jsonStr,"UTF-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
	params.setBodyEntity(entity);
	
	http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Cart/setchooseAll", params, new RequestCallBack<String>() {
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			progressDialog.dismiss();
			
			String jsonStr = responseInfo.result.toString();
			Log.e("tag=====",jsonStr);
			
			JSONObject object;
			int status = -1;
			try {
				object = new JSONObject(jsonStr);
				status = object.getInt("status");
				object.getString("msg");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status == 0){
				
				Toast.makeText(ShopingCarActivity.this, "选中失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ShopingCarActivity.this, "成功", Toast.LENGTH_SHORT).show();
				// Only "1" is tested, and any other value takes the R2 branch. The adapter sends
				// "1" only when the R1 list exists and "2" only when the R2 list exists, so the
				// target list is non-null.
				if(type_id.equals("1")){
					
					for (int i = 0; i < R1Lists.size(); i++) {
						R1Lists.get(i).setChoose("1");
					}
					if(R2Lists != null && R2Lists.size()>0){
						for (int i = 0; i < R2Lists.size(); i++) {
							R2Lists.get(i).setChoose("0");
						}
					}
				}else{
					for (int i = 0; i < R2Lists.size(); i++) {
						R2Lists.get(i).setChoose("1");
					}
					if(R1Lists != null && R1Lists.size()>0){
						for (int i = 0; i < R1Lists.size(); i++) {
							R1Lists.get(i).setChoose("0");
						}
					}
				}
				
				adapter.notifyDataSetChanged();
				getPurchaseListData();
			}
		}
		
		@Override
		public void onFailure(HttpException e, String s) {
			progressDialog.dismiss();
		}
	});

}

/**
 * The back button broadcasts and then finishes. The checkout label opens PurchaseActivity unless
 * its text is the zero form. The empty-cart image opens MainActivity. mIntent is built on every
 * click but used only by the last two branches.
 */
@Override
public void onClick(View v) {
	Intent mIntent = new Intent();
	if(v == mImgBack){
		Intent mBroadIntent=new Intent();
        // The "aa" extra is attached only on this path; the system back path sends the same action
        // without it.
        mBroadIntent.putExtra("aa","ttt");
        mBroadIntent.setAction(ACTION_STARTED);
        mLocalBroadcastManager.sendBroadcast(mBroadIntent);
		finish();
	}else if(v == mTxtGoAford){
		// Compares against the exact text that getPurchaseListData writes when the order amount is
		// zero.
		if(mTxtGoAford.getText().equals("结算(0)")){
			showToast("您尚未选择任何商品！");
		}else{
			mIntent.setClass(ShopingCarActivity.this, PurchaseActivity.class);
			startActivity(mIntent);
		}
		
	}else if(v == mImgShoppingCarEmputyToBuy){
		mIntent.setClass(ShopingCarActivity.this, MainActivity.class);
		startActivity(mIntent);
	}
}

/**
 * super.onBackPressed() runs first and finishes the activity. The broadcast is still sent
 * afterwards, with no extra.
 */
@Override
public void onBackPressed() {
	super.onBackPressed();
	Intent mBroadIntent=new Intent();
    mBroadIntent.setAction(ACTION_STARTED);
    mLocalBroadcastManager.sendBroadcast(mBroadIntent);
}

// Rows: a header row for each shipping area, followed by that area's items
private class  MyShoppingCarAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Used only to obtain the LayoutInflater in the constructor.
	 */
	Context mContext;
	/**
	 * Two view types: TYPE_1 for header rows and TYPE_2 for item rows. Their values 0 and 1 lie
	 * within the range ListView requires, 0 up to getViewTypeCount() - 1.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	private ShoppingCar bean;
	private List<R1Entity> R1Lists;
	private List<R2Entity> R2Lists;
	/**
	 * Computed once in the constructor. Deletions go through a cart refetch that builds a new
	 * adapter, which keeps this count in step with the lists.
	 */
	private int viewCount;
	
	LayoutInflater inflater;
	
	public MyShoppingCarAdapter(ShoppingCar bean,Context context,List<R1Entity> R1Lists,List<R2Entity> R2Lists) {
		
		mContext = context;
		this.bean = bean;
		this.R1Lists = R1Lists;
		this.R2Lists = R2Lists;
		
		// Each existing list adds one header row. Example: R1 size 3 and R2 size 2 gives 3+2+2 = 7
		// rows; R2 alone with size 4 gives 5 rows; no lists gives 0 rows.
		if(R1Lists == null && R2Lists != null){
			viewCount = R2Lists.size()+1;
		}else if(R2Lists == null && R1Lists != null){
			viewCount = R1Lists.size()+1;
		}else if(R1Lists == null && R2Lists == null){
			viewCount = 0;
		}else {
			viewCount = bean.getData().getR1().size()+bean.getData().getR2().size()+2;
		}
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Adapter positions of header rows whose select-all check mark is shown. The set belongs to
	 * this adapter instance and is empty again after each refetch.
	 */
	private Set<Integer> tags = new HashSet<Integer>();
	/**
	 * Handles taps on both the header check image and the item check image, reading the row
	 * position from the view's tag. A header tap either adds its tag and sends a select-all
	 * request, or removes its tag and unselects that list line by line. An item tap sends a single
	 * choose request.
	 */
	@Override
	public void onClick(View v) {
		
		int position = (Integer) v.getTag();
		
		if(R1Lists == null && R2Lists != null){
			if(tags.contains(position)){
				if(position == 0){
					tags.remove(0);
					unchooseAll(R2Lists);
				}else {
					chooseProductStyle(R2Lists.get(position-1).getCart_id());
				}
			}else{
				if(position == 0){
					tags.add(0);
					setchooseAllProduct("2",R1Lists,R2Lists);
				}else {
					chooseProductStyle(R2Lists.get(position-1).getCart_id());
				}
			}
			adapter.notifyDataSetChanged();
		}else if(R1Lists != null && R2Lists == null){
			if(tags.contains(position)){
				if(position == 0){
					tags.remove(0);
					unchooseAll(R1Lists);
				}else {
					chooseProductStyle(R1Lists.get(position-1).getCart_id());
				}
			}else{
				if(position == 0){
					tags.add(0);
					setchooseAllProduct("1", R1Lists, R2Lists);
				}else {		
					chooseProductStyle(R1Lists.get(position-1).getCart_id());
				}
			}
			adapter.notifyDataSetChanged();
		}else if(R1Lists != null || R2Lists != null){
			if(position < (bean.getData().getR1().size()+1)){
				
				if(tags.contains(position)){
					if(position == 0){
						tags.remove(0);
						unchooseAll(R1Lists);
					}else {						
						chooseProductStyle(R1Lists.get(position-1).getCart_id());
					}
				}else{
					if(position == 0){
						tags.add(0);
						if(tags.contains((bean.getData().getR1().size()+1)))
						{
							tags.remove(bean.getData().getR1().size()+1);
						}
						setchooseAllProduct("1", R1Lists, R2Lists);
					}else {						
						chooseProductStyle(R1Lists.get(position-1).getCart_id());
					}
				}				
			}else{

				if(tags.contains(position)){
					if(position == (bean.getData().getR1().size()+1)){
						tags.remove(bean.getData().getR1().size()+1);
						unchooseAll(R2Lists);
					}else {					
						// Subtracting the R1 size and both header rows gives the R2 index, the
						// same mapping getView uses. Example: R1 size 3, position 6 gives R2 index
						// 1.
						chooseProductStyle(R2Lists.get(position-mBean.getData().getR1().size()-1-1).getCart_id());
					}
				}else{
					if(position == (bean.getData().getR1().size()+1)){
						tags.add(bean.getData().getR1().size()+1);
						if(tags.contains(0))
						{
							tags.remove(0);
						}
						setchooseAllProduct("2", R1Lists, R2Lists);
					}else {					
						chooseProductStyle(R2Lists.get(position-mBean.getData().getR1().size()-1-1).getCart_id());
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return viewCount;
	}

	/**
	 * Always null. getView reads the lists directly and never calls getItem.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Only one type is needed when there are no lists, because the row count is then 0.
	 */
	@Override
	public int getViewTypeCount() {
		if(R1Lists == null && R2Lists == null){
			return 1;
		}
		return VIEW_TYPE;
	}
	
	/**
	 * With both lists, position 0 and position R1 size + 1 are headers. With one list, only
	 * position 0 is a header. Example: R1 size 3 makes positions 0 and 4 TYPE_1 and every other
	 * row TYPE_2.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = TYPE_1;
		if(R1Lists != null && R2Lists != null){
			if(R1Lists != null || R2Lists != null){
				if(position == 0 || position == (bean.getData().getR1().size()+1)){
					type = TYPE_1;
				}else{
					type=TYPE_2;
				}
			}
		}else{
			if(position == 0){
				type = TYPE_1;
			}else {
				type=TYPE_2;
			}
		}
		
		return type;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * One holder class serves both row kinds. Header rows fill only imgSeleteTag and txtTagName,
	 * and item rows fill only the other fields. Sharing it works because ListView hands back a
	 * recycled view only to a row of the same view type.
	 */
	class ViewHolder1{
		ImageView imgSeleteTag;
		ImageView imgSeleteContent;
		ImageView imgsContentPic;
		
		TextView mTxtShoppingCarTitle;
		TextView mTxtShoppingCarStyle;
		TextView mTxtShoppingCarPrice;
		TextView mTxtShoppingCarCount;
		TextView txtTagName;
		TextView mTxtpop_reduce;
		TextView mTxtpop_add;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		switch (type) {
		case TYPE_1:
			ViewHolder1 holder1 = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shopping_car_content_tag, parent, false);
				holder1 = new ViewHolder1();
				holder1.imgSeleteTag = (ImageView) convertView.findViewById(R.id.iv_shopping_car_content_tag);

				holder1.txtTagName = (TextView) convertView.findViewById(R.id.tv_shopping_car_content_tag);
				convertView.setTag(holder1);
			}else{
				holder1 = (ViewHolder1) convertView.getTag();
			}
			
			if(R1Lists == null && R2Lists != null){
				holder1.txtTagName.setText("发货区R2");
			}else if(R2Lists == null && R1Lists != null){
				holder1.txtTagName.setText("发货区R1");
			}else if(R1Lists != null || R2Lists != null){
				if(position == 0){
					holder1.txtTagName.setText("发货区R1");					
				}else if(position == (bean.getData().getR1().size()+1)){
					holder1.txtTagName.setText("发货区R2");
				}
			}


			// The position is stored on every bind, because a recycled view can move to another
			// row and the shared onClick reads the position from this tag.
			holder1.imgSeleteTag.setTag(position);
			if(tags.contains(position)){
				holder1.imgSeleteTag.setImageResource(R.drawable.puchase_selected_car);
			}else{
				holder1.imgSeleteTag.setImageResource(R.drawable.puchase_unselected_car);
			}
			holder1.imgSeleteTag.setOnClickListener(this);
			break;
		case TYPE_2:
			ViewHolder1 holder2 = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shopping_car_content, parent, false);
				holder2 = new ViewHolder1();
				holder2.imgSeleteContent = (ImageView) convertView.findViewById(R.id.iv_shopping_car_content_selete);
				holder2.imgsContentPic = (ImageView) convertView.findViewById(R.id.iv_shopping_car_content_pic);
				
				holder2.mTxtShoppingCarTitle = (TextView) convertView.findViewById(R.id.tv_shopping_car_product_title);
                holder2.mTxtShoppingCarStyle = (TextView) convertView.findViewById(R.id.tv_shopping_car_product_style);
                holder2.mTxtShoppingCarPrice = (TextView) convertView.findViewById(R.id.tv_shopping_car_product_price);
                holder2.mTxtShoppingCarCount = (TextView) convertView.findViewById(R.id.pop_num);
                
                holder2.mTxtpop_reduce = (TextView) convertView.findViewById(R.id.pop_reduce);
                holder2.mTxtpop_add = (TextView) convertView.findViewById(R.id.pop_add);
                
				convertView.setTag(holder2);
			}else{
				holder2 = (ViewHolder1) convertView.getTag();
			}	
			// Defaults used if none of the list branches match. They are captured by the quantity
			// listener built at the end of this case.
			int currentProductCount = 1;
			String cart_id = "";
			if(R1Lists == null && R2Lists != null){
				
				// The image URL is a fixed prefix followed by the entity's default_image path.
				BitmapHelper.getUtils().display(holder2.imgsContentPic, "https://api.shop.example/Uploads"+R2Lists.get(position-1).getDefault_image());
				holder2.mTxtShoppingCarTitle.setText(R2Lists.get(position-1).getGoods_name());
				if(R2Lists.get(position-1).getSpec() != null){
					// Only the first spec entry's value is shown. A null spec leaves just the
					// label.
					holder2.mTxtShoppingCarStyle.setText("商品规格:"+R2Lists.get(position-1).getSpec().get(0).getSpec_type_id_0());
				}else{
					holder2.mTxtShoppingCarStyle.setText("商品规格:");
				}
				
				holder2.mTxtShoppingCarPrice.setText("商品价格："+R2Lists.get(position-1).getPrice());
				holder2.mTxtShoppingCarCount.setText(R2Lists.get(position-1).getQuantity());
				if(R2Lists.get(position-1).getChoose().equals("0")){
					holder2.imgSeleteContent.setImageResource(R.drawable.puchase_unselected_car);
				}else{
					holder2.imgSeleteContent.setImageResource(R.drawable.puchase_selected_car);
				}	
				
				// Quantity arrives as a string. A non-numeric value makes parseInt throw here.
				currentProductCount = Integer.parseInt(R2Lists.get(position-1).getQuantity());
				cart_id = R2Lists.get(position-1).getCart_id();
			}else if(R2Lists == null && R1Lists != null){
				
				BitmapHelper.getUtils().display(holder2.imgsContentPic, "https://api.shop.example/Uploads"+R1Lists.get(position-1).getDefault_image());
				holder2.mTxtShoppingCarTitle.setText(R1Lists.get(position-1).getGoods_name());
				if(R1Lists.get(position-1).getSpec() != null){
					holder2.mTxtShoppingCarStyle.setText("商品规格:"+R1Lists.get(position-1).getSpec().get(0).getSpec_type_id_0());
				}else{
					holder2.mTxtShoppingCarStyle.setText("商品规格:");
				}
				holder2.mTxtShoppingCarPrice.setText("商品价格："+R1Lists.get(position-1).getPrice());
				holder2.mTxtShoppingCarCount.setText(R1Lists.get(position-1).getQuantity());
				if(R1Lists.get(position-1).getChoose().equals("0")){
					holder2.imgSeleteContent.setImageResource(R.drawable.puchase_unselected_car);
				}else{
					holder2.imgSeleteContent.setImageResource(R.drawable.puchase_selected_car);
				}
				currentProductCount = Integer.parseInt(R1Lists.get(position-1).getQuantity());
				cart_id = R1Lists.get(position-1).getCart_id();

			}else if(R1Lists != null || R2Lists != null){
				if(position < (bean.getData().getR1().size()+1)){
					
					BitmapHelper.getUtils().display(holder2.imgsContentPic, "https://api.shop.example/Uploads"+bean.getData().getR1().get(position-1).getDefault_image());
					holder2.mTxtShoppingCarTitle.setText(bean.getData().getR1().get(position-1).getGoods_name());
					if(bean.getData().getR1().get(position-1).getSpec() != null){
						holder2.mTxtShoppingCarStyle.setText("商品规格:"+bean.getData().getR1().get(position-1).getSpec().get(0).getSpec_type_id_0());
					}else{
						holder2.mTxtShoppingCarStyle.setText("商品规格:");
					}
					holder2.mTxtShoppingCarPrice.setText("商品价格："+bean.getData().getR1().get(position-1).getPrice());
					holder2.mTxtShoppingCarCount.setText(bean.getData().getR1().get(position-1).getQuantity());
					if(R1Lists.get(position-1).getChoose().equals("0")){
						holder2.imgSeleteContent.setImageResource(R.drawable.puchase_unselected_car);
					}else{
						holder2.imgSeleteContent.setImageResource(R.drawable.puchase_selected_car);
					}

					currentProductCount = Integer.parseInt(R1Lists.get(position-1).getQuantity());
					cart_id = R1Lists.get(position-1).getCart_id();
				}else{
					
					// R2 index is position minus the R1 size minus 2 (both headers). Example: R1
					// size 3, position 5 gives R2 index 0.
					BitmapHelper.getUtils().display(holder2.imgsContentPic, "https://api.shop.example/Uploads"+bean.getData().getR2().get(position-bean.getData().getR1().size()-2).getDefault_image());
					holder2.mTxtShoppingCarTitle.setText(bean.getData().getR2().get(position-bean.getData().getR1().size()-2).getGoods_name());
					if(bean.getData().getR2().get(position-bean.getData().getR1().size()-2).getSpec() != null){
						holder2.mTxtShoppingCarStyle.setText("商品规格:"+bean.getData().getR2().get(position-bean.getData().getR1().size()-2).getSpec().get(0).getSpec_type_id_0());
					}else{
						holder2.mTxtShoppingCarStyle.setText("商品规格:");
					}
					holder2.mTxtShoppingCarPrice.setText("商品价格："+bean.getData().getR2().get(position-bean.getData().getR1().size()-2).getPrice());
					holder2.mTxtShoppingCarCount.setText(bean.getData().getR2().get(position-bean.getData().getR1().size()-2).getQuantity());
					if(R2Lists.get(position-bean.getData().getR1().size()-2).getChoose().equals("0")){
						holder2.imgSeleteContent.setImageResource(R.drawable.puchase_unselected_car);
					}else{
						holder2.imgSeleteContent.setImageResource(R.drawable.puchase_selected_car);
					}

					currentProductCount = Integer.parseInt(R2Lists.get(position-bean.getData().getR1().size()-2).getQuantity());
					cart_id = R2Lists.get(position-bean.getData().getR1().size()-2).getCart_id();
				}
			}
			
			holder2.imgSeleteContent.setOnClickListener(this);
			holder2.imgSeleteContent.setTag(position);
			
			// Tags 2 and 3 tell the shared quantity listener whether the tap was minus or plus.
			holder2.mTxtpop_reduce.setTag(2);
			holder2.mTxtpop_add.setTag(3);
			
			// A new listener is built on each bind, so its starting count is always the cached
			// quantity at the time the row was last drawn.
			MyShopingCarCountReduceListener myShopingCarCountReduceListener = new MyShopingCarCountReduceListener(currentProductCount,cart_id,R1Lists,R2Lists,position);
			holder2.mTxtpop_reduce.setOnClickListener(myShopingCarCountReduceListener);
			holder2.mTxtpop_add.setOnClickListener(myShopingCarCountReduceListener);
			break;
		default:
			break;
		}
		return convertView;
		
	}
}

/**
 * Steps the quantity of one cart line up or down and posts it through updataCartQuantity. The
 * count and position are captured at bind time; minus stops at 1, and plus is checked against 100
 * before it increments.
 */
private class MyShopingCarCountReduceListener implements android.view.View.OnClickListener{
	
	private int count = 1;
	private String cart_id;
	
	private List<R1Entity> R1Lists;
	private List<R2Entity> R2Lists;
	
	private int position = 0;
	
	public  MyShopingCarCountReduceListener(int count,String cart_id,List<R1Entity> R1Lists,List<R2Entity> R2Lists,int position) {
		super();
		this.count=count;
		
		this.cart_id = cart_id;
		this.R1Lists = R1Lists;
		this.R2Lists = R2Lists;
		this.position = position;
	}
	
	
	@Override
	public void onClick(View v) {
		int tag = (Integer)v.getTag();
		
        switch (tag) {
            case 2:
            	if(count == 1 ){
            		count=1;
            		ToastUtils.showToast("不能小于1");
            	}else{
            		count--;
            		// Only the request uses the new count. The refresh redraws the row with the
            		// cached quantity, and the new number appears once the update callback patches
            		// the entity.
            		updataCartQuantity(cart_id, String.valueOf(count),R1Lists,R2Lists,position);
            		
            		adapter.notifyDataSetChanged();
            	}
                break;
            case 3:
                // When the check succeeds, the local count is reset to 99 and no request is sent.
                if (count>100) {
                	count=99;
                	ToastUtils.showToast("不能超过100");
				}else{
					count++;
					updataCartQuantity(cart_id, String.valueOf(count),R1Lists,R2Lists,position);
					
					adapter.notifyDataSetChanged();
				}
                break;
                
        }		
	}

	
}

/**
 * Posts a cart_id and a quantity string to the update endpoint. On a nonzero status it writes the
 * server's data.quantity into the entity at the captured adapter position, refreshes the list,
 * reloads the totals and shows msg. Status 0 only hides the progress dialog.
 */
private void updataCartQuantity(final String cart_id,final String quantity, final List<R1Entity> R1Lists, final List<R2Entity> R2Lists,final int position) {
	HttpUtils http = new HttpUtils();
	progressDialog.show();
	RequestParams params = new RequestParams();
	params.addHeader("Content-Type", "application/json");
	RequestStore store = new RequestStore();
	store.setUser_id(SPUtils.getString(ShopingCarActivity.this, "user_id", ""));
	store.setStore_id(SPUtils.getString(ShopingCarActivity.this, "store_id", ""));
	store.setCart_id(cart_id);
	store.setQuantity(quantity);
	
	String jsonStr = Json_U.toJson(store);
	StringEntity entity = null;
	try {
		entity = new StringEntity(jsonStr,"UTF-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
	params.setBodyEntity(entity);
	
	http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Cart/update", params, new RequestCallBack<String>() {
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			progressDialog.dismiss();
			
			String jsonStr = responseInfo.result.toString();
			Log.e("tag=====",jsonStr);
			
			JSONObject object;
			JSONObject object2;
			int status = -1;
			// Defaults to 0. If data or data.quantity is missing after status has parsed, 0 is the
			// value written back into the entity.
			int count = 0;
			String msg = "";
			try {
				object = new JSONObject(jsonStr);
				status = object.getInt("status");
				msg = object.getString("msg");
				object2 = object.getJSONObject("data");
				count = object2.getInt("quantity");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status == 0){
			} else {
				if(R1Lists == null && R2Lists != null){					
					R2Lists.get(position-1).setQuantity(count+"");
				}else if(R2Lists == null && R1Lists != null){					
					R1Lists.get(position-1).setQuantity(count+"");
				}else if(R1Lists != null || R2Lists != null){
					if(R1Lists != null && R2Lists != null){
						// Same position mapping as getView. Example: R1 size 3, position 2 updates
						// R1 index 1, and position 6 updates R2 index 1.
						if(position < (R1Lists.size()+1)){
							R1Lists.get(position-1).setQuantity(count+"");

						}else{
							R2Lists.get(position-R1Lists.size()-2).setQuantity(count+"");

						}
					}


			}
				
				// The list is refreshed from the patched entity, and the totals are refetched
				// because the order amount depends on quantities.
				adapter.notifyDataSetChanged();
				getPurchaseListData();
				
				Toast.makeText(ShopingCarActivity.this,msg, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onFailure(HttpException e, String s) {
			progressDialog.dismiss();
		}
	});
}
}
