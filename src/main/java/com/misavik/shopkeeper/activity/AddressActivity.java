/*
 * Lets the user create a shipping address, or edit or delete an existing one, and sends each
 * change to the shop server as a JSON POST. onCreate reads the "status" extra (0 for a new
 * address, 1 for an edit) and, when editing, fills the form from the address passed in. The chosen
 * province, city and district are not stored in this activity but in the sheng, shi and qu fields
 * of MyApplication. onCreate, the popup listener, onNewIntent and saveAdd all share that state.
 * Saving validates the form, then builds an Address and posts it. Deleting asks for confirmation,
 * then posts the address id.
 */
package com.misavik.shopkeeper.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.IDCardUtil;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.widget.PopUpAddressSelect;
import com.misavik.shopkeeper.widget.PopupAddress;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private EditText mName;
    private EditText mPhone;
    private EditText mYoubian;
    private EditText mDetailAdd;
    private EditText mIdcard;

    private View mBackIcon;
    private View mRlSheng;// 省
    private View mRlShi;// 市
    private View mRlqu;// 区
    private TextView mSelectAddTextView;

    private View mBtSave;
    private View mCancle;
    private View mConfirm;
    /**
     * 0 means a new address and 1 means editing the one passed in the intent. saveAdd builds an
     * Address only for these two values.
     */
    private int mStatus;
    /**
     * Read from the "cart" extra. When it is 1, a successful save opens PurchaseActivity and
     * closes this screen instead of opening the address list.
     */
    private int cart;// 是否加入购物车
    private List cityList;//市
    private List cityData;//数据

    private List<String> listArea;//区
    private ArrayList<String> provinceList;//省
    private List provinceData;//数据
    private PopupAddress mPopup1;
    private PopupAddress mPopup2;
    private PopupAddress mPopup3;
    private ProgressDialog progressDialog;

    private String mCurSheng;
    private String mCurShi;
    private String mCurQu;
    private View mLayoutSetDefault;
    private ImageView mIvSetDefault;

    private int mWith;
    private Context mContext;
    private AlertDialog mDialog;
    private String mUser_id;
    private String mStore_id;
    private HttpUtils mHttpUtils;
    private File file;
    /**
     * Set only in edit mode. Its id is used both when re-saving the address and when deleting it.
     */
    private AddressListActivity.Address mAddress;
    private MyApplication mApplication;

    private TextView mTitleText;
    private PopUpAddressSelect popUpAddressSelect;
    /**
     * Created on the main thread, so the delayed close after a delete runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * True when the address being edited was already the default. Once it is true, the default
     * toggle can no longer be switched off.
     */
    private boolean isDefaultStatus4Edit = false;
    /**
     * 1 or 0. Sent as is_default with the saved address and toggled by the set-default row.
     */
    private int isDefault;

    /**
     * Binds the form views and routes the save button, region rows, region label and default row
     * to onClick. It must run after setContentView, or findViewById returns null.
     */
    private void assignViews() {
        mBtSave = findViewById(R.id.bt_safe);
        mBtSave.setOnClickListener(this);
        mName = (EditText) findViewById(R.id.name);
        mPhone = (EditText) findViewById(R.id.phone);
        mYoubian = (EditText) findViewById(R.id.youbian);
        mDetailAdd = (EditText) findViewById(R.id.detail_add);
        mIdcard = (EditText) findViewById(R.id.idcard);
        mRlSheng = findViewById(R.id.rl_sheng);
        mRlSheng.setOnClickListener(this);
        mRlShi = findViewById(R.id.rl_shi);
        mRlShi.setOnClickListener(this);
        mRlqu = findViewById(R.id.rl_qu);
        mRlqu.setOnClickListener(this);
        mSelectAddTextView = (TextView) findViewById(R.id.tv_select_add);
        mSelectAddTextView.setOnClickListener(this);
        mIvSetDefault = (ImageView) findViewById(R.id.iv_set_default);
        mLayoutSetDefault = findViewById(R.id.layout_set_default);
        mLayoutSetDefault.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);
        assignViews();
        initTitleBar();
        popUpAddressSelect = new PopUpAddressSelect(this);
        // The popup reports a full province/city/district choice. It is written to the shared
        // MyApplication fields that saveAdd reads, and shown as "province,city,district".
        popUpAddressSelect.setAddressChangeListener(new PopUpAddressSelect.AddressChangeListener() {

            @Override
            public void setChange(String mSheng, String mShi, String mQu) {
                // mApplication is assigned further down in onCreate. That is early enough, because
                // this callback only runs after the user picks an address.
                mApplication.sheng = mSheng;
                mApplication.shi = mShi;
                mApplication.qu = mQu;
                mSelectAddTextView.setText(mSheng + "," + mShi + "," + mQu);
            }
        });
        mApplication = (MyApplication) getApplication();
        mStatus = getIntent().getIntExtra("status", 0);
        cart = getIntent().getIntExtra("cart", 0);
        // In edit mode the address arrives under the "address" key of the "bundle" extra. Its
        // region names are copied into the shared fields, so saving without re-picking keeps the
        // stored region.
        if (mStatus == 1) {
            //编辑地址
            mAddress = (AddressListActivity.Address) (getIntent().getBundleExtra("bundle").get("address"));
            if (mAddress == null) {
                Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
                return;
            }
            mName.setText(mAddress.getConsignee());
            mPhone.setText(mAddress.getPhone_tel());
            mYoubian.setText(mAddress.getZipcode());
            mApplication.sheng = mAddress.getShengName();
            mApplication.shi = mAddress.getChengName();
            mApplication.qu = mAddress.getXianName();
            mDetailAdd.setText(mAddress.getAddress());
            mIdcard.setText(mAddress.getId_card());
            mSelectAddTextView.setTextColor(getResources().getColor(R.color.mine_text_color3));
            mSelectAddTextView.setText(mAddress.getShengName().trim() + "," + mAddress.getChengName().trim() + "," + mAddress.getXianName().trim());

            // Only a value of 1 marks the address as default. Any other value leaves isDefault at
            // 0 and the unselected icon in place.
            int is_default = mAddress.getIs_default();
            if (is_default == 1) {
                mIvSetDefault.setImageResource(R.drawable.puchase_selected_car);
                isDefault = 1;
                isDefaultStatus4Edit = true;
            }
            //编辑时可删除此地址
            View delete = findViewById(R.id.tv_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);
        } else {
            // Clearing the shared region for a new address stops names left from an earlier screen
            // from passing the empty checks in saveAdd. The user must pick a region again.
            mApplication.sheng = "";
            mApplication.shi = "";
            mApplication.qu = "";
        }
        mContext = this;
        mHttpUtils = new HttpUtils();
        // Both ids come from shared preferences and default to an empty string. saveAdd refuses to
        // post when user_id is empty.
        mUser_id = SPUtils.getString(this, "user_id", "");
        mStore_id = SPUtils.getString(this, "store_id", "");
        mApplication = (MyApplication) getApplication();
    }

    private void initTitleBar() {
        mBackIcon = findViewById(R.id.iv_back_black);
        mBackIcon.setVisibility(View.VISIBLE);
        mBackIcon.setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.title_tv);
        mTitleText.setText("编辑收货地址");
    }

    @Override
    public void onClick(View v) {
        // The city and district cases fall through on purpose. For the city row, if editing with
        // no city list, a toast is shown and nothing else happens; a non-empty list also stops
        // here. Otherwise the check moves on to the district case with listArea, and then to the
        // region-picker case. For example, a new address with both lists null falls all the way
        // through and opens AddEditShengActivity with state 1.
        switch (v.getId()) {
            case R.id.rl_shi://市
                if (mStatus == 1 && cityList == null) {
                    Toast.makeText(this, "请重新选择省", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (cityList != null && cityList.size() > 0) {
                    break;
                }
                // 没有数据时继续向下，进入地址选择
            case R.id.rl_qu://区
                if (mStatus == 1 && listArea == null) {
                    Toast.makeText(this, "请重新选择省", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (listArea != null && listArea.size() > 0) {
                    break;
                }
            case R.id.tv_select_add:
                Intent intent = new Intent(this, AddEditShengActivity.class);
                intent.putExtra("state", 1);
                startActivity(intent);
                break;
            case R.id.layout_set_default:
                // Toggles between 0 and 1 and updates the icon. Turning the flag off is blocked by
                // the early return when the address was already the default before editing.
                if (isDefault == 0) {
                    isDefault = 1;
                    mIvSetDefault.setImageDrawable(getResources().getDrawable(R.drawable.puchase_selected_car));
                } else {
                    if (isDefaultStatus4Edit == true) {
                        return;
                    }
                    isDefault = 0;
                    mIvSetDefault.setImageDrawable(getResources().getDrawable(R.drawable.puchase_unselected_car));
                }
                break;
            case R.id.tv_delete://删除
                showDelecteDailog();
                break;
            case R.id.bt_safe://保存
                saveAdd();
                break;
            case R.id.iv_back_black:
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSelectAddTextView.setText(mApplication.sheng.trim() + "," + mApplication.shi.toString() + "," + mApplication.qu.trim());
    }

    /**
     * Posts user_id, store_id and the address id as a JSON body. The server's msg is always shown.
     * On status 1 the screen sets result code 1 and finishes 500 ms later, so the message appears
     * before the activity closes.
     */
    private void delete(String add_id) {
        // The progress dialog is created only once and then reused across delete attempts.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        String json = " {\"user_id\":\"" + mUser_id + "\",\"store_id\":\"" + mStore_id + "\",\"id\":\"" + add_id + "\"}";
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://api.shop.example/FInterface/StoreUser/addressDel";
        params.setBodyEntity(entity);
        System.out.println("   deleteAddSend  ::::::");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("     deletBack " + responseInfo.result);
                progressDialog.dismiss();
                try {
                    // The dialog has already been dismissed at this point. If the reply is not
                    // valid JSON, the exception is only printed and the screen stays open.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(AddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if (status == 1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setResult(1);
                                finish();
                            }
                        }, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                progressDialog.dismiss();
                Toast.makeText(AddressActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requires all eight fields to be non-empty, then checks the phone number, the ID card number
     * and the stored user id in that order. Each failed check shows a message and dismisses the
     * progress dialog before returning, so the dialog never stays on screen.
     */
    private void saveAdd() {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        String name = mName.getText().toString();
        String phone = mPhone.getText().toString();
        String youbian = mYoubian.getText().toString();
        String idcard = mIdcard.getText().toString();
        String add = mDetailAdd.getText().toString();
        String shi = mApplication.shi;

        String qu = mApplication.qu;
        String sheng = mApplication.sheng;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(youbian) && !TextUtils.isEmpty(shi) && !TextUtils.isEmpty(idcard) && !TextUtils.isEmpty(add)
                && !TextUtils.isEmpty(qu) && !TextUtils.isEmpty(sheng)) {
            // IDCardUtil.isMobileNO returns the string "YES" for a valid number. Any other return
            // value is treated as the error text to show.
            String mobileNO = IDCardUtil.isMobileNO(phone);
            if (!mobileNO.equals("YES")) {
                ToastUtils.showToast(mobileNO);
                progressDialog.dismiss();
                return;
            }
            boolean isIdcard = IDCardUtil.isIdCard(idcard);
            if (!isIdcard) {
                ToastUtils.showToast("身份证格式错误");
                progressDialog.dismiss();
                return;
            }
            if (TextUtils.isEmpty(mUser_id)) {
                Toast.makeText(AddressActivity.this, "id null", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json");
            Address address = null;
            // A new address is sent with an empty addr_id, while an edit carries the existing id.
            if (mStatus == 0)
                address = new Address(mUser_id, name, phone, youbian, add, idcard, sheng, shi, qu, "", isDefault);
            else if (mStatus == 1) {
                address = new Address(mUser_id, name, phone, youbian, add, idcard, sheng, shi, qu, mAddress.getAddr_id(), isDefault);
            }
            // The Address is turned into JSON text by Json_U.toJson and sent as the UTF-8 request
            // body. The Content-Type header above marks that body as JSON.
            String json = Json_U.toJson(address);
            StringEntity entity = null;
            try {
                entity = new StringEntity(json, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            params.setBodyEntity(entity);
            System.out.println("   saveADdd::::::");
            mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/StoreUser/addressinsert", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int status = jsonObject.getInt("status");
                        String msg = jsonObject.getString("msg");
                        // On status 1 with cart == 1, the user goes to PurchaseActivity and this
                        // screen closes. With any other cart value, AddressListActivity is started
                        // and this screen stays on the back stack. A non-1 status shows the
                        // server's msg.
                        if (status == 1) {
                            if (cart == 1) {
                                Intent intent = new Intent(AddressActivity.this, PurchaseActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(AddressActivity.this, AddressListActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(AddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    progressDialog.dismiss();
                    Toast.makeText(AddressActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(AddressActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

    }

    /**
     * Request payload for saveAdd. Its constructor takes the id as attr_id and stores it in
     * addr_id. The getters and setters cover the user, contact, zip code, street, ID card and
     * region names.
     */
    public class Address {
        private String user_id;
        private String consignee;
        private String phone_tel;
        private String zipcode;
        private String address;
        private String id_card;
        private String shengName;
        private String chengName;
        private String xianName;
        private String addr_id;
        private int is_default;

        public Address(String user_id, String consignee, String phone_tel, String zipcode, String address,
                       String id_card, String shengName, String chengName, String xianName, String attr_id, int is_default

        ) {
            this.user_id = user_id;
            this.consignee = consignee;
            this.phone_tel = phone_tel;
            this.zipcode = zipcode;
            this.address = address;
            this.id_card = id_card;
            this.shengName = shengName;
            this.chengName = chengName;
            this.xianName = xianName;
            this.addr_id = attr_id;
            this.is_default = is_default;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getConsignee() {
            return consignee;
        }

        public String getPhone_tel() {
            return phone_tel;
        }

        public String getZipcode() {
            return zipcode;
        }

        public String getAddress() {
            return address;
        }

        public String getId_card() {
            return id_card;
        }

        public String getShengName() {
            return shengName;
        }

        public String getChengName() {
            return chengName;
        }

        public String getXianName() {
            return xianName;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public void setPhone_tel(String phone_tel) {
            this.phone_tel = phone_tel;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setId_card(String id_card) {
            this.id_card = id_card;
        }

        public void setShengName(String shengName) {
            this.shengName = shengName;
        }

        public void setChengName(String chengName) {
            this.chengName = chengName;
        }

        public void setXianName(String xianName) {
            this.xianName = xianName;
        }
    }

    /**
     * Builds a confirm dialog from a custom layout. Cancel only closes it, while confirm closes it
     * and deletes mAddress by its id. The custom view is set after show(), so it replaces the
     * layout the AlertDialog sets up when it is first shown.
     */
    private void showDelecteDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mDialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_shopping_car_product_delect, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        mCancle = view.findViewById(R.id.iv_dialog_cancle);
        // Tapping outside the dialog dismisses it in the same way as the cancel button.
        mDialog.setCanceledOnTouchOutside(true);
        mCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mConfirm = view.findViewById(R.id.iv_dialog_confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                delete(mAddress.getAddr_id());
            }
        });
        title.setText("确定删除地址？");
        mDialog.show();
        mDialog.setContentView(view);
    }
}
