/*
 * Robolectric tests for the login screen: it is the launcher under MyApplication, and an agent
 * reaches the main screen and signs in to chat. A non-agent's saved registration step comes from
 * the backend's probes, while a wrong password or a third-party sign-in shows an error without
 * leaving. setUp only resets the backend. The login helper types, clicks and settles, so answers
 * are handled before the checks.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.misavik.shopkeeper.MainActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.im.UserUtils;
import com.misavik.shopkeeper.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		Session.backend();
	}

	@Test
	public void theLauncherIsTheLoginScreenUnderMyApplication() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.misavik.shopkeeper");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(act.getApplication() instanceof MyApplication);
		// MyApplication's static context must be this app's context once an activity exists.
		assertEquals(act.getApplicationContext(), MyApplication.getContext());
		assertEquals("登录", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("注册", ((TextView) act.findViewById(R.id.tv_setting)).getText().toString());
	}

	@Test
	public void anAgentLandsOnTheMainScreenAndSignsInToChat() {
		// Cleared so the check below proves this login set the chat name, "hx" before user id 940.
		UserUtils.username = null;
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(act, R.id.et_id, "13812345678");
		// The button stays disabled until both fields have text.
		assertFalse(act.findViewById(R.id.bt_login).isEnabled());
		type(act, R.id.et_pwd, "123456");
		assertTrue(act.findViewById(R.id.bt_login).isEnabled());
		act.findViewById(R.id.bt_login).performClick();
		Session.settle();
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		assertEquals("225", SPUtils.getString(act, "store_id", ""));
		assertEquals(1, SPUtils.getInt(act, "is_agent", -1));
		assertEquals("hx940", UserUtils.username);
	}

	@Test
	public void aNonAgentLandsOnTheRegistrationStepTheProbesAnswer() {
		// Each pair is a seeded non-agent phone and the regist_status its probes must save;
		// assertEquals names the phone on failure.
		String[][] cases = { { "13700000001", "4" }, { "13700000002", "3" }, { "13700000003", "2" }, { "13700000004", "0" } };
		for (String[] c : cases) {
			LoginActivity act = login(c[0], "123456");
			assertEquals(c[0], Integer.parseInt(c[1]), SPUtils.getInt(act, "regist_status", -1));
			assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		}
		// At least one case reached the ID-card probe.
		assertTrue(Session.state().calls.contains("/FInterface/Login/GetIdCard"));
	}

	@Test
	public void aWrongPasswordShowsTheBackendsMessage() {
		LoginActivity act = login("13812345678", "000000");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void qqAndWechatSignInSayThatNoPlatformClientIsHere() {
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int id : new int[] { R.id.iv_qq, R.id.iv_wechat }) {
			// Reset before each click so the previous toast cannot pass the check.
			ShadowToast.reset();
			act.findViewById(id).performClick();
			Session.settle();
			// No client app for either platform is here, so both buttons end with the
			// authorization error toast.
			assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}

	private static LoginActivity login(String id, String pwd) {
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(act, R.id.et_id, id);
		type(act, R.id.et_pwd, pwd);
		act.findViewById(R.id.bt_login).performClick();
		Session.settle();
		return act;
	}

	private static void type(LoginActivity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}
}
