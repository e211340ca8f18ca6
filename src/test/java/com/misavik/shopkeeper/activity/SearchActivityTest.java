/*
 * Covers searching. SearchActivity saves the key to its history and opens SearchResultActivity.
 * The result screen loads pages of goods into a pull-to-refresh grid, sorts them, shows an empty
 * state, returns to the search box and adds goods to the cart. The search() helper types a key and
 * returns the intent the search screen started, so a test can build the result screen from it.
 * Results come from Session.state().goods, which the tests edit to change what the server answers.
 */
package com.misavik.shopkeeper.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.backend.State;
import com.misavik.shopkeeper.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Each test starts signed in.
	 */
	@Before
	public void signIn() {
		Session.signIn();
	}

	/**
	 * start is the intent the search screen is built with; null gives a fresh search.
	 */
	private static Intent search(Intent start, String key) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
		((EditText) search.findViewById(R.id.edt_search)).setText(key);
		search.findViewById(R.id.tv_search).performClick();
		// This started intent is the one a test turns into the result screen.
		return shadowOf(search).getNextStartedActivity();
	}

	private static GridView grid(SearchResultActivity result) {
		// Returns the grid inside the pull-to-refresh wrapper, which owns the adapter.
		return ((PullToRefreshGridView) result.findViewById(R.id.gv_product_list)).getRefreshableView();
	}

	private static View row(GridView grid, int position) {
		// A null convertView builds a fresh row, independent of what the grid has laid out.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String name(GridView grid, int position) {
		return ((TextView) row(grid, position).findViewById(R.id.tv_product_list_short)).getText().toString();
	}

	@Test
	public void searchKeepsHistoryAndSorts() {
		Intent next = search(null, "澳洲");
		assertEquals("澳洲", next.getStringExtra(SearchResultActivity.KEY_GET_SEARCH_KEY_VALUE));
		// A search typed into the box carries id 0.
		assertEquals(0, next.getIntExtra(SearchResultActivity.KEY_GET_SEARCH_KEY_ID, -1));
		// A new search screen lists the saved key first in its history.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.lv_history);
		assertEquals("澳洲", history.getAdapter().getItem(0));

		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
		Session.settle();
		assertEquals(3, grid(result).getAdapter().getCount());
		assertEquals("澳洲绵羊油润肤霜", name(grid(result), 0));
		// ll3 sorts the results; a second click brings the first row back to the unsorted one.
		result.findViewById(R.id.ll3).performClick();
		Session.settle();
		assertEquals("澳洲进口全脂奶粉 1kg", name(grid(result), 0));
		result.findViewById(R.id.ll3).performClick();
		Session.settle();
		assertEquals("澳洲绵羊油润肤霜", name(grid(result), 0));
	}

	@Test
	public void pullUpAfterAFailureOrPastTheEndKeepsTheResults() {
		// Every goods name gets the key, so all goods match and the results span more than one
		// page.
		for (State.Goods g : Session.state().goods) {
			g.fname = "澳洲直采 " + g.fname;
		}
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search(null, "澳洲")).setup().get();
		Session.settle();
		// The first page holds ten results.
		assertEquals(10, grid(result).getAdapter().getCount());
		// Selecting the last row and settling brings the grid to its end before the pull.
		grid(result).setSelection(9);
		Session.settle();
		String api = System.getProperty("shopkeeper.api");
		// Port 1 on the loopback address refuses the connection, so this first pull fails; the
		// property is restored before the second pull.
		System.setProperty("shopkeeper.api", "http://127.0.0.1:1");
		Session.pull(result.findViewById(R.id.gv_product_list), true);
		System.setProperty("shopkeeper.api", api);
		Session.pull(result.findViewById(R.id.gv_product_list), true);
		// The failed pull kept the ten results, and the retry adds two more: 10 + 2 = 12.
		assertEquals(12, grid(result).getAdapter().getCount());

		// the server answers status 0 for the next page: the results stay
		Session.state().goods.clear();
		grid(result).setSelection(11);
		Session.settle();
		Session.pull(result.findViewById(R.id.gv_product_list), true);
		assertEquals("没有更多数据了！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, result.findViewById(R.id.gv_product_list).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.ll_search_no_result).getVisibility());
		assertEquals(12, grid(result).getAdapter().getCount());
	}

	@Test
	public void noResultThenSearchAgainFromTheBox() {
		SPUtils.saveString(Robolectric.setupActivity(SearchActivity.class), "name", "不存在");
		Intent start = new Intent().putExtra(SearchResultActivity.KEY_GET_SEARCH_KEY_VALUE, "不存在");
		ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, start).setup();
		SearchResultActivity result = controller.get();
		Session.settle();
		// Nothing matches, so a toast appears and ll_search_no_result is shown.
		assertEquals("没数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, result.findViewById(R.id.ll_search_no_result).getVisibility());

		// Tapping the box on the result screen opens the search screen with the current key and a
		// fromSearchResult flag.
		result.findViewById(R.id.edt_search_merchant).performClick();
		Intent back = shadowOf(result).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("fromSearchResult", false));
		assertEquals("不存在", back.getStringExtra("search_title"));
		// The result screen is paused and stopped, as it would be while behind the search screen.
		controller.pause().stop();
		Intent next = search(back, "奶粉");
		// Searching from a screen opened by the results asks for CLEAR_TOP and SINGLE_TOP, so the
		// existing result screen receives the new key instead of a new screen being created.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
		// Delivers the new intent and brings the same instance back to the front.
		controller.newIntent(next).restart().start().resume();
		// Runs main-looper tasks due within the next 200 ms before settling the server replies.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		Session.settle();
		assertEquals(View.GONE, result.findViewById(R.id.ll_search_no_result).getVisibility());
		// The new search replaced the empty state with results.
		assertEquals("澳洲进口全脂奶粉 1kg", name(grid(result), 0));
	}

	@Test
	public void addToCartFromResultsAnnouncesTheCount() {
		// An array, so the anonymous receiver can change the count from inside onReceive.
		final int[] announced = {0};
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				announced[0]++;
			}
		};
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(Robolectric.setupActivity(SearchActivity.class));
		// Listens for the cart count broadcast, which the add should send once.
		broadcasts.registerReceiver(receiver, new IntentFilter("action_updata_cart_count"));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search(null, "澳洲")).setup().get();
		Session.settle();
		// The cart button on a result row opens the spec dialog.
		row(grid(result), 0).findViewById(R.id.iv_product_list_add_shopping_car).performClick();
		Session.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.category)).getChildAt(1).performClick();
		dialog.findViewById(R.id.iv_product_add_to_shoopingcar).performClick();
		Session.settle();
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		// Exactly one broadcast followed the successful add.
		assertEquals(1, announced[0]);
		broadcasts.unregisterReceiver(receiver);
		// The new cart line, after the four already there, uses spec "92", the one chosen in the
		// dialog.
		assertEquals("92", Session.state().cartOf("940").get(4).spec_id);

		// the next product's spec is asked again
		row(grid(result), 2).findViewById(R.id.iv_product_list_add_shopping_car).performClick();
		Session.settle();
		// The earlier spec choice is not carried over, so adding without a new choice is refused.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_product_add_to_shoopingcar).performClick();
		Session.settle();
		assertEquals("请先选择一个分类!", ShadowToast.getTextOfLatestToast());
	}
}
