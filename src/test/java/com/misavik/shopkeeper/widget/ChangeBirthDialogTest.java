/*
 * Opens ChangeBirthDialog on a plain activity and finds its pickers and its 确定 text view by
 * walking the window's view tree. It then checks that the pickers start at the date that was set.
 * It also checks that confirming passes the picked year and month to the listener as strings, with
 * the month not padded, and that the dialog is then closed.
 */
package com.misavik.shopkeeper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeBirthDialogTest {

	@Test
	public void confirmDeliversChosenYearAndUnpaddedMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChangeBirthDialog dialog = new ChangeBirthDialog(activity);
		dialog.setDate(2024, 3, 1);
		dialog.show();
		final List<String> got = new ArrayList<String>();
		// The listener is set after show(), so the test expects the dialog to look it up when the
		// click happens.
		dialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
			@Override
			public void onClick(String year, String month, String day) {
				got.add(year);
				got.add(month);
			}
		});
		View root = dialog.getWindow().getDecorView();
		List<View> views = new ArrayList<View>();
		collect(root, views);
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		View confirm = null;
		for (View v : views) {
			if (v instanceof NumberPicker) {
				pickers.add((NumberPicker) v);
			} else if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) {
				confirm = v;
			}
		}
		// Pickers are taken in tree order: the first is expected to be the year and the second the
		// month.
		assertEquals(2024, pickers.get(0).getValue());
		assertEquals(3, pickers.get(1).getValue());

		pickers.get(0).setValue(2023);
		pickers.get(1).setValue(5);
		confirm.performClick();

		assertEquals("2023", got.get(0));
		assertEquals("5", got.get(1));
		assertFalse(dialog.isShowing());
	}

	/**
	 * Collects views depth-first with each parent before its children. The walk does not enter a
	 * NumberPicker, so only the pickers themselves land in the list and their inner views are not
	 * searched for the confirm text.
	 */
	private static void collect(View view, List<View> out) {
		out.add(view);
		if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
