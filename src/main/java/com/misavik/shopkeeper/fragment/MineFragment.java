/*
 * Builds the account screen: when the view is created it reads the stored store and user ids,
 * posts them to fetch the store profile (name, balance, id text, contact phone, head image), and
 * queries whether the notification icon should be lit. The head image is downloaded on a worker
 * thread, cached as head.png in the cache dir and passed to the handler, and onResume reloads that
 * file. Clicks go through one onClick switch to other activities, a call dialog using the fetched
 * phone, or an update check that downloads an APK and installs it only when its package name and
 * signatures match the installed app. mActivity is set in onAttach before any other use. The
 * dialog methods share mDialog, mCancle and mConfirm, so these fields hold whichever dialog was
 * built last.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.AboutActivity;
import com.misavik.shopkeeper.activity.AccountManageActivity;
import com.misavik.shopkeeper.activity.AddressListActivity;
import com.misavik.shopkeeper.activity.AppHelpActivity;
import com.misavik.shopkeeper.activity.FeedBackActivity;
import com.misavik.shopkeeper.activity.MessageActivity;
import com.misavik.shopkeeper.activity.MessageSettingActivity;
import com.misavik.shopkeeper.activity.MyCollectActivity;
import com.misavik.shopkeeper.activity.SearchActivity;
import com.misavik.shopkeeper.activity.StoreMoneyActivity;
import com.misavik.shopkeeper.utils.AppInfoUtil;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.widget.ProgressDialog;
import com.misavik.shopkeeper.widget.SpringProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能简要说明：
 * <p>
 * UI逻辑处理
 * <p>
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Returned by getFragmentName.
	 */
	private static final String TAG = "MineFragment";
	private ImageView mNotiIcon;
	private View mMessageIcon, mMyAdd, mMyCollect, mMine, mMyWallet, mUdpdate, mFeedBack, mApphelp, mKefu, mAbout;
	private TextView mKefuTextView;
	private View mMainView;
	private ImageView mHeadView;
	private View mRightIconNoti;
	/**
	 * Phone number taken from the myData response; empty or null until that response succeeds, in
	 * which case the call dialog shows a toast instead.
	 */
	private String mTel;
	private TextView mId;
	private String mStore_id;
	private String mUser_id;
	/**
	 * Shared by getNotiStatus and getData: getData always replaces it, while getNotiStatus reuses
	 * an existing instance and only swaps its JSON params.
	 */
	private SendUtil mSendUtil;
	private TextView mNickName;
	private AlertDialog mDialog;
	private View mConfirm;
	private View mCancle;
	private Activity mActivity;
	// 头像用的变量
	private ImageView mHeadIconImageView;
	private ProgressDialog progressDialog;
	/**
	 * Balance string from the store profile, passed to the wallet screen as an extra; null until
	 * getData succeeds.
	 */
	private String mStore_money;

	// 显示头像
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap headBt = (Bitmap) msg.obj; // 获取从子线程发回来的图片信息
			if (headBt != null) {
				mHeadIconImageView.setImageBitmap(headBt);
			} else {
				// A null bitmap means the download gave no image, so the bundled default avatar is
				// shown.
				mHeadIconImageView.setImageResource(R.drawable.default_member);
			}
		}

	};
	/**
	 * Any broadcast with this action makes the fragment query the notification status again.
	 */
	public static String ACTION = "rrzg.notify";
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getNotiStatus();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for every later context use, including the worker thread that writes the cache
		// file.
		mActivity = activity;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		// A registration failure is printed and ignored, so the fragment still attaches.
		try {
			// 注册广播
			mActivity.registerReceiver(myReceiver, filter);
		} catch (Exception e) {
			System.out.println("错误 ：：" + e.toString());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 注销广播
		mActivity.unregisterReceiver(myReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(mActivity);
		mMainView = inflater.inflate(R.layout.fragment_mine, container, false);
		// Both ids fall back to an empty string when nothing is stored, and getData sends them as
		// they are.
		mStore_id = SPUtils.getString(mActivity, "store_id", "");
		mUser_id = SPUtils.getString(mActivity, "user_id", "");
		try {
			// Both requests are asynchronous; their callbacks write to views that assignViews
			// binds in onViewCreated, after this method returns.
			getData();
			getNotiStatus();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		return mMainView;
	}

	private void getNotiStatus() {
		String url = "https://api.shop.example/app//portalapi/app/portal/notification/info/lightnotification";
		// Read from preferences on every call rather than from mUser_id, so a broadcast-triggered
		// refresh uses the current value; an empty id stops the request with a toast.
		String user_id = SPUtils.getString(getContext(), "user_id", "");
		if (TextUtils.isEmpty(user_id)) {
			ToastUtils.showToast("用户id获取失败");
			return;
		}
		// The id is written unquoted as a JSON number, e.g. user_id "42" gives {"memberId":42},
		// unlike getData, which quotes its values.
		String json = "{" + "\"memberId\":" + user_id + "}";
		if (mSendUtil == null) {
			mSendUtil = new SendUtil(json);
		} else {
			mSendUtil.setParams(json);
		}
		mSendUtil.send(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("NotiStatus Back !!    " + arg0.result);
				try {
					JSONObject json = new JSONObject(arg0.result);
					int status = json.getInt("status");
					// Status 2 selects the lit icon and 3 the empty one; any other status leaves
					// the current image unchanged.
					if (status == 2) {
						mNotiIcon.setImageResource(R.drawable.icon_noti);
					} else if (status == 3) {
						mNotiIcon.setImageResource(R.drawable.icon_noti_none);
					}
				} catch (JSONException e) {
					// On a parse error the icon is only kept visible, with whatever image it
					// already had.
					mNotiIcon.setVisibility(View.VISIBLE);
					System.out.println("noti出错了！   " + e.toString());
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mNotiIcon.setVisibility(View.VISIBLE);
				ToastUtils.showToast("连接失败");
			}
		});
	}

	private void getData() throws Exception {
		progressDialog.show();
		// With store_id "7" and user_id "42" this gives {"store_id":"7","user_id":"42"}.
		String json = "{\"store_id\":" + "\"" + mStore_id + "\"" + "," + "\"user_id\":" + "\"" + mUser_id + "\"" + "}";
		String url = "https://api.shop.example/FInterface/StoreUser/myData";
		mSendUtil = new SendUtil(json);
		System.out.println("send:::::::::::::::::::::   " + json);
		mSendUtil.send(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> resultInfo) {
				progressDialog.dismiss();
				try {
					JSONObject rootJo;
					rootJo = new JSONObject(resultInfo.result);
					// The integer status is turned into a string and compared with "1"; any other
					// value shows the failure toast.
					String status = rootJo.getInt("status") + "";
					if (TextUtils.equals(status, "1")) {
						JSONObject dataJo = rootJo.getJSONObject("data");
						JSONObject storeJo = dataJo.getJSONObject("store");
						String nick = storeJo.getString("store_name");
						if (TextUtils.isEmpty(nick)) {
							mNickName.setText("没有昵称？");
						} else {
							mNickName.setText(nick);
						}
						mStore_money = storeJo.getString("store_money");
						// The photo field, not an image, is the text shown in the id view.
						String userId = storeJo.getString("photo");
						mId.setText(userId);
						// The phone comes from data rather than from the store object and feeds
						// the call dialog.
						mTel = dataJo.getString("tel");
						final String head_img = storeJo.getString("head_img");

						// The image fetch runs on a separate thread because Android forbids
						// network access on the main thread; the result returns through the
						// handler.
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									// head_img is appended directly after the uploads base, so any
									// path separator must come from the value itself.
									Bitmap headBt = getBitmap("https://api.shop.example/Uploads" + head_img);
									System.out.println("https://testapi.shop.example/Uploads" + head_img);
									Message msg = Message.obtain();
									msg.obj = headBt;
									// Only a decoded bitmap is written to head.png, the file
									// onResume reads back; PNG output is lossless, so the quality
									// argument has no effect.
									if (headBt != null) {
										headBt.compress(Bitmap.CompressFormat.PNG, 100,
												new FileOutputStream(
														new File(mActivity.getCacheDir().toString() + "/head.png")));
									}
									// Sent even when the bitmap is null so the handler can fall
									// back to the default avatar.
									handler.sendMessage(msg);
								} catch (IOException e) {
									// A failed download or file open sends no message, so the head
									// image stays as it was.
									e.printStackTrace();
								}
							}
						}.start();

					} else {
						Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("出错！！！！！！    " + e.toString());
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.dismiss();
				Toast.makeText(mActivity, "连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * 功能：根据路径发送GET请求，请求服务器资源 path:请求服务器的路径
	 */
	public Bitmap getBitmap(String path) throws IOException {
		// Returns null when the server answers anything other than 200 or when BitmapFactory
		// cannot decode the stream; only the connect step has a 5-second limit.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		Bitmap bitmap = null;
		if (conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		return bitmap;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be bound before initViews sets an image on mHeadView.
		assignViews();
		initViews(view);
	}

	private void initViews(View view) {
		// Loads a head image from a fixed external-storage path if one exists there; otherwise the
		// layout's own image stays.
		Bitmap decodeFile = BitmapFactory.decodeFile("/sdcard/UserHead/" + "head.jpg");
		if (decodeFile != null) {
			mHeadView.setImageBitmap(decodeFile);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the fragment resumes, so the last head image cached by getData's thread
		// replaces the one set from external storage.
		Bitmap decodeFile = BitmapFactory.decodeFile(mActivity.getCacheDir().getAbsolutePath() + "/head.png");
		if (decodeFile != null) {
			mHeadView.setImageBitmap(decodeFile);
		}
	}

	// 绑定所有需要绑定的控件
	private void assignViews() {
		// mHeadIconImageView and mHeadView are both bound to iv_head, so the handler and the
		// resume code update the same view.
		mHeadIconImageView = (ImageView) mMainView.findViewById(R.id.iv_head);
		mMine = mMainView.findViewById(R.id.mine);
		mAbout = mMainView.findViewById(R.id.rl_about);
		mMessageIcon = mMainView.findViewById(R.id.iv_message_white);
		mMyCollect = mMainView.findViewById(R.id.rl_my_collect);
		mHeadView = (ImageView) mMainView.findViewById(R.id.iv_head);
		mUdpdate = mMainView.findViewById(R.id.rl_update);
		mNickName = (TextView) mMainView.findViewById(R.id.tv_nick_name);
		mMyWallet = mMainView.findViewById(R.id.rl_my_wallet);
		mMyWallet.setOnClickListener(this);
		// A level stored as 4 hides the wallet row; 1, the default 0 and any other value leave it
		// visible.
		int level = SPUtils.getInt(mActivity, "level", 0);
		if (level == 1) {

		} else if (level == 4) {
			mMyWallet.setVisibility(View.GONE);
		}
		mMyAdd = mMainView.findViewById(R.id.rl_my_add);
		mMyAdd.setOnClickListener(this);
		mFeedBack = mMainView.findViewById(R.id.rl_retrive);
		mFeedBack.setOnClickListener(this);
		mApphelp = mMainView.findViewById(R.id.rl_app_help);
		mApphelp.setOnClickListener(this);
		mNotiIcon = (ImageView) mMainView.findViewById(R.id.iv_notify);
		// Forced visible at startup; the notification callbacks only change its image.
		mNotiIcon.setVisibility(View.VISIBLE);
		mKefu = mMainView.findViewById(R.id.rl_kefu);
		mKefu.setOnClickListener(this);
		mKefuTextView = (TextView) mMainView.findViewById(R.id.tv_kefu_phone);
		mAbout.setOnClickListener(this);
		mMyCollect.setOnClickListener(this);
		mMine.setOnClickListener(this);
		mHeadView.setOnClickListener(this);
		mMessageIcon.setOnClickListener(this);
		mUdpdate.setOnClickListener(this);
		mHeadIconImageView.setOnClickListener(this);
		mRightIconNoti = mMainView.findViewById(R.id.ll_icon_right);
		mRightIconNoti.setOnClickListener(this);
		mId = (TextView) mMainView.findViewById(R.id.tv_id);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the head image and the mine row both open account
		// management, and the notification and message icons both open the message screen.
		switch (v.getId()) {
		case R.id.iv_head:// 个人信息
			startActivity(new Intent(mActivity, AccountManageActivity.class));
			break;
		case R.id.mine:// 个人信息
			startActivity(new Intent(mActivity, AccountManageActivity.class));
			break;
		case R.id.rl_my_wallet:// 我的钱包
			Intent storeIntent = new Intent(mActivity, StoreMoneyActivity.class);
			// Carries the balance loaded by getData, or null if that request has not succeeded
			// yet.
			storeIntent.putExtra("store_money", mStore_money);
			startActivity(storeIntent);
			break;
		case R.id.rl_my_collect:// 我的收藏
			startActivity(new Intent(mActivity, MyCollectActivity.class));
			break;
		case R.id.rl_my_add:// 我的地址
			startActivity(new Intent(mActivity, AddressListActivity.class));
			break;
		case R.id.rl_about:// 关于
			startActivity(new Intent(mActivity, AboutActivity.class));
			break;
		case R.id.rl_kefu:// 客服电话
			// Passes the phone loaded by getData; the dialog refuses an empty value.
			connectKefuDialog(mTel);
			break;
		case R.id.rl_app_help:// 帮助
			startActivity(new Intent(mActivity, AppHelpActivity.class));
			break;
		case R.id.rl_retrive:// 反馈建议
			startActivity(new Intent(mActivity, FeedBackActivity.class));
			break;
		case R.id.rl_update:// 检测更新版本
			try {
				checkUpdate();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_set_white:// 消息设置
			startActivity(new Intent(mActivity, MessageSettingActivity.class));
			break;
		case R.id.ll_icon_right:// 通知：与消息中心同一页面
			startActivity(new Intent(mActivity, MessageActivity.class));
			break;
		case R.id.iv_message_white:// 消息中心
			startActivity(new Intent(mActivity, MessageActivity.class));
			break;
		case R.id.iv_search_white:
			startActivity(new Intent(mActivity, SearchActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a call-confirmation dialog whose title is the phone number with a hyphen.
	 */
	private void connectKefuDialog(String tel) {
		if (TextUtils.isEmpty(tel)) {
			ToastUtils.showToast("网络异常，请刷新");
			return;
		}
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		mDialog = builder.create();
		View inflate = LayoutInflater.from(mActivity).inflate(R.layout.alertdialog_delete, null);
		mCancle = inflate.findViewById(R.id.iv_dialog_cancle);
		TextView tvTitle = (TextView) inflate.findViewById(R.id.title);
		StringBuffer title = new StringBuffer(tel);
		// Inserts a hyphen after the third character, e.g. "4001234567" becomes "400-1234567"; the
		// number must be at least three characters long.
		title.insert(3, "-");
		tvTitle.setText(title.toString());
		mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		TextView confirm = (TextView) inflate.findViewById(R.id.iv_dialog_confirm);
		confirm.setText("呼叫");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				/* 通过intent对象启动拨打电话的程序 */
				if (!TextUtils.isEmpty(mTel)) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTel));
					mActivity.startActivity(intent);
				}
			}
		});
		mDialog.show();
		// Setting the content after show replaces the AlertDialog's built-in layout with the
		// inflated view; every dialog here follows this order.
		mDialog.setContentView(inflate);
	}

	/**
	 * Builds a retry dialog with its cancel button hidden, so confirming, which calls getData
	 * again, is the only way to close it.
	 */
	private void connectErrorDialog() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		mDialog = builder.create();
		View inflate = LayoutInflater.from(mActivity).inflate(R.layout.dialog_shopping_car_product_delect, null);
		TextView tvInfo = (TextView) inflate.findViewById(R.id.title);
		mCancle = inflate.findViewById(R.id.iv_dialog_cancle);
		mCancle.setVisibility(View.GONE);
		mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mConfirm = inflate.findViewById(R.id.iv_dialog_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				try {
					getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tvInfo.setText("网络连接错误，请重新连接。");
		mDialog.show();
		mDialog.setContentView(inflate);
	}

	private void checkUpdate() throws UnsupportedEncodingException {
		progressDialog.show();
		// Sent as a POST with only a JSON content-type header and no body.
		String url = "https://api.shop.example/app//portalapi/app/portal/version/applicationversion/findnewversion";// 接口不需要参数
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addHeader("Content-Type", "application/json");
		 System.out.println("checkUpdate   "+url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				 System.out.println("checkUpdate   back       "+arg0.result);
				progressDialog.dismiss();
				try {
					JSONObject jo = new JSONObject(arg0.result);
					int status = jo.getInt("status");
					// Only status 1 carries version data; any other status shows a failure toast.
					if (status == 1) {
						JSONObject joData = jo.getJSONObject("data");
						String id = joData.getString("id");
						String description = joData.getString("description");
						String code = joData.getString("code");
						String fileSize = joData.getString("fileSize");
						// The installed version name is compared with the server's code string
						// through isUpdate.
						if (isUpdate(AppInfoUtil.getVersionName(), code)) {
							updateConfrimDialog(description, fileSize, id);
						} else {
							ToastUtils.showToast("当前为最新版本");
						}
					} else {
						ToastUtils.showToast("数据获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.dismiss();
				ToastUtils.showToast( "连接失败");
			}
		});

	}

	/**
	 * Accepts a downloaded APK only when it declares this app's package name and its signature
	 * array equals that of the installed package.
	 */
	private boolean isSignedAsInstalledApp(File apk) {
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An unreadable archive or one without signatures is rejected before the installed package
		// is looked up.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order, so
			// the count and order must both match.
			return mActivity.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns true only when newName is a higher version than curName, comparing the first three
	 * runs of digits numerically. For "1.2.9" against "1.10.0", splitting on non-digits gives
	 * [1,2,9] and [1,10,0]; the first segments are equal, and 10 > 2 returns true at the second.
	 */
	private boolean isUpdate(String curName, String newName) {
		String[] s1 = curName.split("\\D+");
		String[] s2 = newName.split("\\D+");
		// 逐段比较主、次、修订版本号，缺少的段按 0 计，后缀不计
		for (int i = 0; i < 3; i++) {
			// Prefixing "0" lets an empty segment, such as the one produced by a leading
			// non-digit, parse as 0; a missing segment also counts as 0, so "1.3" equals "1.3.0".
			int s1Int = i < s1.length ? Integer.parseInt("0" + s1[i]) : 0;
			int s2Int = i < s2.length ? Integer.parseInt("0" + s2[i]) : 0;
			if (s2Int != s1Int) {
				return s2Int > s1Int;
			}
		}
		// Equal versions across all three segments are not treated as an update.
		return false;
	}

	private void updateConfrimDialog(String description, String fileSize, String id) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		mDialog = builder.create();
		// Not cancelable, so the dialog closes only through its cancel or confirm buttons.
		mDialog.setCancelable(false);
		View inflate = LayoutInflater.from(mActivity).inflate(R.layout.dialog_shopping_car_product_delect, null);
		TextView tvInfo = (TextView) inflate.findViewById(R.id.title);
		mCancle = inflate.findViewById(R.id.iv_dialog_cancle);
		mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mConfirm = inflate.findViewById(R.id.iv_dialog_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Starts the download with the server's version id and the advertised file size.
				downLoadApk(id, fileSize);
			}
		});
		tvInfo.setText("检测到新版本，请及时更新！");
		mDialog.show();
		mDialog.setContentView(inflate);
	}

	protected void downLoadApk(String id, final String fileSize) {
		// The version id from checkUpdate is appended as the last path segment.
		final String url = "https://api.shop.example/app/portalapi/app/portal/version/applicationversion/findnewversionpath/"
				+ id;
		System.out.println(url);
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		mDialog = builder.create();
		// Neither back nor an outside touch can close the progress dialog; only the download
		// callbacks dismiss it.
		mDialog.setCancelable(false);
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_update_layout, null);
		final SpringProgressView pb = (SpringProgressView) view.findViewById(R.id.pd);
		final TextView tvPercent = (TextView) view.findViewById(R.id.percent);
		final TextView tvCurrent = (TextView) view.findViewById(R.id.current);
		final TextView tvTotal = (TextView) view.findViewById(R.id.total);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setContentView(view);
		HttpUtils httputils = new HttpUtils();
		// Saved under a fixed name at the root of external storage.
		String path = Environment.getExternalStorageDirectory() + "/renren_updata.apk";
		// 调用download(下载地址、下载路径、是否支持断点续传、是否自动重命名、回调)
		httputils.download(url, path, true, true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				System.out.println(current / Long.parseLong(fileSize));
				if (current != 0) {
					// 计算百分比
					long percent = current * 100 / Long.parseLong(fileSize);
					tvCurrent.setText("" + percent);
					pb.setMaxCount(100);
					// The bar's maximum is set to 100 on every tick so the percentage maps
					// directly onto it.
					pb.setCurrentCount(percent);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> response) {
				System.out.println(" \u6210\u529f\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
				mDialog.dismiss();
				File result = response.result;
				// A missing file or a signature mismatch deletes the download when it exists and
				// reports failure; only a verified APK is passed to the installer.
				if (result == null || !isSignedAsInstalledApp(result)) {
					if (result != null) {
						result.delete();
					}
					ToastUtils.showToast("下载失败");
					return;
				}
				// 调用系统能装apk的东西
				AppInfoUtil.installApk(result, mActivity);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println(" \u5931\u8d25\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01"
						+ arg0.toString());
				ToastUtils.showToast("下载失败");
				// The progress dialog is dismissed here too, so a failed download does not leave
				// the non-cancelable dialog on screen.
				mDialog.dismiss();
			}
		});
	}
}
