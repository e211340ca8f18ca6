/*
 * Exercises the signed-in user's favourites list: loading it, removing an entry through a
 * long-press confirmation, and reloading it after the product details screen returns. Removal and
 * reload both go through Session's server state. The test also edits that state directly, as the
 * details page would.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

	@Test
	public void listRemoveAndRefreshOnReturn() {
		Session.signIn();
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		Session.settle();
		ListView list = (ListView) collect.findViewById(R.id.lv_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("澳洲进口全脂奶粉 1kg", ((TextView) list.getChildAt(0).findViewById(R.id.tv_subject_name)).getText().toString());

		// A long press asks for confirmation; confirming removes the first favourite, goods "1",
		// from both the list and the user's favourites.
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		Session.settle();
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(Session.state().user("940").favourites.contains("1"));

		// Tapping a row opens ProductDetailsActivity for a result, with request code 99 and that
		// row's goods id.
		list.getChildAt(0).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(collect).getNextStartedActivityForResult();
		assertEquals(ProductDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals("4", opened.intent.getStringExtra("_goods_id"));
		assertEquals(99, opened.requestCode);
		// Goods "4" is removed from the state before RESULT_OK arrives, so the reload must drop it
		// and leave one row.
		Session.state().user("940").favourites.remove("4");
		shadowOf(collect).receiveResult(opened.intent, Activity.RESULT_OK, null);
		Session.settle();
		assertEquals(1, list.getAdapter().getCount());

		// the last one was taken off in the details page too: the list empties and says so
		Session.state().user("940").favourites.clear();
		shadowOf(collect).receiveResult(opened.intent, Activity.RESULT_OK, null);
		Session.settle();
		// With no favourites left, the list has no rows and rl_no_data is shown.
		assertEquals(0, list.getChildCount());
		assertEquals(View.VISIBLE, collect.findViewById(R.id.rl_no_data).getVisibility());
	}
}
