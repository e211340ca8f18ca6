/*
 * Tests the shop settings screen and the screens it opens: share, a preview of the shop's goods,
 * and decoration. In decoration a cover is picked from server backgrounds or from a cropped local
 * picture, then previewed, uploaded and saved. setUp signs in and opens the settings, which store
 * the shop info as a serialized ShopFirstInfo that cachedCover() reads back. Navigation goes
 * through next() and open(), which check the class of the started activity before building it from
 * the same intent. Saves are checked both in Session's server state for store 225 and in that
 * cache.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.vo.ShopFirstInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;

/** 店铺设置 and the shop screens it opens: decoration, preview, share */
@RunWith(RobolectricTestRunner.class)
public class ShopSettingActivityTest {
	/**
	 * Built and settled before each test, so the shop cache exists when a test starts unless the
	 * test deletes it.
	 */
	private ShopSettingActivity mSetting;

	@Before
	public void setUp() {
		Session.signIn();
		mSetting = Robolectric.buildActivity(ShopSettingActivity.class).setup().get();
		Session.settle();
	}

	/**
	 * Takes the intent the activity started, checks its target, builds that activity from it and
	 * settles afterwards.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> next) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(next, intent).setup().get();
		Session.settle();
		return activity;
	}

	/**
	 * Clicks the view and follows the activity it starts.
	 */
	private static <T extends Activity> T open(Activity from, int id, Class<T> next) {
		from.findViewById(id).performClick();
		return next(from, next);
	}

	/**
	 * Reads the cached shop info and returns its cover path, so tests can check that a save
	 * updated the cache as well as the server.
	 */
	private String cachedCover() throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(mSetting.getCacheDir().getPath() + "shop.txt"));
		ShopFirstInfo info = (ShopFirstInfo) in.readObject();
		in.close();
		return info.getData().getStore().getBg_logo();
	}

	@Test
	public void settingsCacheTheShopAndOpenDecorationAndShare() throws Exception {
		// Opening the settings cached the shop with its current cover.
		assertEquals("/storebg/20071279448431_2.jpg", cachedCover());
		mSetting.findViewById(R.id.tv_decoration).performClick();
		assertEquals(DecorationActivity.class.getName(), shadowOf(mSetting).getNextStartedActivity().getComponent().getClassName());

		// Share opens with its title and leads on to MessageActivity.
		ShopShareActivity share = open(mSetting, R.id.tv_share, ShopShareActivity.class);
		assertEquals("店铺分享", ((TextView) share.findViewById(R.id.title_tv)).getText().toString());
		share.findViewById(R.id.iv_message).performClick();
		assertEquals(MessageActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void previewListsTheShopsGoodsAndOpensOne() {
		StoreInfoSettiongActivity preview = open(mSetting, R.id.tv_preview, StoreInfoSettiongActivity.class);
		assertEquals("张掌柜的小店", ((TextView) preview.findViewById(R.id.tv_store_def_name)).getText().toString());
		GridView grid = (GridView) preview.findViewById(R.id.gv_product_list);
		// The preview lists every goods item in store 225's listed set.
		assertEquals(Session.state().store("225").listed.size(), grid.getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		// Each price is shown as ¥ followed by the goods price from the state.
		assertEquals("¥" + Session.state().goods("1").price,
				((TextView) first.findViewById(R.id.tv_product_list_new_price)).getText().toString());
		// Tapping a goods picture opens its details, with the goods id as an extra.
		first.findViewById(R.id.iv_product_list_pic).performClick();
		Intent intent = shadowOf(preview).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("_goods_id"));

		// The index endpoint now answers with a page instead of JSON, so opening the preview again
		// shows a failure toast.
		Session.answerPageFor("/FInterface/Index/index");
		open(mSetting, R.id.tv_preview, StoreInfoSettiongActivity.class);
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void decorationSavesABackgroundChosenFromTheServer() throws Exception {
		DecorationActivity decoration = open(mSetting, R.id.tv_decoration, DecorationActivity.class);
		// Confirm stays disabled until the cover changes.
		assertFalse(decoration.findViewById(R.id.tv_confirm).isClickable()); // nothing changed yet
		decoration.findViewById(R.id.iv_bg).performClick();
		// Choosing the server pictures finishes this screen and opens ChooseBgActivity.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_netpic).performClick();
		assertTrue(decoration.isFinishing());
		ChooseBgActivity choose = next(decoration, ChooseBgActivity.class);

		((GridView) choose.findViewById(R.id.gv_bg)).performItemClick(null, 0, 0);
		// Picking background 0 opens a new DecorationActivity with that choice.
		decoration = next(choose, DecorationActivity.class);
		decoration.findViewById(R.id.tv_confirm).performClick();
		Session.settle();
		// Saving writes the chosen path to store 225 and to the cache, then disables confirm
		// again.
		assertEquals("/storebg/20071279448431_1.jpg", Session.state().store("225").bg_logo);
		assertEquals("/storebg/20071279448431_1.jpg", cachedCover());
		assertFalse(decoration.findViewById(R.id.tv_confirm).isClickable());
	}

	@Test
	public void localPictureIsCroppedPreviewedUploadedAndSaved() throws Exception {
		DecorationActivity decoration = open(mSetting, R.id.tv_decoration, DecorationActivity.class);
		decoration.findViewById(R.id.iv_bg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_localpic).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(decoration).getNextStartedActivityForResult();
		// The local picture option opens the gallery with ACTION_PICK, for a result.
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		// Returning a picked image starts the crop activity, also for a result.
		shadowOf(decoration).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
		ShadowActivity.IntentForResult crop = shadowOf(decoration).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Creates crop_cover.png in external storage, a 60 × 90 PNG, before the crop result
		// arrives, so the next steps have a cropped picture to show and upload.
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "crop_cover.png"));
		Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(decoration).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// The crop result opens the preview screen.
		ShopBgPreShowActivity preShow = next(decoration, ShopBgPreShowActivity.class);
		// Confirming the preview uploads the picture and returns to decoration with the uploaded
		// path in the imageId extra.
		preShow.findViewById(R.id.tv_confirm).performClick();
		Session.settle();
		decoration = next(preShow, DecorationActivity.class);
		String uploaded = decoration.getIntent().getStringExtra("imageId");
		// The uploaded path lies under /storebg/ and is recorded in the state's uploads.
		assertTrue(uploaded.startsWith("/storebg/") && Session.state().uploads.containsKey(uploaded));
		// Confirming then saves that path as the store's cover.
		decoration.findViewById(R.id.tv_confirm).performClick();
		Session.settle();
		assertEquals(uploaded, Session.state().store("225").bg_logo);
	}

	@Test
	public void coverIsSavedWithoutACachedShopAndACancelledCropChangesNothing() throws Exception {
		// Deletes the cached shop so the save has to work without it.
		new File(mSetting.getCacheDir().getPath() + "shop.txt").delete();
		// Opens decoration directly with a cover different from the current one, so confirm is
		// enabled without picking anything.
		Intent other = new Intent(mSetting, DecorationActivity.class).putExtra("imageId", "/storebg/20071279448431_1.jpg");
		DecorationActivity decoration = Robolectric.buildActivity(DecorationActivity.class, other).setup().get();
		decoration.findViewById(R.id.tv_confirm).performClick();
		Session.settle();
		assertEquals("/storebg/20071279448431_1.jpg", Session.state().store("225").bg_logo);
		// The save still succeeds, and the dialog shown during it is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		decoration.findViewById(R.id.iv_bg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_localpic).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(decoration).getNextStartedActivityForResult();
		shadowOf(decoration).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(decoration).getNextStartedActivityForResult();
		// A cancelled crop opens no preview and leaves decoration open.
		shadowOf(decoration).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertEquals(crop.intent, shadowOf(decoration).getNextStartedActivity()); // no preview after it
		assertFalse(decoration.isFinishing());
	}

	@Test
	public void unchangedCoverIsRefusedPlainCoverIsSavedAndPreviewOpensTheShopPage() throws Exception {
		Intent same = new Intent(mSetting, DecorationActivity.class).putExtra("imageId", "/storebg/20071279448431_2.jpg");
		// The imageId equals the current cover, so there is nothing to save.
		DecorationActivity decoration = Robolectric.buildActivity(DecorationActivity.class, same).setup().get();
		Session.settle();
		decoration.findViewById(R.id.tv_confirm).performClick();
		Session.settle();
		// Confirm is refused with a toast.
		assertEquals("封面未发生改变", ShadowToast.getTextOfLatestToast());

		decoration.findViewById(R.id.iv_right).performClick(); // the page without a picture
		// Choosing the page without a picture counts as a change, so confirm becomes clickable.
		assertTrue(decoration.findViewById(R.id.tv_confirm).isClickable());
		decoration.findViewById(R.id.tv_confirm).performClick();
		Session.settle();
		// The cover is saved as an empty path, both on the server and in the cache.
		assertEquals("", Session.state().store("225").bg_logo);
		assertEquals("", cachedCover());

		// The preview button opens H5ShowActivity with the shop page URL for store 225.
		decoration.findViewById(R.id.tv_prelook).performClick();
		Intent web = shadowOf(decoration).getNextStartedActivity();
		assertEquals(H5ShowActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("店铺预览", web.getStringExtra("title"));
		assertEquals("https://api.shop.example/Index/indexForApp?store_id=225", web.getStringExtra("url"));
	}
}
