/*
 * Robolectric tests for the address list, the address form and the three-level region picker, run
 * as the seeded user 940. setUp signs in, which reseeds the backend, then builds and settles the
 * list so its rows are present before a test reads them. Tests click views and carry each started
 * Intent by hand into the next activity they build. After each step that reaches the backend they
 * call Session.settle, then check both what the screens show and what the backend holds.
 */
package com.misavik.shopkeeper.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** 收货地址 (AddressListActivity), the form AddressActivity and the region picker AddEditShengActivity */
@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {
	/**
	 * The settled list from setUp; the form test reuses it after building forms of its own.
	 */
	private AddressListActivity mList;

	@Before
	public void setUp() {
		// signIn goes through Session.backend, which resets the seed, so the list starts from the
		// two seeded addresses.
		Session.signIn();
		mList = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		// Without this the list's request would still be pending and row() would find no children.
		Session.settle();
	}

	/**
	 * getChildAt gives only laid-out rows and returns null past them.
	 */
	private static View row(AddressListActivity list, int i) {
		return ((ListView) list.findViewById(R.id.lv_address)).getChildAt(i);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity consumes the start, so a second call sees the following one; with no
	 * start, intent is null and the assertion throws.
	 */
	private static Intent next(Activity from, Class<? extends Activity> next) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * getAdapter is re-read on each pass, so after a click loads the next level, the loop goes on
	 * over whatever the list now holds.
	 */
	private static void pick(Activity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.lv_region);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
	}

	@Test
	public void choosingAnAddressMakesItDefaultAndThePurchaseScreenReloads() {
		// Built and settled before the choice, so the last assertion can check that this
		// already-open screen now shows the chosen address.
		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		Session.settle();
		AddressListActivity list = mList;
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_default).getVisibility());
		assertEquals("上海市上海市浦东新区张江路88号", ((TextView) row(list, 1).findViewById(R.id.tv_address)).getText().toString());
		((ListView) list.findViewById(R.id.lv_address)).performItemClick(row(list, 1), 1, 1);
		Session.settle();
		// The second seeded address is now the default and the first is cleared, leaving one
		// default.
		assertEquals(1, Session.state().addressesOf("940").get(1).is_default);
		assertEquals(0, Session.state().addressesOf("940").get(0).is_default);
		assertTrue(list.isFinishing());
		assertEquals("上海市上海市浦东新区张江路88号", text(purchase, R.id.tv_shouhuoren_address));
	}

	/** every field of the form but the region */
	private static void fill(AddressActivity add) {
		((EditText) add.findViewById(R.id.name)).setText("李娜");
		((EditText) add.findViewById(R.id.phone)).setText("13912345001");
		((EditText) add.findViewById(R.id.youbian)).setText("310000");
		((EditText) add.findViewById(R.id.detail_add)).setText("学院路1号");
		((EditText) add.findViewById(R.id.idcard)).setText("330106198506152826");
	}

	@Test
	public void addANewAddressWithTheRegionPicker() {
		mList.findViewById(R.id.bt_add_address).performClick();
		// The controller is kept, not just the activity, so the picker's answer can be delivered
		// through newIntent.
		ActivityController<AddressActivity> form = Robolectric.buildActivity(AddressActivity.class, next(mList, AddressActivity.class)).setup();
		AddressActivity add = form.get();
		fill(add);
		add.findViewById(R.id.tv_select_add).performClick();
		Activity picker = Robolectric.buildActivity(AddEditShengActivity.class, next(add, AddEditShengActivity.class)).setup().get();
		// Each pick moves one level down: after the province the title asks for the city, and the
		// district pick closes the picker.
		pick(picker, "湖北省");
		assertEquals("选择市", text(picker, R.id.title_tv));
		pick(picker, "武汉市");
		pick(picker, "洪山区");
		assertTrue(picker.isFinishing());
		// The picker started the form again with the region; newIntent hands that Intent to the
		// open form, which joins the three names with commas.
		form.newIntent(next(picker, AddressActivity.class));
		assertEquals("湖北省,武汉市,洪山区", text(add, R.id.tv_select_add));

		add.findViewById(R.id.bt_safe).performClick();
		Session.settle();
		List<State.Address> addresses = Session.state().addressesOf("940");
		// The new address is appended after the two seeded ones, so it is at index 2.
		assertEquals(3, addresses.size());
		assertEquals("学院路1号", addresses.get(2).address);
		assertEquals("洪山区", addresses.get(2).xianName);
		next(add, AddressListActivity.class);
	}

	@Test
	public void editingShowsTheAddressAndItsDeleteRemovesIt() {
		row(mList, 0).findViewById(R.id.tv_edit).performClick();
		Intent intent = next(mList, AddressActivity.class);
		// Editing is marked by status 1 in the Intent that the form is built from.
		assertEquals(1, intent.getIntExtra("status", 0));
		AddressActivity edit = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
		assertEquals("张伟", ((EditText) edit.findViewById(R.id.name)).getText().toString());
		assertEquals("浙江省,杭州市,西湖区", text(edit, R.id.tv_select_add));

		edit.findViewById(R.id.tv_delete).performClick();
		// Delete asks first; the confirm image of the latest alert dialog carries it out.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		Session.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Session.state().addressesOf("940").size());
		// Advances the looper clock 500 ms so a delayed close has run before the check.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void theFormChecksItsFieldsAndKeepsTheDefault() {
		AddressActivity add = Robolectric.buildActivity(AddressActivity.class).setup().get();
		((EditText) add.findViewById(R.id.name)).setText("李娜");
		// Only the name is filled, so saving is refused before any request.
		add.findViewById(R.id.bt_safe).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

		// The form reads the region from these application fields; they are set directly here
		// instead of through the picker.
		MyApplication application = (MyApplication) add.getApplication();
		application.sheng = "浙江省";
		application.shi = "杭州市";
		application.qu = "西湖区";
		((EditText) add.findViewById(R.id.phone)).setText("1391234");
		((EditText) add.findViewById(R.id.youbian)).setText("310000");
		((EditText) add.findViewById(R.id.detail_add)).setText("学院路1号");
		((EditText) add.findViewById(R.id.idcard)).setText("330106198506152826");
		// The phone has 7 digits, so the length check refuses it.
		add.findViewById(R.id.bt_safe).performClick();
		Session.settle();
		assertEquals("手机号码应为11位数字", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.phone)).setText("13912345001");
		((EditText) add.findViewById(R.id.idcard)).setText("330106198506152820");
		add.findViewById(R.id.bt_safe).performClick();
		Session.settle();
		assertEquals("身份证格式错误", ShadowToast.getTextOfLatestToast());
		// Neither refused save reached the backend.
		assertEquals(2, Session.state().addressesOf("940").size());

		row(mList, 0).findViewById(R.id.tv_edit).performClick(); // the default address
		AddressActivity edit = Robolectric.buildActivity(AddressActivity.class, next(mList, AddressActivity.class)).setup().get();
		// Tapping the default switch on the default address and saving must not clear its default.
		edit.findViewById(R.id.layout_set_default).performClick();
		edit.findViewById(R.id.bt_safe).performClick();
		Session.settle();
		assertEquals(1, Session.state().addressesOf("940").get(0).is_default);

		add = Robolectric.buildActivity(AddressActivity.class).setup().get(); // a new address after the edit
		fill(add);
		add.findViewById(R.id.bt_safe).performClick();
		Session.settle();
		// After the edit, the region set on the application no longer reaches a new form: filled
		// but given no region, it is refused and nothing is added.
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Session.state().addressesOf("940").size());
	}
}
