/*
 * Stand-in for the app's PlatformLoginUtils, its wrapper of Umeng's QQ/WeChat sign-in (not rebuilt): there is
 * no platform client here, so login answers on the main looper with onStart and then onError.
 */
package com.misavik.shopkeeper.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class PlatformLoginUtils {

	public PlatformLoginUtils(Activity activity) {
	}

	public void login(final SHARE_MEDIA media, final SocializeListeners.UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onStart(media);
			listener.onError(new SocializeException(media + " sign-in failed: no platform client here"), media);
		});
	}
}
