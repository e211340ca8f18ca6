/*
 * Sends the user's feedback text, with the stored user_id and store_id, and closes on success.
 * Empty or blank text is refused before any request. A progress dialog stays up from the send
 * until either callback dismisses it. The server's "msg" is shown whatever the status, and only
 * status 1 closes the screen.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈建议
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener {

	private View mBackIcon;
	private TextView mTitleText;
	private EditText mContent;
	private View mSubmit;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		progressDialog = new ProgressDialog(this);
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("反馈建议");
		mContent = (EditText) findViewById(R.id.et_feedback);
		mSubmit = findViewById(R.id.bt_submit);
		mSubmit.setOnClickListener(this);
	}

	private void submit() {
		String content = mContent.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input counts as empty.
		if (TextUtils.isEmpty(content)) {
			showToast("请输入反馈内容");
			return;
		}
		// JSONObject.put escapes each value, so quotes or line breaks in the feedback still
		// produce valid JSON.
		JSONObject json = new JSONObject();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		try {
			json.put("user_id", SPUtils.getString(this, "user_id", ""));
			json.put("store_id", SPUtils.getString(this, "store_id", ""));
			json.put("content", content);
			params.setBodyEntity(new StringEntity(json.toString(), "UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The dialog is shown just before sending and dismissed in both onSuccess and onFailure.
		progressDialog.show();
		String url = "https://api.shop.example/FInterface/StoreUser/feedback";
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// The message is shown first, and then status 1 finishes the screen. A
					// non-JSON reply or a missing "msg" or "status" key lands in the catch, which
					// shows a generic failure toast.
					showToast(jo.getString("msg"));
					if (jo.getInt("status") == 1) {
						finish();
					}
				} catch (JSONException e) {
					showToast("提交失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				showToast("连接失败");
			}
		});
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
		default:
			break;
		}
	}
}
