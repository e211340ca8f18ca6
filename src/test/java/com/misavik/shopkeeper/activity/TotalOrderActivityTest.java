/*
 * Robolectric tests for the order management screen, TotalOrderActivity, its five status tabs, and
 * the screens an order card opens. The orders are changed directly in Session.state() so the
 * results can be checked there. A tab's page is reached by clicking its title and taking the
 * current ViewPager fragment's view. Cards are found by their order serial number. The h3000dp
 * qualifier keeps every card laid out, so card() can scan the children. Changes made behind the
 * screen appear only after a reload, such as a pull-down.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 订单管理 (TotalOrderActivity and its five tabs) and the screens an order opens */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class TotalOrderActivityTest {
	/**
	 * Built fresh in setUp, so no test sees another test's screen.
	 */
	private TotalOrderActivity mOrders;

	@Before
	public void setUp() {
		Session.signIn();
		mOrders = Robolectric.buildActivity(TotalOrderActivity.class).setup().get();
		Session.settle();
	}

	/** clicks the tab with this title and returns its page */
	private View tab(String title) {
		// The first child of the sliding tab strip holds the title views, and the tab is chosen by
		// comparing their text.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) mOrders.findViewById(R.id.sliding_tab)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) tabs.getChildAt(i).performClick();
		Session.settle();
		ViewPager pages = (ViewPager) mOrders.findViewById(R.id.vp_pages);
		// The tab's page is the view of the fragment at the pager's current item, read after
		// settle().
		return ((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
	}

	/** the card of an order in a page, or null */
	static View card(View page, String orderId) {
		ListView list = (ListView) page.findViewById(R.id.lv_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView sn = (TextView) list.getChildAt(i).findViewById(R.id.tv_oder_num);
			if (sn != null && sn.getText().toString().equals(Session.state().order(orderId).order_sn)) return list.getChildAt(i);
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Sends a down, a move 390 px downward and an up over 100 ms to drag the list down, then
	 * settles so the reload finishes.
	 */
	private static void pullDown(View page) {
		ListView list = (ListView) page.findViewById(R.id.lv_list);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		Session.settle();
	}

	/**
	 * Fails unless the last started intent targets the expected class, then builds that screen
	 * from the intent so it gets the same extras.
	 */
	private static Activity next(Activity from, Class<? extends Activity> next) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(next, intent).setup().get();
		Session.settle();
		return activity;
	}

	@Test
	public void tabsListTheStoresOrdersByStatusAndPullDownReloads() {
		assertEquals("订单管理", text(mOrders, R.id.title_tv));
		View all = tab("全部");
		View mine = card(all, "1001");
		assertEquals("待付款", text(mine, R.id.tv_order_state));
		assertEquals("张伟", text(mine, R.id.receiver_name));
		assertEquals("¥89.80", text(mine, R.id.order_price));
		assertEquals("新疆和田大枣 500g", text(mine, R.id.tv_goods_name));
		// The stamp is shown on 1001 but hidden on 1003.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.my_order_stamp).getVisibility());
		assertEquals(View.GONE, card(all, "1003").findViewById(R.id.my_order_stamp).getVisibility());
		// 1010 belongs to another shop, so it never appears in this store's list.
		assertNull(card(all, "1010")); // another shop's sale

		View done = tab("已完成");
		assertEquals("已完成", text(card(done, "1008"), R.id.tv_order_state));
		assertNull(card(done, "1004"));

		View unpaid = tab("待付款");
		assertEquals(View.GONE, unpaid.findViewById(R.id.no_order_state).getVisibility());
		// Both unpaid orders are moved to status 2 behind the screen. Only the pull-down reload
		// removes them, and then the empty-state view appears.
		Session.state().order("1001").status = 2;
		Session.state().order("1002").status = 2;
		pullDown(unpaid);
		assertNull(card(unpaid, "1001"));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.no_order_state).getVisibility());
	}

	@Test
	public void everyTabClosesItsLoadingDialogWhenTheOrdersCannotBeLoaded() {
		// The API is pointed at a port where nothing listens, so every load fails. Each dialog
		// shown while loading must be closed anyway.
		System.setProperty("shopkeeper.api", "http://127.0.0.1:1"); // nothing listens there: every request fails
		Robolectric.buildActivity(TotalOrderActivity.class).setup();
		Session.settle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelAnUnpaidOrderAndConfirmReceiptOfAShippedOne() {
		View unpaid = tab("待付款");
		card(unpaid, "1001").findViewById(R.id.tv_cancel_order).performClick();
		Session.settle();
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// Cancelling sets status 5, and the card leaves the unpaid tab.
		assertEquals(5, Session.state().order("1001").status);
		assertNull(card(unpaid, "1001"));

		// Once 1002 has gone to status 2, the cancel request is refused with this toast.
		Session.state().order("1002").status = 2; // shipped meanwhile: refused
		card(unpaid, "1002").findViewById(R.id.tv_cancel_order).performClick();
		Session.settle();
		assertEquals("该订单未处于取消订单的状态", ShadowToast.getTextOfLatestToast());

		View shipped = tab("待收货");
		card(shipped, "1004").findViewById(R.id.tv_shouhuo).performClick();
		Session.settle();
		assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
		// Confirming receipt sets status 4. 1004 was the only order in this tab, so the
		// empty-state view is shown.
		assertEquals(4, Session.state().order("1004").status);
		assertEquals(View.VISIBLE, shipped.findViewById(R.id.no_order_state).getVisibility());
		assertEquals("已取消", text(card(tab("全部"), "1001"), R.id.tv_order_state));
	}

	@Test
	public void tappingTheGoodsOfAnOrderOpensItsDetails() {
		View card = card(tab("待收货"), "1004");
		((ViewGroup) card.findViewById(R.id.add_purchase_goods_container)).getChildAt(0).performClick();
		Intent intent = shadowOf(mOrders).getNextStartedActivity();
		// The extras carry the order id, label 3 for this tab, and a "no" flag that is true for
		// the store's own order.
		assertEquals("1004", intent.getStringExtra("ORDER_ID"));
		assertEquals(3, intent.getIntExtra("LABEL_TAG", 0));
		assertTrue(intent.getBooleanExtra("no", false));
		Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		Session.settle();
		assertEquals(Session.state().order("1004").order_sn, text(details, R.id.tv_order_sn));
		assertEquals("待收货", text(details, R.id.tv_order_state));
		assertEquals("张伟", text(details, R.id.tv_buy_name));
		assertEquals("澳洲进口全脂奶粉 1kg", text(details, R.id.iv_goods_name));

		card = card(tab("已完成"), "1005"); // a customer's order
		((ViewGroup) card.findViewById(R.id.add_purchase_goods_container)).getChildAt(0).performClick();
		// For a customer's order the "no" flag is false.
		assertFalse(shadowOf(mOrders).getNextStartedActivity().getBooleanExtra("no", true));
	}

	@Test
	public void logisticsOpensTheWebPageScreen() {
		card(tab("待收货"), "1004").findViewById(R.id.tv_wuliu).performClick();
		Activity page = next(mOrders, H5ShowActivity.class);
		assertEquals("查看物流", text(page, R.id.title_tv));
		WebView web = (WebView) page.findViewById(R.id.wv_help);
		// The logistics page URL ends with the order id as a query parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/rrzg/Index/wuliu?order_id=1004"));

		// A title and URL passed as extras are shown and loaded unchanged.
		Intent shop = new Intent().putExtra("title", "店铺预览").putExtra("url", "https://api.storefront.example/Index/indexForApp?store_id=225");
		page = Robolectric.buildActivity(H5ShowActivity.class, shop).setup().get();
		assertEquals("店铺预览", text(page, R.id.title_tv));
		assertEquals(shop.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wv_help)).getLastLoadedUrl());
	}

	@Test
	public void payAnUnpaidOrderAgainWithAnotherMethod() {
		card(tab("待付款"), "1001").findViewById(R.id.tv_go_pay).performClick();
		// Going to pay finishes the orders screen.
		assertTrue(mOrders.isFinishing());
		Activity pay = next(mOrders, PurchaseActivity3.class);
		assertEquals("张伟", text(pay, R.id.tv_shouhuoren_name));
		assertEquals("¥89.80", text(pay, R.id.order_price));
		pay.findViewById(R.id.ll_alipay).performClick();
		pay.findViewById(R.id.btn_confirm_to_aford_product).performClick();
		Session.settle();
		// Choosing Alipay stores payment_id "27" on the order. The payment does not complete, so
		// status stays 1 and the screen goes back to the order list.
		assertEquals("27", Session.state().order("1001").payment_id);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Session.state().order("1001").status);
		assertTrue(pay.isFinishing());
		assertEquals(TotalOrderActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedPaymentChangeStartsNoPayment() {
		card(tab("待付款"), "1001").findViewById(R.id.tv_go_pay).performClick();
		Activity pay = next(mOrders, PurchaseActivity3.class);
		// The order is cancelled after the pay screen opened, so the change of payment method is
		// refused and the screen stays open.
		Session.state().order("1001").status = 5; // cancelled meanwhile
		pay.findViewById(R.id.btn_confirm_to_aford_product).performClick();
		Session.settle();
		assertEquals("该订单不是待付款订单", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
	}

	/**
	 * Toggles the order's checkbox and settles.
	 */
	private static void select(View page, String orderId) {
		card(page, orderId).findViewById(R.id.cb_order_select).performClick();
		Session.settle();
	}

	@Test
	public void selectedUnpaidOrdersArePaidTogether() {
		View unpaid = tab("待付款");
		View bar = unpaid.findViewById(R.id.order_combine_container);
		select(unpaid, "1001");
		// The combined-pay bar follows the selection, showing when an order is selected and hiding
		// when it is cleared.
		assertEquals(View.VISIBLE, bar.getVisibility());
		select(unpaid, "1001");
		assertEquals(View.GONE, bar.getVisibility());
		select(unpaid, "1001");
		select(unpaid, "1002");
		unpaid.findViewById(R.id.rb_order_combine).performClick();
		Activity merge = next(mOrders, PurchaseActivity2.class);
		assertEquals("共2件商品", text(merge, R.id.tv_shangping_count_total));
		// 1001 at 89.80 plus 1002 at 79.00 gives 168.80.
		assertEquals("¥168.80", text(merge, R.id.tv_shangping_total_price));

		merge.findViewById(R.id.ll_choise_pay_style).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_dialog_zhifubao).performClick();
		// Picking another address reloads the screen, and the Alipay choice made before is kept.
		merge.findViewById(R.id.ll_address_manager).performClick(); // another address: the screen reloads, Alipay stays
		Activity list = next(merge, AddressListActivity.class);
		((ListView) list.findViewById(R.id.lv_address)).performItemClick(null, 1, 1);
		Session.settle();
		merge.findViewById(R.id.btn_confirm_to_aford_product).performClick();
		Session.settle();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// Both source orders go to status 8, and a new merged order is appended last with status 1
		// and payment_id "27".
		assertEquals(8, Session.state().order("1001").status);
		assertEquals(8, Session.state().order("1002").status);
		State.Order merged = Session.state().orders.get(Session.state().orders.size() - 1);
		assertEquals(1, merged.status);
		assertEquals("27", merged.payment_id);
		assertTrue(merge.isFinishing());
	}
}
