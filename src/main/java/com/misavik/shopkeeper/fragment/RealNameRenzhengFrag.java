/*
 * Shows the first real-name verification screen: a title, a dim overlay and a PopUpGetImg picker
 * that slides up from the bottom when the take_img view is tapped. init wires the views, builds
 * the picker and its fade animations, creates a HeadIconUtil for real_card_and_person.png, and
 * shows a toast when no user_id is stored. This class does not read the picked image itself.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavik.shopkeeper.MainActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.HeadIconUtil;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.widget.PopUpGetImg;

/**
 * 实名认证第一个页面
 */
public class RealNameRenzhengFrag extends BaseFragment implements View.OnClickListener {

	private View mMainView;
	private MainActivity mAct;
	private TextView mTitleText;
	private PopUpGetImg mPopWindow;
	private AlphaAnimation mAlphaAni1;
	private AlphaAnimation mAlphaAni2;
	private HeadIconUtil mHeadIconUtil;
	private ImageView tmpImg;
	private View mTakeImg;
	private View mAlphaLayer;
	private String mUser_id;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast only succeeds when the host is MainActivity.
		mAct = (MainActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mAct is already set here because onAttach runs before onCreate.
		hideSoftKeyboard();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.activity_real_name_renzheng,
				null);
		init();
		return mMainView;
	}

	private void init() {
		assignViews();
		initTitleBar();
		initPopUp();
		mTakeImg.setOnClickListener(this);
		mHeadIconUtil = new HeadIconUtil(mAct, "real_card_and_person.png");
		// The empty default lets a missing user id be detected just below.
		mUser_id = SPUtils.getString(mAct, "user_id", "");
		if(TextUtils.isEmpty(mUser_id)){
			ToastUtils.showToast("用户id获取失败");
		}
	}

	private void initTitleBar() {
		mTitleText = (TextView) mMainView.findViewById(R.id.title_tv);
		mTitleText.setText("实名认证");
	}
	
	/**
	 * Dismissing the picker fades the overlay from half opacity to clear and hides it.
	 */
	private void initPopUp() {
		mPopWindow = new PopUpGetImg(mAct);
		mPopWindow.showWindow();
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mAlphaLayer.startAnimation(mAlphaAni1);
				mAlphaLayer.setVisibility(View.GONE);
			}
		});

		mAlphaAni1 = new AlphaAnimation(0.5f, 0.0f);
		mAlphaAni1.setDuration(500);
		mAlphaAni1.setFillAfter(true);

		mAlphaAni2 = new AlphaAnimation(0.0f, 0.5f);
		mAlphaAni2.setDuration(500);
		mAlphaAni2.setFillAfter(true);
	}

	private void assignViews() {
		mAlphaLayer = mAct.findViewById(R.id.alpha_layer);
		mTakeImg = mMainView.findViewById(R.id.take_img);
		tmpImg = (ImageView) mMainView.findViewById(R.id.tmp_img);
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_img:
			// The overlay is made visible and faded to half opacity before the picker opens.
			mAlphaLayer.setVisibility(View.VISIBLE);
			mAlphaLayer.startAnimation(mAlphaAni2);
			mPopWindow.showAtLocation(mAct.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;

		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	private void hideSoftKeyboard() {
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) mAct
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the window's soft-input mode is not already the hidden
		// state, and only when a view has focus, since its window token is needed.
		if (mAct.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (mAct.getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(mAct.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
