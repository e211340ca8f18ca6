/*
 * Stand-in for JPush's JPushInterface: there is no push service here. init does nothing, the registration id
 * is "", setAlias/setTags answer their callback later on the main looper with code 0, and stopPush/resumePush
 * keep a flag (in the app's preferences, so it lasts like JPush's own setting) that isPushStopped reads.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public final class JPushInterface {

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_STOPPED = "push_stopped";

	private JPushInterface() {
	}

	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		answer(callback, alias, null);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		answer(callback, null, tags);
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
		}
	}
}
