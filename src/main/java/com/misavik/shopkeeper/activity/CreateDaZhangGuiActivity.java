/*
 * Runs the sign-up screen, which collects a phone number, a password typed twice, an SMS code and
 * a terms checkbox. Tapping the send-code view posts the phone number to the code endpoint, and a
 * success reply starts a one-second countdown. The countdown is driven by timeCount, CountRunnable
 * and the handler, and it shares the time counter. Tapping register checks the form, then
 * verifySmsCode confirms the code with the server. Only a status of 1 from that call leads to
 * regist, and only a status of 1 from regist opens LoginActivity with the new user_id and closes
 * this screen.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.misavik.shopkeeper.utils.HeadIconUtil;
import com.misavik.shopkeeper.utils.IDCardUtil;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.CreateIDSend;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable view and dispatches on the view id, so each view must
 * register this activity as its listener in assignViews or initTitleBar.
 */
public class CreateDaZhangGuiActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    private TextView mClauseTextView;
    private CheckBox mCheckClause;
    /**
     * Mirrors the checkbox state. The change listener writes it and the temp_accept_clause handler
     * reads it to decide which way to toggle.
     */
    private boolean mCbStatus;
    private View mTitleBar;
    private Button mRegistButton;
    private HeadIconUtil mHeadIconUtil;
    private Bitmap mHeadBitmap;
    private TextView mToLoginTextView;
    private View mBackIcon;
    private TextView mTitleTextView;
    private View mClauseTv;
    private EditText mPwdConfirmEditText;
    private EditText mPwdEditText;
    private EditText mPhoneNumEditText;
    private TextView mSendCode;
    private EditText mSmsCode;
    /**
     * Replaced with a new instance on every timeCount call, so it only ever holds the most
     * recently scheduled tick.
     */
    private CountRunnable mCountR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_da_zhang_gui);
        init();
    }


    /**
     * assignViews must run before initTitleBar, because initTitleBar uses mTitleTextView,
     * mClauseTextView and mRegistButton, which are only looked up in assignViews.
     */
    private void init() {
        assignViews();
        initTitleBar();
        mHeadIconUtil = new HeadIconUtil(this, "headIcon.jpg");
        mRegistButton.setOnClickListener(this);
    }

    private void initTitleBar() {
        mBackIcon = findViewById(R.id.iv_back_black);
        mBackIcon.setVisibility(View.VISIBLE);
        mBackIcon.setOnClickListener(this);
        mTitleTextView.setText("注册");
        mClauseTextView.setOnClickListener(this);
        mRegistButton.setEnabled(true);
    }

    private void assignViews() {
        mTitleTextView = (TextView) findViewById(R.id.title_tv);
        mClauseTextView = (TextView) findViewById(R.id.tv_clause);
        mToLoginTextView = (TextView) findViewById(R.id.tv_to_login);
        mToLoginTextView.setOnClickListener(this);
        mRegistButton = (Button) findViewById(R.id.bt_regist);
        mPhoneNumEditText = (EditText) findViewById(R.id.et_phone_num);
        mPhoneNumEditText.setOnFocusChangeListener(this);
        mPwdEditText = (EditText) findViewById(R.id.et_pwd);
        mPwdEditText.setOnFocusChangeListener(this);
        mPwdConfirmEditText = (EditText) findViewById(R.id.et_pwd_confirm);
        mPwdConfirmEditText.setOnFocusChangeListener(this);
        mCheckClause = (CheckBox) findViewById(R.id.cb_clause);
        mCheckClause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCbStatus = isChecked;
                // The listener only ever enables the button and never disables it on uncheck, so
                // the register handler checks isChecked again itself.
                if (isChecked) {
                    mRegistButton.setEnabled(true);
                }
            }
        });
        mTitleBar = findViewById(R.id.title_bar);
        mClauseTv = findViewById(R.id.temp_accept_clause);
        mClauseTv.setOnClickListener(this);

        mSendCode = (TextView) findViewById(R.id.tv_send_code);
        mSendCode.setOnClickListener(this);

        mSmsCode = (EditText) findViewById(R.id.et_sms_code);
        mSmsCode.setOnFocusChangeListener(this);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_login:
            case R.id.iv_back_black:
                finish();
                break;
            case R.id.tv_send_code: //发送验证码
                getSmsCode();
                break;
            // Flips the checkbox through setChecked, which fires the change listener, so mCbStatus
            // stays in step for the next tap.
            case R.id.temp_accept_clause:
                if (mCbStatus) {
                    mCheckClause.setChecked(false);
                } else {
                    mCheckClause.setChecked(true);
                }
                break;
            case R.id.tv_clause:
                startActivity(new Intent(CreateDaZhangGuiActivity.this, ClauseActivity.class));
                break;
            // The checks run in a fixed order: terms accepted, then all four fields non-empty,
            // then both passwords equal, then phone format. Only a form that passes all of them
            // reaches the network, and the first failing check decides which message is shown.
            case R.id.bt_regist:
                if (mCheckClause.isChecked()) {
                    String phone = mPhoneNumEditText.getText().toString();
                    String pwd = mPwdEditText.getText().toString();
                    String confPwd = mPwdConfirmEditText.getText().toString();
                    String smsCode = mSmsCode.getText().toString();
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(confPwd) && !TextUtils.isEmpty(smsCode)) {
                        if (pwd.equals(confPwd)) {
                            // isMobileNO returns the string "YES" for an accepted number. Any
                            // other return value is used directly as the message shown to the
                            // user.
                            String isPhone = IDCardUtil.isMobileNO(phone);
                            if (isPhone.equals("YES")) {
                                verifySmsCode(phone, pwd, smsCode);
                            } else {
                                ToastUtils.showToast(isPhone);
                            }
                        } else {
                            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "选项不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtils.showToast("请勾选《人人掌柜服务条款》");
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
    /**
     * Asks the server to confirm the SMS code for the phone number. Account creation happens only
     * from inside the success callback, so a rejected code never reaches regist.
     */
    private void verifySmsCode(final String phone, final String pwd, final String smsCode) {
        // JSONObject.quote adds the surrounding quotes and escapes characters such as quotes and
        // backslashes, so any typed input still yields valid JSON.
        String json = "{\"phone\":" + JSONObject.quote(phone) + ",\"clientVC\":" + JSONObject.quote(smsCode) + "}";
        SendUtil sendUtil = new SendUtil(json);
        String url = "https://api.shop.example/app//portalapi/app/portal/vc/applicationvc/verifyvc";
        sendUtil.send(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("验证码验证     ："+responseInfo.result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // msg is read before status, so a reply missing either key throws here. The
                    // catch below only prints the error, so the user sees nothing in that case.
                    String msg = jsonObject.getString("msg");
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                      regist(phone,pwd,smsCode);
                    } else {
                        ToastUtils.showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast("连接失败");
            }
        });

    }

    /**
     * Checks only that the phone field is non-empty, not its format. The countdown starts only
     * after the server answers with status 1, so a failed request leaves the send-code view
     * enabled.
     */
    private void getSmsCode() {

        String phone = mPhoneNumEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请填写正确手机号码");
        } else {
            String json = "{\"phone\":" + JSONObject.quote(phone) + "}";
            SendUtil sendUtil = new SendUtil(json);
            String url = "https://api.shop.example/app/portalapi/app/portal/vc/applicationvc/findvc";
            sendUtil.send(url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                        String msg = jsonObject.getString("msg");
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            timeCount();
                        } else {
                            ToastUtils.showToast(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtils.showToast("连接失败");
                }
            });
        }

    }
    /**
     * Seconds left on the countdown. The handler decrements it once per tick, and timeCount resets
     * it when it goes below zero.
     */
    private int time = 60;
    private boolean isOnce = true;

    /**
     * 计时对象
     */
    public class CountRunnable implements Runnable {
        @Override
        public void run() {
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

    /**
     * Schedules the next tick one second ahead, or ends the countdown once time is negative.
     * Trace: time 0 shows "0秒", posts again, then drops to -1. The next tick sets "-1秒", but
     * timeCount then sees -1, re-enables the view and restores its label in the same call, so the
     * negative value is never drawn.
     */
    public void timeCount() {
        mCountR = new CountRunnable();
        if (time < 0) {
            mSendCode.setEnabled(true);
            mSendCode.setText("发送验证码");
            // Set to 61, not 60, because handleMessage decrements time right after this call
            // returns, leaving 60 ready for the next countdown.
            time = 61;
        } else {
            handler.postDelayed(mCountR, 1000);
        }
    }

    //倒计时
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mSendCode.setEnabled(false);
            System.out.println("time " + time);
            // The label shows the current value before the decrement two lines below. The first
            // tick therefore reads 60.
            mSendCode.setText(time + "秒");
            timeCount();
            time--;
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Sends the account data as a raw JSON body built from CreateIDSend. Unlike the other two
     * requests it goes through HttpUtils directly, with the Content-Type header set by hand.
     */
    private void regist(final String phone, final String pwd, final String smsCode) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        CreateIDSend send = new CreateIDSend(phone, pwd, smsCode);
        String json = Json_U.toJson(send);
        StringEntity entity = null;
        try {
            entity = new StringEntity(json,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/FInterface/Login/register_do2", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("    RegistBack:::::"+responseInfo.result);

                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    // data is fetched before status is checked, so a reply without a data object
                    // throws before the toast and shows nothing.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String msg = jsonObject.getString("msg");
                    // The server message is shown whether or not the registration succeeded.
                    Toast.makeText(CreateDaZhangGuiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if(status==1) {
                        String user_id = data.getString("user_id");
                        Intent intent = new Intent(CreateDaZhangGuiActivity.this, LoginActivity.class);
                        intent.putExtra("user_id", user_id);
                        // Calling finish before startActivity still launches the login screen, and
                        // the new user_id travels with it as an extra.
                        finish();
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(CreateDaZhangGuiActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
