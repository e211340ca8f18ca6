/*
 * Robolectric tests for the cart screen ShopingCarActivity_new: choosing lines, changing
 * quantities, deleting lines and checking out. Each check compares the screen against the CartLine
 * records in Session.state(). The tall h1500dp qualifier matters because row() reads laid-out
 * children with getChildAt, and a ListView only holds the rows that fit on screen. Sign-in happens
 * in setUp, so a test can edit cart lines before open() and the screen loads the edited values.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 购物车 (ShopingCarActivity_new): lines by shipping area, choose, quantities, delete, checkout */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ShopingCarActivity_newTest {

	@Before
	public void setUp() {
		Session.signIn();
	}

	/**
	 * Builds and sets up the screen, then settles so the first load is done before the caller
	 * reads any view.
	 */
	private static ShopingCarActivity_new open() {
		ShopingCarActivity_new cart = Robolectric.buildActivity(ShopingCarActivity_new.class).setup().get();
		Session.settle();
		return cart;
	}

	/** row i of the list (0 = R1 header, 1 = 801, 2 = 802, 3 = R2 header, 4 = 803, 5 = 804) */
	private static View row(ShopingCarActivity_new cart, int i) {
		// The index is a child position, so it matches the list position only while the list is
		// scrolled to the top.
		return ((ListView) cart.findViewById(R.id.lv_show)).getChildAt(i);
	}

	/**
	 * Settles after the click so that each assertion sees the answer to that tap.
	 */
	private static void click(ShopingCarActivity_new cart, int row, int id) {
		row(cart, row).findViewById(id).performClick();
		Session.settle();
	}

	private static String text(ShopingCarActivity_new cart, int id) {
		return ((TextView) cart.findViewById(id)).getText().toString();
	}

	/**
	 * Linear search by cart_id; it returns null once a line is deleted, which the delete checks
	 * rely on.
	 */
	private static State.CartLine line(String cartId) {
		for (State.CartLine c : Session.state().cart) if (c.cart_id.equals(cartId)) return c;
		return null;
	}

	@Test
	public void chooseChangeQuantityAndDeleteLinesAsTheTotalsFollow() {
		ShopingCarActivity_new cart = open();
		// This screen puts the area name before the word for area, unlike the older cart.
		assertEquals("R1发货区", ((TextView) row(cart, 0).findViewById(R.id.tv_shopping_car_content_tag)).getText().toString());
		assertEquals("商品规格：白色", ((TextView) row(cart, 2).findViewById(R.id.tv_shopping_car_product_style)).getText().toString());
		assertEquals("去结算(1)", text(cart, R.id.tv_confirm));
		// Only 801 is chosen at the start: 2 × 39.90 = 79.80.
		assertEquals("合计：￥79.80", text(cart, R.id.tv1));

		click(cart, 2, R.id.iv_shopping_car_content_selete);
		assertEquals("1", line("802").choose);
		assertEquals("去结算(2)", text(cart, R.id.tv_confirm));

		// 801 goes to 3, so the total becomes 119.70 for 801 plus 59.00 for the now-chosen 802 =
		// 178.70.
		click(cart, 1, R.id.pop_add);
		assertEquals(3, line("801").quantity);
		assertEquals("3", ((TextView) row(cart, 1).findViewById(R.id.pop_num)).getText().toString());
		assertEquals("合计：￥178.70", text(cart, R.id.tv1));

		// Ticking the R2 header chooses both 803 and 804, raising the count from 2 to 4.
		click(cart, 3, R.id.iv_shopping_car_content_tag); // all of R2
		assertEquals("1", line("803").choose);
		assertEquals("去结算(4)", text(cart, R.id.tv_confirm));

		ListView list = (ListView) cart.findViewById(R.id.lv_show);
		// Row 5 is 804; deleting a chosen line lowers the checkout count from 4 to 3.
		list.getOnItemLongClickListener().onItemLongClick(list, row(cart, 5), 5, 5);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		Session.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(line("804"));
		assertEquals("去结算(3)", text(cart, R.id.tv_confirm));

		// With lines chosen, checkout goes on to PurchaseActivity.
		cart.findViewById(R.id.tv_confirm).performClick();
		assertEquals(PurchaseActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aQuantityAnswerLandsOnItsOwnLineAndTheTotalIsInCents() {
		ShopingCarActivity_new cart = open();
		click(cart, 1, R.id.pop_add);
		// The total must be exactly 119.70, with no floating-point remainder.
		assertEquals("合计：￥119.70", text(cart, R.id.tv1)); // 3 × 39.90

		// Two taps are made before settling. The add on 801 must land on 801 even though 802 was
		// touched after it, so 801 reaches 4 and 802's quantity stays at 1.
		row(cart, 1).findViewById(R.id.pop_add).performClick();
		row(cart, 2).findViewById(R.id.iv_shopping_car_content_selete).performClick(); // before the answer to the first tap
		Session.settle();
		assertEquals(4, line("801").quantity);
		assertEquals("4", ((TextView) row(cart, 1).findViewById(R.id.pop_num)).getText().toString());
		assertEquals("1", ((TextView) row(cart, 2).findViewById(R.id.pop_num)).getText().toString());
	}

	@Test
	public void quantityStaysWithinOneToAHundredAndCheckoutNeedsAChoice() {
		// The cart is edited before the screen opens: 801 is unchosen and set to the upper limit.
		line("801").choose = "0";
		line("801").quantity = 100;
		ShopingCarActivity_new cart = open();
		// 802 already holds 1, so reducing it is refused with a toast.
		click(cart, 2, R.id.pop_reduce);
		assertEquals("不能小于1", ShadowToast.getTextOfLatestToast());
		// 801 at 100 cannot go higher, and its stored quantity is left unchanged.
		click(cart, 1, R.id.pop_add);
		assertEquals("不能超过100", ShadowToast.getTextOfLatestToast());
		assertEquals(100, line("801").quantity);

		// Nothing is chosen now, so checkout shows a toast and starts no activity.
		cart.findViewById(R.id.tv_confirm).performClick();
		Session.settle();
		assertEquals("请先选择要购买的商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());
	}
}
