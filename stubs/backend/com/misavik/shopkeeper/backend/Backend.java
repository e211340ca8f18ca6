// Stand-in for the app's backend (not part of the app): one HTTP server for every host the code names,
// routing by path only, answering from the in-memory State. Start it alone with
// `java ... com.misavik.shopkeeper.backend.Backend 8080`, or in-process with Backend.start(0) and Backend.useFor(b).
package com.misavik.shopkeeper.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Backend {

	/** one backend call: the state and the request in, a JsonElement (sent as JSON) or a Raw reply out */
	public interface Api {
		Object call(State s, Req r);
	}

	/** a reply that is not JSON (files, pages) or JSON with its own bytes */
	public record Raw(int code, String type, byte[] body) {
		static Raw text(int code, String type, String text) {
			return new Raw(code, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** the request: normalised path, query, raw body and the body parsed as a JSON object ({} when it is not one) */
	public static final class Req {
		public final String path;
		public final Map<String, String> query;
		public final byte[] raw;
		public final JsonObject body;

		Req(String path, Map<String, String> query, byte[] raw) {
			this.path = path;
			this.query = query;
			this.raw = raw;
			JsonObject b = new JsonObject();
			try {
				JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
				if (e.isJsonObject()) b = e.getAsJsonObject();
			} catch (RuntimeException ignored) {
			}
			this.body = b;
		}

		/** the first of the keys present as a string (numbers as written), else "" */
		public String s(String... keys) {
			for (String k : keys) {
				JsonElement e = body.get(k);
				if (e != null && e.isJsonPrimitive()) return e.getAsString().trim();
				if (query.containsKey(k)) return query.get(k);
			}
			return "";
		}

		public int i(String key, int def) {
			try {
				return (int) Double.parseDouble(s(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Map<String, Api> routes = new LinkedHashMap<>();
	private final HttpServer server;
	private volatile State state;

	private Backend(int port) throws IOException {
		state = State.load();
		AccountApi.register(this);
		ShopApi.register(this);
		OrderApi.register(this);
		TeamApi.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	// ---- API for the tests, Launch and main

	/** starts on the port (0 = a free one), seeded from seed.json */
	public static Backend start(int port) {
		try {
			return new Backend(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * points the app here: shopkeeper.api for the xUtils stand-in, and a URL handler that sends the app's raw
	 * HttpURLConnection calls to its https urls to that base too, path and query kept. The handler is installed
	 * once per JVM, with the first setting (Robolectric may load this class more than once).
	 */
	public static void useFor(Backend b) {
		if (System.getProperty("shopkeeper.api") == null) {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL(System.getProperty("shopkeeper.api") + u.getFile()).openConnection();
				}
			});
		}
		System.setProperty("shopkeeper.api", b.base());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public State state() {
		return state;
	}

	/** back to the seed */
	public void reset() {
		state = State.load();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		System.setProperty("shopkeeper.backend.log", "true");
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in on " + b.base() + " (" + b.routes.size() + " paths)");
	}

	// ---- routing

	void route(String path, Api api) {
		routes.put(path, api);
	}

	/** collapses repeated slashes and maps both portal prefixes (/app/portalapi/app/portal, /rrzg/portalapi/rrzg/portal) to /portal */
	static String normalise(String path) {
		String p = path == null ? "/" : path.replaceAll("/{2,}", "/");
		if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		for (String pre : new String[] {"/app/portalapi/app/portal/", "/rrzg/portalapi/rrzg/portal/"})
			if (p.startsWith(pre)) return "/portal/" + p.substring(pre.length());
		return p;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = normalise(ex.getRequestURI().getPath());
		Raw reply;
		try {
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			byte[] raw = ex.getRequestBody().readAllBytes();
			State s = state;
			Object out;
			synchronized (s) {
				s.calls.add(path);
				Api api = routes.get(path);
				out = api != null ? api.call(s, new Req(path, query, raw)) : files(s, path, query);
			}
			reply = out instanceof Raw r ? r : Raw.text(HttpURLConnection.HTTP_OK, "application/json", GSON.toJson((JsonElement) out));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Raw.text(HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", "500 " + e);
		}
		if (Boolean.getBoolean("shopkeeper.backend.log"))
			System.out.println(ex.getRequestMethod() + " " + path + " -> " + reply.code()
					+ (reply.type().startsWith("application/json") ? " " + new String(reply.body(), StandardCharsets.UTF_8) : ""));
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
		if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
		ex.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// ---- non-JSON paths: /Uploads files, the version download, the web pages

	private Object files(State s, String path, Map<String, String> q) {
		if (path.startsWith("/Uploads/")) {
			String rel = path.substring("/Uploads".length());
			byte[] b = s.uploads.get(rel);
			if (b == null) b = placeholder(rel);
			return b == null ? notFound() : new Raw(HttpURLConnection.HTTP_OK, mime(rel), b);
		}
		String dl = "/portal/version/applicationversion/findnewversionpath/";
		if (path.startsWith(dl)) {
			for (State.Version v : s.versions)
				if (v.id.equals(path.substring(dl.length()))) return new Raw(HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", apk(v));
			return notFound();
		}
		if (path.equals("/rrzg/Index/wuliu")) {
			State.Order o = s.order(q.getOrDefault("order_id", ""));
			if (o == null) return notFound();
			return page("物流信息", "<p>订单号：" + esc(o.order_sn) + "</p><p>收货人：" + esc(o.buy_name) + " " + esc(o.buy_tel)
					+ "</p><p>收货地址：" + esc(o.address) + "</p><p>状态：" + STATUS[o.status] + "</p><p>下单时间："
					+ Instant.ofEpochSecond(o.add_time).atZone(State.ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "</p>");
		}
		if (path.startsWith("/rrzg/Index/")) {
			State.Page p = s.pages.get(path.substring("/rrzg/Index/".length()));
			return p == null ? notFound() : page(p.title, p.body);
		}
		if (path.equals("/portal/college/skill/findskilltitle")) {
			StringBuilder b = new StringBuilder();
			for (State.Forum f : s.forums) b.append("<h3>").append(esc(f.title)).append("</h3><p>").append(esc(f.content)).append("</p>");
			return page("掌柜技巧", b.toString());
		}
		if (path.equals("/Index/indexForApp")) {
			State.Store st = s.store(q.getOrDefault("store_id", ""));
			if (st == null) return notFound();
			StringBuilder b = new StringBuilder();
			if (!st.bg_logo.isEmpty()) b.append("<img width=\"100%\" src=\"/Uploads").append(st.bg_logo).append("\">");
			if (!st.logo.isEmpty()) b.append("<img width=60 src=\"/Uploads").append(st.logo).append("\">");
			b.append("<ul>");
			for (String id : st.listed) {
				State.Goods g = s.goods(id);
				if (g != null) b.append("<li><img width=80 src=\"/Uploads").append(g.default_image).append("\"> ")
						.append(esc(g.goods_name)).append(" ¥").append(g.price).append("</li>");
			}
			return page(st.store_name, b.append("</ul>").toString());
		}
		if (path.equals("/Index/active")) {
			for (State.Banner bn : s.banners)
				if (bn.id.equals(q.get("id"))) return page(bn.title, "<p>" + esc(bn.content) + "</p>");
			return notFound();
		}
		return notFound();
	}

	/** State.Order.status as the order pages name it */
	static final String[] STATUS = {"", "待付款", "待发货", "待收货", "已完成", "已取消", "已退货", "已完成", "已失效"};

	static Raw notFound() {
		return Raw.text(HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "404 not found");
	}

	static Raw page(String title, String body) {
		return Raw.text(HttpURLConnection.HTTP_OK, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** the placeholder images in stubs/backend/uploads (or /uploads on the class path) */
	static byte[] placeholder(String rel) {
		if (rel.contains("..")) return null;
		try {
			Path dir = State.dataDir();
			if (dir != null) {
				Path f = dir.resolve("uploads" + rel);
				return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
			}
			try (InputStream in = Backend.class.getResourceAsStream("/uploads" + rel)) {
				return in == null ? null : in.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		}
	}

	static String mime(String name) {
		return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	/** the download of a version: a small archive naming the version (the stand-in cannot sign as the app) */
	static byte[] apk(State.Version v) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(bytes)) {
				ZipEntry e = new ZipEntry("assets/version.txt");
				e.setTime(0);
				z.putNextEntry(e);
				z.write(("com.misavik.shopkeeper " + v.code + "\n" + v.description + "\n").getBytes(StandardCharsets.UTF_8));
				z.closeEntry();
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- JSON helpers for the handlers

	/** an object from key, value pairs; values: JsonElement, String, Number, Boolean, Collection of those, null */
	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
		return j;
	}

	static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement e) return e;
		if (v instanceof String s) return new JsonPrimitive(s);
		if (v instanceof Number n) return new JsonPrimitive(n);
		if (v instanceof Boolean b) return new JsonPrimitive(b);
		if (v instanceof Collection<?> c) {
			JsonArray a = new JsonArray();
			for (Object x : c) a.add(el(x));
			return a;
		}
		return GSON.toJsonTree(v);
	}

	/** {status, msg} plus more key, value pairs */
	static JsonObject reply(int status, String msg, Object... more) {
		JsonObject j = o("status", status, "msg", msg);
		JsonObject m = o(more);
		for (String k : m.keySet()) j.add(k, m.get(k));
		return j;
	}

	/** JSON in plain ASCII (\\u escapes), for callers that read the reply byte by byte */
	static Raw ascii(JsonObject j) {
		StringBuilder b = new StringBuilder();
		for (char c : GSON.toJson(j).toCharArray()) b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return new Raw(HttpURLConnection.HTTP_OK, "application/json", b.toString().getBytes(StandardCharsets.US_ASCII));
	}
}
