/*
 * Walks users through the registration steps that MainActivity shows on tab 0, one test per
 * regist_status value from 4 down to 0, plus one test of refused input. Each check covers the data
 * saved in the backend, the status stored in SPUtils under "regist_status" and the page shown
 * next. open signs a user in at a given status and builds MainActivity. click, type and text find
 * their views through shownView, which matches only visible views, because hidden pages keep views
 * with the same ids. Photos are blank PNG temp files fed back through the popup's gallery or
 * camera entry via receiveResult, with a settle after each action.
 */
package com.misavik.shopkeeper.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavik.shopkeeper.MainActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.activity.LoginActivity;
import com.misavik.shopkeeper.backend.State;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.widget.DialogUploadImgError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** the registration steps that MainActivity shows on tab 0 for a non-agent, by regist_status */
@RunWith(RobolectricTestRunner.class)
public class RegistrationStepsTest {
	/**
	 * The current main screen; each open replaces it, and the refusal test opens three in a row.
	 */
	private MainActivity mAct;

	@Before
	public void setUp() {
		// MyApplication.uri is cleared before every test. The tests that need it set it themselves
		// before open.
		Session.backend();
		MyApplication.uri = null;
	}

	@Test
	public void step4TheInvitationCodeOfTheQrCodeLeadsToTheBankCard() {
		// At step 4 a valid code is saved on user 950, the stored status moves to 3 and the
		// bank-card page follows.
		open("950", 4);
		assertEquals("填写邀请码", text(R.id.title_tv));
		type(R.id.et_code, "RRZG2016");
		click(R.id.next);
		assertEquals("RRZG2016", Session.state().user("950").code);
		assertEquals(3, SPUtils.getInt(mAct, "regist_status", -1));
		assertEquals("添加银行卡", text(R.id.title_tv));
	}

	@Test
	public void step3TheBankCardLeadsToThePhotoWithTheIdCard() {
		// At step 3 the card number is saved on user 951, the status becomes 2 and the photo
		// button becomes visible.
		open("951", 3);
		type(R.id.et_kaihu_name, "赵六");
		type(R.id.et_wangdian, "杭州西湖支行");
		type(R.id.et_card_num, "6222021202009876543");
		click(R.id.next);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertEquals("6222021202009876543", Session.state().user("951").bank.bank_card);
		assertEquals(2, SPUtils.getInt(mAct, "regist_status", -1));
		assertNotNull(shownView(R.id.take_img));
	}

	@Test
	public void step2ThePhotoWithTheIdCardLeadsToTheDetails() throws Exception {
		open("952", 2);
		// At step 2 the take_img button opens the photo popup. A 40x60 pick moves the status to 1,
		// and the detail page shows the picture.
		click(R.id.take_img);
		pick(photo(40, 60));
		assertEquals(1, SPUtils.getInt(mAct, "regist_status", -1));
		assertNotNull(((ImageView) shownView(R.id.renzheng_img1)).getDrawable());
	}

	@Test
	public void step1TheDetailsAndThreePhotosAreUploadedAndLoginSaysSubmitted() throws Exception {
		fillTheDetails();
		click(R.id.upload);
		// The upload spans several rounds, so this settles up to 10 times until user 952 has an
		// id_card.
		for (int i = 0; i < 10 && Session.state().user("952").id_card == null; i++) Session.settle();
		State.IdCard card = Session.state().user("952").id_card;
		assertEquals("王强", card.card_name);
		// The card's front photo refers to an upload the backend kept. The status is 0, and the
		// main screen hands over to the login screen.
		assertTrue(Session.state().uploads.containsKey(card.card_front));
		assertEquals(0, SPUtils.getInt(mAct, "regist_status", -1));
		Intent next = shadowOf(mAct).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen, built from that intent, shows the submitted-for-review dialog.
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交成功，请等待审核，审核通过后客服人员将会通知您。", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void step1APhotoTheServerRefusesShowsTheErrorAndSubmitsNothing() throws Exception {
		fillTheDetails();
		new FileOutputStream(new File(mAct.getCacheDir(), "idcard_back.jpg")).close(); // empty: UploadImg answers status 0
		click(R.id.upload);
		// Settles up to 10 times until the upload-error dialog appears, then once more before the
		// asserts. The addIDCard path must never be requested.
		for (int i = 0; i < 10 && !(ShadowDialog.getLatestDialog() instanceof DialogUploadImgError); i++) Session.settle();
		Session.settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogUploadImgError);
		assertFalse(Session.state().calls.contains("/FInterface/Login/addIDCard"));
	}

	/** the real-name detail page of user 952 with its name, ID number and three photos */
	private void fillTheDetails() throws Exception {
		// The detail page reads MyApplication.uri when it opens, so it is set first, here to a
		// fresh 40x60 photo.
		MyApplication.uri = Uri.fromFile(photo(40, 60)).toString();
		open("952", 1);
		type(R.id.et_name, "王强");
		type(R.id.et_idcard, "11010519900307451X");
		// The front photo is picked before the back, each through the same popup.
		click(R.id.idcard_forward);
		pick(photo(60, 40));
		click(R.id.idcard_back);
		pick(photo(60, 40));
	}

	@Test
	public void step0UnderReviewStaysOnTabs0And2Only() {
		// Status 0 shows the 待审核 page on tab 0.
		open("953", 0);
		assertEquals("待审核", text(R.id.title_tv));
		tab(3);
		View title = shownView(R.id.title_tv);
		// After switching to tab 3 the 待审核 title is either gone or shows other text. Switching to
		// tab 2 brings it back.
		assertTrue(title == null || !"待审核".equals(((TextView) title).getText().toString()));
		tab(2);
		assertEquals("待审核", text(R.id.title_tv));
	}

	@Test
	public void theStepsRefuseEmptyOrInvalidInput() throws Exception {
		open("950", 4);
		// An empty code and an unknown code are refused, and user 950's code stays an empty
		// string.
		assertEquals("请填写邀请码", toastAfterClick(R.id.next));
		type(R.id.et_code, "NOSUCHCODE");
		assertEquals("邀请码无效", toastAfterClick(R.id.next));
		assertEquals("", Session.state().user("950").code);

		open("951", 3);
		assertEquals("选项不能为空", toastAfterClick(R.id.next));
		type(R.id.et_kaihu_name, "赵六");
		type(R.id.et_wangdian, "杭州西湖支行");
		// A card number with letters fails, and the page stays on 添加银行卡.
		type(R.id.et_card_num, "6222abc");
		assertEquals("添加失败", toastAfterClick(R.id.next));
		assertEquals("添加银行卡", text(R.id.title_tv));

		MyApplication.uri = Uri.fromFile(photo(40, 60)).toString();
		open("952", 1);
		assertEquals("请填写姓名和身份证", toastAfterClick(R.id.upload));
		type(R.id.et_name, "王强");
		// This ID number differs from the accepted one below only in its last character.
		type(R.id.et_idcard, "110105199003074510");
		assertEquals("身份证格式错误", toastAfterClick(R.id.upload));
		type(R.id.et_idcard, "11010519900307451X");
		assertEquals("请上传完整照片信息", toastAfterClick(R.id.upload));
		click(R.id.idcard_forward);
		pick(photo(60, 40));
		click(R.id.idcard_back);
		// The camera is cancelled for the back photo, so one photo is missing: no UploadImg
		// request is made and no id_card is saved.
		cancelCamera();
		click(R.id.upload);
		assertFalse(Session.state().calls.contains("/FInterface/Image/UploadImg"));
		assertNull(Session.state().user("952").id_card);
	}

	/** signs the user in at the step and opens tab 0 of the main screen */
	private void open(String user, int registStatus) {
		// Signs in as the user with the given regist_status.
		Session.signIn(user, registStatus);
		mAct = Robolectric.buildActivity(MainActivity.class).setup().get();
		Session.settle();
		// The steps live on tab 0.
		tab(0);
	}

	private void tab(int index) {
		((ViewGroup) mAct.findViewById(R.id.tab_widget)).getChildAt(index).performClick();
		Session.settle();
	}

	/** picks the photo in the popup's 相册 and hands it back to the main screen */
	private void pick(File photo) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
		// The 相册 entry starts the gallery for a result with request code 10; the picked file
		// returns as the result's data URI.
		ShadowActivity.IntentForResult gallery = shadowOf(mAct).getNextStartedActivityForResult();
		assertEquals(10, gallery.requestCode);
		shadowOf(mAct).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Session.settle();
	}

	/** opens the popup's 拍照 and leaves the camera without a photo */
	private void cancelCamera() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
		// The 拍照 entry uses request code 11. It is answered with RESULT_CANCELED and no data.
		ShadowActivity.IntentForResult camera = shadowOf(mAct).getNextStartedActivityForResult();
		assertEquals(11, camera.requestCode);
		shadowOf(mAct).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		Session.settle();
	}

	private static File photo(int w, int h) throws Exception {
		// A w-by-h RGB PNG in a temp file, removed when the JVM exits.
		File f = File.createTempFile("photo", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private String toastAfterClick(int id) {
		click(id);
		return ShadowToast.getTextOfLatestToast();
	}

	private void click(int id) {
		shownView(id).performClick();
		Session.settle();
	}

	private void type(int id, String text) {
		((EditText) shownView(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) shownView(id)).getText().toString();
	}

	/** the view with the id on the page the user sees (the hidden pages keep theirs) */
	private View shownView(int id) {
		return shownView(mAct.getWindow().getDecorView(), id);
	}

	/**
	 * Depth-first in child order; returns the first view with the id for which isShown() holds,
	 * which needs the view and all its ancestors visible. Returns null when none matches.
	 */
	private static View shownView(View v, int id) {
		if (v.getId() == id && v.isShown()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shownView(((ViewGroup) v).getChildAt(i), id);
				if (found != null) return found;
			}
		return null;
	}
}
