/*
 * Shows one forum post. Each time the view is created, it posts the saved user_id and receives the
 * full forum list. It then copies the title and content of the entry whose id equals find_id into
 * two text views.
 */
package com.misavik.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.SendUtil;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.Mine_Order_Param;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商学院---发现：显示 find_id 所指的论坛
 */
public class ClubFragment extends BaseFragment {
	/**
	 * Compared as a string against each forum's id; set only through the constructor.
	 */
	private String find_id;
	private TextView tv_forum_title;
	private TextView tv_forum_content;

	public ClubFragment(String find_id) {
		this.find_id = find_id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_club, container, false);
		tv_forum_title = (TextView) view.findViewById(R.id.tv_forum_title);
		tv_forum_content = (TextView) view.findViewById(R.id.tv_forum_content);
		// The request starts once the text views exist, since the callback writes into them.
		getForum();
		return view;
	}

	private void getForum() {
		Mine_Order_Param mine_order_param = new Mine_Order_Param();
		mine_order_param.setUser_id(SPUtils.getString(getActivity(), "user_id", ""));
		new SendUtil(Json_U.toJson(mine_order_param)).send(
				"https://api.store-service.example/rrzg/portalapi/rrzg/portal/college/forum/findforums",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONArray data = new JSONObject(responseInfo.result).getJSONArray("data");
							// Every entry is checked: if several ids match, the last one's text
							// stays, and with no match the views keep their layout text.
							for (int i = 0; i < data.length(); i++) {
								JSONObject forum = data.getJSONObject(i);
								if (forum.getString("id").equals(find_id)) {
									tv_forum_title.setText(forum.getString("title"));
									tv_forum_content.setText(forum.getString("content"));
								}
							}
						} catch (JSONException e) {
							// A missing data, id, title or content key ends the scan here, leaving
							// any earlier match shown.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A network failure only shows a toast; the views are left as they were.
						ToastUtils.showToast("网络错误,请检查您的网络");
					}
				});
	}

	@Override
	public String getFragmentName() {
		return "ClubFragment";
	}
}
