/*
 * Pager that ignores finger swipes: both touch hooks return false, so it never intercepts or
 * consumes a drag, and pages change only through setCurrentItem calls from code.
 */
package com.misavik.shopkeeper.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动翻页的 ViewPager，只由标签切换（其第一页里还有自己的横向 ViewPager）。
 */
public class CustomeViewPager extends ViewPager {

	public CustomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
