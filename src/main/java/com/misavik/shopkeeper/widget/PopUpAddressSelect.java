/*
 * Three-column picker for province, city and district. The three lists are owned here and back the
 * adapters directly, so each click clears and refills the next column's list and then calls
 * notifyDataSetChanged. Picking a province resets city and district; picking a city loads its
 * districts; picking a district, or a city that has none, reports all three names and closes.
 */
package com.misavik.shopkeeper.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Dip2PxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区三列选择弹窗。选中区县后回调 setChange 并关闭。构造时只建好视图，不显示。
 */
public class PopUpAddressSelect extends PopupWindow {

	public interface AddressChangeListener {
		void setChange(String sheng, String shi, String qu);
	}

	private Activity mActivity;
	private AddressChangeListener mListener;
	private List<String> mShengList = new ArrayList<String>();
	private List<String> mShiList = new ArrayList<String>();
	private List<String> mQuList = new ArrayList<String>();
	private ArrayAdapter<String> mShiAdapter;
	private ArrayAdapter<String> mQuAdapter;
	private ListView mShiView;
	private ListView mQuView;
	/**
	 * The current province and city, kept so that later clicks can look up and report the full
	 * path.
	 */
	private String mSheng;
	private String mShi;

	public PopUpAddressSelect(Activity activity) {
		super(activity);
		mActivity = activity;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(activity);
		title.setText("选择所在地区");
		title.setTextSize(16);
		title.setTextColor(activity.getResources().getColor(R.color.black_text));
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Dip2PxUtils.dip2px(activity, 44)));
		LinearLayout lists = new LinearLayout(activity);
		lists.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Dip2PxUtils.dip2px(activity, 300)));

		// The province column is filled once; the other two start empty and fill as the user
		// clicks.
		mShengList.addAll(RegionData.getProvinces(activity));
		ListView shengView = addList(lists, mShengList);
		mShiView = addList(lists, mShiList);
		// The cast holds because addList sets a plain ArrayAdapter and no header or footer is
		// added to the list.
		mShiAdapter = (ArrayAdapter<String>) mShiView.getAdapter();
		mQuView = addList(lists, mQuList);
		mQuAdapter = (ArrayAdapter<String>) mQuView.getAdapter();

		shengView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSheng = mShengList.get(position);
				// Clearing the city and its check mark means an old city can't be reported with a
				// new province.
				mShi = null;
				mShiList.clear();
				mShiList.addAll(RegionData.getCities(mActivity, mSheng));
				mQuList.clear();
				mShiView.clearChoices();
				mShiAdapter.notifyDataSetChanged();
				mQuAdapter.notifyDataSetChanged();
			}
		});
		mShiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mShi = mShiList.get(position);
				mQuList.clear();
				mQuList.addAll(RegionData.getDistricts(mActivity, mSheng, mShi));
				mQuView.clearChoices();
				mQuAdapter.notifyDataSetChanged();
				// A city with no districts completes at once, with an empty district string.
				if (mQuList.isEmpty()) {
					choose("");
				}
			}
		});
		mQuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(mQuList.get(position));
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set on the window; PopupWindow relies on one for outside-touch
		// and back-key dismissal on older platform versions.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setAddressChangeListener(AddressChangeListener listener) {
		mListener = listener;
	}

	private ListView addList(LinearLayout parent, List<String> data) {
		ListView list = new ListView(mActivity);
		// Single-choice mode with the activated row layout keeps the picked row highlighted.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_list_item_activated_1, data));
		// Zero width and weight 1 give three equal columns.
		parent.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return list;
	}

	private void choose(String qu) {
		if (mListener != null) {
			// The listener is called before dismiss; with no listener the window just closes.
			mListener.setChange(mSheng, mShi, qu);
		}
		dismiss();
	}
}
