/*
 * Robolectric tests for the registration screen: sending an SMS code, registering with it, opening
 * the terms page, and each refusal the form gives before an account exists. setUp only resets the
 * backend, as no one needs to be signed in, and builds a fresh screen. Tests type, click, settle
 * so the backend's answers are handled, then compare the latest toast and the backend state. The
 * correct code is read from that state.
 */
package com.misavik.shopkeeper.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CreateDaZhangGuiActivityTest {
	private CreateDaZhangGuiActivity mAct;

	@Before
	public void setUp() {
		Session.backend();
		mAct = Robolectric.buildActivity(CreateDaZhangGuiActivity.class).setup().get();
	}

	@Test
	public void registeringVerifiesTheSmsCodeCreatesTheAccountAndReturnsToLogin() {
		type(R.id.et_phone_num, "13600000009");
		mAct.findViewById(R.id.tv_send_code).performClick();
		Session.settle();
		// settle runs only ready tasks; one second of looper time lets the countdown show 60
		// seconds while the button stays disabled.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView send = (TextView) mAct.findViewById(R.id.tv_send_code);
		assertEquals("60秒", send.getText().toString());
		assertFalse(send.isEnabled());

		// The code the backend recorded for this phone is typed back, so the check passes.
		type(R.id.et_sms_code, Session.state().smsCodes.get("13600000009"));
		type(R.id.et_pwd, "abc123");
		type(R.id.et_pwd_confirm, "abc123");
		// Clicking this row ticks the terms; without it registration stops at the terms toast, as
		// the refusal test shows.
		mAct.findViewById(R.id.temp_accept_clause).performClick();
		mAct.findViewById(R.id.bt_regist).performClick();
		Session.settle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The account is named by the phone number and holds the chosen password.
		assertEquals("abc123", Session.state().userByName("13600000009").password);
		assertEquals(LoginActivity.class.getName(), shadowOf(mAct).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mAct.isFinishing());
	}

	@Test
	public void theTermsOpenTheClausePage() throws Exception {
		mAct.findViewById(R.id.tv_clause).performClick();
		assertEquals(ClauseActivity.class.getName(), shadowOf(mAct).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity only records the start, so the clause page is built separately.
		ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class).setup().get();
		assertEquals("服务条款", ((TextView) clause.findViewById(R.id.title_tv)).getText().toString());
		String url = shadowOf((WebView) clause.findViewById(R.id.wv_help)).getLastLoadedUrl();
		// Reads the loaded URL in full to check it really serves the terms text; the URL must be
		// reachable from the test.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("人人掌柜服务条款"));
		}
		clause.findViewById(R.id.iv_back_black).performClick();
		assertTrue(clause.isFinishing());
	}

	@Test
	public void registrationRefusesUntickedTermsEmptyFieldsUnequalPasswordsABadPhoneAndAWrongCode() {
		// With the phone empty, sending a code is refused before any request.
		assertEquals("请填写正确手机号码", toastAfterClick(R.id.tv_send_code));
		// Checks run in order: terms, empty fields, equal passwords, phone length, then the code
		// on the backend; each step below fixes only the previous failure.
		assertEquals("请勾选《人人掌柜服务条款》", toastAfterClick(R.id.bt_regist));
		((android.widget.CheckBox) mAct.findViewById(R.id.cb_clause)).setChecked(true);
		assertEquals("选项不能为空", toastAfterClick(R.id.bt_regist));
		type(R.id.et_phone_num, "12345");
		type(R.id.et_sms_code, "111111");
		type(R.id.et_pwd, "abc123");
		type(R.id.et_pwd_confirm, "abc124");
		assertEquals("两次输入密码不一致", toastAfterClick(R.id.bt_regist));
		type(R.id.et_pwd_confirm, "abc123");
		assertEquals("手机号码应为11位数字", toastAfterClick(R.id.bt_regist));
		type(R.id.et_phone_num, "13600000009");
		mAct.findViewById(R.id.tv_send_code).performClick();
		Session.settle();
		// A code was sent but a different one was typed, so the backend refuses it and no account
		// is made.
		assertEquals("验证码错误", toastAfterClick(R.id.bt_regist));
		assertEquals(null, Session.state().userByName("13600000009"));
		mAct.findViewById(R.id.tv_to_login).performClick();
		assertTrue(mAct.isFinishing());
	}

	/** clicks the view, lets the screen and the backend answer, and gives the latest toast */
	private String toastAfterClick(int id) {
		mAct.findViewById(id).performClick();
		Session.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	private void type(int id, String text) {
		((EditText) mAct.findViewById(id)).setText(text);
	}
}
