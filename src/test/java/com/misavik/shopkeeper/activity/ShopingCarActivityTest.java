package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** the old cart, kept as written (the app's cart is ShopingCarActivity_new) */
@RunWith(RobolectricTestRunner.class)
public class ShopingCarActivityTest {

	@Test
	public void theOldCartShowsTheLinesByShippingAreaAndTheTotal() {
		Session.signIn();
		ShopingCarActivity act = Robolectric.buildActivity(ShopingCarActivity.class).setup().get();
		Session.settle();
		assertEquals("购物车", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) act.findViewById(R.id.listView_list);
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("发货区R1", ((TextView) header.findViewById(R.id.tv_shopping_car_content_tag)).getText().toString());
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("结算(1)", ((TextView) act.findViewById(R.id.tv_cart_buy_or_del)).getText().toString());
		assertEquals("合计：￥89.80", ((TextView) act.findViewById(R.id.tv_cart_total_price)).getText().toString());
	}
}
