/*
 * Drives a DragSortListView with synthetic touch events. It checks that a press on a row's drag
 * handle, moved and released over another row, reports one drop with the source and target
 * positions, and that a press elsewhere on the row reports nothing. Each of the five rows is a
 * ROW-pixel square handle with id drag_handle followed by a 200-pixel text view. The list is
 * measured and laid out by hand at 300 by 600, so row i spans y from i*ROW to (i+1)*ROW.
 */
package com.misavik.shopkeeper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.widget.DragSortListView.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

	/**
	 * Row height and handle width in pixels; every touch coordinate below is derived from it.
	 */
	private static final int ROW = 50;

	@Test
	public void draggingTheHandleFiresDropWithFromAndTo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DragSortListView list = new DragSortListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b", "c", "d", "e")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(activity);
				View handle = new View(activity);
				handle.setId(R.id.drag_handle);
				row.addView(handle, new LinearLayout.LayoutParams(ROW, ROW));
				TextView text = new TextView(activity);
				text.setText(getItem(position));
				row.addView(text, new LinearLayout.LayoutParams(200, ROW));
				return row;
			}
		});
		list.setDragEnabled(true);
		final List<int[]> drops = new ArrayList<int[]>();
		list.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				drops.add(new int[] { from, to });
			}
		});
		activity.setContentView(list, new ViewGroup.LayoutParams(300, 600));
		// Measuring and laying out by hand gives the rows their positions now, without waiting for
		// a layout pass.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 600);

		// 按住第 1 行（b）的把手，拖到第 4 行（e）松手
		touch(list, MotionEvent.ACTION_DOWN, 10, ROW + 10);
		// With ROW 50, the press at (10, 60) is inside row 1's handle (x 0 to 50, y 50 to 100).
		// The move reaches y 160 in row 3, and the release at y 210 is in row 4, so the expected
		// drop is from 1 to 4.
		touch(list, MotionEvent.ACTION_MOVE, 10, ROW * 3 + 10);
		touch(list, MotionEvent.ACTION_UP, 10, ROW * 4 + 10);
		assertEquals(1, drops.size());
		assertEquals(1, drops.get(0)[0]);
		assertEquals(4, drops.get(0)[1]);

		// 按在把手以外的地方不会拖动
		touch(list, MotionEvent.ACTION_DOWN, 150, ROW + 10);
		// x 150 falls in the text view, which spans x 50 to 250, so the count must stay at the
		// single earlier drop.
		touch(list, MotionEvent.ACTION_MOVE, 150, ROW * 3 + 10);
		touch(list, MotionEvent.ACTION_UP, 150, ROW * 3 + 10);
		assertTrue(drops.size() == 1);
	}

	/**
	 * Builds one event with equal down and event times at the current uptime. dispatchTouchEvent
	 * handles it before returning, so the event can be recycled right after.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
