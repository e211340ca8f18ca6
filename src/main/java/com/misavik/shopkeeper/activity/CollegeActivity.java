/*
 * Shows two tabs, a forum list and a tech list, as fragments in one container. onCreate posts the
 * stored user id to the server. The first forum id in the reply goes through handler, which stores
 * it and opens the forum tab. Tapping a tab header restyles both headers and adds a new fragment
 * for that tab. The back arrow first asks the registered OnBackPressedListener whether it has
 * handled the press.
 */
package com.misavik.shopkeeper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.fragment.ClubFragment;
import com.misavik.shopkeeper.fragment.TecnoFragment;
import com.misavik.shopkeeper.utils.AlertDialogUtils;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.ManagerCollege;
import com.misavik.shopkeeper.vo.Mine_Order_Param;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class CollegeActivity extends BaseActivity implements OnClickListener {

	private TextView tv_college_find;
	private TextView tv_college_tecno;
	private FragmentManager manager;
	private ClubFragment clubFragment;
	private TecnoFragment tecnoFragment;
	private View backView;
	private String user_id;
	private AlertDialogUtils progressDialog;
	private String find_id;
	/**
	 * Gets back-arrow presses before the activity closes; it is set when the tech tab opens or
	 * through setOnBackPressed.
	 */
	private OnBackPressedListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_college);
		user_id = SPUtils.getString(this, "user_id", "");
		manager = getSupportFragmentManager();
		progressDialog = new AlertDialogUtils(this);
		// setTabSelection reads the tab views that initTitleBar binds next, which is safe because
		// tabs are only chosen from a queued handler message, after onCreate returns.
		getJsonByPost(user_id);
		initTitleBar();
	}

	private void initTitleBar() {
		backView = findViewById(R.id.iv_back_black);
		backView.setOnClickListener(this);
		tv_college_find = (TextView) findViewById(R.id.rb_college_find);
		tv_college_find.setOnClickListener(this);
		tv_college_tecno = (TextView) findViewById(R.id.rb_college_tecno);
		tv_college_tecno.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black:
			// A listener that returns true has handled the press and the activity stays open; with
			// no listener, or a false return, the activity finishes.
			if (listener == null || !listener.onBackPressed()) {
				finish();
			}
			break;
		case R.id.rb_college_find:
			setTabSelection(0);
			break;
		case R.id.rb_college_tecno:
			setTabSelection(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts {"user_id": ...} from Mine_Order_Param as a UTF-8 JSON body. The progress dialog stays
	 * up until either callback dismisses it.
	 */
	private void getJsonByPost(String user_id) {
		HttpUtils utils = new HttpUtils();
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		Mine_Order_Param mine_order_param = new Mine_Order_Param();
		mine_order_param.setUser_id(user_id);
		String jsonStr = Json_U.toJson(mine_order_param);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(entity);

		utils.send(HttpRequest.HttpMethod.POST,
				"https://api.store-service.example/rrzg/portalapi/rrzg/portal/college/forum/findforums",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ManagerCollege managerCollege = Json_U.fromJson(
								responseInfo.result, ManagerCollege.class);
						if (managerCollege != null && managerCollege.getStatus() == 1) {
							List<ManagerCollege.DataEntity> dataEntities = managerCollege
									.getData();
							// Only the first forum is used, and only when its own status is 1. For
							// example, data [{status:1,id:"15"}, ...] sends "15" to handler, while
							// an empty list or a first entry with status 0 sends nothing, so no
							// tab opens.
							if (dataEntities != null && !dataEntities.isEmpty()
									&& dataEntities.get(0).getStatus() == 1) {
								String id = dataEntities.get(0).getId();
								Message message = Message.obtain();
								message.obj = id;
								handler.sendMessage(message);
							}
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						progressDialog.dismiss();
						e.printStackTrace();
					}
				});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on that thread's
	 * message loop.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			find_id = (String) msg.obj;
			// 请求返回前界面已销毁（返回键、旋转）时不再添加页卡
			if (MyApplication.mActList.contains(CollegeActivity.this)) {
				setTabSelection(0);
			}
		};
	};

	/**
	 * Pass 0 for the forum tab and 1 for the tech tab; any other value only resets both headers
	 * and hides the fragments. Each call adds a new fragment instance.
	 */
	private void setTabSelection(int i) {
		clearSelection();
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (i) {
		case 0:
			tv_college_find.setTextColor(Color.WHITE);
			tv_college_find.setBackgroundResource(R.drawable.img_im_tab_left_press);
			// find_id stays null until handler has received an id, so tapping this tab before then
			// passes null.
			clubFragment = new ClubFragment(find_id);
			transaction.add(R.id.container, clubFragment);
			transaction.show(clubFragment);
			break;
		case 1:
			tv_college_tecno.setTextColor(Color.WHITE);
			tv_college_tecno.setBackgroundResource(R.drawable.img_im_tab_right_press);
			tecnoFragment = new TecnoFragment();
			listener = tecnoFragment;
			transaction.add(R.id.container, tecnoFragment);
			transaction.show(tecnoFragment);
			break;
		default:
			break;
		}
		// 请求结果可能在离开界面（状态已保存）之后才选中页卡
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Puts both headers in the unselected style, dark grey text and normal background, before the
	 * chosen one is highlighted.
	 */
	private void clearSelection() {
		tv_college_find.setTextColor(Color.parseColor("#333333"));
		tv_college_tecno.setTextColor(Color.parseColor("#333333"));
		tv_college_find.setBackgroundResource(R.drawable.img_im_tab_left_normal);
		tv_college_tecno.setBackgroundResource(R.drawable.img_im_tab_right_normal);
	}

	/**
	 * Hides the fragments the two fields currently point to, so only the one added in this
	 * transaction shows.
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (clubFragment != null) {
			ft.hide(clubFragment);
		}
		if (tecnoFragment != null) {
			ft.hide(tecnoFragment);
		}
	}

	public void setOnBackPressed(OnBackPressedListener listener) {
		this.listener = listener;
	}

	/**
	 * Return true when the press was handled and the activity should stay open.
	 */
	public interface OnBackPressedListener {
		boolean onBackPressed();
	}
}
