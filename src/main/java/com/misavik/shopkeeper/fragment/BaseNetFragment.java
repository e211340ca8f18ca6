/*
 * Base for network-backed fragments. onAttach reads store_id and user_id from preferences, packs
 * them into a RequestShopInfo and creates a Request that holds this fragment's handler.
 * onCreateView asks the subclass for its view, title and widgets, and onActivityCreated calls
 * initNetAndData before the superclass step. Messages posted to the handler are dispatched to
 * onSuccess, onFailed or onError.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavik.shopkeeper.utils.Request;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.RequestShopInfo;
import com.misavik.shopkeeper.vo.Result;

public abstract class BaseNetFragment extends BaseFragment {
    /**
     * 网络连接成功
     */
    public static final int SUCCESS = 1;
    /**
     * 网络连接失败
     */
    public static final int FAILED = 2;
    /**
     * 网络连接发生异常
     */
    public static final int ERROR = 3;
    protected View fragmentView;
    protected Activity context;
    protected Request request;
    protected String store_id, user_id;
    protected RequestShopInfo requestShopInfo;
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the fragment. A message whose what is none of the three constants is ignored, and
     * a SUCCESS message must carry a Result in obj.
     */
    private Handler handlerForNet = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Result result = (Result) msg.obj;
                    onSuccess(result);
                    break;
                case FAILED:
                    onFailed();
                    break;
                case ERROR:
                    onError();
                    break;
            }
        }
    };

    protected abstract View getFragmentView();

    protected abstract void initTitle();

    protected abstract void initView();

    protected abstract void onSuccess(Result result);

    protected abstract void onFailed();

    protected abstract void onError();

    protected abstract void initNetAndData();

    @Override
    public String getFragmentName() {
        return "fragment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Absent keys fall back to empty strings, and those values are copied into requestShopInfo
        // once, at attach time.
        store_id = SPUtils.getString(activity, "store_id", "");
        user_id = SPUtils.getString(activity, "user_id", "");
        request = new Request(handlerForNet);
        requestShopInfo = new RequestShopInfo();
        requestShopInfo.setStore_id(store_id);
        requestShopInfo.setUser_id(user_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = getFragmentView();
        initTitle();
        initView();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initNetAndData();

        super.onActivityCreated(savedInstanceState);
    }


}
