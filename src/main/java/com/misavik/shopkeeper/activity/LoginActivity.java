/*
 * Drives the sign-in screen, which offers two ways in. A user can type an id and password, which
 * are posted as JSON to a login endpoint. Or the user can authorize through QQ or WeChat via the
 * Umeng social SDK, and the returned uid is posted to a platform-specific login endpoint. On a
 * success status, both paths store the user id, store id, level, agent flag and a logged-in flag
 * in preferences, and keep the chat credentials in two fields. Agents then open MainActivity,
 * close this screen and log into the Hyphenate chat server. Non-agents (is_agent 0) first pass a
 * chain of up to three POST checks (getStatus3, getStatus1, getStatus2), each of which either
 * calls the next or records a regist_status value before doing the same.
 */
package com.misavik.shopkeeper.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.MainActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.im.UserUtils;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.PlatformLoginUtils;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.LoginInfoBack;
import com.misavik.shopkeeper.vo.LoginInfoSend;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Disabled at start when the id field is empty, then enabled or disabled by
	 * InputChangeListener on every edit of either field.
	 */
	Button mLoginButton;
	private CheckBox mPwdSwitch;
	private EditText mPwdEditText;
	private EditText mIDEditText;
	private View mQQlogin;
	private View mWechatLogin;

	/**
	 * Replaced on each password login. The getStatus methods reuse it and create one only when it
	 * is still null, as after a QQ or WeChat login that never ran login().
	 */
	private HttpUtils mHttpUtils;
	private ProgressDialog progressDialog;
	private PlatformLoginUtils platformLoginUtils;
	private View mTitleBar;
	private View mLineId;
	private View mLinePwd;
	/**
	 * Created on the first platform login and given a new JSON body on later ones, so one instance
	 * serves repeated attempts.
	 */
	private SendUtil mSendUtil;
	private AlertDialog mDialog;
	private TextView mTitleText;
	private TextView mRegistTextView;
	private View mCancle;
	private View mConfirm;
	private InputChangeListener mInputChangeListener;
	/**
	 * Chat credentials from the last successful login response. The getStatus callbacks read these
	 * fields rather than taking them as arguments, so both must be set before getStatus3 is
	 * called.
	 */
	private String mHx_password;
	private String mHx_username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();

	}

	/**
	 * Shows a one-button notice whose confirm opens the main screen. The cancel button is hidden,
	 * but tapping outside still dismisses the dialog and leaves the user on this screen.
	 */
	private void showDelecteDailog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mDialog = builder.create();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_shopping_car_product_delect2, null);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		mCancle = dialogView.findViewById(R.id.iv_dialog_cancle);
		mCancle.setVisibility(View.GONE);
		mDialog.setCanceledOnTouchOutside(true);
		mConfirm = dialogView.findViewById(R.id.iv_dialog_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMainAct();
				mDialog.dismiss();
			}
		});

		title.setText("提交成功，请等待审核，审核通过后客服人员将会通知您。");
		mDialog.show();
		// Set after show(), because the dialog installs its own layout when first shown, which
		// would overwrite content set before it.
		mDialog.setContentView(dialogView);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * assignViews runs first because the listener wiring below dereferences the views it looks up.
	 */
	private void init() {
		assignViews();
		initTitleBar();
		// May show the notice dialog right away, before the rest of the screen is wired.
		shenhe();
		progressDialog = new ProgressDialog(this);
		platformLoginUtils = new PlatformLoginUtils(this);
		mLoginButton.setOnClickListener(this);
		mLineId = findViewById(R.id.line_id);
		mPwdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 设置为明文密码
					mPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// Keeps the cursor at the end of the text after the display mode changes.
					mPwdEditText.setSelection(mPwdEditText.getText().toString().length());
				} else {
					// 设置为暗文密码
					mPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mPwdEditText.setSelection(mPwdEditText.getText().toString().length());
				}
			}
		});
		// The starting state depends on the id field alone; from the first edit on, the watcher
		// checks both fields.
		if (TextUtils.isEmpty(mIDEditText.getText().toString())) {
			mLoginButton.setEnabled(false);
		}
		 mInputChangeListener = new InputChangeListener();
		 mPwdEditText.addTextChangedListener(mInputChangeListener);
		 mIDEditText.addTextChangedListener(mInputChangeListener);
		}
	

	private void shenhe() {
		// A missing extra defaults to 0, so only an explicit status of 1 shows the dialog.
		int status = getIntent().getIntExtra("status", 0);
		if (status==1) {
			showDelecteDailog();
		}
	}

	private void initTitleBar() {
		mTitleBar = findViewById(R.id.title_bar);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText("登录");
		mRegistTextView = (TextView) findViewById(R.id.tv_setting);
		mRegistTextView.setText("注册");
		mRegistTextView.setVisibility(View.VISIBLE);
		mRegistTextView.setOnClickListener(this);
	}

	private void assignViews() {
		mLoginButton = (Button) findViewById(R.id.bt_login);
		mPwdSwitch = (CheckBox) findViewById(R.id.bt_switch);
		mPwdEditText = (EditText) findViewById(R.id.et_pwd);
		mPwdEditText.setOnFocusChangeListener(this);
		mIDEditText = (EditText) findViewById(R.id.et_id);
		mIDEditText.setOnFocusChangeListener(this);
		mQQlogin = findViewById(R.id.iv_qq);
		mQQlogin.setOnClickListener(this);
		mWechatLogin = findViewById(R.id.iv_wechat);
		mWechatLogin.setOnClickListener(this);
		mLinePwd = findViewById(R.id.line_pwd);
	}

	/**
	 * Handles the login button, the two platform icons and the title-bar register text. Type codes
	 * 1 (WeChat) and 2 (QQ) are passed on, and impoweLogin uses them to pick the endpoint and body
	 * key.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:

			String id = mIDEditText.getText().toString();
			String pwd = mPwdEditText.getText().toString();
			// Checked here as well as by the watcher that disables the button, so an empty field
			// never reaches the network call.
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pwd)) {
				login(id, pwd);
			} else {
				Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_qq:
			impower(SHARE_MEDIA.QQ, 2);
			break;
		case R.id.iv_wechat:
			impower(SHARE_MEDIA.WEIXIN, 1);
			break;
		case R.id.tv_setting:
			//跳转注册用户
			startActivity(new Intent(this,CreateDaZhangGuiActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog before authorization. The complete, error and cancel callbacks
	 * each dismiss it, and only a completed authorization with a non-empty uid continues to
	 * impoweLogin.
	 */
	private void impower(SHARE_MEDIA media, final int type) {

		progressDialog.show();
		platformLoginUtils.login(media, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
				ToastUtils.showToast("开始授权");
			}

			@Override
			public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
				ToastUtils.showToast("授权完成");
				progressDialog.dismiss();
				String uid = bundle.getString("uid");
				if (TextUtils.isEmpty(uid)) {
					ToastUtils.showToast("uid获取失败");
				} else {
					impoweLogin(uid, type);
				}
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA share_media) {
				ToastUtils.showToast("授权错误");
				progressDialog.dismiss();
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				ToastUtils.showToast("授权取消");
				progressDialog.dismiss();
			}
		});

	}

	/**
	 * Builds a one-field JSON body keyed openid_wechat for type 1 or openid_qq for type 2. For
	 * example, uid abc with type 2 gives {"openid_qq":"abc"}.
	 */
	private void impoweLogin(String uid, final int type) {

		progressDialog.show();
		String json = null;
		String url = null;
		if (type == 1) {
			json = "{\"openid_wechat\":\"" + uid + "\"}";
			url = "https://api.storefront.example/FInterface/Login/weixinLogin";
		} else if (type == 2) {
			json = "{\"openid_qq\":\"" + uid + "\"}";
			url = "https://api.storefront.example/FInterface/Login/qqLogin";
		}

		if (mSendUtil == null) {
			mSendUtil = new SendUtil(json);
		} else {
			mSendUtil.setParams(json);
		}

		System.out.println("impowerLogin send     " + json);

		mSendUtil.send(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("impoweLogin back     " + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Status 0 shows a not-bound message for the matching platform, 1 carries user
					// data, 2 does nothing, and any other value shows a failure toast.
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					switch (status) {
					case 0:
						if (type == 1) {
							Toast.makeText(LoginActivity.this, "您的微信账号尚未绑定人人掌柜，请先登录app应用进行绑定再使用该功能", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(LoginActivity.this, "您的QQ账号尚未绑定人人掌柜，请先登录app应用进行绑定再使用该功能", Toast.LENGTH_LONG).show();
						}
						break;
					case 1:
						// 用户信息
						JSONObject data = jsonObject.getJSONObject("data");
						String user_id = data.getString("user_id");
						String store_id = data.getString("store_id");
						int is_agent = data.getInt("is_agent");
						int level = data.getInt("level");
						mHx_username = data.getString("hx_username");
						mHx_password = data.getString("hx_password");
						SPUtils.saveString(getApplicationContext(), "user_id", user_id);
						SPUtils.saveString(getApplicationContext(), "store_id", store_id);
						SPUtils.saveInt(getApplicationContext(), "level", level);
						SPUtils.saveLoginStatus(getApplicationContext(), "isloged", true);
						SPUtils.saveInt(getApplicationContext(),"is_agent",is_agent);
						SPUtils.saveLoginStatus(getApplicationContext(), "isloged", true);
						
						// Agents go straight to the main screen. Non-agents go through the
						// getStatus3 chain, which decides whether and when the main screen opens.
						if (is_agent==0) {
							getStatus3(user_id,msg);
						}else {
							ToastUtils.showToast(msg);
							goMainAct();
							dologin(mHx_username, mHx_password);
						}
						
						break;
					case 2:
						break;
					default:

						ToastUtils.showToast("登录失败");
						break;
					}
					// Reached for every status, including 2 and the default branch, so the dialog
					// never stays up after a parsed response.
					progressDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				progressDialog.dismiss();
				ToastUtils.showToast("连接失败");
			}
		});
	}

	/**
	 * Posts the user_name and password serialized by Json_U as a UTF-8 JSON body. A new HttpUtils
	 * is made per call and kept for the later status requests.
	 */
	private void login(final String id, String pwd) {

		mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		LoginInfoSend loginInfoSend = new LoginInfoSend();
		loginInfoSend.setUser_name(id);
		loginInfoSend.setPassword(pwd);

		String json = Json_U.toJson(loginInfoSend);
		StringEntity entity = null;

		try {
			entity = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.setBodyEntity(entity);
		progressDialog.show();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.storefront.example/FInterface/Login/login_do2", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						System.out.println("login:    " + responseInfo.result);
						// The response is mapped into LoginInfoBack. Only status 1 reads the data
						// object; other statuses just show the server message.
						LoginInfoBack back = Json_U.fromJson(responseInfo.result, LoginInfoBack.class);
						String msg = back.getMsg();
						if (back.getStatus() == 1) {
							mHx_username = back.getData().getHx_username();
							mHx_password = back.getData().getHx_password();
							// The typed id is stored under hx_user_name next to the chat
							// credentials. This path saves them to preferences, while the
							// platform-login path keeps them only in fields.
							SPUtils.saveString(getApplicationContext(), "hx_user_name", id);
							SPUtils.saveString(getApplicationContext(), "hx_user_hx_username", mHx_username);
							SPUtils.saveString(getApplicationContext(), "hx_user_hx_password", mHx_password);
							String user_id = back.getData().getUser_id();
							SPUtils.saveString(getApplicationContext(), "user_id", user_id);
							SPUtils.saveString(getApplicationContext(), "store_id", back.getData().getStore_id());
							System.out.println("store_id  -=================" + back.getData().getStore_id());
							SPUtils.saveInt(getApplicationContext(), "level", back.getData().getLevel());
							int is_agent = back.getData().getIs_agent();
							SPUtils.saveInt(getApplicationContext(), "is_agent", is_agent);
							SPUtils.saveLoginStatus(getApplicationContext(), "isloged", true);
							if (is_agent == 0) {
								getStatus3(user_id, msg);
							} else {
								goMainAct();
								System.out.println("========qqqqqqq=========" + mHx_username);
								dologin(mHx_username, mHx_password);

							}

						} else {
							ToastUtils.showToast(msg);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						progressDialog.dismiss();
						Toast.makeText(LoginActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * First check in the non-agent chain, posting {"user_id":...} to GetCode. Status 1 moves on to
	 * getStatus1, and status 2 saves regist_status 4 and enters the app. Any other status or a
	 * parse error leaves the user on this screen with no message.
	 */
	public void getStatus3(final String user_id, final String msg) {
		String json = "{\"user_id\":\"" + user_id + "\"}";

		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		StringEntity entity = null;

		try {
			entity = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.setBodyEntity(entity);
		System.out.println("status3 send ====== " + json);

		// Null when reached from a platform login, which never runs login().
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.storefront.example/FInterface/Login/GetCode", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							int status3 = jsonObject.getInt("status");
							System.out.println("GetCode " + status3);
							if (status3 == 1) {
								getStatus1(user_id, msg);
							} else if (status3 == 2) {
								SPUtils.saveInt(MyApplication.getContext(), "regist_status", 4);
								goMainAct();
								dologin(mHx_username, mHx_password);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(LoginActivity.this, "连接失败2", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * finish() removes this screen from the back stack, so Back from the main screen does not
	 * return here. Code after this call in the caller still runs, since finish only schedules the
	 * activity's destruction.
	 */
	private void goMainAct() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Second check, posting the same body to GetStore. Status 1 continues to getStatus2. Status 2
	 * saves regist_status 3, enters the app, starts the chat login and shows the login message.
	 */
	private void getStatus1(final String user_id, final String msg) {

		String json = "{\"user_id\":\"" + user_id + "\"}";

		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		StringEntity entity = null;

		try {
			entity = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.setBodyEntity(entity);
		System.out.println("status1 send ====== " + json);

		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.storefront.example/FInterface/Login/GetStore", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							int status1 = jsonObject.getInt("status");
							System.out.println("GetStore " + status1);
							if (status1 == 1) {
								getStatus2(user_id, msg);
							} else if (status1 == 2) {
								SPUtils.saveInt(MyApplication.getContext(), "regist_status", 3);
								goMainAct();
								dologin(mHx_username, mHx_password);
								ToastUtils.showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(LoginActivity.this, "连接失败2", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Last check, posting to GetIdCard. Both known statuses enter the app and start the chat
	 * login, differing only in the regist_status saved: 0 for status 1 and 2 for status 2.
	 */
	private void getStatus2(final String user_id, final String msg) {

		String json = "{\"user_id\":\"" + user_id + "\"}";

		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		StringEntity entity = null;

		try {
			entity = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.setBodyEntity(entity);
		System.out.println("status2 send ====== " + json);

		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.storefront.example/FInterface/Login/GetIdCard", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							System.out.println("userid  =============  " + user_id);
							int status2 = jsonObject.getInt("status");
							System.out.println("getIdCard " + status2);
							if (status2 == 1) {
								SPUtils.saveInt(MyApplication.getContext(), "regist_status", 0);
								goMainAct();
								dologin(mHx_username, mHx_password);

							} else if (status2 == 2) {
								SPUtils.saveInt(MyApplication.getContext(), "regist_status", 2);
								goMainAct();
								dologin(mHx_username, mHx_password);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(LoginActivity.this, "连接失败3", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Dismisses a progress dialog still showing whenever the screen returns to the foreground,
	 * such as after coming back from another activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Registered on both edit fields in assignViews; focus changes have no effect.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	// 环信登录动作
	private void dologin(String username, String password) {
		System.out.println("--------------->环信登陆：" + username);
		// Empty credentials skip the chat login, show a toast and reset the isloged flag that the
		// login paths set to true.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			// Each callback posts its work with runOnUiThread before showing toasts or setting
			// shared state.
			EMClient.getInstance().login(username, password, new EMCallBack() {
				@Override
				public void onSuccess() {

					// Conversations are loaded and UserUtils.username is set only after the chat
					// login succeeds.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 加载所有聊天记录
							EMClient.getInstance().chatManager().loadAllConversations();
							// 设置当前登陆的用户名
							UserUtils.username = username;
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast("登陆聊天服务器失败");
						}
					});
				}
			});
		} else {
			ToastUtils.showToast("IM登录失败");
			SPUtils.saveLoginStatus(getApplicationContext(), "isloged", false);
		}
	}

	/**
	 * One instance watches both fields. On each change it reads both fields directly instead of
	 * the changed text, so the button is enabled only when neither field is empty.
	 */
	class InputChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (TextUtils.isEmpty(mIDEditText.getText().toString()) || TextUtils.isEmpty(mPwdEditText.getText().toString())) {
				mLoginButton.setEnabled(false);
			}else {
				mLoginButton.setEnabled(true);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
