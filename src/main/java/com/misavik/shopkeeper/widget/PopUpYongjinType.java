/*
 * Fixed-width popup list of labels from the caller; clicking row i reports the label and i, then
 * closes.
 */
package com.misavik.shopkeeper.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.misavik.shopkeeper.utils.Dip2PxUtils;

import java.util.List;

/**
 * 佣金类型下拉列表。点击一项回调 setType(文字, 序号) 并关闭。
 */
public class PopUpYongjinType extends PopupWindow {

	public interface OptionTextListener {
		void setType(String level, int type);
	}

	private OptionTextListener mListener;

	/**
	 * types backs both the adapter and the callback, so a position always maps to the label that
	 * is shown.
	 */
	public PopUpYongjinType(Activity activity, final List<String> types) {
		super(activity);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, types));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener, a click only closes the popup.
				if (mListener != null) {
					mListener.setType(types.get(position), position);
				}
				dismiss();
			}
		});
		setContentView(list);
		// 120dp wide whatever the label length; the height follows the list.
		setWidth(Dip2PxUtils.dip2px(activity, 120));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnOptionTextListener(OptionTextListener listener) {
		mListener = listener;
	}
}
