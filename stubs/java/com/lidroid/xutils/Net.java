/*
 * Stand-in helper for the xUtils 2 stand-ins (not an xUtils class): the one place that rewrites URLs for the
 * shopkeeper.api setting, opens HttpURLConnections, runs work on small worker pools and posts results to the
 * main looper. Used by HttpUtils (send, download) and BitmapUtils (image loads).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

final class Net {

	/** System property naming the base (e.g. http://127.0.0.1:8080) that replaces every URL's scheme and host. */
	static final String API_PROPERTY = "shopkeeper.api";

	static final ExecutorService HTTP = pool("xutils-http", 3);
	static final ExecutorService IMAGES = pool("xutils-bitmap", 3);

	private Net() {
	}

	/**
	 * With shopkeeper.api set, replaces the scheme, host and port of url by that base and keeps the path and
	 * query verbatim (including "//" in paths). Without it, or for a url with no scheme, returns url unchanged.
	 */
	static String target(String url) {
		String base = System.getProperty(API_PROPERTY);
		if (base == null || base.isEmpty() || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int path = scheme + 3;
		while (path < url.length() && "/?#".indexOf(url.charAt(path)) < 0) {
			path++;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + url.substring(path);
	}

	/** Opens a connection to the (rewritten) url with the given method and connect/read timeout. */
	static HttpURLConnection open(String url, String method, int timeoutMillis) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(target(url)).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(timeoutMillis);
		conn.setReadTimeout(timeoutMillis);
		conn.setUseCaches(false);
		return conn;
	}

	/** The response body of a 2xx answer (gunzipped if so encoded); any other status throws an IOException. */
	static InputStream body(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			String reason = conn.getResponseMessage();
			throw new IOException("HTTP " + code + (reason == null ? "" : " " + reason));
		}
		InputStream in = conn.getInputStream();
		return "gzip".equalsIgnoreCase(conn.getContentEncoding()) ? new GZIPInputStream(in) : in;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** A readable message for a failed request, e.g. "网络请求失败：HTTP 404 Not Found". */
	static String describe(Exception e) {
		String message = e.getMessage();
		String detail;
		if (e.getClass() == IOException.class && message != null) {
			detail = message;
		} else {
			detail = e.getClass().getSimpleName() + (message == null ? "" : ": " + message);
		}
		return "网络请求失败：" + detail;
	}

	/** Runs r on the main looper (never on a Handler of the calling thread, which may have no looper). */
	static void toMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static ExecutorService pool(final String name, int threads) {
		final AtomicInteger count = new AtomicInteger();
		return Executors.newFixedThreadPool(threads, r -> {
			Thread t = new Thread(r, name + "-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
	}
}
