/*
 * Hosts ShopFragment in a bare FragmentActivity after signing in. The tests check its dashboard
 * figures and the screens its entries open: orders, goods, monthly statistics, the college and
 * customers. open taps a view, asserts which activity the given screen started, and builds that
 * activity from the intent, settling before its page is checked. One college test holds the
 * Session.state() lock so the backend cannot answer until the activity has been sent to the
 * background or closed.
 */
package com.misavik.shopkeeper.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.activity.BusinessDetailsActivity;
import com.misavik.shopkeeper.activity.BusinessStatisticsActivity;
import com.misavik.shopkeeper.activity.CollegeActivity;
import com.misavik.shopkeeper.activity.GoodsManageActivity;
import com.misavik.shopkeeper.activity.TotalOrderActivity;
import com.misavik.shopkeeper.backend.State;
import com.misavik.shopkeeper.im.CustomerManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** 商品 tab (ShopFragment), hosted as MainActivity hosts it, and the screens it opens */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {
	private FragmentActivity mHost;
	private ShopFragment mShop;

	@Before
	public void setUp() {
		Session.signIn();
		mHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		mShop = new ShopFragment();
		// executePendingTransactions runs the add at once, so mShop.getView() is ready for every
		// test.
		mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mShop).commit();
		mHost.getSupportFragmentManager().executePendingTransactions();
		Session.settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * from is the screen whose started intents are read, the host here; the started activity is
	 * built from that intent.
	 */
	private <T extends Activity> T open(View clicked, Activity from, Class<T> next) {
		clicked.performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(next, intent).setup().get();
		Session.settle();
		return activity;
	}

	@Test
	public void dashboardShowsSalesAndOrderEntryClearsTheNewOrderDot() {
		View view = mShop.getView();
		// Today's income is order 1003's amount in State.money format; 1 order and 23 asks
		// complete the figures. The new-order dot starts visible.
		assertEquals(State.money(Session.state().order("1003").orderAmount()), text(view, R.id.tv_today_income));
		assertEquals("1", text(view, R.id.tv_today_order));
		assertEquals("23", text(view, R.id.tv_today_ask));
		assertEquals(View.VISIBLE, view.findViewById(R.id.iv_order_notice).getVisibility());

		// tv3 opens the orders screen, which hides the dot and leaves store 225's store_status at
		// "N".
		open(view.findViewById(R.id.tv3), mHost, TotalOrderActivity.class);
		assertEquals(View.INVISIBLE, view.findViewById(R.id.iv_order_notice).getVisibility());
		assertEquals("N", Session.state().store("225").store_status);
		// tv2 opens goods management.
		view.findViewById(R.id.tv2).performClick();
		assertEquals(GoodsManageActivity.class.getName(), shadowOf(mHost).getNextStartedActivity().getComponent().getClassName());

		mShop.onTabChanged(); // MainActivity's tab switch reloads: the dot stays off now
		Session.settle();
		assertEquals(View.INVISIBLE, view.findViewById(R.id.iv_order_notice).getVisibility());
	}

	@Test
	public void statisticsMonthOpensThatMonthsIncomeOrdersAndVisits() {
		// tv5 opens a list of 12 months, the first labelled with the current year and month.
		BusinessStatisticsActivity months = open(mShop.getView().findViewById(R.id.tv5), mHost, BusinessStatisticsActivity.class);
		ListView list = (ListView) months.findViewById(R.id.lv_month);
		assertEquals(12, list.getCount());
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", list.getAdapter().getItem(0));

		// The first month's details start with a header row and end with a footer whose 统计时间 is
		// the same year and month, zero-padded.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(months).getNextStartedActivity();
		assertEquals(BusinessDetailsActivity.class.getName(), intent.getComponent().getClassName());
		BusinessDetailsActivity details = Robolectric.buildActivity(BusinessDetailsActivity.class, intent).setup().get();
		Session.settle();
		ListView rows = (ListView) details.findViewById(R.id.list_statistics_details_data);
		View header = rows.getAdapter().getView(0, null, rows);
		assertTrue(text(header, R.id.tv_business_income).startsWith("¥"));
		// At least the 23 asks counted for today.
		assertTrue(Integer.parseInt(text(header, R.id.tv_ask_count)) >= 23);
		assertTrue(rows.getAdapter().getCount() > 2); // header, days, footer
		View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		assertEquals(String.format("统计时间：%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
				text(footer, R.id.tv_statiss_details_date_time));
	}

	@Test
	public void collegeShowsTheForumThenTheSkillsPage() {
		CollegeActivity college = open(mShop.getView().findViewById(R.id.tv6), mHost, CollegeActivity.class);
		assertEquals(Session.state().forums.get(0).title, text(college.findViewById(R.id.container), R.id.tv_forum_title));

		// Switching to the skills tab swaps fragments. Running the pending transactions lets its
		// WebView be found; its URL keeps the double slash before findskilltitle.
		college.findViewById(R.id.rb_college_tecno).performClick();
		college.getSupportFragmentManager().executePendingTransactions();
		android.webkit.WebView web = (android.webkit.WebView) college.findViewById(R.id.wv_skill);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/college/skill//findskilltitle"));
	}

	@Test
	public void collegeLeftBeforeTheForumAnswersOrWithoutForumsOrJsonDoesNotCrash() {
		// the backend serves each call holding its state's lock: it answers after these blocks
		ActivityController<CollegeActivity> home, back;
		synchronized (Session.state()) {
			// Set up, paused with saved state and stopped inside the lock, as the home key would.
			// The answer can only arrive afterwards.
			home = Robolectric.buildActivity(CollegeActivity.class).setup();
			home.pause().saveInstanceState(new Bundle()).stop(); // home key before the answer
		}
		Session.settle();
		// Restarting after the answer has arrived still shows the first forum's title.
		home.restart().resume();
		home.get().getSupportFragmentManager().executePendingTransactions();
		assertEquals(Session.state().forums.get(0).title, text(home.get().findViewById(R.id.container), R.id.tv_forum_title));

		synchronized (Session.state()) {
			// Finished and destroyed before the answer; the settle then delivers the answer to a
			// destroyed screen.
			back = Robolectric.buildActivity(CollegeActivity.class).setup();
			back.get().finish(); // back key before the answer
			back.pause().stop().destroy();
		}
		Session.settle();

		// With no forums the college leaves no dialog showing. The same holds after
		// Session.answerPageFor changes how the forum path is answered.
		Session.state().forums.clear();
		open(mShop.getView().findViewById(R.id.tv6), mHost, CollegeActivity.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Session.answerPageFor("/rrzg/portalapi/rrzg/portal/college/forum/findforums");
		open(mShop.getView().findViewById(R.id.tv6), mHost, CollegeActivity.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void customersShowTheEmptyViewWithoutChatConversations() {
		// tv4 opens customers; with no conversations the list is empty and the empty view shows.
		CustomerManagementActivity customers = open(mShop.getView().findViewById(R.id.tv4), mHost, CustomerManagementActivity.class);
		assertEquals(0, ((ListView) customers.findViewById(R.id.lv_conversation)).getCount());
		assertEquals(View.VISIBLE, customers.findViewById(R.id.tv_empty).getVisibility());
	}
}
