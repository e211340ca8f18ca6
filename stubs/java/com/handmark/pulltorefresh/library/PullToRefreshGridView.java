/*
 * Stand-in for Android-PullToRefresh's PullToRefreshGridView: wraps a real GridView made from the same XML
 * attributes (numColumns, spacings and so on apply to it; 2 columns when the layout names none).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
			grid.setNumColumns(2);
		}
		return grid;
	}
}
