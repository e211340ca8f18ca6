/*
 * Fills a list with order rows in which status 2 is labelled 待发货. Each getView call inflates a new
 * item_order view and fills it with the order number, time, recipient, address and prices of the
 * DataEntity at that position. It then appends one inflated goods row for each order_goods entry.
 * The current user_id and store_id are read once from SPUtils in the constructor. They are
 * compared with each order's ids to show the own-order stamp, and with each goods entry's ids to
 * choose the "no" extra passed to OrderDetailsActivity.
 */
package com.misavik.shopkeeper.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.OrderDetailsActivity;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.DateUtil;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.Order_TotleEntity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Row count and items come straight from dataEntities, which is held by reference, and item ids
 * are only list positions, so they change whenever the list order changes.
 */
public class Tempdaifa_OrderAdapter extends BaseAdapter {

    /**
     * Both ids default to an empty string when SPUtils has nothing stored, and in that case they
     * match only orders whose ids are also empty.
     */
    private final String store_id;
    private final String user_id;
    Context context;

    List<Order_TotleEntity.DataEntity> dataEntities;
    private AlertDialog dialog;

    public Tempdaifa_OrderAdapter(Context context, List<Order_TotleEntity.DataEntity> dataEntities) {

        this.context = context;
        this.dataEntities = dataEntities;
        this.store_id = SPUtils.getString(context, "store_id", "");
        this.user_id = SPUtils.getString(context, "user_id", "");
    }

    public int getCount() {
        return dataEntities.size();
    }

    public Object getItem(int position) {
        return dataEntities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row built by the latest getView call and is overwritten on every call, so nothing
     * outside a single call should rely on it.
     */
    private View bigView;

    /**
     * A new row is inflated on every call and convertView is never reused, so the goods rows added
     * below cannot pile onto a recycled row's children.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        bigView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
        View allstate_style = ((View)bigView.findViewById(R.id.allstate_style));
        View linearLayout2 = (View)bigView.findViewById(R.id.linearLayout2);
        View order_line = (View)bigView.findViewById(R.id.order_line);
        // The divider depends on the size of the whole list rather than on position: one order
        // hides it in that row, and two or more show it in every row.
        if (dataEntities.size() == 1) {
            order_line.setVisibility(View.GONE);
        } else {
            order_line.setVisibility(View.VISIBLE);
        }

        ImageView iv_my_order_stamp=(ImageView)bigView.findViewById(R.id.my_order_stamp);

        // Fields are filled only when the list has entries, and position is taken to lie in
        // 0..size-1, as BaseAdapter supplies it.
        if (dataEntities != null && dataEntities.size() != 0) {
            final Order_TotleEntity.DataEntity dataEntity = dataEntities.get(position);

            //订单号
            ((TextView) bigView.findViewById(R.id.tv_oder_num)).setText(dataEntity.getOrder_sn());

            //下单时间
            String add_time = DateUtil.timeStamp2Date(dataEntity.getAdd_time(), "yyyy-MM-dd HH:mm:ss");
            ((TextView) bigView.findViewById(R.id.tv_buy_date)).setText(add_time);

            //收件人
            ((TextView) bigView.findViewById(R.id.receiver_name)).setText(dataEntity.getBuy_name());

            //收件人手机号
            ((TextView) bigView.findViewById(R.id.receiver_tel)).setText(dataEntity.getBuy_tel());

            //收件地址
            ((TextView) bigView.findViewById(R.id.delivery_address)).setText(dataEntity.getAddress());

            //订单价格   订单价格=物流费用+商品价格
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // The total is the absolute logistics fee plus the absolute goods amount, formatted to
            // two decimals. For example, fee "10" and amount "-25.5" give 10 + 25.5, shown as
            // "35.50". A null or non-numeric string throws from Double.valueOf. The merchant's
            // share below shows the raw goods_amount string, so "-25.5" stays "-25.5".
            String totalPrice = decimalFormat.format(Math.abs(Double.valueOf(dataEntity.getLogistics_fee())) + Math.abs(Double.valueOf(dataEntity.getGoods_amount())));
            ((TextView) bigView.findViewById(R.id.order_price)).setText("¥" + totalPrice);

            //商家所得
            ((TextView) bigView.findViewById(R.id.shopkeeper_price)).setText("￥" + dataEntity.getGoods_amount());

            //设置根据订单状态显示的狀态
            final TextView  tv_order_state = (TextView) bigView.findViewById(R.id.tv_order_state);
            // Only status 2 sets a label; any other status leaves tv_order_state with the text the
            // layout gives it.
            final int status = dataEntity.getStatus();
            if(status==2){
                tv_order_state.setText("待发货");
            }
            //赋值控件
            final String user_id_order = dataEntity.getUser_id();
            // The order counts as the current user's own purchase only when both user_id and
            // store_id match the stored values. In that case the stamp and linearLayout2 are
            // shown; otherwise linearLayout2 is hidden and the stamp keeps its layout visibility.
            final String store_id_order = dataEntity.getStore_id();
            //判断当前订单是不是自己作为买方产生的订单
            if (user_id.equals(user_id_order) && store_id.equals(store_id_order)) {
                //可见
                iv_my_order_stamp.setVisibility(View.VISIBLE);
                linearLayout2.setVisibility(View.VISIBLE);
            } else {
                linearLayout2.setVisibility(View.GONE);
            }


            // Goods rows are appended here, one inflated item_order_list2_rd view per order_goods
            // entry; a null or empty list adds nothing.
            LinearLayout linearLayout = (LinearLayout) bigView.findViewById(R.id.add_purchase_goods_container);
            final List<Order_TotleEntity.DataEntity.OrderGoodsEntity> order_goods = dataEntity.getOrder_goods();
            //避免order_goods为空
            if (order_goods != null && order_goods.size() != 0) {
                for (int i = 0; i < order_goods.size(); i++) {
                    View goodsView = LayoutInflater.from(context).inflate(R.layout.item_order_list2_rd, null);
                    ImageView iv_order_icon = (ImageView) goodsView.findViewById(R.id.iv_order_icon);
                    TextView tv_goods_name = (TextView) goodsView.findViewById(R.id.tv_goods_name);
                    ImageView iv_product_list_country_flat = (ImageView) goodsView.findViewById(R.id.iv_product_list_country_flat);
                    TextView tv_goods_price = (TextView) goodsView.findViewById(R.id.tv_goods_price);
                    TextView purchase_goods_number = (TextView) goodsView.findViewById(R.id.purchase_goods_number);
                    TextView tv_goods_earnings = (TextView) goodsView.findViewById(R.id.tv_goods_earnings);
                    Order_TotleEntity.DataEntity.OrderGoodsEntity orderGoodsEntity = order_goods.get(i);
                    if (orderGoodsEntity != null && !"".equals(orderGoodsEntity)) {
                        final String user_id_goods = orderGoodsEntity.getUser_id();
                        final String store_id_goods = orderGoodsEntity.getStore_id();
                        BitmapUtils utils = BitmapHelper.getUtils();
                        // Both images load from the Uploads base URL with the entry's path
                        // appended. Only an img that is exactly the empty string selects the local
                        // iv_china_made drawable instead.
                        utils.display(iv_order_icon, "https://api.storefront.example/Uploads" + orderGoodsEntity.getGoods_image());

                        if ("".equals(orderGoodsEntity.getImg())) {
                            iv_product_list_country_flat.setImageResource(R.drawable.iv_china_made);
                        } else {
                            utils.display(iv_product_list_country_flat, "https://api.storefront.example/Uploads" + orderGoodsEntity.getImg());
                        }

                        String spec_name = orderGoodsEntity.getSpec_name();
                        // The spec is appended only when it is non-null and has non-blank text, so
                        // name "Tea" with spec " " shows just "Tea".
                        if (spec_name == null || spec_name.trim().length() <= 0) {
                            tv_goods_name.setText(orderGoodsEntity.getGoods_name());
                        } else {
                            tv_goods_name.setText(orderGoodsEntity.getGoods_name() + "规格：" + orderGoodsEntity.getSpec_name());
                        }

                        tv_goods_price.setText("￥" + orderGoodsEntity.getPrice());
                        purchase_goods_number.setText(orderGoodsEntity.getQuantity());
                        // Earnings show the absolute commission in Double.toString form, not two
                        // decimals: "-3.5" shows "￥3.5" and "2" shows "￥2.0".
                        tv_goods_earnings.setText("￥" + String.valueOf(Math.abs(Double.parseDouble(orderGoodsEntity.getAgent_commission()))));

                        // The click listener goes on the container rather than on goodsView, and
                        // each loop pass replaces the previous one. A tap anywhere in the goods
                        // area therefore uses the ids captured from the last goods entry.
                        linearLayout.addView(goodsView);
                        //点击某个商品就进去这个订单
                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "no" is true when that goods entry's user_id and store_id both
                                // match the current user. Both branches otherwise send the same
                                // order id, order number, status and the order's own buyer ids.
                                if (user_id.equals(user_id_goods) && store_id.equals(store_id_goods)) {
                                    //是自己的订单,把参数传进去
                                    final Order_TotleEntity.DataEntity dataEntity1 = dataEntities.get(position);
                                    String order_id = dataEntity1.getOrder_id();
                                    String order_sn = dataEntity1.getOrder_sn();
                                    String mai_user_id = dataEntity1.getUser_id();
                                    String mai_store_id = dataEntity1.getStore_id();
                                    context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("ORDER_ID", order_id).putExtra("LABEL_TAG", status).putExtra("no", true).putExtra("ORDER_SN", order_sn).putExtra("user_id", mai_user_id).putExtra("store_id", mai_store_id));
                                } else {
                                    final Order_TotleEntity.DataEntity dataEntity2 = dataEntities.get(position);
                                    String order_id = dataEntity2.getOrder_id();
                                    String order_sn = dataEntity2.getOrder_sn();
                                    String mai_user_id = dataEntity2.getUser_id();
                                    String mai_store_id = dataEntity2.getStore_id();
                                    context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("ORDER_ID", order_id).putExtra("LABEL_TAG", status).putExtra("no", false).putExtra("ORDER_SN", order_sn).putExtra("user_id", mai_user_id).putExtra("store_id", mai_store_id));

                                }

                            }
                        });

                    } else {
                        // A null goods entry hides the entire order row, while rows for the
                        // remaining entries are still built and added.
                        bigView.setVisibility(View.GONE);
                    }
                }
            }
        }

        // When the list is empty, the returned row has only its divider visibility set.
        return bigView;
    }
}
