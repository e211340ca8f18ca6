/*
 * Shows a checkout screen for one or more existing orders and submits them for payment. On
 * creation it posts the user id, store id and the "order_ids" intent extra to a merge-list
 * endpoint, then fills a list whose header holds the consignee address and the payment-method row.
 * The header is attached only after a successful load, and a local broadcast re-runs that load
 * after the address changes. The chosen payment method lives in both the loaded Purchase2 and the
 * payType field. The confirm button posts the address and payment ids to a merge-save endpoint; on
 * status 6 it starts a WeChat or Alipay payment for the returned order number.
 */
package com.misavik.shopkeeper.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.Objects;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算中心.
 */
public class PurchaseActivity2 extends BaseActivity implements OnClickListener {

    /**
     * 日志输出标志
     */
    public static final String TAG = "PurchaseActivity";
    /**
     * 返回按键
     */
    private View mImgBack;

    /**
     * 分享按键
     */
    private View mImgShare;

    /**
     * 标题
     */
    private TextView mTxtTitle;
    /**
     * 展示商品的ListView
     */
    private ListView mListGoods;

    private View header;
    private TextView tvShangpingTotalPrice;
    private PurchaseCenterAdapter adapter;
    private TextView tvShangpingCountTotal;
    private TextView tvShouhuorenName;
    private TextView tvShouhuorenPhone;
    private TextView tvShouhuorenAddress;
    /**
     * Null until the first successful load; onClick checks it before placing an order, and every
     * reload replaces it.
     */
    private Purchase2 purchase = null;
    /**
     * orderIds is overwritten in onCreate by the "order_ids" extra, which may be null, and is sent
     * as is in both requests. totalPrice is set only by a successful load and is what the payment
     * step charges.
     */
    private String totalPrice, orderIds = "";
    private View mLayoutChoisePayStyle;
    private Button mBtnConformAford;
    private AlertDialog dialog;
    private ImageView mImgDialogWeixin;
    private ImageView mImgDialogZhifubao;
    private ImageView mImgPayWeixin;
    /**
     * Defaults to WEIXIN and changes only through the payment dialog, so it decides which payment
     * SDK runs even if the server's own payment_id says otherwise.
     */
    private PayType payType = PayType.WEIXIN;
    /**
     * Set before the save request and cleared in both of its callbacks, so repeated taps on
     * confirm send at most one request at a time.
     */
    private boolean isPaying = false;
    private TextView txtYunfei;
    private MyBroadcastReceiver mReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * The only action the receiver's filter accepts; a matching local broadcast triggers a reload
     * of the address and goods.
     */
    static final String ACTION_STARTED_UPDATA_ADDRESS = "com.misavik.shopkeeper.UPDATA_ADDRESS";
    private ProgressDialog progressDialog;
    /**
     * 进入收货地址的点击监听器
     */
    private OnClickListener goAddresslistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            mIntent.setClass(PurchaseActivity2.this, AddressListActivity.class);
            startActivity(mIntent);
        }
    };

    /**
     * Must run before any load callback, which writes into these views. The header is inflated
     * without a parent and stays detached until getPurchaseListData adds it to the list.
     */
    private void assignViews() {
        mImgBack = findViewById(R.id.ll_back);
        mImgShare = findViewById(R.id.ll_share);
        mTxtTitle = (TextView) findViewById(R.id.tv_title);
        mTxtTitle.setText("结算中心");
        mImgBack.setOnClickListener(this);
        mImgShare.setVisibility(View.INVISIBLE);
        mListGoods = (ListView) findViewById(R.id.list_buy_goods);
        tvShangpingCountTotal = (TextView) findViewById(R.id.tv_shangping_count_total);
        txtYunfei = (TextView) findViewById(R.id.tv_yun_fei);
        tvShangpingTotalPrice = (TextView) findViewById(R.id.tv_shangping_total_price);
        header = LayoutInflater.from(this).inflate(R.layout.head_purchase, null);
        tvShouhuorenName = (TextView) header.findViewById(R.id.tv_shouhuoren_name);
        tvShouhuorenPhone = (TextView) header.findViewById(R.id.tv_shouhuoren_phone);
        tvShouhuorenAddress = (TextView) header.findViewById(R.id.tv_shouhuoren_address);
        View mAddress = header.findViewById(R.id.ll_address_manager);
        mLayoutChoisePayStyle = header.findViewById(R.id.ll_choise_pay_style);
        mImgPayWeixin = (ImageView) header.findViewById(R.id.iv_pay_weixin);
        mLayoutChoisePayStyle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showChoisePayDailog();
            }
        });
        mAddress.setOnClickListener(goAddresslistener);
        mBtnConformAford = (Button) findViewById(R.id.btn_confirm_to_aford_product);
        mBtnConformAford.setOnClickListener(this);
    }

    /**
     * Order matters: the progress dialog must exist before getPurchaseListData shows it, and
     * orderIds and the views must be set before that request is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_purchase);
        //注册广播监听
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STARTED_UPDATA_ADDRESS);
        mReceiver = new MyBroadcastReceiver();
        // Paired with the unregister in onDestroy; the receiver lives for the whole activity.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
        orderIds = getIntent().getStringExtra("order_ids");
        assignViews();
        getPurchaseListData();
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
     * Every call builds the same JSON body from stored preferences plus orderIds, then the
     * callback replaces purchase and rebuilds the adapter and header on the main thread.
     */
    private void getPurchaseListData() {
        HttpUtils http = new HttpUtils();
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        RequestStore store = new RequestStore();
        store.setUser_id(SPUtils.getString(PurchaseActivity2.this, "user_id", ""));
        store.setStore_id(SPUtils.getString(PurchaseActivity2.this, "store_id", ""));
        store.setOrderIds(orderIds);
        String jsonStr = Json_U.toJson(store);
        StringEntity entity = null;
        // StringEntity with "UTF-8" cannot throw here, since Java requires every platform to
        // support UTF-8.
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);
        http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/OrderCommon/OrderMergeList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                String jsonStr = responseInfo.result;
                try {
                    // A reload keeps the payment method already chosen in the dialog.
                    String payment_id = purchase == null ? null : purchase.getPayment().getPayment_id();
                    purchase = Json_U.fromJson(jsonStr, Purchase2.class);
                    if (purchase != null) {
                        // Only a payment id that existed before the reload is copied over; on the
                        // first load the server's value stands.
                        if (payment_id != null) {
                            purchase.getPayment().setPayment_id(payment_id);
                        }
                        int totalCount = 0;
                        for (int i = 0; i < purchase.getData().size(); i++) {
                            totalCount += Integer.parseInt(purchase.getData().get(i).getQuantity());
                        }
                        // The label counts list entries, not units: two entries with quantities 3
                        // and 1 show "共2件商品".
                        tvShangpingCountTotal.setText("共" + purchase.getData().size() + "件商品");
                        txtYunfei.setText("运费￥" + purchase.getPostage_fee());

                        String totalFee = purchase.getOrder_amount();
                        tvShangpingTotalPrice.setText("¥" + totalFee);

                        tvShouhuorenName.setText("收货人：" + purchase.getAddress().getConsignee());
                        tvShouhuorenPhone.setText(purchase.getAddress().getPhone_tel());
                        tvShouhuorenAddress.setText("收货地址：" + purchase.getAddress().getRegion_name());
                        totalPrice = purchase.getOrder_amount();
                        adapter = new PurchaseCenterAdapter(purchase);
                        // On older Android versions addHeaderView must precede setAdapter. Each
                        // load adds the header again, which is why the receiver removes it first.
                        mListGoods.addHeaderView(header);
                        mListGoods.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("你还未设置收货地址");
                    startActivity(new Intent(PurchaseActivity2.this, AddressActivity.class).putExtra("cart", 1));
                    PurchaseActivity2.this.finish();
                }
            }

            // A network failure only hides the progress dialog; the list stays empty and purchase
            // keeps its previous value.
            @Override
            public void onFailure(HttpException error, String msg) {
                progressDialog.dismiss();
            }

        });
    }

    /**
     * Holds its own reference to the Purchase2 it was built with; a reload builds a new adapter
     * rather than updating this one.
     */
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
            return position;
        }

        /**
         * Rows are recycled through a Holder stored as the view tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(PurchaseActivity2.this).inflate(R.layout.item_purchase, null);
                holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
                holder.ivGoodsName = (TextView) convertView.findViewById(R.id.iv_goods_name);
                holder.ivGoodsStyle = (TextView) convertView.findViewById(R.id.iv_goods_style);
                holder.ivGoodsPrice = (TextView) convertView.findViewById(R.id.tv_product_list_new_price);
                holder.ivGoodsNums = (TextView) convertView.findViewById(R.id.iv_goods_nums);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Purchase2.DataEntity entity = purchase.getData().get(position);

            BitmapHelper.init(PurchaseActivity2.this);
            // The image address is the server's Uploads path followed by goods_image, with no
            // separator added.
            BitmapHelper.getUtils().display(holder.ivGoodsPic, "https://api.shop.example/Uploads" + entity.getGoods_image());
            holder.ivGoodsName.setText(entity.getGoods_name());
            holder.ivGoodsPrice.setText("¥" + entity.getPrice());
            holder.ivGoodsNums.setText("x" + entity.getQuantity());
            return convertView;
        }

        class Holder {
            private ImageView ivGoodsPic;
            private TextView ivGoodsName;
            private TextView ivGoodsStyle;
            private TextView tvShangpingBuyCount;
            private TextView ivGoodsPrice;
            private TextView ivGoodsNums;
        }
    }

    /**
     * A new dialog is built on every tap and stored in the dialog field, which the click listener
     * later dismisses.
     */
    private void showChoisePayDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choise_pay_style, null);
        dialog.show();
        dialog.setContentView(view);
        initDialogViews(view);
    }

    private void initDialogViews(View view) {
        mImgDialogZhifubao = (ImageView) view.findViewById(R.id.iv_dialog_zhifubao);
        mImgDialogWeixin = (ImageView) view.findViewById(R.id.iv_dialog_weixin);
        // Both images share one listener class that tells them apart by identity with the fields
        // just assigned. Those fields are reassigned on every opening, so the comparison always
        // refers to the latest dialog.
        mImgDialogWeixin.setOnClickListener(new MydialogClickListener());
        mImgDialogZhifubao.setOnClickListener(new MydialogClickListener());
    }

    /**
     * Reachable only through the header, which is attached after a successful load, so purchase is
     * non-null here. Each branch keeps three things in step: the header icon, the payment id sent
     * to the server and payType.
     */
    private class MydialogClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == mImgDialogWeixin) {
                mImgPayWeixin.setImageResource(R.drawable.img_wechat_aford);
                purchase.getPayment().setPayment_id("41");
                payType = PayType.WEIXIN;
                dialog.dismiss();
            } else if (v == mImgDialogZhifubao) {
                mImgPayWeixin.setImageResource(R.drawable.img_zhifubao);
                purchase.getPayment().setPayment_id("27");
                payType = PayType.ALIPAY;
                dialog.dismiss();
            }
        }
    }

    enum PayType {
        WEIXIN, ALIPAY
    }

    /**
     * Both ids come from the current purchase and are sent with the user, store and order ids. The
     * response's integer "status" picks the outcome, and any status not handled below leaves the
     * screen open without a message.
     */
    private void parserOrderData(String addr_id, String payment_id) {
        HttpUtils http = new HttpUtils();
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        RequestStore store = new RequestStore();
        store.setUser_id(SPUtils.getString(PurchaseActivity2.this, "user_id", ""));
        store.setStore_id(SPUtils.getString(PurchaseActivity2.this, "store_id", ""));
        store.setAddr_id(addr_id);
        store.setPayment_id(payment_id);
        store.setOrderIds(orderIds);

        String jsonStr = Json_U.toJson(store);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);
        http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/OrderCommon/OrderMergeSave", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressDialog.dismiss();
                        isPaying = false;
                        // If the JSON cannot be read, status stays -1 and msg stays empty, so no
                        // branch runs and only the dialog and isPaying are reset.
                        String jsonStr = responseInfo.result.toString();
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
                            Toast.makeText(PurchaseActivity2.this, msg, Toast.LENGTH_SHORT).show();
                        } else if (status == 1) {
                            Toast.makeText(PurchaseActivity2.this, msg, Toast.LENGTH_SHORT).show();
                        } else if (status == 2) {
                            Toast.makeText(PurchaseActivity2.this, msg, Toast.LENGTH_SHORT).show();
                        } else if (status == 3) {
                            Toast.makeText(PurchaseActivity2.this, msg, Toast.LENGTH_LONG).show();
                            startActivity(new Intent(PurchaseActivity2.this, ShopingCarActivity_new.class));
                            finish();
                        } else if (status == 4) {
                            Toast.makeText(PurchaseActivity2.this, msg, Toast.LENGTH_SHORT).show();
                        } else if (status == 5) {
                            Toast.makeText(PurchaseActivity2.this, msg, Toast.LENGTH_SHORT).show();
                        } else if (status == 6) {
                            OrderParserBean parserBean = Json_U.fromJson(jsonStr, OrderParserBean.class);
                            String order_sn = parserBean.getData().getOrder_sn();
                            Toast.makeText(PurchaseActivity2.this, "订单生成成功", Toast.LENGTH_SHORT).show();
                            switch (payType) {
                                case WEIXIN:
                                    // Only the constructor is called, with the price and order
                                    // number, and no reference is kept.
                                    new WeiXinPayUtils(PurchaseActivity2.this, totalPrice, order_sn);
                                    break;

                                case ALIPAY:
                                    AlipayUtils alipayUtils = new AlipayUtils(PurchaseActivity2.this);
                                    alipayUtils.pay(totalPrice, order_sn);
                                    break;
                            }
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressDialog.dismiss();
                        isPaying = false;
                    }

                });
    }

    @Override
    public void onClick(View v) {
        if (v == mImgBack) {
            finish();
        } else if (v == mBtnConformAford) {
            //支付
            if (purchase != null && !isPaying) {
                isPaying = true;
                parserOrderData(purchase.getAddress().getAddr_id(), purchase.getPayment().getPayment_id());
            }
        }
    }

    /**
     * Registered in onCreate, so reloads can run while this screen sits behind the address
     * screens.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_STARTED_UPDATA_ADDRESS)) {
                //收到广播之后去，重载收货人数据
                mListGoods.removeHeaderView(header);
                getPurchaseListData();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
