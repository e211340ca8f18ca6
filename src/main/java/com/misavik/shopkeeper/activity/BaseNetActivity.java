/*
 * Sets up shared networking state for activities that talk to the server: it reads the store and
 * user ids from shared preferences, puts them into a request parameter object, and builds a
 * Request bound to a private Handler. Each Message the handler receives is routed by its what code
 * to one of three abstract callbacks, onSuccess, onFailed or onError, which subclasses must
 * implement.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.utils.AlertDialogUtils;
import com.misavik.shopkeeper.utils.Request;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.RequestShopInfo;
import com.misavik.shopkeeper.vo.Result;

/**
 * 处理网络请求的基类Activity
 */

public abstract class BaseNetActivity extends BaseActivity {
    /**
     * Built in onCreate, so subclasses should use it only after calling super.onCreate.
     */
    protected Request request;
    protected RequestShopInfo requestShopInfo;
    protected String user_id;
    protected String store_id;
    /**
     * Message what codes that handleMessage switches on; other values are ignored.
     */
    public final static int SUCCESS = 1;
    public final static int FAILED = 2;
    public final static int ERROR = 3;
    protected AlertDialogUtils progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new AlertDialogUtils(this);
        store_id = SPUtils.getString(getApplicationContext(), "store_id", "");// 店铺id
        user_id = SPUtils.getString(getApplicationContext(), "user_id", "");// 管家id
        // handlerForNet is a field initializer, so it already exists when onCreate runs and can be
        // handed to Request here.
        request = new Request(handlerForNet);//网络请求类
        requestShopInfo = new RequestShopInfo(); //网络请求参数类
        // Preloads both ids so subclasses only need to add the parameters that are specific to
        // their own request.
        requestShopInfo.setStore_id(store_id);
        requestShopInfo.setUser_id(user_id);
    }

    /**
     * 处理网络请求
     **/
    private Handler handlerForNet = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Result result = null;
            switch (msg.what) {
                case SUCCESS:
                    // Only SUCCESS messages read obj, which is cast to Result; FAILED and ERROR
                    // messages carry no payload to the callbacks.
                    result = (Result) msg.obj;
                    onSuccess(result);
                    break;
                case FAILED:
                    onFailed();
                    break;
                case ERROR:
                    onError();
                    break;
                default:
                    break;
            }
        }
    };

    public abstract void onSuccess(Result result);

    public abstract void onFailed();

    public abstract void onError();
}
