/*
 * Checks the picture-source popup. The test expects showWindow alone to record no popup window.
 * Once the popup is shown at a location, its camera and gallery items each close it and start an
 * activity for result from the host. The camera request uses code 11, the capture action and an
 * output URI for cam_cache_img.jpg in external storage. The gallery request uses code 10 and
 * ACTION_PICK.
 */
package com.misavik.shopkeeper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PopUpGetImgTest {

	@Test
	public void cameraAndGalleryStartFromTheActivityWithTheirRequestCodes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A content view is set so showAtLocation has a parent view attached to a window.
		FrameLayout main = new FrameLayout(activity);
		activity.setContentView(main);
		PopUpGetImg popup = new PopUpGetImg(activity);
		popup.showWindow();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		popup.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The application shadow records the latest popup window, which is the one just shown. The
		// second showing is expected to reuse this same object.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		item(window, "拍照").performClick();
		// Idling the main looper runs any posted work, so the dismissal has happened before
		// isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(window.isShowing());
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cam_cache_img.jpg")),
				camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		popup.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		item(window, "相册").performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, gallery.requestCode);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
	}

	/**
	 * Casts every child of the content view to TextView; a label that is not found fails the test
	 * with that label as the message.
	 */
	private static TextView item(PopupWindow window, String text) {
		ViewGroup content = (ViewGroup) window.getContentView();
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView item = (TextView) content.getChildAt(i);
			if (text.equals(item.getText().toString())) {
				return item;
			}
		}
		throw new AssertionError(text);
	}
}
