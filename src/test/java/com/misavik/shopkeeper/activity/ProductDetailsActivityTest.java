/*
 * Drives ProductDetailsActivity for a signed-in user. It covers showing goods from the intent's
 * extras, choosing a spec and quantity before adding to the cart, and toggling the favourite.
 * After each settled click, the cart and favourites are checked in Session's server state.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showAddToCartAndFavourite() {
		Session.signIn();
		// The goods id selects what is loaded, and the name extra is what the title shows.
		Intent intent = new Intent().putExtra("_goods_id", "2").putExtra("_goods_name", "日本花王纸尿裤");
		ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
		Session.settle();
		assertEquals("日本花王纸尿裤", text(details, R.id.tv_goods_name));
		assertEquals("¥99.00", text(details, R.id.tv_goods_price));
		assertEquals("收藏", text(details, R.id.tv_collect));

		details.findViewById(R.id.tv_add_cart).performClick();
		Session.settle();
		// Adding to the cart before choosing a spec is refused with a toast.
		assertEquals("请先选择一个分类!", ShadowToast.getTextOfLatestToast());
		ViewGroup specs = (ViewGroup) details.findViewById(R.id.category);
		// The second spec cannot be chosen.
		assertFalse(specs.getChildAt(1).isClickable());
		// Picks spec 0 and raises the quantity from 1 to 2.
		specs.getChildAt(0).performClick();
		details.findViewById(R.id.pop_add).performClick();
		details.findViewById(R.id.tv_add_cart).performClick();
		Session.settle();
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		// The user's cart already held four lines, so the new line is at index 4: goods 2, spec
		// 21, quantity 2.
		State.CartLine line = Session.state().cartOf("940").get(4);
		assertEquals("2/21/2", line.goods_id + "/" + line.spec_id + "/" + line.quantity);

		details.findViewById(R.id.tv_collect).performClick();
		Session.settle();
		assertEquals("取消收藏", text(details, R.id.tv_collect));
		assertTrue(Session.state().user("940").favourites.contains("2"));
		// Favouriting sets RESULT_OK, which lets a caller that opened this screen for a result,
		// such as the favourites list, reload.
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		// A second tap removes the favourite and restores the label.
		details.findViewById(R.id.tv_collect).performClick();
		Session.settle();
		assertEquals("收藏", text(details, R.id.tv_collect));
		assertFalse(Session.state().user("940").favourites.contains("2"));
	}

	@Test
	public void quantityStaysWithinOneToHundredAndOutOfStockIsRefused() {
		Session.signIn();
		ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
				new Intent().putExtra("_goods_id", "6")).setup().get();
		Session.settle();
		// The quantity starts at 1, so reducing it is refused.
		details.findViewById(R.id.pop_reduce).performClick();
		Session.settle();
		assertEquals("不能小于1", ShadowToast.getTextOfLatestToast());
		// A hundred taps from 1 would reach 101; the count stops at 100, and the last tap gives
		// the limit toast.
		for (int i = 0; i < 100; i++) {
			details.findViewById(R.id.pop_add).performClick();
		}
		Session.settle();
		assertEquals("不能超过100", ShadowToast.getTextOfLatestToast());
		assertEquals("100", text(details, R.id.pop_num));
		// Goods 6 lacks the stock for 100, so the add is refused and the cart stays at four lines.
		details.findViewById(R.id.tv_add_cart).performClick();
		Session.settle();
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals(4, Session.state().cartOf("940").size());
	}
}
