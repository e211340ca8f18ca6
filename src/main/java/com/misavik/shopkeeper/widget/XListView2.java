/*
 * Passes its constructor straight to XListView and redeclares the parent's listener interface,
 * adding nothing to either.
 */
package com.misavik.shopkeeper.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView 的另一个名字；调用方只用到它的监听接口。
 */
public class XListView2 extends XListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public XListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
