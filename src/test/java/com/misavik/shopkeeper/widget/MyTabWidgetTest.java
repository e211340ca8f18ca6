/*
 * Checks MyTabWidget. setTabsDisplay marks the tab at the given index as selected without calling
 * the listener. A click on a child tab calls the listener with that index and moves the selection
 * to it. Tabs are taken as the widget's direct children in index order.
 */
package com.misavik.shopkeeper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTabWidgetTest {

	@Test
	public void setTabsDisplayMarksWithoutFiringWhileClickFires() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyTabWidget tabs = new MyTabWidget(activity, null);
		final List<Integer> fired = new ArrayList<Integer>();
		tabs.setOnTabSelectedListener(new MyTabWidget.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int index) {
				fired.add(index);
			}
		});

		tabs.setTabsDisplay(activity, 2);
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		assertTrue(fired.isEmpty());

		// The click must move the mark from tab 2, set above, to tab 1 and fire exactly once.
		tabs.getChildAt(1).performClick();
		assertEquals(1, fired.size());
		assertEquals(Integer.valueOf(1), fired.get(0));
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(2).isSelected());
	}
}
