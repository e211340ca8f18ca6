/*
 * Shows the store's orders fetched with status "2" in a pull-to-refresh list with no selection or
 * actions of its own. onCreateView reads store_id and user_id from shared preferences, shows a
 * loading dialog and makes the first request; pull-to-refresh, onResume and setMenuVisibility
 * repeat it. Each reply refills dataEntities, the list the adapter holds. The adapter is created
 * on the first reply with data and only notified after that.
 */
package com.misavik.shopkeeper.fragment;

import android.os.Bundle;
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
import com.misavik.shopkeeper.adapter.Tempdaifa_OrderAdapter;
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
 * 订单界面
 */
public class FragmentOrder3 extends BaseFragment {
    private View mMainView;
    private XListView mListView;
    private String user_id = null;
    private String store_id;
    private Tempdaifa_OrderAdapter daifa_OrderAdapter;
    private RelativeLayout rl_no_order_state;
    /**
     * The adapter keeps this same list, so replies clear and refill it rather than assign a new
     * one; a new list would leave the adapter showing the old rows.
     */
    private List<Order_TotleEntity.DataEntity> dataEntities = new ArrayList<Order_TotleEntity.DataEntity>();
    private AlertDialogUtils dialog;

    /**
     * The ids are read before the first getJsonByPost because it puts them in the body; the dialog
     * shown here is closed by that request's callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        BitmapHelper.init(FragmentOrder3.this.getActivity());
        store_id = SPUtils.getString(getActivity(), "store_id", "");
        user_id = SPUtils.getString(getActivity(), "user_id", "");
        mMainView = View.inflate(getActivity(), R.layout.listview_layout3, null);
        dialog = new AlertDialogUtils(getActivity());
        dialog.show();
        init();
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            // onLoad stops the header right after the request is sent, not when the reply arrives.
            @Override
            public void onRefresh() {
                getJsonByPost();
                onLoad();
            }

            @Override
            public void onLoadMore() {
            }
        });
        getJsonByPost();
        return mMainView;
    }

    /**
     * Must run before onCreateView sets the list listener, since it assigns mListView;
     * pull-to-refresh is enabled and load-more is disabled.
     */
    private void init() {
        mListView = (XListView) mMainView.findViewById(R.id.lv_list);
        rl_no_order_state = (RelativeLayout) mMainView.findViewById(R.id.no_order_state);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(DateUtil.getNowTime1());
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    /**
     * Refetches on every menu visibility change, shown or hidden, but only once the adapter
     * exists; before the first reply with data, the request from onCreateView is the only one.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        if (daifa_OrderAdapter != null) {
            getJsonByPost();
        }

        super.setMenuVisibility(isVisibleToUser);
    }

    /**
     * Reloads the list when the fragment resumes, but only once the adapter exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (daifa_OrderAdapter != null) {
            getJsonByPost();
        }

    }

    /**
     * Sends user_id, store_id and status "2" as a UTF-8 JSON POST. On reply status 1, the data
     * list replaces the rows; null data keeps the previous rows, while an empty list clears them
     * and shows the empty-state view. Other statuses and network failures only close the dialog,
     * and exceptions while reading the reply are printed.
     */
    private void getJsonByPost() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        Mine_Order_Param mine_order_param = new Mine_Order_Param();
        mine_order_param.setUser_id(user_id);
        mine_order_param.setStore_id(store_id);
        mine_order_param.setStatus("2");
        String jsonStr = Json_U.toJson(mine_order_param);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.setBodyEntity(entity);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/StoreUser/orderTest", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    int status = new JSONObject(responseInfo.result).getInt("status");
                    if (status == 1) {
                        Order_TotleEntity order_totleEntity = Json_U.fromJson(responseInfo.result, Order_TotleEntity.class);
                        List<Order_TotleEntity.DataEntity> entities = order_totleEntity.getData();
                        if (entities != null) {
                            dataEntities.clear();
                            dataEntities.addAll(entities);
                            if (daifa_OrderAdapter == null) {
                                daifa_OrderAdapter = new Tempdaifa_OrderAdapter(getActivity(), dataEntities);
                                mListView.setAdapter(daifa_OrderAdapter);
                            } else {
                                daifa_OrderAdapter.notifyDataSetChanged();
                            }
                        }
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
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                error.printStackTrace();
            }
        });

    }

}
