/*
 * Robolectric test for the wallet screen, StoreMoneyActivity, and the income detail screen that
 * one of its rows opens. The detail screen is built from the intent the wallet started. Texts are
 * read through the window's decor view, and the detail screen must repeat the name, time, profit
 * and store id shown on the row.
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
public class StoreMoneyActivityTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void walletShowsBalanceAndBigShopkeepersWithTheirIncome() {
		Session.signIn();
		StoreMoneyActivity wallet = Robolectric.buildActivity(StoreMoneyActivity.class).setup().get();
		Session.settle();
		View page = wallet.getWindow().getDecorView();
		assertEquals("1288.50", text(page, R.id.tv_zhanggui_money));
		assertEquals("我的大掌柜(2人)", text(page, R.id.my_zhanggui_count));
		ListView list = (ListView) wallet.findViewById(R.id.lv_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李大掌柜的店", text(row, R.id.tv_zhanggui_name));
		// The row's income is the sum of store 226's entries: 126.40 + 88.00 = 214.40.
		assertEquals("214.40", text(row, R.id.tv_income)); // 126.40 + 88.00 from store 226

		list.performItemClick(row, 0, 0);
		// The detail screen is built from the intent the item click started, so its extras come
		// from the wallet row.
		Activity detail = Robolectric.buildActivity(ZhangguiIncomeDetailActivity.class,
				shadowOf(wallet).getNextStartedActivity()).setup().get();
		View d = detail.getWindow().getDecorView();
		assertEquals("李大掌柜的店", text(d, R.id.tv_name));
		// The time is compared with the row's own text rather than a fixed string, so it must
		// simply match the row.
		assertEquals(text(row, R.id.tv_datelien), text(d, R.id.tv_time));
		assertEquals("214.40", text(d, R.id.tv_profit));
		assertEquals("226", text(d, R.id.tv_store_id));
	}
}
