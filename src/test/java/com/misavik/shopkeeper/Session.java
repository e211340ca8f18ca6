package com.misavik.shopkeeper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.misavik.shopkeeper.backend.Backend;
import com.misavik.shopkeeper.backend.State;
import com.misavik.shopkeeper.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test helper: the backend stand-in, started once and back at its seed for each test, a seeded user
 * signed in as LoginActivity does it, and a wait for the backend's answers to reach the screen.
 */
public class Session {
	private static Backend backend;

	/** the backend stand-in at its seed, with the app pointed at it */
	public static Backend backend() {
		if (backend == null) {
			backend = Backend.start(0);
		}
		Backend.useFor(backend);
		backend.reset();
		forgetReceivers();
		return backend;
	}

	/** the support library keeps one broadcast manager per process: drop the receivers of earlier tests' screens */
	private static void forgetReceivers() {
		try {
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static State state() {
		return backend.state();
	}

	/**
	 * until the next backend(): the app's calls go to the stand-in's /Uploads files, where path answers with a
	 * page that is not JSON (as a proxy's error page would) and every other call is not found
	 */
	public static void answerPageFor(String path) {
		backend.state().uploads.put(path, "<html><body>502 Bad Gateway</body></html>".getBytes());
		System.setProperty("shopkeeper.api", backend.base() + "/Uploads");
	}

	/** saves what LoginActivity saves for a seeded user; regist_status as the login probes would set it */
	public static void signIn(String userId, int registStatus) {
		State.User user = backend().state().user(userId);
		android.content.Context context = RuntimeEnvironment.getApplication();
		SPUtils.saveString(context, "user_id", user.user_id);
		SPUtils.saveString(context, "store_id", user.store_id);
		SPUtils.saveInt(context, "level", user.level);
		SPUtils.saveInt(context, "is_agent", user.is_agent);
		SPUtils.saveInt(context, "regist_status", registStatus);
	}

	/** the agent 940 of store 225 */
	public static void signIn() {
		signIn("940", -1);
	}

	/** drags a pull-to-refresh list's wrapper up (load more) or down (reload), then settles */
	public static void pull(View ptr, boolean up) {
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, up ? 300 : 50, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, up ? 50 : 300, 0));
		settle();
	}

	/** runs the main looper until the backend and the screen have been quiet for a while */
	public static void settle() {
		int quiet = 0;
		int seen = -1;
		for (int i = 0; i < 400 && quiet < 20; i++) {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			boolean busy = !shadowOf(getMainLooper()).isIdle();
			shadowOf(getMainLooper()).idle();
			int calls = backend.state().calls.size();
			if (busy || calls != seen) {
				quiet = 0;
				seen = calls;
			} else {
				quiet++;
			}
		}
	}
}
