/*
 * Shows a three-field form and posts it to the server's AddStore endpoint. The text of
 * et_kaihu_name, et_wangdian and et_card_num is sent as bank_name, opening_bank and bank_card,
 * together with the stored user_id. The host must be MainActivity: onAttach stores it cast, and
 * the view, the dialog and the success path all use it. Pressing next hides the keyboard and
 * rejects empty fields, then addCardIfon checks the number, shows the progress dialog and sends
 * the JSON. A response status of 1 sets the registration status to 2 and switches the activity to
 * the tab index given in the fragment's arguments.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.MainActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardFrag extends BaseFragment implements View.OnClickListener {
    private TextView mTitleText;
    private MainActivity mAct;
    private View mMainView;
    private View mNext;
    private EditText mKaihuNameEditText;
    private EditText mWangdian;
    private EditText mBankCardNum;
    private ProgressDialog mDialog;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity is not a MainActivity.
        mAct = (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mMainView = View.inflate(mAct, R.layout.activity_add_bank_card, null);
        init();
        return mMainView;
    }

    private void init() {
        assignViews();
        initTitleBar();
        mDialog = new ProgressDialog(mAct);

    }

    private void initTitleBar() {
        mTitleText = (TextView) mMainView.findViewById(R.id.title_tv);
        mTitleText.setText("添加银行卡");
    }

    private void assignViews() {
        mNext = mMainView.findViewById(R.id.next);
        mNext.setOnClickListener(this);
        mKaihuNameEditText = (EditText) mMainView.findViewById(R.id.et_kaihu_name);
        mWangdian = (EditText) mMainView.findViewById(R.id.et_wangdian);
        mBankCardNum = (EditText) mMainView.findViewById(R.id.et_card_num);
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        System.out.println("我安安安");
        switch (v.getId()) {
            case R.id.next:
                hideSoftKeyboard();
                String name = mKaihuNameEditText.getText().toString();
                String wangdian = mWangdian.getText().toString();
                String cardNum = mBankCardNum.getText().toString();
                // TextUtils.isEmpty treats only null and zero-length text as empty, so a field
                // holding just spaces passes this check.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(wangdian) && !TextUtils.isEmpty(cardNum)) {
                    addCardIfon(name, wangdian, cardNum);
                } else {
                    Toast.makeText(mAct, "选项不能为空", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when the window is set to start with the keyboard hidden, or when nothing has
        // focus, because hiding the keyboard needs the focused view's window token.
        if (mAct.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mAct.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(mAct.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void addCardIfon(String name, String wangdian, String cardNum) {
        // isDigitsOnly is true for an empty string, but onClick has already rejected empty
        // numbers; any other non-digit, such as a space or dash, stops here before the dialog is
        // shown.
        if (!TextUtils.isDigitsOnly(cardNum)) {
            Toast.makeText(mAct, "添加失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mDialog.show();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        String user_id = SPUtils.getString(mAct, "user_id", "");
        if (user_id != null) {
            // Only bank_name and opening_bank are escaped and quoted by JSONObject.quote;
            // bank_card and user_id go in as raw literals, so the digit check keeps bank_card a
            // valid JSON number. Example: card 6222, name A"B, branch X and user_id 7 give
            // {"bank_card":6222,"bank_name":"A\"B","opening_bank":"X","user_id":7}.
            String json = "{" +
                    "\"bank_card\":" + cardNum +
                    ",\"bank_name\":" + JSONObject.quote(name) +
                    ",\"opening_bank\":" + JSONObject.quote(wangdian) +
                    ",\"user_id\":" + user_id +
                    "}";
            StringEntity entity = null;
            try {
                entity = new StringEntity(json, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.setBodyEntity(entity);
            System.out.println("   AddBanckSend");
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shopapp.example/FInterface//Login/AddStore", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // not the expected JSON.
                    mDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // getInt and getString throw JSONException when status or msg is missing,
                        // and getJSONObject does the same for a missing data object; the catch
                        // only logs, so no toast or tab change follows.
                        int status = jsonObject.getInt("status");
                        String msg = jsonObject.getString("msg");
                        if (status == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Requires the fragment to have been given arguments that contain
                            // index.
                            int index = getArguments().getInt("index");
                            // The status is saved in preferences and copied into the activity's
                            // mRegStatus; then the activity selects that tab and redraws its tab
                            // widget for the same index.
                            SPUtils.saveInt(MyApplication.getContext(), "regist_status", 2);
                            mAct.mRegStatus = 2;
                            mAct.onTabSelected(index);
                            mAct.mTabWidget.setTabsDisplay(mAct, index);
                            Toast.makeText(mAct, "成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mAct, "添加失败", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("出错啦！！！    " + e.toString());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    mDialog.dismiss();
                    Toast.makeText(mAct, "连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(mAct, "获取user_id失败", Toast.LENGTH_SHORT).show();
        }
    }
}
