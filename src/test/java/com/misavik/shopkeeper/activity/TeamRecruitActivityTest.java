/*
 * Robolectric tests for the recruiting screen, TeamRecruitActivity, and the two lists it opens.
 * One list holds recommended friends and the other holds invite-code purchase records. Each list
 * screen is built from the intent the recruit screen started and settled before its rows are read.
 * A second test signs in with other arguments and expects the empty-list view.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class TeamRecruitActivityTest {

	/**
	 * Builds the row through the adapter, so rows are readable even when they are not laid out.
	 */
	private static String rowText(Activity a, int row, int id) {
		ListView list = (ListView) a.findViewById(R.id.lv_list);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void rowsOpenMyRecommendsAndCodePurchases() {
		Session.signIn();
		TeamRecruitActivity recruit = Robolectric.buildActivity(TeamRecruitActivity.class).setup().get();
		recruit.findViewById(R.id.rl_my_tuijian).performClick();
		Activity friends = Robolectric.buildActivity(TuijianFriendActivity.class,
				shadowOf(recruit).getNextStartedActivity()).setup().get();
		Session.settle();
		assertEquals(2, ((ListView) friends.findViewById(R.id.lv_list)).getAdapter().getCount());
		assertEquals("陈小姐", rowText(friends, 0, R.id.tv_name));
		// A friend who has not become a shopkeeper shows this text in place of a date.
		assertEquals("尚未成为掌柜", rowText(friends, 0, R.id.tv_dateline));
		assertEquals("掌柜", rowText(friends, 0, R.id.tv_level));
		assertEquals("大掌柜", rowText(friends, 1, R.id.tv_level));

		recruit.findViewById(R.id.rl_consum_record).performClick();
		Activity records = Robolectric.buildActivity(ConsumRecordActivity.class,
				shadowOf(recruit).getNextStartedActivity()).setup().get();
		Session.settle();
		// Quantity 10 at 100.00 each gives the 1000.00 amount on the same row.
		assertEquals("购买掌柜邀请码 100.00*10", rowText(records, 0, R.id.tv_info));
		assertEquals("1000.00", rowText(records, 0, R.id.tv_money));
		assertEquals("购买大掌柜邀请码 500.00*2", rowText(records, 1, R.id.tv_info));
	}

	@Test
	public void noPurchasesShowsTheEmptyText() {
		// These sign-in arguments differ from the default ones, and for them the purchase record
		// list comes back empty.
		Session.signIn("941", -1);
		Activity records = Robolectric.buildActivity(ConsumRecordActivity.class).setup().get();
		Session.settle();
		assertEquals(View.VISIBLE, records.findViewById(R.id.rl_nodata).getVisibility());
	}
}
