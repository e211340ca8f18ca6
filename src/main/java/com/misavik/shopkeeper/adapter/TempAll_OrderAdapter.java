/*
 * Renders each order in a list as one row of an order list, filling in the order number, time,
 * buyer, address and totals, and adding one nested sub-view per goods item. Which action buttons
 * show depends on the order status and on whether the order belongs to the store and user saved in
 * shared preferences. Button clicks either open another activity with the order's ids as extras or
 * post a JSON body with the order's user, store and order id to a remote endpoint. On a successful
 * post the adapter shows the server message and sends a Message through the caller's Handler, with
 * arg1 set to 3 for confirmed receipt and 2 for cancellation. The pay action finishes the hosting
 * activity, which must therefore be a TotalOrderActivity.
 */
package com.misavik.shopkeeper.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.H5ShowActivity;
import com.misavik.shopkeeper.activity.OrderDetailsActivity;
import com.misavik.shopkeeper.activity.PurchaseActivity3;
import com.misavik.shopkeeper.activity.TotalOrderActivity;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.DateUtil;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.Order_TotleEntity.DataEntity;
import com.misavik.shopkeeper.vo.Order_TotleEntity.DataEntity.OrderGoodsEntity;
import com.misavik.shopkeeper.vo.RequestShopInfo;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TempAll_OrderAdapter extends BaseAdapter {
	Context context;
	List<DataEntity> dataEntities;
	/**
	 * Holds the row most recently inflated by getView; each call replaces it, so it refers to the
	 * current row only while that call runs.
	 */
	private View bigView;

	private AlertDialog dialog;
	private boolean isPaying = false;
	Handler handler;
	/**
	 * Read once in the constructor with an empty-string default; every ownership check in getView
	 * and in the click listeners compares against these two values, so a preference change after
	 * construction is not seen.
	 */
	private final String store_id;
	private final String user_id;

	/**
	 * The list is stored by reference, not copied, so changes the caller makes to it show up at
	 * the next getView and at click time.
	 */
	public TempAll_OrderAdapter(Context context,Handler handler,  List<DataEntity> dataEntities) {
		this.context = context;
		this.handler = handler;
		this.dataEntities = dataEntities;

		store_id = SPUtils.getString(context, "store_id", "");
		user_id = SPUtils.getString(context, "user_id", "");
	}

	@Override
	public int getCount() {
		return dataEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return dataEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id does not stay with its order when the list is reordered
		// or changed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout's own visibilities before the status rules below change them.
		bigView = LayoutInflater.from(context).inflate(R.layout.item_order, null);

		final View contain_state = bigView.findViewById(R.id.allstate_style); // 订单
		final View linearLayout2 = bigView.findViewById(R.id.linearLayout2); // 订单可操作的内容
		final View cancel = bigView.findViewById(R.id.tv_cancel_order);     //取消订单
		final View pay = bigView.findViewById(R.id.tv_go_pay);              //付款
		final View wuliu = bigView.findViewById(R.id.tv_wuliu);             //查看物流
		final View mShouhuo = bigView.findViewById(R.id.tv_shouhuo);       //确认收货
		final View order_line = bigView.findViewById(R.id.order_line);     // 订单之间的分隔线，只有一条订单时隐藏
		// The separator is hidden only when the list holds exactly one order.
		if (dataEntities.size() == 1) {
			order_line.setVisibility(View.GONE);
		} else {
			order_line.setVisibility(View.VISIBLE);
		}
		final ImageView iv_my_order_stamp = (ImageView) bigView.findViewById(R.id.my_order_stamp);  //交易记录的左上角标签--我的订单

		if (dataEntities != null && dataEntities.size() != 0) {
			final DataEntity dataEntity = dataEntities.get(position);
			//在每个item中部显示的信息
			TextView tv_oder_num = (TextView) bigView.findViewById(R.id.tv_oder_num); //订单号
			tv_oder_num.setText(dataEntity.getOrder_sn());
			TextView tv_buy_date = (TextView) bigView
					.findViewById(R.id.tv_buy_date);                                  //下单时间
			tv_buy_date.setText(DateUtil.timeStamp2Date(dataEntity.getAdd_time(),
					"yyyy-MM-dd HH:mm:ss"));
			//收货人的信息
			TextView receiver_name = (TextView) bigView
					.findViewById(R.id.receiver_name); //收件人姓名
			receiver_name.setText(dataEntity.getBuy_name());
			TextView receiver_tel = (TextView) bigView
					.findViewById(R.id.receiver_tel); //收件人电话
			receiver_tel.setText(dataEntity.getBuy_tel());
			TextView delivery_address = (TextView) bigView
					.findViewById(R.id.delivery_address); //收货地址
			delivery_address.setText(dataEntity.getAddress());

			//合计(运费加商品金额)及商品金额
			DecimalFormat df = new DecimalFormat("0.00");
			TextView order_price = (TextView) bigView                                        //总价格
					.findViewById(R.id.order_price);
			// Adds the absolute values of the logistics fee and the goods amount, both parsed from
			// strings, and formats the sum to two decimals; a fee of "10" and an amount of "-25.5"
			// give 10 + 25.5 = 35.5, shown as ¥35.50. A value that does not parse as a number
			// throws NumberFormatException here.
			order_price.setText("\u00a5" + df.format(
					Math.abs(Double.valueOf(dataEntity.getLogistics_fee())) + Math
							.abs(Double.valueOf((dataEntity.getGoods_amount())))));

			TextView shopkeeper_price = (TextView) bigView             //商品金额
					.findViewById(R.id.shopkeeper_price);
			// The goods amount is shown as the raw string, without the absolute value or
			// two-decimal formatting used for the total.
			shopkeeper_price.setText("\uffe5" + dataEntity.getGoods_amount());

			TextView tv_order_state = (TextView) bigView
					.findViewById(R.id.tv_order_state);                        //订单状态

			// Status 1 shows cancel and pay, 3 shows logistics and confirm receipt, 4 and 7 show
			// logistics, and 5, 6 and 8 hide the whole action area; 2 sets only the label, and any
			// other value leaves the label as the layout has it.
			final int status = dataEntity.getStatus();
			switch (status) {
			case 1: //待付款
				tv_order_state.setText("待付款");
				cancel.setVisibility(View.VISIBLE);
				pay.setVisibility(View.VISIBLE);
				break;
			case 2: //待发货
				tv_order_state.setText("待发货");
				break;
			case 3: //待收货
				tv_order_state.setText("待收货");
				wuliu.setVisibility(View.VISIBLE);
				mShouhuo.setVisibility(View.VISIBLE);
				break;
			case 4: //已完成
				tv_order_state.setText("已完成");
				wuliu.setVisibility(View.VISIBLE);
				break;
			case 5: //取消
				linearLayout2.setVisibility(View.GONE);
				tv_order_state.setText("已取消");
				break;
			case 6: //已退货
				linearLayout2.setVisibility(View.GONE);
				tv_order_state.setText("已退货");
				break;
			case 7: //已完成
				tv_order_state.setText("已完成");
				wuliu.setVisibility(View.VISIBLE);
				break;
			case 8: //已失效
				linearLayout2.setVisibility(View.GONE);
				tv_order_state.setText("已失效");
				break;
			default:
				break;
			}

			final String user_id_order = dataEntity.getUser_id();
			final String store_id_order = dataEntity.getStore_id();
			// An order counts as the user's own only when both its user id and store id match the
			// saved ones. For other orders with status 3, 4 or 7 only logistics stays usable
			// because confirm receipt is hidden, and for every other status the status container
			// is hidden.
			if (user_id.equals(user_id_order) && store_id.equals(store_id_order)
					) {
				iv_my_order_stamp.setVisibility(View.VISIBLE);
				// Own cancelled, returned and expired orders keep the action area hidden; any
				// other own order gets the status container shown.
				if (status == 5 || status == 6 || status == 8) {
					linearLayout2.setVisibility(View.GONE);
				} else {
					contain_state.setVisibility(View.VISIBLE);
				}
			} else {
				if (status == 3 || status == 4||status == 7) {
					linearLayout2.setVisibility(View.VISIBLE);
					mShouhuo.setVisibility(View.GONE);
				} else {
					contain_state.setVisibility(View.GONE);
				}
			}

			/*
			 *一条订单(item)中的商品详情
			 *
			 */

			LinearLayout gridView = (LinearLayout) bigView
					.findViewById(R.id.add_purchase_goods_container);
			List<DataEntity.OrderGoodsEntity> order_goods = dataEntity
					.getOrder_goods();

			if (order_goods != null && order_goods.size() != 0) {
				// Each goods item gets its own inflated sub-view, appended to the container in
				// list order.
				for (int i = 0; i < order_goods.size(); i++) {
					final OrderGoodsEntity orderGoodsEntity = order_goods.get(i);

					// A null goods entry hides the whole order row, while the loop goes on adding
					// views for the remaining items.
					if (orderGoodsEntity == null || "".equals(orderGoodsEntity)) {
						bigView.setVisibility(View.GONE);
					} else {
						View view = LayoutInflater.from(context)
								.inflate(R.layout.item_order_list2_rd, null);
						ImageView iv_order_icon = (ImageView) view
								.findViewById(R.id.iv_order_icon);         //订单商品的图片信息
						final TextView tv_goods_name = (TextView) view
								.findViewById(R.id.tv_goods_name);        //订单商品的名称
						ImageView iv_product_list_country_flat = (ImageView) view.findViewById(R.id.iv_product_list_country_flat);
						TextView tv_goods_price = (TextView) view
								.findViewById(R.id.tv_goods_price);         //订单商品价格(最后价格)
						TextView purchase_goods_number = (TextView) view
								.findViewById(R.id.purchase_goods_number);  //订单商品的数量
						TextView tv_goods_earnings = (TextView) view
								.findViewById(R.id.tv_goods_earnings);      //收益
						String user_id_goods = orderGoodsEntity.getUser_id();
						String store_id_goods = orderGoodsEntity.getStore_id();

						// Both images load from the same upload base URL joined with the stored
						// path. An empty flag path shows the bundled drawable instead, but a null
						// one is not caught by this check and still takes the URL branch.
						BitmapUtils utils = BitmapHelper.getUtils();
						utils.display(iv_order_icon, "https://api.storeapp.example/Uploads"
								+ orderGoodsEntity.getGoods_image());                     //商品图片赋值
						if("".equals(orderGoodsEntity.getImg())){
							iv_product_list_country_flat.setImageResource(R.drawable.iv_china_made);
						}else{
							utils.display(iv_product_list_country_flat, "https://api.storeapp.example/Uploads"
									+ orderGoodsEntity.getImg());
						}
						String m_spec_name = orderGoodsEntity.getSpec_name();
						// The spec label is appended only when the spec name is non-null and not
						// blank after trimming.
						if(m_spec_name!=null&&m_spec_name.trim().length()>0){
							tv_goods_name.setText(orderGoodsEntity.getGoods_name()+"规格："+orderGoodsEntity.getSpec_name());
						}else{
							tv_goods_name.setText(orderGoodsEntity.getGoods_name());
						}
						tv_goods_price.setText("\uffe5" + orderGoodsEntity.getPrice());//商品价格
						purchase_goods_number.setText(orderGoodsEntity.getQuantity());             //商品购买数量
						// Commission is shown as its absolute value through String.valueOf, not
						// the two-decimal format, so "-3.5" shows as ¥3.5 and "2" as ¥2.0.
						double commission = Double.parseDouble(orderGoodsEntity.getAgent_commission());
						tv_goods_earnings.setText("\uffe5" + String.valueOf((Math.abs(commission))));        //商品佣金
						gridView.addView(view);
						// The "no" extra is true only when this goods item's own user and store
						// ids match the saved ones, while the user_id and store_id extras come
						// from the order; the order is looked up by position at click time.
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(user_id.equals(user_id_goods) && store_id.equals(store_id_goods)){
									DataEntity order = dataEntities.get(position);
									String order_id = order.getOrder_id();
									String order_sn = order.getOrder_sn();
									String mai_user_id = order.getUser_id();
									String mai_store_id = order.getStore_id();
									context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("ORDER_ID", order_id)
											.putExtra("LABEL_TAG", status)
											.putExtra("no",true)
											.putExtra("ORDER_SN",order_sn)
											.putExtra("user_id",mai_user_id)
											.putExtra("store_id",mai_store_id));
								}else{
									DataEntity order = dataEntities.get(position);
									String order_id = order.getOrder_id();
									String order_sn = order.getOrder_sn();
									String mai_user_id = order.getUser_id();
									String mai_store_id = order.getStore_id();
									context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("ORDER_ID", order_id)
											.putExtra("LABEL_TAG", status)
											.putExtra("no",false)
											.putExtra("ORDER_SN",order_sn)
											.putExtra("user_id",mai_user_id)
											.putExtra("store_id",mai_store_id));
								}

							}
						});
						// This listener is set again on every pass of the loop, so the one set for
						// the last non-null goods item decides ISMINE.
						pay.setOnClickListener(new View.OnClickListener() { //去付款
							@Override
							public void onClick(View v) {
								DataEntity data = dataEntities.get(position);
								if(user_id.equals(user_id_goods) && store_id.equals(store_id_goods)){
									// After opening the purchase screen with TAG 2 the host is
									// finished, which throws ClassCastException unless the context
									// given to the constructor is a TotalOrderActivity.
									context.startActivity(new Intent(context,
											PurchaseActivity3.class).putExtra(
													"ORDER_ID", data.getOrder_id())
													.putExtra("TAG", 2)
											        .putExtra("ORDERS_SN",data.getOrder_sn())
													.putExtra("ISMINE",true));
									((TotalOrderActivity)context).finish();
								}else{
									context.startActivity(new Intent(context,
											PurchaseActivity3.class).putExtra(
													"ORDER_ID", data.getOrder_id())
													.putExtra("TAG", 2)
													.putExtra("ORDERS_SN",data.getOrder_sn())
													.putExtra("ISMINE",false));
									((TotalOrderActivity)context).finish();
								}
							}
						});
					}
				}
			}
		}
		// The logistics, cancel and confirm listeners are attached for every row whatever its
		// status; only the visibility set above decides whether they can be tapped.
		wuliu.setOnClickListener(new View.OnClickListener() { // 查看物流
			@Override
			public void onClick(View v) {
				// The order id is sent as the express_id extra.
				DataEntity orderEntity = dataEntities.get(position);
				String order_id = orderEntity.getOrder_id();
				context.startActivity(new Intent(context,
						H5ShowActivity.class).putExtra("express_id", order_id).putExtra("from",true));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {  // 取消此订单

			@Override
			public void onClick(View v) {
				DataEntity orderEntity = dataEntities.get(position);
				String order_id = orderEntity.getOrder_id();
				String maifang_userid = orderEntity.getUser_id();
				String maifang_storeid = orderEntity.getStore_id();
				// Passes the order's own user and store ids, not the saved ones, so the request
				// names the order's owner.
				get_cancel_orders_JsonByPost(order_id, maifang_userid,maifang_storeid);
			}
		});
		mShouhuo.setOnClickListener(new View.OnClickListener() {  // 确认收货

			@Override
			public void onClick(View v) {
				DataEntity orderEntity = dataEntities.get(position);
				String order_id = orderEntity.getOrder_id();
				String maifang_userid = orderEntity.getUser_id();
				String maifang_storeid = orderEntity.getStore_id();
				get_confirm_goods_JsonByPost(order_id, maifang_userid,maifang_storeid);
			}
		});
		return bigView;
	}

	/******************
	 * 确认收货
	 **********************/
	private void get_confirm_goods_JsonByPost(String order_id, String maifang_userid,
			String maifang_storeid) {
		// Sends the order's user id, store id and order id as a UTF-8 JSON body; the call is
		// asynchronous and returns before any response arrives.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");

		RequestShopInfo requestShopInfo = new RequestShopInfo();
		requestShopInfo.setUser_id(maifang_userid);
		requestShopInfo.setStore_id(maifang_storeid);
		requestShopInfo.setOrder_id(order_id);

		String jsonStr = Json_U.toJson(requestShopInfo);

		StringEntity entity = null;
		try {
			// Every Java platform must support UTF-8, so this catch is not expected to run and the
			// entity is not expected to stay null.
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.storeapp.example/FInterface/StoreUser/affirmOrder",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);

							int status = obj.getInt("status");
							String msg = obj.getString("msg");
							// Only a status of 1 counts as success, showing the server's message
							// and sending arg1 3. Any other status shows a fixed message saying
							// the order is not shipped or awaiting receipt.
							if(status ==1 ){
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								Message message = Message.obtain();
								message.arg1 =3;
								handler.sendMessage(message);
							}else {
								Toast.makeText(context, "该订单未处于已发货或待收货的状态", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							// A response that is not valid JSON or lacks status or msg is only
							// logged, with no message to the user.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Network failures are only logged; no handler message is sent.
						e.printStackTrace();
					}
				});
	}

	/***************
	 * 取消此订单
	 ***********************/
	private void get_cancel_orders_JsonByPost(String order_id, String maifang_userid,
			String maifang_storeid) {
		// Builds the same request body as the confirm call but posts it to the cancel endpoint.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");

		RequestShopInfo requestShopInfo = new RequestShopInfo();
		requestShopInfo.setUser_id(maifang_userid);
		requestShopInfo.setStore_id(maifang_storeid);
		requestShopInfo.setOrder_id(order_id);

		String jsonStr = Json_U.toJson(requestShopInfo);

		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.setBodyEntity(entity);
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.storeapp.example/FInterface/StoreUser/cancelOrder",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);

							int status = obj.getInt("status");
							String msg = obj.getString("msg");
							// On status 1, arg1 2 tells the handler the order was cancelled;
							// otherwise a fixed message says the order cannot be cancelled in its
							// present state.
							if(status ==1){
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								Message message = Message.obtain();
								message.arg1 =2;
								handler.sendMessage(message);
							}else {
								Toast.makeText(context, "该订单未处于取消订单的状态", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							// Malformed responses are only logged, as in the confirm call.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Failures give no feedback to the user and send no handler message.
						e.printStackTrace();
					}
				});

	}
}
