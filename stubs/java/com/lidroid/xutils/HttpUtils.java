/*
 * Stand-in for xUtils 2's HttpUtils: send (POST or GET, headers and entity body from RequestParams) and
 * download (GET into a file), done with java.net.HttpURLConnection on a small worker pool. Callbacks run on the
 * main looper, exactly one of onSuccess/onFailure per call. URLs go through Net.target (the shopkeeper.api
 * setting). download always writes the whole file (autoResume and autoRename are accepted and not used).
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends and downloads without returning the library's HttpHandler, so a call cannot be cancelled,
 * and without the library's cache of GET answers, so every send goes to the network.
 */
public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15000;
	private static final long PROGRESS_INTERVAL = 500;

	private final int mTimeout;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		mTimeout = connTimeout;
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// The library calls the callback's onStart before the request, but this stub's
		// RequestCallBack has no onStart, so a call reports only success or failure.
		Net.HTTP.execute(() -> {
			final String text;
			try {
				text = request(method, url, params);
			} catch (IOException | RuntimeException e) {
				fail(callBack, e);
				return;
			}
			@SuppressWarnings("unchecked")
			final ResponseInfo<T> info = new ResponseInfo<T>((T) text);
			Net.toMain(() -> callBack.onSuccess(info));
		});
	}

	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		Net.HTTP.execute(() -> {
			final File file = new File(target);
			try {
				fetchTo(url, file, callBack);
			} catch (IOException | RuntimeException e) {
				file.delete();
				fail(callBack, e);
				return;
			}
			final ResponseInfo<File> info = new ResponseInfo<File>(file);
			Net.toMain(() -> callBack.onSuccess(info));
		});
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		HttpURLConnection conn = Net.open(url, method.name(), mTimeout);
		try {
			boolean hasContentType = false;
			if (params != null) {
				for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
					hasContentType |= "Content-Type".equalsIgnoreCase(header.getKey());
				}
			}
			if (method == HttpRequest.HttpMethod.POST) {
				HttpEntity entity = params == null ? null : params.getBodyEntity();
				byte[] body = new byte[0];
				if (entity != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					entity.writeTo(bytes);
					body = bytes.toByteArray();
					Header type = entity.getContentType();
					if (!hasContentType && type != null) {
						conn.setRequestProperty("Content-Type", type.getValue());
					}
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			byte[] answer = Net.readAll(Net.body(conn));
			return new String(answer, charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private void fetchTo(String url, File file, final RequestCallBack<File> callBack) throws IOException {
		HttpURLConnection conn = Net.open(url, "GET", mTimeout);
		try {
			InputStream in = Net.body(conn);
			final long total = conn.getContentLengthLong();
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			long current = 0;
			long lastReport = 0;
			try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = input.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= PROGRESS_INTERVAL) {
						lastReport = now;
						final long soFar = current;
						Net.toMain(() -> callBack.onLoading(total, soFar, false));
					}
				}
			}
			final long done = current;
			Net.toMain(() -> callBack.onLoading(total, done, false));
		} finally {
			conn.disconnect();
		}
	}

	private static void fail(final RequestCallBack<?> callBack, Exception cause) {
		final String message = Net.describe(cause);
		final HttpException error = new HttpException(message, cause);
		Net.toMain(() -> callBack.onFailure(error, message));
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}
}
