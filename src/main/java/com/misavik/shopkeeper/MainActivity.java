/*
 * Hosts the app's four bottom tabs in one container and also handles in-app updating. Each tab
 * selection from MyTabWidget hides every cached fragment, then adds or shows the one for that tab.
 * For tabs 0 and 2 the stored is_agent flag decides between the shop or godown page and a
 * registration step chosen by mRegStatus. Image picks and camera shots come back through
 * onActivityResult, which either puts them into the real-name detail fragment or, via setImage,
 * moves registration to status 1 and redraws. At startup checkUpdate asks the server for the
 * newest version, and on confirmation downLoadApk fetches the package, checks its signature and
 * hands it to the installer.
 */
package com.misavik.shopkeeper;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.activity.LoginActivity;
import com.misavik.shopkeeper.fragment.AddBankCardFrag;
import com.misavik.shopkeeper.fragment.CodeFragment;
import com.misavik.shopkeeper.fragment.GodownFragment;
import com.misavik.shopkeeper.fragment.MineFragment;
import com.misavik.shopkeeper.fragment.RealNameDetailFrag;
import com.misavik.shopkeeper.fragment.RealNameRenzhengFrag;
import com.misavik.shopkeeper.fragment.ShenheFrag;
import com.misavik.shopkeeper.fragment.ShopFragment;
import com.misavik.shopkeeper.fragment.TeamFragment;
import com.misavik.shopkeeper.utils.AppInfoUtil;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.widget.MyTabWidget;
import com.misavik.shopkeeper.widget.ProgressDialog;
import com.misavik.shopkeeper.widget.SpringProgressView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements MyTabWidget.OnTabSelectedListener {
	private static final String TAG = "MainActivity";
	public MyTabWidget mTabWidget;
	/** 如果index为0，则是商品界面(未经代言)或者填写注册信息界面(经过代言) */
	private int mIndex = 0;//默认是0是商品界面，1是团队，2是管家  3是我的
	private FragmentManager mFragmentManager;
	/**
	 * Each fragment field is filled on first selection and then reused, and hideFragments must
	 * list every one of them.
	 */
	private ShopFragment mCategoryFragment;
	private GodownFragment mHomeFragment;
	private TeamFragment mTeamFragment;
	private MineFragment mineFragment;
	private RealNameRenzhengFrag mRealFrag;
	private RealNameDetailFrag mRealDetailFrag;
	private AddBankCardFrag mBankcardFrag;
	private CodeFragment mCodefrag;
	private ShenheFrag mShenheFrag;
	/**
	 * Shown while the update check runs and dismissed by both of its callbacks.
	 */
	private ProgressDialog progressDialog;
	/** 从前台hrm里前到购物车中，true为空，false为不空 */
	private boolean isCartEmputy;
	private int mIsAgent = -1;// 是否是代言人 1代言人 0不是代言人
	/**
	 * Set in onCreate from the regist_status preference, -1 when absent, and raised to 1 by
	 * setImage; changgeRegPage switches on it.
	 */
	public int mRegStatus;// 注册大状态 0-待审核 1-未审核 2-实名待认证 3-绑卡待审核  4-二维码待审核
	/**
	 * True after changgeRegPage last chose RealNameDetailFrag (status 1) and false after status 2;
	 * onActivityResult uses it to decide where a returned image goes.
	 */
	private boolean isDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// init later forces mIndex to 1 for non-agents, so the jump to tab 2 for isCart only lasts
		// for agents.
		isCartEmputy = getIntent().getBooleanExtra("isCart", false);
		if (isCartEmputy)
			mIndex = 2;
		mIsAgent = SPUtils.getInt(this, "is_agent", 0);
		mRegStatus = SPUtils.getInt(this, "regist_status", -1);
		// A non-agent without a stored registration status can't be routed to any registration
		// page, so the login flag is cleared and the user is sent to LoginActivity.
		if (mIsAgent == 0 && mRegStatus == -1) {
			ToastUtils.showToast("注册状态获取失败");
			SPUtils.saveLoginStatus(this, "isloged", false);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		BitmapHelper.init(this);

		// init must run before initEvents, which needs mTabWidget, and before checkUpdate, which
		// shows progressDialog.
		init();
		initEvents();
		// 检查更新
		try {
			checkUpdate();
		} catch (UnsupportedEncodingException e) {
			ToastUtils.showToast("检查更新错误");
			e.printStackTrace();
		}
		
		//极光推送
		JPushInterface.getRegistrationID(getApplicationContext());
		// Binds the device's push alias to the stored user_id; the callback only prints the result
		// code.
		JPushInterface.setAlias(this, SPUtils.getString(this, "user_id", null), new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				System.out.println("--------------------->"  + code);
			}
		});
		
		Set<String> set = new HashSet<String>();
		set.add("sports");
		set.add("news");
		set.add("game");
		// Registers the three fixed tags; this callback ignores the result.
		JPushInterface.setTags(this, set, new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
			}
		});
		
	}

	private void init() {
		mFragmentManager = getSupportFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		progressDialog = new ProgressDialog(this);
		mIsAgent = SPUtils.getInt(this, "is_agent", 0);
		// Non-agents start on the team tab, overriding the index chosen in onCreate.
		if (mIsAgent == 0) 
			mIndex = 1;
	}

	private void initEvents() {
		mTabWidget.setOnTabSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reselecting the saved index on every resume redraws the page, which for the team tab
		// means a fresh TeamFragment each time.
		onTabSelected(mIndex);
		// onTabSelected only swaps fragments, so the widget's highlighted tab is synced with
		// mIndex here.
		mTabWidget.setTabsDisplay(this, mIndex);
		mTabWidget.setIndicateDisplay(this, 3, true);
	}

	/**
	 * MyTabWidget中Tab标签选中的处理
	 */
	@Override
	public void onTabSelected(int index) {
		hideSoftKeyboard();
		// is_agent is reread on each selection so a value saved elsewhere takes effect without
		// restarting the activity.
		mIsAgent = SPUtils.getInt(this, "is_agent", 0);
		System.out.println("mIsAgent    == =====   " + mIsAgent + "  index = " + index + " mRegisStatus  " + mRegStatus);
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		// Everything is hidden first, so after the switch only the page for this index is visible.
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0: // 商品
			// Only an is_agent of exactly 0 leads to a registration page on this tab, and any
			// other value leaves it blank, whereas tab 2 sends every value other than 1 there.
			if (mIsAgent == 1) {
				if (mCategoryFragment == null) {
					mCategoryFragment = new ShopFragment();
					fragmentTransaction.add(R.id.center_layout, mCategoryFragment);
				} else {
					fragmentTransaction.show(mCategoryFragment);
					mCategoryFragment.onTabChanged();
				}
			} else if (mIsAgent == 0) 
				changgeRegPage(fragmentTransaction, index);
			break;
		case 1: // 团队
			// Unlike the other tabs, the team page is created and added again on every selection.
			// The previous instance is removed first, so only the newest, in mTeamFragment, stays.
			if (mTeamFragment != null)
				fragmentTransaction.remove(mTeamFragment);
			mTeamFragment = new TeamFragment();
			fragmentTransaction.add(R.id.center_layout, mTeamFragment);
			fragmentTransaction.show(mTeamFragment);
			break;
		case 2: // 主页
			if (mIsAgent == 1) {
				if (mHomeFragment == null) {
					mHomeFragment = new GodownFragment();
					fragmentTransaction.add(R.id.center_layout, mHomeFragment);
				} else {
					fragmentTransaction.show(mHomeFragment);
				}
			} else
				changgeRegPage(fragmentTransaction, index);
			break;
		case 3:// 我的
			// The mine page is shown the same way whatever the agent state.
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				fragmentTransaction.add(R.id.center_layout, mineFragment);
			} else {
				fragmentTransaction.show(mineFragment);
			}
			break;
		}

		// Recorded so onResume and onSaveInstanceState reopen this tab.
		mIndex = index;
		 // This can run before onResume, for example from setImage during onActivityResult, where
		 // a plain commit could throw IllegalStateException once the state has been saved.
		 fragmentTransaction.commitAllowingStateLoss();
	}

	private void FragTest() {
		mIsAgent = 0;
		mRegStatus = 1;
	}

	/**
	 * Adds or shows the registration page for mRegStatus in the shared container, caching each
	 * fragment after it is first built. The index Bundle is attached only at creation, so a later
	 * call from the other tab reuses the first index. An unknown status such as -1 shows nothing,
	 * since everything was already hidden.
	 */
	private void changgeRegPage(
			FragmentTransaction fragmentTransaction, int index) {
		switch (mRegStatus) { // 0待审核 1未认证实名 2未绑定银行卡 3待审核  4未上传二维码
		case 0:// 待审核
			if (mShenheFrag == null) {
				mShenheFrag = new ShenheFrag();
				fragmentTransaction.add(R.id.center_layout, mShenheFrag);
			} else {
				fragmentTransaction.show(mShenheFrag);
			}
			break;
		case 1:// 未实名认证，待上传的信息
			// Marks that image results now belong to RealNameDetailFrag; see onActivityResult.
			isDetail = true;
			if (mRealDetailFrag == null) {
				mRealDetailFrag = new RealNameDetailFrag();
				
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				mRealDetailFrag.setArguments(bundle);
				fragmentTransaction.add(R.id.center_layout, mRealDetailFrag);
			} else {
				fragmentTransaction.show(mRealDetailFrag);
			}
			break;
		case 2://实名信息已审核，去绑卡
			isDetail = false;
			if (mRealFrag == null) {
				mRealFrag = new RealNameRenzhengFrag();
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				mRealFrag.setArguments(bundle);
				fragmentTransaction.add(R.id.center_layout, mRealFrag);
			} else {
				fragmentTransaction.show(mRealFrag);
			}
			break;
		case 3:// 绑卡待审核
			if (mBankcardFrag == null) {
				mBankcardFrag = new AddBankCardFrag();
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				mBankcardFrag.setArguments(bundle);
				fragmentTransaction.add(R.id.center_layout, mBankcardFrag);
			} else {
				fragmentTransaction.show(mBankcardFrag);
			}
			break;
		case 4:// 上传二维码
			if (mCodefrag == null) {
				mCodefrag = new CodeFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				mCodefrag.setArguments(bundle);
				fragmentTransaction.add(R.id.center_layout, mCodefrag);
			} else {
				fragmentTransaction.show(mCodefrag);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		System.out.println("requestCode  =========   " + requestCode + "     responseCode ===================  " + responseCode);
		// With isDetail set, the result fills one of the detail fragment's three photo slots;
		// otherwise setImage treats it as the image that moves registration to status 1.
		if (isDetail) {
			// A cancelled camera or gallery leaves the slot as it was.
			if (responseCode != RESULT_OK)
				return;
			Uri uri = null;
			// Request code 10 is a gallery pick whose Uri comes in the Intent; 11 is a camera shot
			// written to a fixed file on external storage, so only that path is needed.
			if (requestCode == 10) { //相册选图
				if (data == null)
					return;
				uri = data.getData();
			} else if (requestCode == 11) { // 拍照
				File media = new File(Environment.getExternalStorageDirectory()
						+ "/cam_cache_img.jpg");
				uri = Uri.fromFile(media);
			}
			// The fragment's flags choose the slot. Without isIdCard it is the photo holding the
			// card, slot 1; with isIdCard and isBack it is the card back, slot 2; otherwise the
			// front, slot 3. The number added to mImgs records which slot was filled.
			if (!mRealDetailFrag.isIdCard) {
				mRealDetailFrag.mImgs.add(1);
				mRealDetailFrag.setImage(uri, mRealDetailFrag.mRenzhengImg1, "renzheng_withidcard.jpg");
			} else if (mRealDetailFrag.isBack) {
				mRealDetailFrag.mImgs.add(2);
				mRealDetailFrag.setImage(uri, mRealDetailFrag.mIdCardBack, "idcard_back.jpg");
			} else {
				mRealDetailFrag.mImgs.add(3);
				mRealDetailFrag.setImage(uri, mRealDetailFrag.mIdCardForward, "idcard_forward.jpg");
			}
		} else {
			// Exceptions from setImage are printed and swallowed here.
			try {
				setImage(requestCode, responseCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resolves the image as onActivityResult does, but for the camera it first checks that the
	 * cache file exists and returns quietly when it doesn't.
	 */
	private void setImage(int requestCode, int responseCode, Intent data) throws Exception {
		File media = null;
		Uri uri = null;
		if (requestCode == 10) { //相册选图
			if (data == null)
				return;
			uri = data.getData();
		} else if (requestCode == 11) { // 拍照
			media = new File(Environment.getExternalStorageDirectory()
					+ "/cam_cache_img.jpg");
			uri = Uri.fromFile(media);
			if (!media.exists()) {
				System.out.println("no file    ");
				System.out.println(media.getAbsolutePath());
				return;
			}
			System.out.println("file_length ====    " + media.length());
			System.out.println(media.getAbsolutePath());
		}
		if (uri == null)
			Toast.makeText(this, "null null", Toast.LENGTH_LONG).show();
		else if (responseCode == RESULT_OK) {
			// The Uri string is kept in MyApplication.uri and regist_status is stored as 1. The
			// current tab is then redrawn, which for a non-agent on tab 0 or 2 now shows
			// RealNameDetailFrag.
			MyApplication.uri = uri.toString();
			SPUtils.saveInt(MyApplication.getContext(), "regist_status", 1);
			mRegStatus = 1;
			onTabSelected(mIndex);
			mTabWidget.setTabsDisplay(this, mIndex);
			
		}
	}
	/**
	 * Hides every fragment created so far; a new cached fragment field must be added here or it
	 * stays visible under the next tab.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (mHomeFragment != null)
			fragmentTransaction.hide(mHomeFragment);
		if (mCategoryFragment != null)
			fragmentTransaction.hide(mCategoryFragment);
		if (mTeamFragment != null)
			fragmentTransaction.hide(mTeamFragment);
		if (mineFragment != null)
			fragmentTransaction.hide(mineFragment);
		
		if (mCodefrag != null)
			fragmentTransaction.hide(mCodefrag);
		if (mBankcardFrag != null)
			fragmentTransaction.hide(mBankcardFrag);
		if (mRealFrag != null)
			fragmentTransaction.hide(mRealFrag);
		if (mRealDetailFrag != null)
			fragmentTransaction.hide(mRealDetailFrag);
		if (mShenheFrag != null)
			fragmentTransaction.hide(mShenheFrag);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(this.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onRestoreInstanceState runs before onResume, so the restored index is the one onResume
		// selects.
		outState.putInt("index", mIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mIndex = savedInstanceState.getInt("index");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and handed to exit() instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void checkUpdate() throws UnsupportedEncodingException {
		// The dialog is dismissed in both callbacks; a malformed JSON body leaves only a printed
		// stack trace.
		progressDialog.show();
		String url = "https://api.shopkeeper.example/rrzg//portalapi/rrzg/portal/version/applicationversion/findnewversion";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("checkUpdate   back       " + responseInfo.result);
						progressDialog.dismiss();
						JSONObject json;
						String id;
						String description;
						String version;
						String fileSize;
						try {
							json = new JSONObject(responseInfo.result);
							// Expects status 1 and a data object with id, description, code and
							// fileSize; code is the server's version name, compared against the
							// running one.
							if (json.getInt("status") == 1) {
								json = json.getJSONObject("data");
								id = json.getString("id");
								description = json.getString("description");
								version = json.getString("code");
								fileSize = json.getString("fileSize");
								boolean isUpdate = isUpdate(AppInfoUtil
										.getVersionName(), version);
								// Only a strictly newer version opens the dialog; id and fileSize
								// are passed on to downLoadApk.
								if (isUpdate) 
									updateConfrimDialog(description, fileSize, id);
							} else 
								ToastUtils.showToast("数据获取失败");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						ToastUtils.showToast("连接失败");
					}
				});
	}

	/**判断版本号是否符合升级要求
	 * true 可以升级 
	 * false 无需升级
	 */
	private boolean isUpdate(String curName, String newName) {
		// Splitting on runs of non-digits turns "1.3.4" into 1, 3 and 4. A leading non-digit gives
		// an empty first segment, which the "0" prefix parses as 0 instead of throwing.
		String[] codeStr1 = curName.split("\\D+");
		String[] codeStr2 = newName.split("\\D+");

		// 逐段比较主、次、修订版本号，缺少的段按 0 计，后缀不计
		for (int part = 0; part < 3; part++) {
			int code1 = part < codeStr1.length ? Integer.parseInt("0" + codeStr1[part]) : 0;
			int code2 = part < codeStr2.length ? Integer.parseInt("0" + codeStr2[part]) : 0;
			if (code2 != code1)
				return code2 > code1;
		}
		return false;
	}

	/**弹出更新确认对话框*/
	private void updateConfrimDialog(String description, final String fileSize, final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		final AlertDialog mDialog = builder.create();
		// Not cancelable, so only the two buttons close it.
		mDialog.setCancelable(false);
		View currentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_shopping_car_product_delect, null); 
		TextView title = (TextView) currentView.findViewById(R.id.title);
		View mCancle = currentView.findViewById(R.id.iv_dialog_cancle);
		mCancle.setOnClickListener(new View.OnClickListener() { // 取消
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		View mConfirm = currentView.findViewById(R.id.iv_dialog_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() { //确定
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				downLoadApk(id, fileSize);
			}
		});
		
		title.setText("检测到新版本，请及时更新！");
		mDialog.show();
		// setContentView comes after show because AlertDialog sets up its own layout when first
		// shown, which would replace a view set earlier.
		mDialog.setContentView(currentView);	
	}
	
	/**
	 * Shows a progress dialog that can't be dismissed and downloads the package for the given id
	 * to a fixed file on external storage. The two true flags are xUtils' resume and rename
	 * options.
	 */
	protected void downLoadApk(String id, final String fileSize) {
		String url = "https://api.shopkeeper.example/rrzg/portalapi/rrzg/portal/version/applicationversion/findnewversionpath/" + id;
		System.out.println(url);
		System.out.println(url);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		final AlertDialog mDialog = builder.create();
		mDialog.setCancelable(false);
		View currentView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_update_layout, null); 
		final SpringProgressView pb = (SpringProgressView) currentView.findViewById(R.id.pd);
		final TextView tvPercent = (TextView) currentView.findViewById(R.id.percent);
		final TextView tvCurrent = (TextView) currentView.findViewById(R.id.current);
		final TextView tvTotal = (TextView) currentView.findViewById(R.id.total);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setContentView(currentView);	
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, Environment.getExternalStorageDirectory() + "/renren_updata.apk" , true, true, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				System.out.println(current + "/" + fileSize);
				if (current != 0) {
					// The percent is computed against the server's fileSize string, which must be
					// a decimal byte count: 512000 of 2048000 gives 25.
					long progress = current * 100 / Long.parseLong(fileSize);
					tvCurrent.setText(progress+"");
					pb.setMaxCount(100);
					pb.setCurrentCount(progress);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				mDialog.dismiss();
				File f = responseInfo.result;
				// The file is installed only if its package name and signatures match the running
				// app; otherwise it is deleted and the download reported as failed.
				if (f == null || !hasSameSignature(f)) {
					if (f != null)
						f.delete();
					ToastUtils.showToast("下载失败");
					return;
				}
				AppInfoUtil.installApk(f, MainActivity.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToast("下载失败");
				mDialog.dismiss();
			}
		});
	}

	/** 校验安装包与当前应用的包名和签名是否一致 */
	private boolean hasSameSignature(File apk) {
		// Returns false when the archive can't be parsed or carries no signatures. Otherwise the
		// package names must match, and Arrays.equals must find both signature arrays equal
		// element by element in the same order.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
			return false;
		try {
			// A failed lookup of this app's own package counts as a mismatch.
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
