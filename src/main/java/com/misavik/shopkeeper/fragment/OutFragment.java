/*
 * Loads the first page of ten goods for the saved user and store when its view is created, and
 * shows them through ShopManage_Down_Adapter. Tapping anywhere on a row flips that row's checkbox.
 * The adapter is attached around the dataEntities list before the request starts, and the success
 * callback appends the parsed items through it. A progress dialog stays up until the request ends
 * or the view is destroyed.
 */
package com.misavik.shopkeeper.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.adapter.ShopManage_Down_Adapter;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.College_postParam_dianpu;
import com.misavik.shopkeeper.vo.ShopManage_Down;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class OutFragment extends Fragment{


    /**
     * Created in getJsonByPost, which onCreateView calls on every view creation, so it is set
     * before onDestroyView dismisses it.
     */
    private ProgressDialog progressDialog;
    private ListView listView;
    private ShopManage_Down_Adapter adpter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_out,container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        // dataEntities is initialised when the fragment is constructed, so the adapter gets an
        // empty list here rather than null.
        adpter = new ShopManage_Down_Adapter(dataEntities ,getActivity());
        listView.setAdapter(adpter);
        // The request starts only after the adapter is attached, so the callback always has an
        // adapter to append to.
        getJsonByPost();
        //为listItem整个区域添加checkBox点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the adapter position into an index among the visible children; for
                // example, position 12 with first visible position 10 gives child 2.
                RelativeLayout layout = (RelativeLayout) parent.getChildAt(position - parent.getFirstVisiblePosition());
                // Requires the row layout to be a RelativeLayout whose third child is the
                // CheckBox; any other layout throws ClassCastException.
                CheckBox box = (CheckBox) layout.getChildAt(2);
                box.setChecked(!box.isChecked());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // 请求未返回就离开或旋转时关闭对话框，免得它的窗口随已销毁的界面泄漏
        progressDialog.dismiss();
        super.onDestroyView();
    }

    List<ShopManage_Down.DataEntity> dataEntities = new ArrayList<>();
    private void getJsonByPost() {
        HttpUtils utils = new HttpUtils();
        // 加载页面提示动画
        progressDialog = ProgressDialog.show(getActivity(), "", "正在加载...", true);
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        College_postParam_dianpu param = new College_postParam_dianpu();
        param.setUser_id(SPUtils.getString(getActivity(), "user_id", ""));
        param.setStore_id(SPUtils.getString(getActivity(), "store_id", ""));
        // Asks for page 1 with 10 items per page, and no other page is requested.
        param.setPage_no(1);
        param.setPage_count(10);

        String jsonStr = Json_U.toJson(param);

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);

        utils.send(HttpRequest.HttpMethod.POST, "https://api.storeapp.example/FInterface/Goods/manageGoodsNotShow", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                // A null result from fromJson or a status other than 1 leaves the list unchanged.
                ShopManage_Down entity = Json_U.fromJson(responseInfo.result, ShopManage_Down.class);
                if (entity != null && entity.getStatus() == 1) {
                    // This local list shadows the field of the same name; its items are passed to
                    // adapter.addAll.
                    List<ShopManage_Down.DataEntity> dataEntities = entity.getData();
                    adpter.addAll(dataEntities);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the dialog closes, the error is printed, and the list stays as it
                // was.
                progressDialog.dismiss();
                e.printStackTrace();
            }
        });
    }
}
