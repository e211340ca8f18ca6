/*
 * Bottom bar of equal-width tabs built in code from TITLES, each a frame holding a label and a
 * hidden dot. A click first marks the tab through setTabsDisplay and then notifies the listener;
 * setTabsDisplay on its own changes only colours and selected state. Tab index, child order and
 * both arrays share the same positions.
 */
package com.misavik.shopkeeper.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Dip2PxUtils;

/**
 * MainActivity 底部的四个标签：0 商品，1 团队，2 主页，3 我的。
 * 点击标签时标记选中并回调 onTabSelected；setTabsDisplay 只标记选中，不回调。
 */
public class MyTabWidget extends LinearLayout {

	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

	private static final String[] TITLES = { "商品", "团队", "主页", "我的" };

	private TextView[] mTabs = new TextView[TITLES.length];
	private View[] mDots = new View[TITLES.length];
	private OnTabSelectedListener mListener;

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		int dot = Dip2PxUtils.dip2px(context, 8);
		for (int i = 0; i < TITLES.length; i++) {
			final int index = i;
			FrameLayout tab = new FrameLayout(context);
			TextView text = new TextView(context);
			text.setText(TITLES[i]);
			text.setTextSize(14);
			text.setGravity(Gravity.CENTER);
			tab.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			View dotView = new View(context);
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(context.getResources().getColor(R.color.color_app_main_home));
			dotView.setBackgroundDrawable(circle);
			dotView.setVisibility(View.GONE);
			FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dot, dot,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// The dot is 8dp, with a 4dp top margin and a 16dp left margin that pushes it right of
			// the centred title; at density 2 that is a 16px dot with 8px and 32px margins.
			dotParams.topMargin = dot / 2;
			dotParams.leftMargin = dot * 2;
			tab.addView(dotView, dotParams);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tab is marked before the listener runs, so the listener already sees the
					// new selection.
					setTabsDisplay(getContext(), index);
					if (mListener != null) {
						mListener.onTabSelected(index);
					}
				}
			});
			// Zero width with weight 1 splits the bar evenly among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			mTabs[i] = text;
			mDots[i] = dotView;
		}
		// Tab 0 starts selected, without a callback.
		setTabsDisplay(context, 0);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mListener = listener;
	}

	/** 只把 index 标为选中，不回调监听。 */
	public void setTabsDisplay(Context context, int index) {
		for (int i = 0; i < mTabs.length; i++) {
			boolean selected = i == index;
			// Child i is tab i's frame, because the constructor adds the frames in order and
			// nothing else. An index outside 0..3 leaves every tab unselected.
			getChildAt(i).setSelected(selected);
			mTabs[i].setTextColor(context.getResources().getColor(
					selected ? R.color.color_app_main_home : R.color.mine_text_color2));
		}
	}

	/** 显示或隐藏标签 index 上的小红点。 */
	public void setIndicateDisplay(Context context, int index, boolean visible) {
		// index must be 0..3, or the array access throws.
		mDots[index].setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
