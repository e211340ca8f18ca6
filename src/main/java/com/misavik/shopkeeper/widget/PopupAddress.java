/*
 * Single-level region list: a null province lists all provinces, a null city lists that province's
 * cities, and otherwise the city's districts are listed; a click reports the name and closes.
 */
package com.misavik.shopkeeper.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 一级地区列表弹窗：sheng 为空时列出各省，shi 为空时列出该省的市，否则列出该市的区县。
 */
public class PopupAddress extends PopupWindow {

	public interface OnSelectListener {
		void onSelect(String name);
	}

	public PopupAddress(Context context, String sheng, String shi, final OnSelectListener listener) {
		super(context);
		final List<String> names = sheng == null ? RegionData.getProvinces(context)
				: shi == null ? RegionData.getCities(context, sheng)
				: RegionData.getDistricts(context, sheng, shi);
		ListView list = new ListView(context);
		// Unknown names give an empty list and so a popup with no rows; shi is not read when sheng
		// is null.
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// listener is called without a null check, so callers must pass one.
				listener.onSelect(names.get(position));
				dismiss();
			}
		});
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
