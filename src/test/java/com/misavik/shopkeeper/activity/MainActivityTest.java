/*
 * Drives MainActivity under Robolectric for three kinds of signed-in user and for the update check
 * made at startup. Each test signs in through Session, builds the activity with start() and
 * switches pages with tab(). It then checks which page is visible by reading MainActivity's
 * private fragment fields through shown(). Session.settle() follows every build and click so the
 * checks see the results of the server calls those actions cause. Session.state() exposes the
 * server-side records, such as the paths that were called and the versions on offer.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavik.shopkeeper.MainActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs before each test; each test signs in itself, because the sign-in arguments differ
	 * between tests.
	 */
	@Before
	public void setUp() {
		Session.backend();
	}

	/**
	 * Tabs are the children of tab_widget, picked by index; this user starts on the category page
	 * without any click.
	 */
	@Test
	public void anAgentsFourTabsSwitchPagesAndBackLeaves() throws Exception {
		Session.signIn();
		MainActivity act = start();
		assertTrue(shown(act, "mCategoryFragment"));
		tab(act, 2);
		assertTrue(shown(act, "mHomeFragment"));
		assertFalse(shown(act, "mCategoryFragment"));
		tab(act, 1);
		assertTrue(shown(act, "mTeamFragment"));
		tab(act, 3);
		assertTrue(shown(act, "mineFragment"));
		assertFalse(shown(act, "mTeamFragment"));
		tab(act, 1);
		// After all four pages have been opened, center_layout holds four children, so each page
		// is added once and then shown or hidden rather than replaced.
		assertEquals(4, ((ViewGroup) act.findViewById(R.id.center_layout)).getChildCount());
		// onKeyDown must report the back key as handled and finish the activity.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(act.isFinishing());
	}

	@Test
	public void aNonAgentStartsOnTheTeamTabAndSeesTheRegistrationStepOnTabs0And2() throws Exception {
		// This user has no category page: tabs 0 and 2 both lead to the registration step, and no
		// other screen is opened.
		Session.signIn("951", 3);
		MainActivity act = start();
		assertTrue(shown(act, "mTeamFragment"));
		tab(act, 0);
		assertTrue(shown(act, "mBankcardFrag"));
		assertFalse(shown(act, "mTeamFragment"));
		tab(act, 3);
		assertFalse(shown(act, "mBankcardFrag"));
		tab(act, 2);
		assertTrue(shown(act, "mBankcardFrag"));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void aNonAgentWithoutARegistrationStatusIsSentBackToLogin() {
		// With -1 as the status, the activity shows a toast and opens LoginActivity.
		Session.signIn("950", -1);
		MainActivity act = start();
		assertEquals("注册状态获取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theUpdateCheckOffersOnlyANewerVersionComparedPartByPart() {
		Session.signIn();
		start();
		// The first launch asks the version endpoint, and with no versions in the state it shows
		// no dialog.
		assertTrue(Session.state().calls.contains("/portal/version/applicationversion/findnewversion"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		State.Version v = new State.Version();
		v.id = "14";
		v.code = "1.3.10";
		v.description = "1.3.10";
		Session.state().versions.add(v);
		// Once the server offers 1.3.10, a second launch must show the update dialog; confirming
		// it requests the download path by the version's id, 14.
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，请及时更新！", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.iv_dialog_confirm).performClick();
		Session.settle();
		assertTrue(Session.state().calls.contains("/portal/version/applicationversion/findnewversionpath/14"));

		Session.state().versions.clear();
		v.code = "1.3"; // two parts, as 1.3.4 begins
		Session.state().versions.add(v);
		// The dialog is captured before launching again, so assertSame proves that the launch
		// offering 1.3 shows no new dialog.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		start();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * setup() runs create, start and resume; settle() follows so the assertions see what startup
	 * fetched.
	 */
	private static MainActivity start() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		Session.settle();
		return act;
	}

	private static void tab(MainActivity act, int index) {
		((ViewGroup) act.findViewById(R.id.tab_widget)).getChildAt(index).performClick();
		Session.settle();
	}

	/** whether MainActivity's page in the named field is added and not hidden */
	private static boolean shown(MainActivity act, String field) throws Exception {
		// Fields are looked up by name, so renaming one in MainActivity makes this throw
		// NoSuchFieldException.
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		Fragment page = (Fragment) f.get(act);
		// A null field means the page was never created, which counts as not shown.
		return page != null && page.isAdded() && !page.isHidden();
	}
}
