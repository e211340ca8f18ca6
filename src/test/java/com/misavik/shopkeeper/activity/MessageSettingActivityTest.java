/*
 * Checks that the push switch on MessageSettingActivity is stored in preferences and passed on to
 * JPush, and that a fresh activity reads the stored value back.
 */
package com.misavik.shopkeeper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {

	@Test
	public void pushSwitchIsKeptAndHandedToThePushService() {
		MessageSettingActivity setting = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
		Switch push = (Switch) setting.findViewById(R.id.sw_push);
		// The switch starts on when nothing has been stored yet.
		assertTrue(push.isChecked());

		// Turning the switch off stops push and stores 0 under "push_open"; the default of 1 given
		// to getInt means a missing key reads as on.
		push.performClick();
		assertTrue(JPushInterface.isPushStopped(setting));
		assertEquals(0, SPUtils.getInt(setting, "push_open", 1));
		// A new instance must restore the off state from preferences.
		setting = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
		push = (Switch) setting.findViewById(R.id.sw_push);
		assertFalse(push.isChecked());

		// Turning the switch back on resumes push.
		push.performClick();
		assertFalse(JPushInterface.isPushStopped(setting));
	}
}
