/*
 * First registration step: the user enters an invite code, which is posted together with the saved
 * user_id. On status 1, registration status 3 is stored both in preferences and on the host
 * MainActivity, which then switches to the tab index given in this fragment's arguments. The
 * server's msg is toasted on either status.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavik.shopkeeper.MainActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步：填写大掌柜二维码上的邀请码，成功后去绑定银行卡
 */
public class CodeFragment extends BaseFragment implements View.OnClickListener {
	private MainActivity mAct;
	private View mMainView;
	private EditText mCodeEditText;
	private ProgressDialog mDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity or this cast throws; mAct is used for inflation, toasts,
		// the dialog and the tab switch.
		mAct = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = View.inflate(mAct, R.layout.fragment_code, null);
		TextView title = (TextView) mMainView.findViewById(R.id.title_tv);
		title.setText("填写邀请码");
		mCodeEditText = (EditText) mMainView.findViewById(R.id.et_code);
		mMainView.findViewById(R.id.next).setOnClickListener(this);
		mDialog = new ProgressDialog(mAct);
		return mMainView;
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next:
				// The code is trimmed, so one of only spaces counts as empty and just shows a
				// toast.
				String code = mCodeEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					addCode(code);
				} else {
					Toast.makeText(mAct, "请填写邀请码", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
	}

	private void addCode(String code) {
		mDialog.show();
		String user_id = SPUtils.getString(mAct, "user_id", "");
		// JSONObject.quote escapes and quotes both values, so quotes typed in the code cannot
		// break the body.
		String json = "{\"code\":" + JSONObject.quote(code) + ",\"user_id\":" + JSONObject.quote(user_id) + "}";
		new SendUtil(json).send("https://api.shopapp.example/FInterface/Login/AddCode", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed first in both callbacks, so the dialog goes away whatever the outcome.
				mDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					if (status == 1) {
						// Requires arguments holding index; with no arguments getArguments()
						// returns null and this line throws.
						int index = getArguments().getInt("index");
						SPUtils.saveInt(MyApplication.getContext(), "regist_status", 3);
						mAct.mRegStatus = 3;
						mAct.onTabSelected(index);
						mAct.mTabWidget.setTabsDisplay(mAct, index);
					}
					Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// A missing status or msg key skips the toast; only the stack trace is
					// printed.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mDialog.dismiss();
				Toast.makeText(mAct, "连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
