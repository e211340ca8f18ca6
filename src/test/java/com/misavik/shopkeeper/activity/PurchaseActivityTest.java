/*
 * Drives checkout. PurchaseActivity shows the default address, the item count, postage and prices,
 * and lets the user change the address through AddressListActivity. On confirm it creates an order
 * in the server state, and the unpaid order then appears on TotalOrderActivity's unpaid page. With
 * no address at all, the screen sends the user to add one and closes.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

/** 商品支付 (PurchaseActivity): the chosen cart lines become an unpaid order */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

	/**
	 * Each test signs in before building PurchaseActivity.
	 */
	@Before
	public void setUp() {
		Session.signIn();
	}

	/**
	 * Reads the text of a TextView found by id anywhere in the activity's window.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
	}

	@Test
	public void checkoutCreatesAnUnpaidOrderThatTheOrderListShows() {
		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		Session.settle();
		assertEquals("张伟", text(purchase, R.id.tv_shouhuoren_name));
		assertEquals("浙江省杭州市西湖区文三路90号东部软件园3号楼502室", text(purchase, R.id.tv_shouhuoren_address));
		assertEquals("2", text(purchase, R.id.tv_shangping_count_total));
		assertEquals("￥10.00", text(purchase, R.id.tv_yun_fei));
		assertEquals("¥89.80", text(purchase, R.id.order_price));
		assertEquals("¥66.00", text(purchase, R.id.shopkeeper_price)); // purchase price 2 × 28.00 + postage
		// The profit is the order price less the shopkeeper price: 89.80 − 66.00 = 23.80.
		assertEquals("¥23.80", text(purchase, R.id.profit_price));

		// Alipay is chosen before the address changes, so the later check shows the choice
		// survives the reload.
		purchase.findViewById(R.id.ll_alipay).performClick();
		purchase.findViewById(R.id.ll_address_manager).performClick(); // another address: the screen reloads, Alipay stays
		// The address list is built from the intent PurchaseActivity started; tapping item 1 sends
		// that address back, and the purchase screen reloads with it.
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, shadowOf(purchase).getNextStartedActivity()).setup().get();
		Session.settle();
		((ListView) list.findViewById(R.id.lv_address)).performItemClick(null, 1, 1);
		Session.settle();
		assertEquals("上海市上海市浦东新区张江路88号", text(purchase, R.id.tv_shouhuoren_address));
		purchase.findViewById(R.id.btn_confirm_to_aford_product).performClick();
		Session.settle();
		// The payment does not complete here, so a toast reports it and the order is left with
		// status 1 and payment_id "27".
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		State.Order order = Session.state().orders.get(Session.state().orders.size() - 1);
		assertEquals(1, order.status);
		assertEquals("27", order.payment_id);
		// The ordered cart line is removed, leaving three lines.
		assertEquals(3, Session.state().cartOf("940").size());

		// After the toast, the activity opens the order list.
		Intent next = shadowOf(purchase).getNextStartedActivity();
		assertEquals(TotalOrderActivity.class.getName(), next.getComponent().getClassName());
		Activity orders = Robolectric.buildActivity(TotalOrderActivity.class, next).setup().get();
		Session.settle();
		ViewPager pages = (ViewPager) orders.findViewById(R.id.vp_pages);
		// Page 1 of the order pager is the 待付款 list; its fragment view is searched for the new
		// order's card by order_id.
		View unpaid = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView(); // 待付款
		assertEquals("待付款", ((TextView) TotalOrderActivityTest.card(unpaid, order.order_id).findViewById(R.id.tv_order_state)).getText().toString());
	}

	@Test
	public void withoutAnAddressTheUserIsSentToAddOne() {
		// With no addresses, checkout cannot go ahead.
		Session.state().addresses.clear();
		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		Session.settle();
		assertEquals("你还未设置收货地址", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(purchase).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), next.getComponent().getClassName());
		// AddressActivity is opened with cart set to 1, and the purchase screen finishes.
		assertEquals(1, next.getIntExtra("cart", 0));
		assertTrue(purchase.isFinishing());
	}
}
