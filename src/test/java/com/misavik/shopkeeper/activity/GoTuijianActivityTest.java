/*
 * Robolectric tests for recommending a friend: a valid name and phone are stored by the backend,
 * and the friends list shows them once the form's result comes back. A bad phone keeps the form
 * open. Both tests sign in first, which reseeds the backend with two recommendations.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoTuijianActivityTest {

	/**
	 * Returns the same activity so callers can chain checks after the backend's answer is handled.
	 */
	private static GoTuijianActivity submit(GoTuijianActivity go, String name, String phone) {
		((EditText) go.findViewById(R.id.et_name)).setText(name);
		((EditText) go.findViewById(R.id.et_phone)).setText(phone);
		go.findViewById(R.id.bt_submit).performClick();
		Session.settle();
		return go;
	}

	@Test
	public void recommendedFriendIsListedAfterReturn() {
		Session.signIn();
		TuijianFriendActivity friends = Robolectric.buildActivity(TuijianFriendActivity.class).setup().get();
		Session.settle();
		friends.findViewById(R.id.bt_tuijian).performClick();
		// The friends screen starts the form for a result; the recorded request both builds the
		// form and hands the result back.
		ShadowActivity.IntentForResult started = shadowOf(friends).getNextStartedActivityForResult();
		GoTuijianActivity go = Robolectric.buildActivity(GoTuijianActivity.class, started.intent).setup().get();
		submit(go, "王芳", "13600000009");
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		assertTrue(go.isFinishing());
		assertEquals(1, shadowOf(go).getResultCode());
		// Appended after the two seeded recommendations, so it sits at index 2.
		assertEquals("王芳", Session.state().recommends.get(2).recommend_name);

		// Delivers result code 1, as the form set it; after settle the list shows three rows.
		shadowOf(friends).receiveResult(started.intent, 1, null);
		Session.settle();
		ListView list = (ListView) friends.findViewById(R.id.lv_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("王芳", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void refusedPhoneKeepsTheForm() {
		Session.signIn();
		GoTuijianActivity go = submit(Robolectric.buildActivity(GoTuijianActivity.class).setup().get(), "王芳", "123");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(go.isFinishing());
		// The refused phone added nothing to the backend.
		assertEquals(2, Session.state().recommends.size());
	}
}
