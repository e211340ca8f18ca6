/*
 * Shows the current store's orders in a pull-to-refresh list. Each load posts user_id and
 * store_id, read from preferences in onCreateView, with an empty status as JSON. On status 1 it
 * refills the shared dataEntities list, creating the adapter on the first load and notifying it
 * afterwards. Once the adapter exists, onResume and setMenuVisibility trigger reloads, as do
 * handler messages from the adapter with arg1 2 or 3. A wait dialog shown in onCreateView is
 * dismissed on response or failure.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.adapter.TempAll_OrderAdapter;
import com.misavik.shopkeeper.utils.AlertDialogUtils;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.DateUtil;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.Mine_Order_Param;
import com.misavik.shopkeeper.vo.Order_TotleEntity;
import com.misavik.shopkeeper.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 订单相关的Fragment
 */
public class FragmentOrder1 extends BaseFragment {

    private View mMainView;// 视图界面
    /**
     * Captured in onAttach and handed to the adapter when it is created.
     */
    private Activity mActivity;// 上下文引用

    private XListView mListView;// 列表
    private TempAll_OrderAdapter all_orderAdapter;

    private String user_id;
    private String store_id;
    /**
     * Shown once in onCreateView and dismissed by the request callbacks.
     */
    private AlertDialogUtils dialog;// 等待框

    private RelativeLayout rl_no_order_state;// 空订单View

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Guarded by the adapter, so no reload runs before the first successful load has built the
        // list.
        if (all_orderAdapter != null) {
            getJsonByPost();
        }
        super.setMenuVisibility(menuVisible);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BitmapHelper.init(getActivity());
        dialog = new AlertDialogUtils(getActivity());
        // Shown before the first request; getJsonByPost's callbacks dismiss it.
        dialog.show();
        //1.获取user_id、store_id;
        store_id = SPUtils.getString(getActivity(), "store_id", "");
        user_id = SPUtils.getString(getActivity(), "user_id", "");

        //2.获取inflate,初始化控件;
        mMainView = View.inflate(getActivity(), R.layout.listview_layout3, null);
        // Must follow inflation, since init looks up its views inside mMainView.
        init();

        //3.设置监听，实现下拉刷新;
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getJsonByPost();
                // onLoad runs right after the request is sent, not after the reply, so the refresh
                // header stops before the data arrives.
                onLoad();
            }

            @Override
            public void onLoadMore() {
            }
        });

        //4.获取网络数据;
        getJsonByPost();
        return mMainView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * 初始化
     */
    private void init() {
        mListView = (XListView) mMainView.findViewById(R.id.lv_list);
        rl_no_order_state = (RelativeLayout) mMainView.findViewById(R.id.no_order_state);
        mListView.setPullRefreshEnable(true);
        // Only pull-down refresh is active; loading more is off and onLoadMore does nothing.
        mListView.setPullLoadEnable(false);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reload code is read from arg1, not from what; values other than 2 or 3 are
            // ignored.
            int what = msg.arg1;
            if (what == 2 || what == 3) {
                getJsonByPost();
            }
        }
    };
    /**
     * One list instance shared with the adapter; it is refilled in place so notifyDataSetChanged
     * shows the new data.
     */
    List<Order_TotleEntity.DataEntity> dataEntities = new ArrayList<Order_TotleEntity.DataEntity>();

    private void getJsonByPost() {
        final HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");

        Mine_Order_Param mine_order_param = new Mine_Order_Param();
        mine_order_param.setUser_id(user_id);
        mine_order_param.setStore_id(store_id);
        // Status is sent empty; the whole param object becomes the JSON body.
        mine_order_param.setStatus("");
        String jsonStr = Json_U.toJson(mine_order_param);
        StringEntity entity = null;
        try {
            // UTF-8 is always supported on Java, so the catch is not reached in practice.
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);
        // 请求方式
        utils.send(HttpRequest.HttpMethod.POST, "https://api.storefront.example/FInterface/StoreUser/orderTest", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("------------->>>>" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int status = json.getInt("status");
                    // Any status other than 1 only dismisses the dialog and leaves the list as it
                    // was.
                    if (status == 1) {
                        //JSON数据解析;
                        Order_TotleEntity order_totleEntity = Json_U.fromJson(responseInfo.result, Order_TotleEntity.class);
                        List<Order_TotleEntity.DataEntity> entities = order_totleEntity.getData();
                        // Null data leaves the old list and adapter untouched, and the empty view
                        // below is then set from the old contents.
                        if (entities != null) {
                            dataEntities.clear();
                            dataEntities.addAll(entities);
                            //获取适配器接口;
                            if (all_orderAdapter == null) {
                                all_orderAdapter = new TempAll_OrderAdapter(mActivity, handler, dataEntities);
                                mListView.setAdapter(all_orderAdapter);
                            } else {
                                all_orderAdapter.notifyDataSetChanged();
                            }
                        }
                        // For example, zero returned orders leave the list empty and show the
                        // no-order view.
                        if (dataEntities.size() == 0) {
                            rl_no_order_state.setVisibility(View.VISIBLE);
                        } else {
                            rl_no_order_state.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return to the screen, but only after the first load has created the adapter.
        if (all_orderAdapter != null) {
            getJsonByPost();
        }
    }

    /**
     * XListView停止上拉刷新和下拉加载
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // The refresh time label is set to the current time from DateUtil.
        mListView.setRefreshTime(DateUtil.getNowTime1());
    }
}
