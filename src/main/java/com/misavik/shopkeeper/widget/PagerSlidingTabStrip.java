/*
 * Scrollable strip of tab labels kept in step with a ViewPager. setViewPager installs a page
 * listener and builds one label per adapter page. The scroll callbacks store the page and its
 * fraction in mCurrentPosition and mCurrentOffset; onDraw reads them to slide the underline, and
 * scrollToChild uses them to keep the current tab centred. Label colours change only when a page
 * is selected, not while dragging.
 */
package com.misavik.shopkeeper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Dip2PxUtils;

/**
 * 与 ViewPager 联动的标签条：标题取自 PagerAdapter.getPageTitle，点击标签切换页面，
 * 下划线跟随当前页。文字大小和颜色在 setViewPager 之前设置，建标签时使用。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private int mCurrentPosition;
	private float mCurrentOffset;
	private int mTextSize;
	private int mTextColor;
	private int mSelectedColor;
	private int mIndicatorHeight;
	private int mTabPadding;
	private Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the container when the tabs are narrower than the strip, and the
		// weight-1 labels share the space left over.
		setFillViewport(true);
		// Needed so that onDraw runs and the underline is painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTextSize = Dip2PxUtils.sp2px(context, 14);
		mTextColor = context.getResources().getColor(R.color.mine_text_color);
		mSelectedColor = context.getResources().getColor(R.color.color_app_main_home);
		mIndicatorHeight = Dip2PxUtils.dip2px(context, 2);
		mTabPadding = Dip2PxUtils.dip2px(context, 12);
		mIndicatorPaint.setColor(mSelectedColor);
	}

	/** 文字大小，单位像素。 */
	public void setTextSize(int px) {
		// Only labels built after this call pick it up, so call it before setViewPager.
		mTextSize = px;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any page listener already set on the pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the page on the left of the drag, and positionOffset is its fraction
				// toward the next page, from 0 up to just under 1.
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				scrollToChild(position, positionOffset);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				mCurrentOffset = 0;
				updateTabStyles();
				scrollToChild(position, 0);
				invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		buildTabs();
	}

	private void buildTabs() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		// Without an adapter the strip is left empty.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1));
		}
		// The strip starts from the pager's current page so the first draw matches it.
		mCurrentPosition = mPager.getCurrentItem();
		mCurrentOffset = 0;
		updateTabStyles();
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == mCurrentPosition ? mSelectedColor : mTextColor);
		}
	}

	private void scrollToChild(int position, float offset) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Centres the tab's moving point: tab left 300, width 100, offset 0.5 and strip width 400
		// give 300 + 50 - 150 = 200.
		int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
		// Negative values are clamped to 0 here, and HorizontalScrollView.scrollTo clamps the far
		// end to its child.
		scrollTo(Math.max(0, x), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		// Both edges slide linearly toward the next tab: a current tab at 0..100 and a next tab at
		// 100..220, at offset 0.25, give 25..130.
		if (mCurrentOffset > 0 && next != null) {
			left += mCurrentOffset * (next.getLeft() - left);
			right += mCurrentOffset * (next.getRight() - right);
		}
		int bottom = getHeight();
		// Drawn along the bottom edge, 2dp thick, in the tabs' coordinates.
		canvas.drawRect(left, bottom - mIndicatorHeight, right, bottom, mIndicatorPaint);
	}
}
