/*
 * Tests the team screen: the two member tabs with their counts, the big shopkeeper details screen,
 * and the commission list filtered by month and type. Each test signs in before building
 * MyTeamActivity and settles after every click that reaches the server. Helpers drive the month
 * dialog and the type popup by walking their views. recycledRowDropsTheAvatar checks that an
 * adapter resets a reused row's head image. Session.state() holds the stores and commissions the
 * screens read, and the tests change it to make lists reload.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTeamActivityTest {

	@Before
	public void setUp() {
		Session.signIn();
	}

	/**
	 * Reads the text of a TextView found by id in the activity.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void membersTabsAndBigShopkeeperDetails() {
		MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		Session.settle();
		// Each tab label carries its member count in brackets, matching the number of rows in its
		// list.
		assertEquals("掌柜(3)", text(team, R.id.tv_unit_shopkeeper));
		assertEquals("大掌柜(2)", text(team, R.id.tv_big_shopkeeper));
		ListView units = (ListView) team.findViewById(R.id.lv_unit_shopkeeper);
		assertEquals(3, units.getAdapter().getCount());
		recycledRowDropsTheAvatar(units, 0, 1);

		// Switching tabs loads the big shopkeeper list and makes it visible.
		team.findViewById(R.id.tv_big_shopkeeper).performClick();
		Session.settle();
		ListView bigs = (ListView) team.findViewById(R.id.lv_big_shopkeeper);
		assertEquals(View.VISIBLE, bigs.getVisibility());
		// Builds the row with a null convertView, as the list does on first layout.
		View row = bigs.getAdapter().getView(0, null, bigs);
		assertEquals("李大掌柜", ((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());
		assertEquals("2位成员", ((TextView) row.findViewById(R.id.tv_member_num)).getText().toString());
		recycledRowDropsTheAvatar(bigs, 0, 1);
		// Tapping a big shopkeeper opens the details screen with that store's id, 226, in
		// STORE_ID.
		row.performClick();
		Intent next = shadowOf(team).getNextStartedActivity();
		assertEquals("226", next.getStringExtra("STORE_ID"));

		// Gives store 231 a head image so the details list has a member with an avatar for the
		// recycling check.
		Session.state().store("231").head_img = "/head/h1.png";
		BigShopkeeperDetailsActivity details = Robolectric.buildActivity(BigShopkeeperDetailsActivity.class, next).setup().get();
		Session.settle();
		assertEquals("李大掌柜", text(details, R.id.tv_member_Name));
		ListView members = (ListView) details.findViewById(R.id.lv_member);
		assertEquals(2, members.getAdapter().getCount());
		recycledRowDropsTheAvatar(members, 0, 1);
	}

	/** binds the row of a member with a head image, waits for it, then binds that view to a member without one */
	private static void recycledRowDropsTheAvatar(ListView list, int withHead, int without) {
		// The row is built fresh and settled so its avatar has loaded before the first check.
		View row = list.getAdapter().getView(withHead, null, list);
		Session.settle();
		ImageView head = (ImageView) row.findViewById(R.id.iv_member_headIcon);
		assertNotEquals(R.drawable.default_member, shadowOf(head.getDrawable()).getCreatedFromResId()); // the loaded avatar
		// Passing the old row as convertView makes the adapter rebind it; if the adapter kept the
		// previous image, the reused row would show the wrong avatar.
		list.getAdapter().getView(without, row, list);
		assertEquals(R.drawable.default_member, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void membersTabsReloadTheirListsAndAPageThatIsNotJsonClosesTheDialog() {
		MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		Session.settle();
		team.findViewById(R.id.tv_big_shopkeeper).performClick();
		Session.settle();
		Session.state().store("233").boss_id = "225"; // one more 掌柜
		Session.state().store("302").boss_id = "225"; // one more 大掌柜
		team.findViewById(R.id.tv_unit_shopkeeper).performClick();
		Session.settle();
		assertEquals(4, ((ListView) team.findViewById(R.id.lv_unit_shopkeeper)).getAdapter().getCount());
		team.findViewById(R.id.tv_big_shopkeeper).performClick();
		Session.settle();
		assertEquals(3, ((ListView) team.findViewById(R.id.lv_big_shopkeeper)).getAdapter().getCount());

		// From here on the team member endpoint answers with a page instead of JSON; the loading
		// dialog must still close.
		Session.answerPageFor("/FInterface/Store/teamMember");
		team.findViewById(R.id.tv_unit_shopkeeper).performClick();
		Session.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void commissionByMonthAndTypeWithEmptyText() {
		MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		Session.settle();
		ListView rows = (ListView) team.findViewById(R.id.lv_commission);
		// this month: 销售提成 58.00 + 126.40, 招募佣金 100.00
		assertEquals("284.4", text(team, R.id.tv_commission_totleMoney));
		assertEquals(3, rows.getAdapter().getCount());

		// Last month's total is 500.00 + 32.50 = 532.5, over two rows.
		pickMonth(team, -1); // last month: 招募佣金 500.00, 销售提成 32.50
		assertEquals("532.5", text(team, R.id.tv_commission_totleMoney));
		assertEquals(2, rows.getAdapter().getCount());
		// Type 1 keeps only 销售提成: one row, a total of "32.50", and a changed type label.
		chooseType(team, 1);
		assertEquals("销售提成", text(team, R.id.tv_sales_commission));
		assertEquals("32.50", text(team, R.id.tv_commission_totleMoney));
		assertEquals(1, rows.getAdapter().getCount());
		chooseType(team, 2);
		assertEquals("500.0", text(team, R.id.tv_commission_totleMoney));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("招募佣金", ((TextView) row.findViewById(R.id.tv_commission_type)).getText().toString());

		// The filter is set back to all types before changing month, so the empty-text check
		// covers every type.
		chooseType(team, 0);
		pickMonth(team, -2); // 销售提成 88.00 only: a row and no empty text
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(View.GONE, team.findViewById(R.id.tv_no_data).getVisibility());
		// A month with no commission gives no rows, a total of "0.00", and a visible tv_no_data.
		pickMonth(team, -3); // none
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals("0.00", text(team, R.id.tv_commission_totleMoney));
		assertEquals(View.VISIBLE, team.findViewById(R.id.tv_no_data).getVisibility());
	}

	/** picks the month `back` months before this one in the dialog that rl_time opens */
	private static void pickMonth(MyTeamActivity team, int back) {
		// Calendar months are 0-based, hence the +1 when setting the month picker.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, back);
		team.findViewById(R.id.rl_time).performClick();
		List<View> views = new ArrayList<View>();
		// The dialog's pickers are found by walking its window's view tree.
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
		View confirm = null;
		int pickers = 0;
		for (View v : views) {
			if (v instanceof NumberPicker) {
				((NumberPicker) v).setValue(pickers++ == 0 ? c.get(Calendar.YEAR) : c.get(Calendar.MONTH) + 1);
			} else if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) {
				confirm = v;
			}
		}
		// The button is found by its text, 确定; if no such text view exists, this throws
		// NullPointerException.
		confirm.performClick();
		Session.settle();
	}

	/**
	 * Collects views depth first, each parent before its children, without entering a
	 * NumberPicker, so only the pickers themselves are visited and not their inner widgets.
	 */
	private static void collect(View view, List<View> out) {
		out.add(view);
		if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** opens the type list from rl_type and picks 全部 (0), 销售提成 (1) or 招募佣金 (2) */
	private static void chooseType(MyTeamActivity team, int type) {
		team.findViewById(R.id.rl_type).performClick();
		// The type list is the content of the latest popup window, the one that rl_type opened.
		ListView list = (ListView) shadowOf(team.getApplication()).getLatestPopupWindow().getContentView();
		// Position and id are both the type index, and no row view is passed.
		list.performItemClick(null, type, type);
		Session.settle();
	}
}
