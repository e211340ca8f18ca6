/*
 * Shows the monthly business statistics for a store. Year and month arrive as Intent extras, and
 * the month is zero-padded to two digits. The user and store ids from shared preferences are
 * posted with that year and month as JSON to the indexMonth endpoint. A successful reply fills a
 * header with the month's turnover, order count and visit count, and fills the list with one row
 * per stat entry through the inner adapter. Header and footer views are inflated in onCreate
 * before assignViews, which attaches the footer at once and reads the header's text views; the
 * header itself is added to the list only after data arrives.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.DataStaticsMonthBean;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Objects;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Log tag for the raw response JSON printed in onSuccess.
     */
    private static final String TAG = "BusinessDetailsActivity";
    /**
     * 界面返回按钮
     */
    private View mImgBack;
    /**
     * 标题文本控件
     */
    private TextView mTxtTitle;
    /**
     * 头部布局
     */
    private View topHeaderView;
    /**
     * 尾部布局
     */
    private View bottomView;
    /**
     * 统计列表
     */
    private ListView mListStaticData;
    /**
     * 营业额
     */
    private TextView mTxtIncome;
    /**
     * 下单
     */
    private TextView mTxtOrderCount;
    /**
     * 访问量
     */
    private TextView mTxtAskCount;
    /**
     * 统计数据适配器
     */
    private BusinessStatisticsAdapter adapter;
    /**
     * 统计时间
     */
    private TextView mTxtBottomDate;
    /**
     * 界面分享跳转按钮
     */
    private View mImgShare;
    /**
     * 加载数据进度条
     */
    private ProgressDialog progressDialog = null;
    /**
     * 请求的年份
     */
    private String year;
    /**
     * 请求的月份
     */
    private String month;

    /**
     * Must run after topHeaderView and bottomView are inflated in onCreate, because it reads the
     * header's views and adds the footer.
     */
    private void assignViews() {
        mImgBack = findViewById(R.id.ll_back);
        mTxtTitle = (TextView) findViewById(R.id.tv_title);
        mTxtTitle.setText("数据统计");
        // 注册事件
        mImgBack.setOnClickListener(this);
        mImgShare = findViewById(R.id.ll_share);
        // INVISIBLE keeps the share button's layout space in the title bar while hiding it, and
        // setClickable(false) stops it from taking touches.
        mImgShare.setVisibility(View.INVISIBLE);
        mImgShare.setClickable(false);
        mListStaticData = (ListView) findViewById(R.id.list_statistics_details_data);
        initHeadView(topHeaderView);

        // The footer is added once here, before any adapter is set; the header is added only in
        // the response callback.
        mListStaticData.addFooterView(bottomView);
    }

    /**
     * The parameter shadows the field of the same name; onCreate passes the same inflated header.
     */
    private void initHeadView(View topHeaderView) {
        mTxtIncome = (TextView) topHeaderView
                .findViewById(R.id.tv_business_income);
        mTxtOrderCount = (TextView) topHeaderView
                .findViewById(R.id.tv_order_count);
        mTxtAskCount = (TextView) topHeaderView.findViewById(R.id.tv_ask_count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        // A single-digit month is padded, so "3" becomes "03", while "12" stays as it is; the
        // padded value is used both in the footer and in the request.
        if (month.length() == 1) {
            month = "0" + month;
        }
        progressDialog = new ProgressDialog(this);
        topHeaderView = LayoutInflater.from(this).inflate(R.layout.header_business_details, null);
        bottomView = LayoutInflater.from(this).inflate(R.layout.footer_business_details, null);
        mTxtBottomDate = (TextView) bottomView.findViewById(R.id.tv_statiss_details_date_time);
        // The footer label shows the requested year and padded month joined by a hyphen.
        mTxtBottomDate.setText("统计时间：" + year + "-" + month);
        assignViews();
        getBusinessDataListDetailsData(year, month);
    }

    @Override
    public void onClick(View v) {
        if (v == mImgBack) {
            finish();
        }
    }

    /**
     * 请求指定年月的营业统计数据
     *
     * @param year
     * @param month
     */
    private void getBusinessDataListDetailsData(String year, String month) {
        HttpUtils http = new HttpUtils();
        progressDialog.show();
		/* 得到json格式的字符串数据 */
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        RequestStore requestStore = new RequestStore();
        // The ids are read from preferences again on every call, so a change to the stored values
        // is picked up on the next request.
        requestStore.setUser_id(SPUtils.getString(this, "user_id", ""));
        requestStore.setStore_id(SPUtils.getString(this, "store_id", ""));
        requestStore.setYear(year);
        requestStore.setMonth(month);
        String jsonStr = Json_U.toJson(requestStore);

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // 将json串添加到params中;
        params.setBodyEntity(entity);

        http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Stat/indexMonth",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Dismissed before parsing, so the dialog closes on every reply, including
                        // one whose JSON fails to parse.
                        progressDialog.dismiss();
                        String json = responseInfo.result.toString();
                        Log.e(TAG, json);
                        // If parsing fails, status stays -1 and msg stays empty, so control goes
                        // to the else branch, not the toast.
                        int status = -1;
                        String msg = "";
                        try {
                            JSONObject jsobject = new JSONObject(json);
                            status = jsobject.getInt("status");
                            msg = jsobject.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only status 0 counts as a server-side failure and shows the server's
                        // msg; every other value, including 1 and -1, is parsed as data.
                        if (status == 0) {
                            Toast.makeText(BusinessDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            DataStaticsMonthBean dataStaticsMonthBean = Json_U.fromJson(json, DataStaticsMonthBean.class);
                            double saleCount = dataStaticsMonthBean.getData().getMonthSaleCount();
                            // The pattern "0.00" always gives at least one integer digit and
                            // exactly two decimals with no grouping: 1234.5 becomes "1234.50" and
                            // 0 becomes "0.00".
                            DecimalFormat formart = new DecimalFormat("0.00");
                            String sale = formart.format(saleCount);
                            mTxtIncome.setText("¥" + sale);
                            mTxtOrderCount.setText(dataStaticsMonthBean.getData().getMonthOrderCount());
                            mTxtAskCount.setText("" + dataStaticsMonthBean.getData().getMonthAccessCount());
                            // A new adapter is built on each successful reply and reads straight
                            // from the whole response bean.
                            adapter = new BusinessStatisticsAdapter(dataStaticsMonthBean);
                            mListStaticData.setAdapter(adapter);
                            // Removing the header before adding it means repeated replies keep a
                            // single header copy; removing a header that is not yet attached does
                            // nothing.
                            mListStaticData.removeHeaderView(topHeaderView);
                            mListStaticData.addHeaderView(topHeaderView);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        progressDialog.dismiss();
                        // Any transport failure shows the same fixed network-error toast.
                        ToastUtils.showToast("网络错误,请检查您的网络");
                    }
                });
    }

    /**
     * Adapter over the per-entry list in the monthly bean; each row shows one entry's time,
     * turnover, order count and visit count.
     */
    public class BusinessStatisticsAdapter extends BaseAdapter {
        private DataStaticsMonthBean dataStaticsMonthBean;

        public BusinessStatisticsAdapter(DataStaticsMonthBean dataStaticsMonthBean) {
            this.dataStaticsMonthBean = dataStaticsMonthBean;
        }

        @Override
        public int getCount() {
            // The row count is the size of the stat list, so the bean's data and stat list must
            // both be present.
            return dataStaticsMonthBean.getData().getStat().size();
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
            // View holder pattern: a new row inflates the layout and caches its four text views in
            // the tag, and a recycled row takes them back from the tag without another
            // findViewById.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(BusinessDetailsActivity.this)
                        .inflate(R.layout.item_business_income, null);
                holder.textDate = (TextView) convertView.findViewById(R.id.text_static_date);
                holder.textImcome = (TextView) convertView.findViewById(R.id.text_static_income);
                holder.textOrderCount = (TextView) convertView.findViewById(R.id.text_static_order);
                holder.textAsk = (TextView) convertView.findViewById(R.id.text_static_ask);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.textDate.setText(dataStaticsMonthBean.getData().getStat().get(position).getTime());
            // Turnover is formatted with the same two-decimal pattern as the header total, so 12.3
            // shows as "¥12.30".
            double saleCount = dataStaticsMonthBean.getData().getStat().get(position).getSaleCount();
            DecimalFormat formart = new DecimalFormat("0.00");
            String sale = formart.format(saleCount);
            holder.textImcome.setText("¥" + sale);

            // Joining with "" makes the counts strings, so setText gets a CharSequence and not an
            // int, which TextView would treat as a resource id.
            holder.textOrderCount.setText("" + dataStaticsMonthBean.getData().getStat().get(position).getOrderCount());
            holder.textAsk.setText("" + dataStaticsMonthBean.getData().getStat().get(position).getAccessCount());
            return convertView;
        }

        /**
         * Caches the row's text views; one instance is stored in each row view's tag.
         */
        class Holder {
            private TextView textDate;
            private TextView textImcome;
            private TextView textOrderCount;
            private TextView textAsk;
        }
    }
}
