/*
 * Robolectric tests for the older cart screen, ShopingCarActivity, run against the shared Session
 * state. Each test signs in, builds the activity, and calls Session.settle() before checking
 * anything. They check both the text on screen and the CartLine records in Session.state(), so a
 * change in how the screen writes back to the cart shows up here too. Every click is also followed
 * by settle() before its effect is asserted.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** the old cart (the app's cart is ShopingCarActivity_new) */
@RunWith(RobolectricTestRunner.class)
public class ShopingCarActivityTest {

	@Test
	public void theOldCartShowsTheLinesByShippingAreaAndTheTotal() {
		Session.signIn();
		ShopingCarActivity act = Robolectric.buildActivity(ShopingCarActivity.class).setup().get();
		Session.settle();
		assertEquals("购物车", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) act.findViewById(R.id.listView_list);
		// Row 0 is built straight from the adapter rather than taken from the laid-out children,
		// so this check does not depend on screen height. Row 0 is the R1 shipping-area header.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("发货区R1", ((TextView) header.findViewById(R.id.tv_shopping_car_content_tag)).getText().toString());
		// Six rows in total: the area header rows are counted along with the product lines.
		assertEquals(6, list.getAdapter().getCount());
		// Only one line is chosen when the screen opens, so the checkout button reads 1.
		assertEquals("结算(1)", ((TextView) act.findViewById(R.id.tv_cart_buy_or_del)).getText().toString());
		assertEquals("合计：￥89.80", ((TextView) act.findViewById(R.id.tv_cart_total_price)).getText().toString());
	}

	private static String text(ShopingCarActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static State.CartLine line(String cartId) {
		for (State.CartLine c : Session.state().cart) if (c.cart_id.equals(cartId)) return c;
		return null;
	}

	@Test
	public void changingAQuantityOrDeletingALineUpdatesTheTotal() {
		Session.signIn();
		ShopingCarActivity act = Robolectric.buildActivity(ShopingCarActivity.class).setup().get();
		Session.settle();
		ListView list = (ListView) act.findViewById(R.id.listView_list);
		list.getAdapter().getView(1, null, list).findViewById(R.id.pop_add).performClick(); // 801: 3 × 39.90
		Session.settle();
		assertEquals("合计：￥119.70", text(act, R.id.tv_cart_total_price));

		// A long click on position 1 opens a confirmation dialog, and only its confirm button
		// deletes the line.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		Session.settle();
		assertNull(line("801"));
		assertEquals("结算(0)", text(act, R.id.tv_cart_buy_or_del));
		// With 801 gone nothing is chosen, and the empty total is shown as "￥0" without decimals.
		assertEquals("合计：￥0", text(act, R.id.tv_cart_total_price));
	}

	@Test
	public void theAreaTickChoosesItsLinesAndTakesThemBackAndCheckoutNeedsAChoice() {
		Session.signIn();
		ShopingCarActivity act = Robolectric.buildActivity(ShopingCarActivity.class).setup().get();
		Session.settle();
		ListView list = (ListView) act.findViewById(R.id.listView_list);
		// The tick on the R1 header works on every line in that area at once.
		View tick = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_shopping_car_content_tag); // 发货区R1
		// The first tap chooses the whole area, so 802, which was not chosen before, becomes "1".
		tick.performClick();
		Session.settle();
		assertEquals("1", line("802").choose);
		// A second tap clears the area, leaving both 801 and 802 at "0" and the count at zero.
		tick.performClick();
		Session.settle();
		assertEquals("0", line("801").choose);
		assertEquals("0", line("802").choose);
		assertEquals("结算(0)", text(act, R.id.tv_cart_buy_or_del));

		// Checkout with nothing chosen shows a toast and starts no activity.
		act.findViewById(R.id.tv_cart_buy_or_del).performClick();
		Session.settle();
		assertEquals("您尚未选择任何商品！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
