/*
 * Stand-in for Android-PullToRefresh's PullToRefreshListView: wraps a real ListView made from the same XML
 * attributes, with exactly one (empty, not selectable) header view before the data rows, as in the library, so
 * item-click positions count that row (callers use position - 1).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		list.addHeaderView(new View(context), null, false);
		return list;
	}
}
