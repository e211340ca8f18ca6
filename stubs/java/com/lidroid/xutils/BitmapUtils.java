/*
 * Stand-in for xUtils 2's BitmapUtils: display(view, uri[, callback]) loads the image off the UI thread
 * (through Net, so the shopkeeper.api setting applies), decodes it with BitmapFactory (downsampled to at most
 * MAX_SIDE pixels a side) and keeps it in a small memory cache shared by all instances, so an instance costs
 * nothing to make. The view's latest requested uri is kept in a view tag; a load whose uri is no longer the
 * view's latest (a recycled row) is dropped. Without a callback the bitmap is set on the view; with one,
 * onLoadCompleted is called instead, or onLoadFailed(view, uri, null). A uri ending in "null" simply fails.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.net.HttpURLConnection;
import java.util.Objects;

public class BitmapUtils {

	/** View tag key holding the latest uri asked for a view (an id in no package's range, so it clashes with none). */
	private static final int URI_TAG = 0x7e0b0001;
	private static final int TIMEOUT = 15000;
	private static final int MAX_SIDE = 1024;
	private static final BitmapDisplayConfig CONFIG = new BitmapDisplayConfig();
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		Object previous = container.getTag(URI_TAG);
		container.setTag(URI_TAG, uri);
		Bitmap cached = uri == null ? null : CACHE.get(uri);
		if (cached != null) {
			deliver(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		if (callBack == null && previous != null && !previous.equals(uri)) {
			// a recycled row: do not keep showing the image of the uri it had before
			show(container, null);
		}
		Net.IMAGES.execute(() -> {
			final Bitmap bitmap = load(uri);
			if (bitmap != null) {
				CACHE.put(uri, bitmap);
			}
			Net.toMain(() -> {
				if (!Objects.equals(uri, container.getTag(URI_TAG))) {
					return;
				}
				if (bitmap != null) {
					deliver(container, uri, bitmap, BitmapLoadFrom.URI, callBack);
				} else if (callBack != null) {
					callBack.onLoadFailed(container, uri, null);
				}
			});
		});
	}

	private static <T extends View> void deliver(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
			BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, CONFIG, from);
		} else {
			show(container, bitmap);
		}
	}

	private static void show(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			if (bitmap == null) {
				((ImageView) container).setImageDrawable(null);
			} else {
				((ImageView) container).setImageBitmap(bitmap);
			}
		} else {
			container.setBackground(bitmap == null ? null : new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	/** Fetches and decodes uri on a worker thread; null when it cannot be loaded. */
	private static Bitmap load(String uri) {
		if (uri == null || uri.endsWith("null")) {
			return null;
		}
		try {
			HttpURLConnection conn = Net.open(uri, "GET", TIMEOUT);
			byte[] data;
			try {
				data = Net.readAll(Net.body(conn));
			} finally {
				conn.disconnect();
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			int sample = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}
}
