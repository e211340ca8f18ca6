/*
 * Shows a pull-to-refresh list of promotional banners for the store, ten per page, with a cart
 * badge and a scroll-to-top button. Loading starts from getShoppingCarProductCount: when its
 * status is not 0 it updates the badge and then loads banner page 1, so the banners depend on the
 * cart request. Pull down resets mCurrentPage_no to 1 and pull up increments it; a failed or
 * status-0 banner response steps it back. A local broadcast with the cart-update action reruns the
 * cart request, which reloads page 1. Tapping a banner opens a web page when its goods id is
 * empty, and otherwise the product detail screen.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.ProductDetailsActivity;
import com.misavik.shopkeeper.activity.H5ShowActivity;
import com.misavik.shopkeeper.activity.ShopingCarActivity_new;
import com.misavik.shopkeeper.utils.AlertDialogUtils;
import com.misavik.shopkeeper.utils.BitmapHelperTwo;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.ActiveBean;
import com.misavik.shopkeeper.vo.RequestStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GoDownActionFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "GoDownActionFragment";
    private Activity mActivity;
    private ImageView mImgTopAction;
    private PullToRefreshListView mListGoDownAction;
    private ListView mListView;
    /**
     * 1-based page number of the latest banner request. It is advanced before the request is sent
     * and rolled back when that request fails.
     */
    private int mCurrentPage_no = 1;
    /**
     * The same list object is held by the adapter, so changes show up after notifyDataSetChanged.
     */
    private List<ActiveBean.BanListEntity> banLists = new ArrayList<>();
    private GoDownActionListAdapter adapter;
    private AlertDialogUtils progressDialog;

    private ImageView mImgShoppingCarCount;
    private TextView mTxtShoppingCarCount;
    private LocalBroadcastManager mLocalBroadcastManager;
    private MyBroadcastReceiver mReceiver;

    /**
     * Reacts only to the cart-update action: it refreshes the badge, and through it banner page 1,
     * and hides the scroll-to-top button.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_updata_cart_count")) {
                getShoppingCarProductCount();
                mImgTopAction.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used as the context for dialogs, preferences and intents; onCreateView depends on it, so
        // onAttach must run first.
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressDialog = new AlertDialogUtils(mActivity);
        View view = inflater.inflate(R.layout.fragment_godown_action, container, false);
        // 注册本地广播
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("action_updata_cart_count");
        mReceiver = new MyBroadcastReceiver();
        // Paired with the unregister call in onDestroy.
        mLocalBroadcastManager.registerReceiver(mReceiver, mFilter);
        initViews(view);
        // Starts the initial load; the banner list is requested from this request's success
        // callback.
        getShoppingCarProductCount();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    private void initViews(View view) {
        mImgTopAction = (ImageView) view.findViewById(R.id.iv_top_action);
        mListGoDownAction = (PullToRefreshListView) view.findViewById(R.id.list_home_action);
        mListView = mListGoDownAction.getRefreshableView();

        // BOTH enables pull-down (first page) and pull-up (next page), and each direction gets its
        // own labels below.
        mListGoDownAction.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mListGoDownAction
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mListGoDownAction.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

        mImgTopAction.setOnClickListener(this);
        mImgShoppingCarCount = (ImageView) view.findViewById(R.id.iv);
        mTxtShoppingCarCount = (TextView) view.findViewById(R.id.tv_shopping_car_count);
        mImgShoppingCarCount.setOnClickListener(this);
        doListenerTopHideVisibal();
        mListGoDownAction
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Page 1 makes the banner callback replace the list contents instead of
                        // appending to them.
                        mCurrentPage_no = 1;
                        getBannerListData(mCurrentPage_no);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Incremented before sending; if the page fails the callback decrements
                        // it, e.g. 2 becomes 3, the request fails, and it is back to 2.
                        mCurrentPage_no++;
                        getBannerListData(mCurrentPage_no);
                    }
                });

        mListGoDownAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code subtracts one from position to index banLists, so clicked position 1
                // maps to the first banner.
                if (banLists != null && banLists.size() > 0) {
                    if (banLists.get(position - 1).getGoods_id().equals("")) {// 开始跳转到自定义界面 goods_id为空
                        String title = banLists.get(position - 1).getTitle();
                        String url = banLists.get(position - 1).getUrl();
                        Intent mIntent = new Intent();
                        mIntent.putExtra("title", title);
                        mIntent.putExtra("url", url);
                        mIntent.setClass(mActivity, H5ShowActivity.class);
                        startActivity(mIntent);
                    } else {
                        // Any non-empty goods id opens the product detail screen with the id, name
                        // and default image as extras.
                        Intent mIntent = new Intent();
                        mIntent.putExtra("_goods_id", banLists.get(position - 1).getGoods_id());
                        mIntent.putExtra("_goods_name", banLists.get(position - 1).getGoods_name());
                        mIntent.putExtra("_goods_pic", banLists.get(position - 1).getDefault_image());
                        mIntent.setClass(mActivity, ProductDetailsActivity.class);
                        startActivity(mIntent);
                    }
                }
            }
        });
    }

    private void doListenerTopHideVisibal() {// 监听listview滚动事件
        mListGoDownAction
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // The button appears once the first visible row index is above 5, meaning
                        // six or more rows have scrolled past the top, and hides again near the
                        // top. The visibility checks skip calls that would not change anything.
                        if (firstVisibleItem > 5) {
                            if (mImgTopAction.getVisibility() == View.GONE) {
                                mImgTopAction.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mImgTopAction.getVisibility() == View.VISIBLE) {
                                mImgTopAction.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        if (v == mImgTopAction) {
            // Scrolls the inner ListView, which is the refreshable view wrapped by the
            // pull-to-refresh widget.
            mListView.smoothScrollToPosition(0);
        } else if (v == mImgShoppingCarCount) {
            Intent mIntent = new Intent();
            mIntent.setClass(mActivity, ShopingCarActivity_new.class);
            startActivity(mIntent);
        }
    }


    /**
     * 查询购物车商品的数量
     */
    private void getShoppingCarProductCount() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        // The body carries only the user and store ids from shared preferences, which are empty
        // strings when unset.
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
        http.send(HttpRequest.HttpMethod.POST, "https://api.shop-service.example/FInterface/Cart/cartCount",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result.toString();
                        Log.e(TAG, jsonStr);
                        // These defaults apply when parsing fails: status stays -1, which is not
                        // 0, so the else branch runs with count 0 and shows the empty-cart icon.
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
                        // Status 0 shows the server message and skips the banner load entirely.
                        if (status == 0) {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            // In this branch the banner list is restarted from page 1, so the
                            // initial load and each cart-update broadcast refresh the banners too.
                            mCurrentPage_no = 1;
                            getBannerListData(mCurrentPage_no);
                            // A zero count switches to the alternate badge image and clears the
                            // number; otherwise the count is shown, e.g. 3 displays "3".
                            if (count == 0) {
                                mImgShoppingCarCount.setImageResource(R.drawable.img_product_list_shopping_car_count2);
                                mTxtShoppingCarCount.setText("");
                            } else {
                                mImgShoppingCarCount.setImageResource(R.drawable.img_product_list_shopping_car_count);
                                mTxtShoppingCarCount.setText(String.valueOf(count));
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On network failure only a toast is shown, and the banner list is not
                        // requested.
                        ToastUtils.showToast("网络错误,请检查您的网络");
                    }
                });

    }


    /**
     * 获取Banner列表
     */
    private void getBannerListData(int Page_no) {
        HttpUtils http = new HttpUtils();
        // The progress dialog is shown for every page request, including pulls, and is dismissed
        // at the end of onSuccess and in onFailure.
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        RequestStore store = new RequestStore();
        store.setUser_id(SPUtils.getString(mActivity, "user_id", ""));
        store.setStore_id(SPUtils.getString(mActivity, "store_id", ""));
        // Asks for ten banners per page, starting from the 1-based page number passed in.
        store.setPage_no(Page_no);
        store.setPage_count(10);
        String jsonStr = Json_U.toJson(store);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.shop-service.example/FInterface/Index/shopActive", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result.toString();
                        Log.e(TAG, jsonStr);
                        // Same fallback as the cart request: a parse failure leaves status at -1,
                        // and the response is then parsed as ActiveBean.
                        int status = -1;
                        String msg = "";
                        try {
                            JSONObject object = new JSONObject(jsonStr);
                            status = object.getInt("status");
                            msg = object.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Status 0 ends the refresh animation and undoes the page increment, e.g.
                        // page 3 goes back to 2; page 1 stays at 1.
                        if (status == 0) {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                            mListGoDownAction.onRefreshComplete();
                            if (mCurrentPage_no > 1) {
                                mCurrentPage_no--;
                            }
                        } else {
                            ActiveBean activeBean = Json_U.fromJson(jsonStr,
                                    ActiveBean.class);
                            if (activeBean != null) {
                                List<ActiveBean.BanListEntity> banListstemp = activeBean.getBanList();
                                // An empty or missing banner list counts as no more data and only
                                // ends the refresh.
                                if (banListstemp != null && banListstemp.size() > 0) {
                                    if (banLists.contains(banListstemp)) {
                                        ToastUtils.showToast("没有更多数据了！");
                                        return;
                                    }
                                    // Appends the new page. For page 1 the list is then cleared
                                    // and refilled, so it holds only the fresh results.
                                    banLists.addAll(banListstemp);
                                    if (mCurrentPage_no == 1) {
                                        banLists.clear();
                                        banLists.addAll(banListstemp);
                                        // Page 1 builds a new adapter over banLists and sets it on
                                        // the widget, which resets the list view.
                                        adapter = new GoDownActionListAdapter(
                                                banLists);
                                        mListGoDownAction.setAdapter(adapter);
                                        mListGoDownAction.onRefreshComplete();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // Later pages reuse the adapter if it exists and notify it
                                        // of the appended rows; otherwise an adapter is created
                                        // over the same list.
                                        if (adapter == null) {
                                            adapter = new GoDownActionListAdapter(
                                                    banLists);
                                            mListGoDownAction.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                        mListGoDownAction.onRefreshComplete();
                                    }
                                } else {
                                    ToastUtils.showToast("没有更多数据了！");
                                    mListGoDownAction.onRefreshComplete();
                                }
                            } else {
                                ToastUtils.showToast("没有更多数据了！");
                                mListGoDownAction.onRefreshComplete();
                            }
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        progressDialog.dismiss();
                        ToastUtils.showToast("网络错误,请检查您的网络");
                        mListGoDownAction.onRefreshComplete();
                        // Rolls back the page increment from the pull-up, so the next pull-up
                        // requests the same page again.
                        if (mCurrentPage_no > 1) {
                            mCurrentPage_no--;
                        }
                    }
                });
    }


    @Override
    public String getFragmentName() {
        return TAG;
    }


    /**
     * Binds banLists to rows that each hold one image. It keeps a reference to the list passed in,
     * so later appends show after notifyDataSetChanged.
     */
    public class GoDownActionListAdapter extends BaseAdapter {
        private List<ActiveBean.BanListEntity> banLists;

        /**
         * Caches the row's ImageView in the view tag, so recycled rows skip findViewById.
         */
        class Holder {
            private ImageView mImgListAction;
        }

        public GoDownActionListAdapter(List<ActiveBean.BanListEntity> banLists) {
            this.banLists = banLists;
        }

        @Override
        public int getCount() {
            return banLists.size();
        }

        @Override
        public Objects getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a row only when no recycled view is passed in; otherwise the cached holder
            // is reused.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_godown_action, null);
                holder.mImgListAction = (ImageView) convertView.findViewById(R.id.iv_godown_action);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            BitmapHelperTwo.init(mActivity);
            // The banner's img value is appended directly to the uploads base address, with no
            // separator added.
            String url = "https://api.shop-service.example/Uploads" + banLists.get(position).getImg();
            BitmapHelperTwo.getUtils().display(holder.mImgListAction, url);
            return convertView;
        }
    }

}
