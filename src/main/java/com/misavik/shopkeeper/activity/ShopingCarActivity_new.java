/*
 * Shows a shopping cart split into two shipping areas, R1 and R2, loaded by a JSON POST that
 * carries the user and store ids read from shared preferences. parseJson flattens each non-empty
 * area into a header row (AllBean) followed by its item entities, and concatenates them into list,
 * which the adapter renders. The adapter reports quantity, select-all and single-select taps back
 * through handler. Each tap posts to the cart service and, on success, edits the matching entity
 * in place. notifyAdapter then recomputes the total and selected count in the footer; that count
 * gates checkout, and a long press opens a delete dialog.
 */
package com.misavik.shopkeeper.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.adapter.ShoppingCarAdapter3;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.AllBean;
import com.misavik.shopkeeper.vo.RequestShopInfo;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.vo.ShoppingCar2;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopingCarActivity_new extends BaseActivity implements View.OnClickListener {

    private HttpUtils http;
    private ListView lv_show;
    /**
     * r1 and r2 are the entity lists from the last parse, and the same objects sit in list, so
     * setChoose or setQuantity through either reference is visible to both.
     */
    private List<ShoppingCar2.DataEntity.R1Entity> r1;
    private List<ShoppingCar2.DataEntity.R2Entity> r2;
    /**
     * list1 and list2 each hold one area's header followed by its items, and list is their
     * concatenation; every position carried in a Message or a long click indexes into list.
     */
    private List<Object> list1 = new ArrayList<Object>();
    private List<Object> list2 = new ArrayList<Object>();
    private List<Object> list = new ArrayList<Object>();
    /**
     * Number of items in each area whose choose is not "0"; comparing it with the area size
     * decides whether that area's header shows as all-selected.
     */
    private int count_r1 = 0;
    private int count_r2 = 0;
    private TextView tv1, tv2;
    private ShoppingCarAdapter3 shoppingCarAdapter;
    private TextView tv_confirm;
    /**
     * Number of items whose choose is exactly "1", recomputed by every notifyAdapter call;
     * checkout is refused while it is 0.
     */
    private int count;
    private AlertDialog dialog;
    static final String ACTION_STARTED = "com.misavik.shopkeeper.STARTED";
    private LocalBroadcastManager mLocalBroadcastManager;
    private String user_id, store_id;

    /**
     * msg.what picks the action, and the payload differs per code: for 1 and 2, arg1 is the
     * quantity, arg2 the row position and obj the cart id; for 3 and 4, arg1 is the header
     * position; for 5, arg1 is the row position and obj the cart id.
     */
    private Handler handler = new Handler() {   //监听Adapter的接口回调
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    add(msg);
                    break;

                case 2:
                    reduce(msg);
                    break;

                case 3:
                    all_r1(msg);
                    break;

                case 4:
                    all_r2(msg);
                    break;

                case 5:
                    single_select(msg);
                    break;
            }
        }
    };

    //单选按钮
    private void single_select(Message msg) {
        url = "https://api.cart-service.example/FInterface/Cart/choose";
        // The values are also kept in the url, cart_id and position fields, but
        // upLoad_selectsingle uses only its parameters.
        cart_id = (String) msg.obj;
        position = msg.arg1;
        upLoad_selectsingle(url, cart_id, position);
    }

    //r2商品全选按钮
    private void all_r2(Message msg) {
        url = "https://api.cart-service.example/FInterface/Cart/setchooseAllNew";
        // The type id "2" names the area for the service; the response's own type_id later decides
        // which local list is updated.
        int position = msg.arg1;
        upLoad_selectall(url, "2", position);

    }

    //r1商品全选按钮
    private void all_r1(Message msg) {
        url = "https://api.cart-service.example/FInterface/Cart/setchooseAllNew";
        int position = msg.arg1;
        upLoad_selectall(url, "1", position);
    }

    //减
    private void reduce(Message msg) {
        // add and reduce run identical code: the direction lives only in the quantity the adapter
        // puts in arg1, which is sent as the absolute count rather than a step.
        quantity = msg.arg1;
        position = msg.arg2;
        cart_id = (String) msg.obj;
        url = "https://api.cart-service.example/FInterface/Cart/update";
        upLoad_quantity(url, cart_id, quantity, position);
    }

    //加
    private void add(Message msg) {
        quantity = msg.arg1;
        position = msg.arg2;
        cart_id = (String) msg.obj;
        url = "https://api.cart-service.example/FInterface/Cart/update";
        upLoad_quantity(url, cart_id, quantity, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car2);

        // The http client and the two ids must be set before requestNet, because initParams reads
        // user_id and store_id when building the body.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        http = new HttpUtils();
        store_id = SPUtils.getString(mContext, "store_id", "");
        user_id = SPUtils.getString(mContext, "user_id", "");
        initTitle();
        // initView runs before the first request so lv_show exists by the time parseJson attaches
        // the adapter.
        initView();
        requestNet("https://api.cart-service.example/FInterface/Cart/index");
    }

    private void initTitle() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("购物车");
    }

    private void initView() {
        lv_show = (ListView) findViewById(R.id.lv_show);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);

        // position is a row in list; a header row matches neither entity type in the dialog, so
        // confirming on it only closes the dialog and refreshes.
        lv_show.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDelecteDailog(position);
                return true;
            }
        });
    }

    //请求网络数据
    private void requestNet(String url) {
        RequestParams params = new RequestParams();
        initParams(params);
        // The response is parsed only when status is 1 and type_count is positive; otherwise list
        // stays unchanged, and while no adapter exists notifyAdapter does nothing, so the footer
        // keeps its layout text.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // getInt throws JSONException when a key is missing, which lands in the catch
                    // below and leaves the screen as it was.
                    int type_count = jsonObject.getInt("type_count");
                    if (status == 1 && type_count > 0) {  //购物车中有商品
                        parseJson(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToast("网络错误,请检查您的网络");
            }
        });
    }

    //准备请求参数
    private void initParams(RequestParams params) {
        // The body is the JSON form of a RequestShopInfo holding only the user and store ids, sent
        // as UTF-8 text.
        String s;
        params.addHeader("Content-Type", "application/json");
        //请求对象转Json格式
        RequestShopInfo requestShopInfo = new RequestShopInfo();
        requestShopInfo.setUser_id(user_id);
        requestShopInfo.setStore_id(store_id);

        s = Json_U.toJson(requestShopInfo);

        HttpEntity entity = null;
        try {
            entity = new StringEntity(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);
    }

    private void parseJson(String sJson) {
        // Both counters restart from zero because they are rebuilt here from each entity's choose
        // value.
        count_r1 = 0;
        count_r2 = 0;
        ShoppingCar2 bean = Json_U.fromJson(sJson, ShoppingCar2.class);
        if (bean != null) {
            r1 = bean.getData().getR1();
            r2 = bean.getData().getR2();

            if (r1 != null && r1.size() > 0) {
                list1.clear();
                AllBean allBean = new AllBean();
                allBean.setName("R1发货区");
                for (ShoppingCar2.DataEntity.R1Entity entity : r1) {
                    // Any choose other than "0" counts as selected; for example, choose values
                    // "1","0","1" give count_r1 = 2, which is below the size of 3, so the R1
                    // header is unselected.
                    if (!"0".equals(entity.getChoose())) {
                        count_r1++;
                    }
                }
                if (count_r1 < r1.size()) {
                    allBean.setIsSelect(false);
                } else {
                    allBean.setIsSelect(true);
                }
                list1.add(allBean);
                list1.addAll(r1);
            }
            if (r2 != null && r2.size() > 0) {
                list2.clear();
                AllBean allBean = new AllBean();
                allBean.setName("R2发货区");
                for (ShoppingCar2.DataEntity.R2Entity entity : r2) {
                    if (!"0".equals(entity.getChoose())) {
                        count_r2++;
                    }
                }
                if (count_r2 < r2.size()) {
                    allBean.setIsSelect(false);
                } else {
                    allBean.setIsSelect(true);
                }
                list2.add(allBean);
                list2.addAll(r2);
            }
            // list1 is always appended first, so when R1 has items its header is at index 0 and
            // the R2 header sits at index list1.size().
            list.clear();
            list.addAll(list1);
            list.addAll(list2);
            // The adapter is built once around these list objects; later parses refill the same
            // lists, so a refresh is enough after that.
            if (shoppingCarAdapter == null) {
                shoppingCarAdapter = new ShoppingCarAdapter3(this, list, list1, list2, handler);
                lv_show.setAdapter(shoppingCarAdapter);
                notifyAdapter();
            } else {
                notifyAdapter();
            }
        }
    }

    /**
     * Scratch fields filled by the handler helpers; the upload methods take the same values as
     * parameters, which shadow these names inside them.
     */
    private String url, cart_id;
    private int quantity, position;

    //修改数量
    private void upLoad_quantity(String url, String cart_id, final int quantity, final int position) {
        RequestParams params = new RequestParams();
        initParams2(params, cart_id, quantity, null);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                int status;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    status = jsonObject.getInt("status");
                    // data is read before status is checked, so a response without it goes to the
                    // catch and shows the AA toast; BB marks a transport failure and CC a non-1
                    // status.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    int num = jsonObject1.getInt("quantity");
                    if (status == 1) {   //请求成功
                        Object o = list.get(position);
                        if (o instanceof ShoppingCar2.DataEntity.R1Entity) {
                            ShoppingCar2.DataEntity.R1Entity r1Entity = (ShoppingCar2.DataEntity.R1Entity) o;
                            r1Entity.setQuantity(String.valueOf(num));
                        } else {
                            ShoppingCar2.DataEntity.R2Entity r2Entity = (ShoppingCar2.DataEntity.R2Entity) o;
                            r2Entity.setQuantity(String.valueOf(num));
                        }
                        notifyAdapter();
                    } else {
                        ToastUtils.showToast("网络错误,请检查您的网络CC");
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast("网络错误,请检查您的网络AA");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToast("网络错误,请检查您的网络BB");
            }
        });
    }

    //全选按钮
    private void upLoad_selectall(String url, String type_id, final int position) {
        count_r1 = 0;
        count_r2 = 0;
        RequestParams params = new RequestParams();
        initParams2(params, null, -1, type_id);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                int status = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    status = jsonObject.getInt("status");
                    ((AllBean) list.get(position)).setIsSelect(true);
                    if (status == 1) {   //请求成功
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        int type = jsonObject1.getInt("type_id");
                        if (type == 1) {
                            if (r1 != null && r1.size() > 0) {
                                count_r1 = r1.size();
                                for (int x = 0; x < r1.size(); x++) {
                                    r1.get(x).setChoose("1");
                                }
                            }
                        } else {
                            if (r2 != null && r2.size() > 0) {
                                count_r2 = r2.size();
                                for (int x = 0; x < r2.size(); x++) {
                                    r2.get(x).setChoose("1");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSON error, so the footer is always recomputed from the
                // current choose values.
                notifyAdapter();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToast("网络错误,请检查您的网络BB");
            }
        });
    }

    //单选按钮
    private void upLoad_selectsingle(String url, String cart_id, final int position) {
        RequestParams params = new RequestParams();
        initParams2(params, cart_id, -1, null);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                int status;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    status = jsonObject.getInt("status");
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    String choose_status = jsonObject1.getString("choose_status");
                    if (status == 1) {   //请求成功
                        Object o = list.get(position);
                        if (o instanceof ShoppingCar2.DataEntity.R1Entity) {
                            ShoppingCar2.DataEntity.R1Entity r1Entity = (ShoppingCar2.DataEntity.R1Entity) o;
                            r1Entity.setChoose(choose_status);
                            if ("0".equals(r1Entity.getChoose())) {
                                count_r1--;
                            } else {
                                count_r1++;
                            }
                            // The R1 header is taken from index 0, since list1 comes first in
                            // list.
                            if (count_r1 < r1.size()) {
                                ((AllBean) list.get(0)).setIsSelect(false);
                            } else {
                                ((AllBean) list.get(0)).setIsSelect(true);
                            }

                        } else if (o instanceof ShoppingCar2.DataEntity.R2Entity) {
                            ShoppingCar2.DataEntity.R2Entity r2Entity = (ShoppingCar2.DataEntity.R2Entity) o;
                            r2Entity.setChoose(choose_status);
                            if ("0".equals(r2Entity.getChoose())) {
                                count_r2--;
                            } else {
                                count_r2++;
                            }
                            // The R2 header index is list.size() - 1 - r2.size(). Example: 3 R1
                            // rows (a header and 2 items) plus a header and 3 R2 items gives 7
                            // rows, and 7 - 1 - 3 = 3.
                            if (count_r2 < r2.size()) {
                                ((AllBean) list.get(list.size() - 1 - r2.size())).setIsSelect(false);
                            } else {
                                ((AllBean) list.get(list.size() - 1 - r2.size())).setIsSelect(true);
                            }
                        }
                        notifyAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToast("网络错误,请检查您的网络BB");
            }
        });
    }

    //为统一接口准备参数
    private void initParams2(RequestParams params, String cart_id, int quantity, String type_id) {
        String s;
        params.addHeader("Content-Type", "application/json");
        //请求对象转Json格式
        RequestStore requestStore = new RequestStore();
        requestStore.setUser_id(user_id);
        requestStore.setStore_id(store_id);
        requestStore.setCart_id(cart_id);
        // -1 is the marker for "no quantity" and becomes null; any other value, 0 included, is
        // sent as its decimal string.
        if (quantity == -1) {
            requestStore.setQuantity(null);
        } else {
            requestStore.setQuantity(String.valueOf(quantity));
        }
        requestStore.setType_id(type_id);

        s = Json_U.toJson(requestStore);

        HttpEntity entity = null;
        try {
            entity = new StringEntity(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Two local broadcasts go out before finishing, ACTION_STARTED and a cart-count
                // update, so receivers registered with this LocalBroadcastManager can refresh.
                Intent mBroadIntent = new Intent();
                mBroadIntent.setAction(ACTION_STARTED);
                mLocalBroadcastManager.sendBroadcast(mBroadIntent);
                mLocalBroadcastManager.sendBroadcast(new Intent("action_updata_cart_count"));
                finish();
                break;

            case R.id.tv_confirm:
                // count reflects the last notifyAdapter call; it stays 0 until a cart with items
                // has been loaded.
                if (count == 0) {
                    ToastUtils.showToast("请先选择要购买的商品");
                    return;
                }
                startActivity(new Intent(this, PurchaseActivity.class));
                finish();
                break;
        }
    }

    /**
     * 刷新数据
     */
    private void notifyAdapter() {
        // Unlike parseJson, only choose exactly "1" counts here, for both the total and count.
        count = 0;
        if (shoppingCarAdapter != null) {
            double num1 = 0.0;
            if (r1 != null && r1.size() > 0) {
                for (int x = 0; x < r1.size(); x++) {
                    ShoppingCar2.DataEntity.R1Entity r1Entity = r1.get(x);
                    if ("1".equals(r1Entity.getChoose())) {
                        num1 += Double.valueOf(r1Entity.getPrice()) * Double.valueOf(r1Entity.getQuantity());
                        count++;
                    }
                }
            }

            double num2 = 0.0;
            if (r2 != null && r2.size() > 0) {
                for (int x = 0; x < r2.size(); x++) {
                    ShoppingCar2.DataEntity.R2Entity r2Entity = r2.get(x);
                    if ("1".equals(r2Entity.getChoose())) {
                        num2 += Double.valueOf(r2Entity.getPrice()) * Double.valueOf(r2Entity.getQuantity());
                        count++;
                    }
                }
            }
            // Example: items at 12.5 × 2 and 3 × 1 give 28.0, formatted as "28.00"; both footer
            // fields show the same amount.
            String price = new DecimalFormat("0.00").format(num1 + num2);
            tv1.setText("合计：￥" + price);
            tv2.setText("总额：￥" + price);
            tv_confirm.setText("去结算(" + count + ")");
            shoppingCarAdapter.notifyDataSetChanged();
        }
    }

    //长按删除购物车数据
    private void showDelecteDailog(int position) {
        //创建Dialog对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, and setting the content afterwards replaces it.
        dialog = builder.create();
        dialog.show();

        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_shopping_car_product_delect,
                null);
        dialog.setContentView(view);

        initDialog(position, view, dialog);
    }

    /**
     * position and dialog are captured by the listeners below; position still indexes list as it
     * was when the long press happened.
     */
    private void initDialog(final int position, View view, final AlertDialog dialog) {
        ImageView cancle = (ImageView) view.findViewById(R.id.iv_dialog_cancle);    //取消
        ImageView confirm = (ImageView) view.findViewById(R.id.iv_dialog_confirm);  //确定

        //取消按钮监听，关闭Dialog
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //确定按钮监听，关闭Dialog，发起删除请求，刷新ListView
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The entity is dropped from r1 at once, so the next totals leave it out, but its
                // row stays in list until the delete request succeeds.
                if (list.get(position) instanceof ShoppingCar2.DataEntity.R1Entity) {
                    if (r1 != null && r1.size() > 0) {
                        r1.remove(list.get(position));
                    }
                    ShoppingCar2.DataEntity.R1Entity r1Entity = (ShoppingCar2.DataEntity.R1Entity) list.get(position);
                    delShopingCarProduct(r1Entity.getCart_id(), r1Entity);
                } else if (list.get(position) instanceof ShoppingCar2.DataEntity.R2Entity) {
                    if (r2 != null && r2.size() > 0) {
                        r2.remove(list.get(position));
                    }
                    ShoppingCar2.DataEntity.R2Entity r2Entity = (ShoppingCar2.DataEntity.R2Entity) list.get(position);
                    delShopingCarProduct(r2Entity.getCart_id(), r2Entity);
                }
                notifyAdapter();
            }
        });
    }

    /**
     * 删除购物车接口
     */
    private void delShopingCarProduct(String cart_id, final Object obj) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        //请求对象转Json格式
        RequestStore store = new RequestStore();
        store.setUser_id(SPUtils.getString(this, "user_id", ""));
        store.setStore_id(SPUtils.getString(this, "store_id", ""));
        store.setCart_id(cart_id);
        String jsonStr = Json_U.toJson(store);


        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);

        String url = "https://api.cart-service.example/FInterface/Cart/delete";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result.toString();
                // Only status 0 counts as failure; status starts at -1, so a body that fails to
                // parse follows the success branch.
                int status = -1;
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    status = object.getInt("status");
                    object.getString("msg");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status == 0) {
                    ToastUtils.showToast("删除失败");
                } else {
                    ToastUtils.showToast("删除成功");

                    //删除成功后，删除原数据
                    list.remove(obj);
                    if (obj instanceof ShoppingCar2.DataEntity.R1Entity) {
                        if (r1 != null && r1.size() > 0) {
                            r1.remove(obj);
                        }
                    }
                    if (obj instanceof ShoppingCar2.DataEntity.R1Entity) {
                        if (r2 != null && r2.size() > 0) {
                            r2.remove(obj);
                        }
                    }
                    notifyAdapter();
                }
            }

            // Transport failures here show no message and change nothing further.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}
