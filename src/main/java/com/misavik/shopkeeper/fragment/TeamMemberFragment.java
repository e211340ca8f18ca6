/*
 * Lists team members under two tabs, one backed by a request for level 5 members and one for level
 * 4, fetched from a remote endpoint. onCreateView reads level, store_id and user_id from stored
 * preferences, looks up the views, then calls changeTab with the initial flag so the first tab
 * loads at once. Each tab switch restyles both headers, swaps which list is visible and posts a
 * JSON request carrying that tab's level. The response callback updates the counts on both headers
 * and fills only the adapter of the tab that sent the request. The progress dialog is shown before
 * each request and dismissed in the success, parse-error and failure branches.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.adapter.BigShopkeeperAdapter;
import com.misavik.shopkeeper.adapter.UnitShopkeeperAdapter;
import com.misavik.shopkeeper.utils.AlertDialogUtils;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.Mine_Order_Param;
import com.misavik.shopkeeper.vo.ShopKeeperBean;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberFragment extends BaseFragment implements View.OnClickListener {

    public final static String TAG = "TeamMemberFragment";
    private Activity mActivity;
    private TextView tv_big_shopkeeper, tv_unit_shopkeeper, tv_unit_shopkeeperNum;
    private ListView lv_unit_shopkeeper, lv_big_shopkeeper;
    private View line_unit_shopkeeper, line_big_shopkeeper;
    private View mMainView, big_shopkeeper_container, super_shopkeeper_container;
    private UnitShopkeeperAdapter shopkeeperAdapter;

    /**
     * Picks the tab loaded when the view is created; true means the unit list. Nothing here
     * changes it, so the view always opens on that tab.
     */
    private boolean mFlag = true;
    /**
     * Created on the first non-empty response for its tab and reused afterwards, so its ListView
     * keeps one adapter for the fragment's life.
     */
    private UnitShopkeeperAdapter unitShopkeeperAdapter;
    private BigShopkeeperAdapter bigShopkeeperAdapter;
    private String user_id;
    private String store_id;
    private AlertDialogUtils progressDialog;
    /**
     * Stored level of the current user; only initView reads it, to choose which container is
     * visible.
     */
    private int level;

    @Override
    public void onAttach(Activity pActivity) {
        mActivity = pActivity;
        super.onAttach(pActivity);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle pSavedInstanceState) {
        mMainView = pInflater.inflate(R.layout.fragment_team_member, pContainer, false);
        progressDialog = new AlertDialogUtils(mActivity);
        level = SPUtils.getInt(mActivity, "level", 0);
        // Both ids default to an empty string when nothing is stored and are sent unchanged in
        // every request body.
        store_id = SPUtils.getString(getActivity(), "store_id", "");
        user_id = SPUtils.getString(getActivity(), "user_id", "");
        initView();
        // This first call already sends a request, so the progress dialog created above must exist
        // before it.
        changeTab(mFlag);
        return mMainView;
    }

    private void initView() {
        super_shopkeeper_container = mMainView.findViewById(R.id.super_shopkeeper_container);
        big_shopkeeper_container = mMainView.findViewById(R.id.big_shopkeeper_container);
        tv_unit_shopkeeper = (TextView) mMainView.findViewById(R.id.tv_unit_shopkeeper);
        tv_unit_shopkeeper.setOnClickListener(this);
        tv_big_shopkeeper = (TextView) mMainView.findViewById(R.id.tv_big_shopkeeper);
        tv_big_shopkeeper.setOnClickListener(this);

        tv_unit_shopkeeperNum = (TextView) mMainView.findViewById(R.id.tv_unit_shopkeeperNum);
        lv_unit_shopkeeper = (ListView) mMainView.findViewById(R.id.lv_unit_shopkeeper);
        lv_big_shopkeeper = (ListView) mMainView.findViewById(R.id.lv_big_shopkeeper);

        line_unit_shopkeeper = mMainView.findViewById(R.id.line_unit_shopkeeper);
        line_unit_shopkeeper.setVisibility(View.INVISIBLE);
        line_big_shopkeeper = mMainView.findViewById(R.id.line_big_shopkeeper);
        line_big_shopkeeper.setVisibility(View.INVISIBLE);
        // Only levels 1 and 4 change container visibility; any other level leaves both containers
        // as the layout declares them. The list visibility set for level 4 is overridden right
        // after by changeTab.
        switch (level) {
            case 1:
                super_shopkeeper_container.setVisibility(View.VISIBLE);
                big_shopkeeper_container.setVisibility(View.GONE);
                break;
            case 4:
                super_shopkeeper_container.setVisibility(View.GONE);
                big_shopkeeper_container.setVisibility(View.VISIBLE);
                lv_unit_shopkeeper.setVisibility(View.VISIBLE);
                lv_big_shopkeeper.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_unit_shopkeeper:

                changeTab(true);
                break;
            case R.id.tv_big_shopkeeper:
                changeTab(false);
                break;

        }
    }

    /**
     * true highlights the unit header, shows the unit list and requests level 5; false does the
     * mirror and requests level 4. Every call, even a tap on the tab already active, sends a new
     * request.
     */
    public void changeTab(boolean flag) {
        if (flag) {
            tv_unit_shopkeeper.setTextColor(getResources().getColor(R.color.login_button_unpressed));
            tv_big_shopkeeper.setTextColor(getResources().getColor(R.color.mine_text_color2));
            lv_unit_shopkeeper.setVisibility(View.VISIBLE);
            lv_big_shopkeeper.setVisibility(View.GONE);
            line_unit_shopkeeper.setVisibility(View.VISIBLE);
            line_big_shopkeeper.setVisibility(View.INVISIBLE);
            // The flag is passed through so the callback knows which adapter to fill, since the
            // response itself carries no tab marker.
            getJsonByPost(user_id, store_id, 5, null, flag);
        } else {

            tv_big_shopkeeper.setTextColor(getResources().getColor(R.color.login_button_unpressed));
            tv_unit_shopkeeper.setTextColor(getResources().getColor(R.color.mine_text_color2));
            lv_unit_shopkeeper.setVisibility(View.GONE);
            lv_big_shopkeeper.setVisibility(View.VISIBLE);
            line_unit_shopkeeper.setVisibility(View.INVISIBLE);
            line_big_shopkeeper.setVisibility(View.VISIBLE);
            getJsonByPost(user_id, store_id, 4, null, flag);
        }
    }

    /**
     * The parameters shadow the fields of the same names: level here is the requested member
     * level, not the stored user level, and the final mFlag is the tab captured by the callback
     * below.
     */
    private void getJsonByPost(String user_id, String store_id, int level, String boos_id, final boolean mFlag) {
        // A new client per call means quick taps on both tabs can leave two requests in flight;
        // each still fills only the adapter for its own flag, but whichever finishes last sets the
        // header counts.
        HttpUtils utils = new HttpUtils();
        progressDialog.show();
        RequestParams params = new RequestParams();
        // Marks the body as JSON, since the parameters are sent as a serialized object rather than
        // form fields.
        params.addHeader("Content-Type", "application/json");
        Mine_Order_Param mine_order_param = new Mine_Order_Param();
        mine_order_param.setUser_id(user_id);
        mine_order_param.setStore_id(store_id);
        mine_order_param.setLevel(level);
        mine_order_param.setBoos_id(boos_id);
        String jsonStr = Json_U.toJson(mine_order_param);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);
        utils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Store/teamMember", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println("-------->" + responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Only status 1 updates the screen; any other status just dismisses
                            // the dialog and leaves the lists as they were.
                            if (json.getInt("status") == 1) {
                                ShopKeeperBean shopKeeperBean = Json_U.fromJson(responseInfo.result, ShopKeeperBean.class);
                                ShopKeeperBean.DataEntity data = shopKeeperBean.getData();
                                String shopkeeperNum = data.getMember_count();
                                String bigShopkeeperNum = data.getMember_count_big();
                                // Both headers are updated from every response whatever tab asked.
                                // For example member_count "3" and member_count_big "1" give the
                                // header texts 掌柜(3) and 大掌柜(1).
                                tv_unit_shopkeeper.setText("掌柜" + "(" + shopkeeperNum + ")");
                                tv_unit_shopkeeperNum.setText("掌柜" + "(" + shopkeeperNum + ")");
                                tv_big_shopkeeper.setText("大掌柜" + "(" + bigShopkeeperNum + ")");
                                List<ShopKeeperBean.DataEntity.StoreEntity> store = data.getStore();
                                // An empty list leaves the adapter untouched, so rows from an
                                // earlier response stay on screen. Later non-empty responses
                                // replace the adapter's stores list and notify it instead of
                                // creating a new adapter.
                                if (store.size() > 0 && mFlag) {
                                    if (unitShopkeeperAdapter == null) {
                                        unitShopkeeperAdapter = new UnitShopkeeperAdapter(mActivity, store);
                                        lv_unit_shopkeeper.setAdapter(unitShopkeeperAdapter);
                                    } else {
                                        unitShopkeeperAdapter.stores = store;
                                        unitShopkeeperAdapter.notifyDataSetChanged();
                                    }
                                }
                                if (store.size() > 0 && !mFlag) {
                                    if (bigShopkeeperAdapter == null) {
                                        bigShopkeeperAdapter = new BigShopkeeperAdapter(mActivity, store);
                                        lv_big_shopkeeper.setAdapter(bigShopkeeperAdapter);
                                    } else {
                                        bigShopkeeperAdapter.stores = store;
                                        bigShopkeeperAdapter.notifyDataSetChanged();
                                    }
                                }

                                progressDialog.dismiss();
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On a network failure the lists keep their previous content and only the
                        // dialog is closed.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                });
    }
}
