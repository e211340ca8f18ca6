/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding a start label, the
 * refreshable view and an end label. A downward drag while the view is at its top (an upward drag at its end),
 * as the Mode allows, shows the pull label, then the release label once past a threshold; releasing there
 * shows the refreshing label and calls the OnRefreshListener2, and onRefreshComplete hides it again (a no-op
 * when not refreshing). The default Mode is BOTH.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the pull state only as a text label switched between GONE and VISIBLE; unlike the library,
 * the wrapped view never moves with the finger, and no arrow or progress indicator appears.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * This enum lacks the library's MANUAL_REFRESH_ONLY mode.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final Label mStartLabel;
	private final Label mEndLabel;
	private final int mTouchSlop;
	private final int mThreshold;
	/**
	 * The library starts in PULL_FROM_START, but this stub starts in BOTH, so a list that never
	 * calls setMode also refreshes on an upward pull at its end.
	 */
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener2<T> mListener;
	private float mInitialX;
	private float mInitialY;
	private boolean mDragging;
	private boolean mFromStart;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		mStartLabel = new Label(context, "下拉刷新", "松开刷新", "正在载入...");
		mEndLabel = new Label(context, "上拉加载更多", "松开加载", "正在载入...");
		mRefreshableView = createRefreshableView(context, attrs);
		// it was made from the wrapper's attributes: give it its own id and let the wrapper alone be hidden
		mRefreshableView.setId(View.generateViewId());
		mRefreshableView.setVisibility(VISIBLE);
		addView(mStartLabel.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mEndLabel.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * The library also accepts a single-method OnRefreshListener here; this stub takes only
	 * OnRefreshListener2.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mStartLabel.view.setVisibility(GONE);
			mEndLabel.view.setVisibility(GONE);
		}
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) mStartLabel.pull = label;
				if (includeEnd) mEndLabel.pull = label;
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) mStartLabel.refreshing = label;
				if (includeEnd) mEndLabel.refreshing = label;
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) mStartLabel.release = label;
				if (includeEnd) mEndLabel.release = label;
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isPullable()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			begin(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkPull(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullable()) {
			return false;
		}
		Label label = mFromStart ? mStartLabel : mEndLabel;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			begin(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkPull(ev);
				label = mFromStart ? mStartLabel : mEndLabel;
			}
			if (mDragging) {
				label.show(pullDistance(ev) >= mThreshold ? label.release : label.pull);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				if (pullDistance(ev) >= mThreshold) {
					mRefreshing = true;
					label.show(label.refreshing);
					if (mFromStart) {
						mListener.onPullDownToRefresh(this);
					} else {
						mListener.onPullUpToRefresh(this);
					}
				} else {
					label.view.setVisibility(GONE);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				label.view.setVisibility(GONE);
			}
			break;
		}
		return true;
	}

	private boolean isPullable() {
		// Unlike the library, a wrapper with no listener cannot be pulled at all, and both touch
		// handlers then return false.
		return mMode != Mode.DISABLED && mListener != null && !mRefreshing;
	}

	private void begin(MotionEvent ev) {
		mInitialX = ev.getX();
		mInitialY = ev.getY();
		mDragging = false;
	}

	private void checkPull(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		float dx = ev.getX() - mInitialX;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && mMode.allowsStart() && isReadyForPullStart()) {
			mDragging = true;
			mFromStart = true;
		} else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
			mDragging = true;
			mFromStart = false;
		}
	}

	/** How far the pull has gone, halved as a resistance. */
	private float pullDistance(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		return Math.max(0f, mFromStart ? dy : -dy) / 2f;
	}

	private static final class Label {
		final TextView view;
		CharSequence pull;
		CharSequence release;
		CharSequence refreshing;

		Label(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			this.pull = pull;
			this.release = release;
			this.refreshing = refreshing;
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			view.setPadding(0, padding, 0, padding);
			view.setVisibility(GONE);
		}

		void show(CharSequence text) {
			view.setText(text);
			view.setVisibility(VISIBLE);
		}
	}
}
