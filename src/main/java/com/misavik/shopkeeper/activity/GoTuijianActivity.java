/*
 * Submits a recommended friend's name and phone, together with the stored user and store ids. The
 * JSON body is put together by hand, with each value quoted by JSONObject.quote. On status 1 it
 * sets result code 1 and closes, so the screen that started it can refresh. Other replies only
 * show the server's message.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.SPUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐好友：填写好友姓名和手机号提交，成功后返回 resultCode 1 让列表刷新
 */
public class GoTuijianActivity extends BaseActivity implements OnClickListener {

	private EditText mName;
	private EditText mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_tuijian);
		View backView = findViewById(R.id.iv_back_black);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText("推荐好友");
		mName = (EditText) findViewById(R.id.et_name);
		mPhone = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.bt_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		case R.id.bt_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String user_id = SPUtils.getString(this, "user_id", "");
		String store_id = SPUtils.getString(this, "store_id", "");
		// JSONObject.quote adds the surrounding quotes and escapes special characters, so a name
		// containing a double quote still yields valid JSON. Both fields are trimmed, and blank
		// ones go out as empty strings with no local check.
		String json = "{\"user_id\":" + JSONObject.quote(user_id) + ",\"store_id\":" + JSONObject.quote(store_id)
				+ ",\"recommend_name\":" + JSONObject.quote(mName.getText().toString().trim())
				+ ",\"phone\":" + JSONObject.quote(mPhone.getText().toString().trim()) + "}";
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.store.example/FInterface/StoreUser/addRecommend",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							showToast(jsonObject.getString("msg"));
							if (jsonObject.getInt("status") == 1) {
								// The caller sees result code 1 only after a confirmed submit;
								// leaving with back gives the default result, RESULT_CANCELED.
								setResult(1);
								finish();
							}
						} catch (JSONException e) {
							// A non-JSON reply, or one missing "msg" or "status", ends up here.
							showToast("推荐失败");
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						showToast("连接失败");
					}
				});
	}
}
