/*
 * List that lets a row be dragged by its handle view and reports where it was released; it only
 * draws a shade over the source row and a line at the target, and never moves data itself. A down
 * event on a visible handle starts the drag in onInterceptTouchEvent, and from then on every event
 * goes to onTouchEvent, where moves update the target and auto-scroll near the edges. mFrom and
 * mTo hold adapter positions that include headers; the touch code and dispatchDraw share them, and
 * they become data positions only when the drop is reported.
 */
package com.misavik.shopkeeper.widget.DragSortListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.Dip2PxUtils;

/**
 * 可拖动排序的 ListView：按住一行里的 R.id.drag_handle 开始拖动，目标行跟着手指走，
 * 松手时回调 DropListener.drop(from, to)（数据位置，不含头尾）。列表本身不改数据，也不删除行。
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private boolean mDragEnabled = true;
	private boolean mDragging;
	private int mFrom;
	private int mTo;
	private int mScrollStep;
	private Paint mShadePaint = new Paint();
	private Paint mLinePaint = new Paint();
	private Rect mRect = new Rect();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollStep = Dip2PxUtils.dip2px(context, 8);
		mShadePaint.setColor(0x22000000);
		mLinePaint.setColor(context.getResources().getColor(R.color.color_app_main_home));
		mLinePaint.setStrokeWidth(Dip2PxUtils.dip2px(context, 2));
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While dragging, claim every event so child rows never see the moves.
		if (mDragging) {
			return true;
		}
		// Returning true on the down event sends the rest of the gesture to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveTo((int) ev.getY());
			break;
		// The release point becomes the final target before the drop is reported; cancel stops
		// without reporting.
		case MotionEvent.ACTION_UP:
			moveTo((int) ev.getY());
			stopDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false);
			break;
		}
		return true;
	}

	private boolean startDrag(int x, int y) {
		if (!mDragEnabled || getAdapter() == null) {
			return false;
		}
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || !isDataPosition(position)) {
			return false;
		}
		// An adapter position becomes a child index by subtracting the first visible position.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.drag_handle);
		if (handle == null || !handle.isShown()) {
			return false;
		}
		// The handle's bounds go from its own coordinates to the row's, then are shifted by the
		// row's offset into the list's coordinates, so the hit test uses the same frame as the
		// touch point.
		handle.getDrawingRect(mRect);
		if (handle != row) {
			((ViewGroup) row).offsetDescendantRectToMyCoords(handle, mRect);
		}
		mRect.offset(row.getLeft(), row.getTop());
		if (!mRect.contains(x, y)) {
			return false;
		}
		mDragging = true;
		mFrom = position;
		mTo = position;
		invalidate();
		return true;
	}

	private void moveTo(int y) {
		// The top and bottom sixths auto-scroll by 8dp per move event: with a height of 600, y
		// below 100 scrolls up and y above 500 scrolls down.
		if (y < getHeight() / 6) {
			scrollListBy(-mScrollStep);
		} else if (y > getHeight() * 5 / 6) {
			scrollListBy(mScrollStep);
		}
		// If y is over no data row (a header, a footer or a gap between rows), mTo keeps its last
		// value.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = getFirstVisiblePosition() + i;
			if (y >= child.getTop() && y < child.getBottom() && isDataPosition(position)) {
				mTo = position;
				break;
			}
		}
		invalidate();
	}

	private void stopDrag(boolean drop) {
		mDragging = false;
		invalidate();
		if (drop && mDropListener != null) {
			// The header count is removed: with one header, adapter positions 3 and 5 become
			// drop(2, 4). Equal values are reported when the row is released where it started.
			mDropListener.drop(mFrom - getHeaderViewsCount(), mTo - getHeaderViewsCount());
		}
	}

	private boolean isDataPosition(int position) {
		return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mDragging) {
			return;
		}
		View from = getChildAt(mFrom - getFirstVisiblePosition());
		if (from != null) {
			canvas.drawRect(from.getLeft(), from.getTop(), from.getRight(), from.getBottom(), mShadePaint);
		}
		View to = getChildAt(mTo - getFirstVisiblePosition());
		if (to != null && mTo != mFrom) {
			float lineY = mTo > mFrom ? to.getBottom() : to.getTop();
			canvas.drawLine(to.getLeft(), lineY, to.getRight(), lineY, mLinePaint);
		}
	}
}
