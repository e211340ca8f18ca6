/*
 * Robolectric tests for goods management: the category and unlisted-goods lists, the product grid
 * per category with listing, recommending, paging and network failures, and the label editor. Each
 * test signs in first, resetting the backend to its seed, so counts such as five categories come
 * from that seed. Failures are made by pointing the shopkeeper.api property at an address nothing
 * answers, or at a page that is not JSON, then restoring it before the next request.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsManageActivityTest {

	@Test
	public void listRecommendAndUnlistedGoods() {
		Session.signIn();
		GoodsManageActivity manage = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
		Session.settle();
		ListView categories = (ListView) manage.findViewById(R.id.lv_category);
		// Five seeded categories and six unlisted goods for store 225.
		assertEquals(5, categories.getAdapter().getCount());
		assertEquals(6, ((ListView) manage.findViewById(R.id.listView)).getAdapter().getCount());
		// Row 0 opens the product list with flag 1, its category id, position 1 and from_goods,
		// and the manage screen closes.
		categories.performItemClick(null, 0, 0);
		Intent next = shadowOf(manage).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("flag", 0));
		assertEquals("1", next.getStringExtra("cate_id"));
		assertEquals(1, next.getIntExtra("position", 0));
		assertTrue(next.getBooleanExtra("from_goods", false));
		assertTrue(manage.isFinishing());

		ProductListActivity2 list = Robolectric.buildActivity(ProductListActivity2.class, next).setup().get();
		Session.settle();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_product_list)).getRefreshableView();
		// getView builds row 3 directly, so its buttons work whether or not the row is laid out.
		View row = grid.getAdapter().getView(3, null, grid);
		assertEquals("五常稻花香大米 5kg", ((TextView) row.findViewById(R.id.tv_product_list_short)).getText().toString());
		assertEquals("¥17.00", ((TextView) row.findViewById(R.id.tv_get)).getText().toString());
		// Recommending a product that is not listed is refused; once it is listed, the same button
		// succeeds.
		row.findViewById(R.id.rl_recommand).performClick();
		Session.settle();
		assertEquals("请先上架该商品", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.rl).performClick();
		Session.settle();
		assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.rl_recommand).performClick();
		Session.settle();
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		State.Store store = Session.state().store("225");
		assertTrue(store.listed.contains("7") && store.recommended.contains("7"));
		list.findViewById(R.id.ll_back).performClick();
		// Back starts the manage screen again because the list came from it.
		assertEquals(GoodsManageActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedRequestsLeaveTheListUsableAndALossShowsAsOne() {
		Session.signIn();
		// All seeded goods move into category 1, so one category fills more than a page of ten.
		for (State.Goods g : Session.state().goods) {
			g.cate_id = "1";
		}
		// An in price above the selling price makes the margin negative; the row found below shows
		// it with its minus sign.
		Session.state().goods("3").in_price = "45.00";
		GoodsManageActivity manage = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
		Session.settle();
		((ListView) manage.findViewById(R.id.lv_category)).performItemClick(null, 0, 0);
		Intent next = shadowOf(manage).getNextStartedActivity();
		// Kept so the real backend address can be restored after each failure.
		String api = System.getProperty("shopkeeper.api");
		System.setProperty("shopkeeper.api", "http://127.0.0.1:1");
		ProductListActivity2 list = Robolectric.buildActivity(ProductListActivity2.class, next).setup().get();
		Session.settle();
		// Clears toasts from the failed first load, so the check reads only the category click's
		// toast.
		ShadowToast.reset();
		list.findViewById(R.id.ll_product_list_catergray).performClick();
		Session.settle();
		assertEquals("网络错误,请检查网络-", ShadowToast.getTextOfLatestToast());

		System.setProperty("shopkeeper.api", api);
		View ptr = list.findViewById(R.id.gv_product_list);
		GridView grid = ((PullToRefreshGridView) ptr).getRefreshableView();
		// With the address restored, pulling down reloads page one: ten items.
		Session.pull(ptr, false);
		assertEquals(10, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(0, null, grid);
		// Searched by title because the row's place depends on the backend's order.
		for (int i = 1; !text(row, R.id.tv_product_list_short).equals("新疆和田大枣 500g"); i++) {
			row = grid.getAdapter().getView(i, null, grid);
		}
		assertEquals("¥-5.10", text(row, R.id.tv_get));
		grid.setSelection(9);
		Session.settle();
		// The first load-more fails; the second still brings the rest, so the failure left paging
		// where it was: 10 + 2 = 12.
		System.setProperty("shopkeeper.api", "http://127.0.0.1:1");
		Session.pull(ptr, true);
		System.setProperty("shopkeeper.api", api);
		Session.pull(ptr, true);
		assertEquals(12, grid.getAdapter().getCount());
	}

	@Test
	public void unlistedGoodsAreTheSignedInStores() {
		// User 941's store has ten unlisted goods, not store 225's six.
		Session.signIn("941", -1);
		GoodsManageActivity manage = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
		Session.settle();
		assertEquals(10, ((ListView) manage.findViewById(R.id.listView)).getAdapter().getCount());

		Session.answerPageFor("/FInterface/Goods/manageGoodsNotShow"); // not JSON: an empty list, no crash
		manage = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
		Session.settle();
		assertEquals(0, ((ListView) manage.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void leavingBeforeTheUnlistedGoodsAnswerClosesTheDialog() {
		Session.signIn();
		synchronized (Session.state()) { // the backend serves each call holding this lock: it answers after the block
			// The screen is created and destroyed while its request is held, so its dialog must
			// already be closed.
			Robolectric.buildActivity(GoodsManageActivity.class).setup().pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// Lets the held request finish after the lock is released, so its late answer meets a
		// destroyed screen.
		Session.settle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The dialog closes as soon as confirm is clicked, before the backend answers; settle then
	 * waits for that answer.
	 */
	private static void confirmTitle(String title) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_title)).setText(title);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		Session.settle();
	}

	@Test
	public void labelsNeedATitleAndAreAddedAndRenamed() {
		Session.signIn();
		GoodsManageActivity manage = Robolectric.buildActivity(GoodsManageActivity.class).setup().get();
		manage.findViewById(R.id.tv_tab).performClick();
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		ListView list = (ListView) tabs.findViewById(R.id.lv_list);
		assertEquals("tab0", text(list.getChildAt(0), R.id.tv_title));
		tabs.findViewById(R.id.iv_add).performClick();
		assertEquals(0, ShadowDialog.getLatestDialog().getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // the keyboard may open for the title
		// An empty title is refused with a toast; confirmTitle then uses the latest dialog again.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		Session.settle();
		assertEquals("请填写标签标题", ShadowToast.getTextOfLatestToast());
		confirmTitle("新品");
		// Twenty seeded labels plus the new one, appended with no goods yet.
		assertEquals(21, list.getCount());
		View added = list.getAdapter().getView(20, null, list);
		assertEquals("新品(0)", text(added, R.id.tv_title) + text(added, R.id.tv_count));

		tabs.findViewById(R.id.tv_edit).performClick();
		Session.settle();
		// In edit mode row 1 is renamed in place, keeping its one product and the count of 21.
		list.getChildAt(1).findViewById(R.id.iv_edit).performClick();
		confirmTitle("热卖");
		assertEquals(21, list.getCount());
		assertEquals("热卖(1)", text(list.getChildAt(1), R.id.tv_title) + text(list.getChildAt(1), R.id.tv_count));
	}
}
