/*
 * ListView with a pull-down header and a load-more footer, both built in code. onTouchEvent tracks
 * vertical drags: near the top it grows the header by finger movement divided by OFFSET_RADIO, at
 * the bottom it adds up upward pull, and on release it either starts a refresh or collapses the
 * header, and may start loading more. The caller ends each operation with stopRefresh or
 * stopLoadMore, and until then the matching gesture is ignored. The header's visible height is
 * stored in its layout params.
 */
package com.misavik.shopkeeper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Dip2PxUtils;

/**
 * 带下拉刷新头（显示上次刷新时间）和可选“加载更多”尾的 ListView。
 * 下拉超过头部高度后松手回调 onRefresh；在底部上拉或点击尾部回调 onLoadMore。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 180px pull grows the header by 100px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means there is no reference point; it is reset on every release, so a move that arrives
	 * without a down starts fresh.
	 */
	private float mLastY = -1;
	/**
	 * Total upward drag while the footer is in view, reset on each down and release.
	 */
	private float mFooterPull;

	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * 60dp threshold: the header must reach it to refresh, and the footer pull must pass half of
	 * it.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	private TextView mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = Dip2PxUtils.dip2px(context, 60);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(Dip2PxUtils.dip2px(context, 10), 0, 0, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextColor(context.getResources().getColor(R.color.mine_text_color2));
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setTextColor(context.getResources().getColor(R.color.bg_Gray));
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderHint);
		texts.addView(mHeaderTime);
		mHeaderContent.addView(texts);
		// The content starts at height 0, which hides the header.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The header is non-selectable, so taps on it do nothing.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(context.getResources().getColor(R.color.mine_text_color2));
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Dip2PxUtils.dip2px(context, 50)));
		// The footer container stays in the list even when setPullLoadEnable hides its text.
		addFooterView(footer, null, false);
		updateHeaderHint();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			updateHeaderHint();
		}
		// Collapses the header even if no refresh was running.
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		// Until this runs, startLoadMore ignores new requests.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新时间：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event this view did not see.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling down at the top, or moving while the header is partly open, resizes the
			// header; setSelection(0) keeps the first row pinned under it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				updateHeaderHint();
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mFooterPull -= deltaY;
			}
			break;
		// Any other action, including up and cancel, ends the gesture.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > 0) {
				// Example at 3x density, where the threshold is 180px: released at 200px the
				// header snaps to 180 and refreshes; released at 120 it collapses.
				if (getVisibleHeight() >= mHeaderHeight) {
					mPullRefreshing = true;
					setVisibleHeight(mHeaderHeight);
					updateHeaderHint();
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			// An upward pull of more than 30dp at the bottom starts load-more.
			if (mEnablePullLoad && mFooterPull > mHeaderHeight / 2) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// Events are always passed on, so normal list scrolling keeps working alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Ignored when disabled or already loading, so a click and a pull don't both start a load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHint() {
		if (mPullRefreshing) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderProgress.setVisibility(View.GONE);
			// The hint changes once the header reaches full height.
			mHeaderHint.setText(getVisibleHeight() >= mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights from upward moves are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}
}
