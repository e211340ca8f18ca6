/*
 * Drives GodownFragment inside a bare FragmentActivity under Robolectric. Each test clicks its
 * sliding tabs, pulls its lists and uses its spec dialog, then checks what the pages show against
 * the backend state that Session seeds. start() signs in and adds the fragment before every test,
 * and stop() takes the activity down afterwards. The helpers chain together: tab clicks a header
 * and returns that page's view, grid unwraps its pull-to-refresh grid, row builds one cell and
 * text reads a label from it. Every action is followed by Session.settle() before anything is
 * asserted.
 */
package com.misavik.shopkeeper.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.activity.H5ShowActivity;
import com.misavik.shopkeeper.activity.ProductDetailsActivity;
import com.misavik.shopkeeper.activity.ShopingCarActivity_new;
import com.misavik.shopkeeper.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GodownFragmentTest {
	/**
	 * Kept alongside the activity so that stop() can walk the same instance through pause, stop
	 * and destroy.
	 */
	private ActivityController<FragmentActivity> mController;
	private FragmentActivity mActivity;

	@Before
	public void start() {
		// Signing in comes before the fragment exists, so the fragment is created with a session
		// already in place.
		Session.signIn();
		mController = Robolectric.buildActivity(FragmentActivity.class).setup();
		mActivity = mController.get();
		// commit() only schedules the add; nothing reads the fragment until after the settle that
		// follows.
		mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GodownFragment()).commit();
		Session.settle();
	}

	/** the pages unregister their cart-count receivers, which outlive the test otherwise */
	@After
	public void stop() {
		mController.pause().stop().destroy();
	}

	/** taps the tab and returns its page */
	private View tab(int position) {
		((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.sliding_tab)).getChildAt(0)).getChildAt(position).performClick();
		// The click only selects the pager page, so the settle runs before the page fragment is
		// looked up.
		Session.settle();
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
		// fragments. The lookup therefore finds a page only after the pager has created it.
		return mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pages + ":" + position).getView();
	}

	/**
	 * The adapter belongs to the inner GridView, not to the pull-to-refresh wrapper, so
	 * getRefreshableView() unwraps it first.
	 */
	private static GridView grid(View page) {
		return ((PullToRefreshGridView) page.findViewById(R.id.gv_product_list)).getRefreshableView();
	}

	private static View row(GridView grid, int position) {
		// Builds a fresh cell with no recycled view, so it reflects the adapter's current data
		// even for a position that is off screen.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** the spec dialog of 日本花王纸尿裤 (specs 21 in stock, 22 out of stock), from the 全部 tab */
	private Dialog specDialog() {
		// Cell 9 is the tenth item of 全部. The name check makes a change in product order fail here
		// rather than inside the dialog.
		View row = row(grid(tab(1)), 9);
		assertEquals("日本花王纸尿裤", text(row, R.id.tv_product_list_short));
		row.findViewById(R.id.iv_product_list_add_shopping_car).performClick();
		Session.settle();
		// The spec dialog is not reachable from the row, so it is taken as the most recent dialog
		// the shadow recorded.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void browseWarehouse() {
		// The strip's first child holds the headers, one child per tab: 活动, 全部, then one per
		// category, seven in all.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.sliding_tab)).getChildAt(0);
		assertEquals(7, tabs.getChildCount());
		assertEquals("活动", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("全部", ((TextView) tabs.getChildAt(1)).getText().toString());
		View page = tab(2);
		assertEquals("食品饮料", ((TextView) tabs.getChildAt(2)).getText().toString());
		// The 食品饮料 category holds 4 goods.
		assertEquals(4, grid(page).getAdapter().getCount());
		assertEquals("五常稻花香大米 5kg", text(row(grid(page), 0), R.id.tv_product_list_short));
		// Tapping the price header re-sorts the grid by price, which moves 有机黑芝麻糊 at ¥29.9 ahead
		// of the rice.
		page.findViewById(R.id.ll_product_list_price).performClick();
		Session.settle();
		assertEquals("有机黑芝麻糊 600g", text(row(grid(page), 0), R.id.tv_product_list_short));
		assertEquals("¥29.9", text(row(grid(page), 0), R.id.tv_product_list_new_price));

		page = tab(1);
		// The first page of 全部 has 10 goods; one pull up after scrolling to the last cell appends
		// a second page of 2, giving 12.
		assertEquals(10, grid(page).getAdapter().getCount());
		grid(page).setSelection(9);
		Session.settle();
		// The true argument is a pull up that loads more, as pullUpFailingThenAgain shows; false
		// pulls down to reload.
		Session.pull(page.findViewById(R.id.gv_product_list), true);
		assertEquals(12, grid(page).getAdapter().getCount());
	}

	/** a pull up while the network is down, then one with it back */
	private static void pullUpFailingThenAgain(View ptr) {
		// Nothing listens on port 1 of the loopback address, so the first pull fails and shows the
		// network-error toast. The saved address is put back before the second pull.
		String api = System.getProperty("shopkeeper.api");
		System.setProperty("shopkeeper.api", "http://127.0.0.1:1");
		Session.pull(ptr, true);
		assertEquals("网络错误,请检查您的网络", ShadowToast.getTextOfLatestToast());
		System.setProperty("shopkeeper.api", api);
		Session.pull(ptr, true);
	}

	@Test
	public void failedPullUpLoadsTheSamePageNextAndACartChangeReloadsTheFirst() {
		// Adds ten banners, ids 3 to 12, to the two already seeded: 12 in all, more than the 10
		// that fit on one page.
		for (int i = 3; i <= 12; i++) {
			State.Banner banner = new State.Banner();
			banner.id = String.valueOf(i);
			banner.title = "活动" + i;
			banner.img = "/banner/b1.jpg";
			Session.state().banners.add(banner);
		}
		View page = mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pages + ":0").getView();
		View ptr = page.findViewById(R.id.list_home_action);
		ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
		// Pulls down so the list reloads and picks up the added banners. The "1 +" in the counts
		// is the header row ahead of the banners.
		Session.pull(ptr, false);
		assertEquals(1 + 10, list.getAdapter().getCount());
		list.setSelection(10);
		Session.settle();
		// After a failed pull and a good one the list holds 12 banners. The failure did not
		// advance the page, so the retry fetched page 2 rather than skipping it.
		pullUpFailingThenAgain(ptr);
		assertEquals(1 + 12, list.getAdapter().getCount());
		// The cart-count broadcast makes the banner page reload from its first page, so the count
		// drops back to 1 + 10.
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("action_updata_cart_count"));
		Session.settle();
		assertEquals(1 + 10, list.getAdapter().getCount());

		page = tab(1);
		grid(page).setSelection(9);
		Session.settle();
		// The 全部 grid behaves the same way: after a failure and a retry it has 12 cells, the same
		// as a single good pull.
		pullUpFailingThenAgain(page.findViewById(R.id.gv_product_list));
		assertEquals(12, grid(page).getAdapter().getCount());
	}

	@Test
	public void wholeAndOneDecimalPricesShowAsSent() {
		// A whole price and a one-decimal price. The asserts show they are printed as sent, ¥70
		// and ¥29.9, both before and after the price sort.
		Session.state().goods("7").price = "70";
		Session.state().goods("12").price = "29.9";
		View page = tab(2);
		assertEquals("五常稻花香大米 5kg", text(row(grid(page), 0), R.id.tv_product_list_short));
		assertEquals("¥70", text(row(grid(page), 0), R.id.tv_product_list_new_price));
		page.findViewById(R.id.ll_product_list_price).performClick();
		Session.settle();
		assertEquals("¥29.9", text(row(grid(page), 0), R.id.tv_product_list_new_price));
	}

	@Test
	public void activityBanners() {
		View page = mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pages + ":0").getView();
		// The badge reads the signed-in user's 4 cart lines.
		assertEquals("4", text(page, R.id.tv_shopping_car_count));
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.list_home_action)).getRefreshableView();
		// One header plus the two seeded banners. In performItemClick(view, position, id),
		// position 1 is therefore the first banner.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
		// Banner 1 links to a product and opens its details; banner 2 opens a web page whose URL
		// carries the banner id, id=2.
		assertEquals("1", next.getStringExtra("_goods_id"));
		list.performItemClick(null, 2, 2);
		next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(H5ShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("掌柜学院开课啦", next.getStringExtra("title"));
		assertEquals("https://api.shop.example/Index/active?id=2", next.getStringExtra("url"));
		page.findViewById(R.id.iv).performClick();
		next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ShopingCarActivity_new.class.getName(), next.getComponent().getClassName());
		// The cart screen is built from the very intent the badge started.
		ShopingCarActivity_new cart = Robolectric.buildActivity(ShopingCarActivity_new.class, next).setup().get();
		Session.settle();
		// The cart line is removed from the backend state directly. Leaving the cart then
		// refreshes the badge on tab 0 and on tab 1 alike, 4 → 3.
		Session.state().cart.remove(Session.state().cartOf("940").get(0));
		cart.findViewById(R.id.iv_back).performClick();
		Session.settle();
		assertEquals("3", text(page, R.id.tv_shopping_car_count));
		assertEquals("3", text(mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pages + ":1").getView(), R.id.tv_shopping_car_count));
	}

	@Test
	public void addToCartFromList() {
		Dialog dialog = specDialog();
		((ViewGroup) dialog.findViewById(R.id.category)).getChildAt(0).performClick();
		dialog.findViewById(R.id.pop_add).performClick();
		dialog.findViewById(R.id.pop_add).performClick();
		assertEquals("3", text(dialog.getWindow().getDecorView(), R.id.pop_num));
		dialog.findViewById(R.id.iv_product_add_to_shoopingcar).performClick();
		Session.settle();
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		View page = mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pages + ":1").getView();
		assertEquals("5", text(page, R.id.tv_shopping_car_count));
		// The new line is the fifth, index 4, after the four seeded ones: goods 2, spec 21,
		// quantity 3. The badge goes 4 → 5.
		State.CartLine line = Session.state().cartOf("940").get(4);
		assertEquals("2/21/3", line.goods_id + "/" + line.spec_id + "/" + line.quantity);
	}

	@Test
	public void specRequiredQuantityBoundedOutOfStockRefused() {
		// The cart button on cell 6 of 全部 is disabled.
		assertFalse(row(grid(tab(1)), 6).findViewById(R.id.iv_product_list_add_shopping_car).isClickable());
		Dialog dialog = specDialog();
		// Spec 22, the out-of-stock one, cannot be chosen.
		assertFalse(((ViewGroup) dialog.findViewById(R.id.category)).getChildAt(1).isClickable());
		dialog.findViewById(R.id.iv_product_add_to_shoopingcar).performClick();
		Session.settle();
		assertEquals("请先选择一个分类!", ShadowToast.getTextOfLatestToast());
		// The quantity starts at 1, so reducing it is refused.
		dialog.findViewById(R.id.pop_reduce).performClick();
		Session.settle();
		assertEquals("不能小于1", ShadowToast.getTextOfLatestToast());
		// From 1, the first 99 taps reach 100 and the last is refused with a toast, leaving 100
		// shown.
		for (int i = 0; i < 100; i++) {
			dialog.findViewById(R.id.pop_add).performClick();
		}
		Session.settle();
		assertEquals("不能超过100", ShadowToast.getTextOfLatestToast());
		assertEquals("100", text(dialog.getWindow().getDecorView(), R.id.pop_num));
		// None of the refused actions added a line, so the cart keeps its 4.
		assertEquals(4, Session.state().cartOf("940").size());
	}
}
