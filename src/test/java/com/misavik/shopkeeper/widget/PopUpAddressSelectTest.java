/*
 * Checks the three-level address popup. Choosing a province fills the city list, and choosing a
 * city fills the district list with that city's districts. Choosing a district passes the three
 * names, joined here with commas, to the listener once. The three lists are found by walking the
 * content view and taken in tree order as province, city and district. Clicks go through
 * performItemClick, so the popup is never shown.
 */
package com.misavik.shopkeeper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopUpAddressSelectTest {

	@Test
	public void provinceListsCitiesCityListsDistrictsAndChoiceFiresSetChange() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PopUpAddressSelect popup = new PopUpAddressSelect(activity);
		assertFalse(popup.isShowing());
		final List<String> chosen = new ArrayList<String>();
		popup.setAddressChangeListener(new PopUpAddressSelect.AddressChangeListener() {
			@Override
			public void setChange(String sheng, String shi, String qu) {
				chosen.add(sheng + "," + shi + "," + qu);
			}
		});
		List<ListView> lists = new ArrayList<ListView>();
		findLists(popup.getContentView(), lists);
		ListView sheng = lists.get(0);
		ListView shi = lists.get(1);
		ListView qu = lists.get(2);

		click(sheng, "广东省");
		assertTrue(items(shi).contains("广州市"));
		assertTrue(items(shi).contains("深圳市"));
		// Before a city is chosen, the district list is expected to be empty.
		assertEquals(0, qu.getAdapter().getCount());

		click(shi, "深圳市");
		assertTrue(items(qu).contains("南山区"));
		// A district outside the chosen city must not appear.
		assertFalse(items(qu).contains("天河区"));

		click(qu, "南山区");
		assertEquals(1, chosen.size());
		assertEquals("广东省,深圳市,南山区", chosen.get(0));
	}

	/**
	 * Depth-first search that does not look inside a ListView once found, so views in a list's
	 * rows are not searched.
	 */
	private static void findLists(View view, List<ListView> out) {
		if (view instanceof ListView) {
			out.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findLists(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Reads each adapter item as a String, so the adapters are expected to hold the names
	 * themselves.
	 */
	private static List<String> items(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	/**
	 * Finds the position by name and fails with the name as the message when it is absent. It then
	 * builds that row's view and passes the position as both position and id.
	 */
	private static void click(ListView list, String name) {
		int position = items(list).indexOf(name);
		assertTrue(name, position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
