// Stand-in for the app's backend (not part of the app): the in-memory state of the backend stand-in,
// seeded at each start from stubs/backend/seed.json. Plain public fields, so that tests can read and change them.
package com.misavik.shopkeeper.backend;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class State {

	public static class User {
		public String user_id, user_name, password, phone, store_id = "0";
		public int level, is_agent;
		public String hx_username = "", hx_password = "", openid_wechat = "", openid_qq = "";
		/** invitation code bound to the account; "" = none yet (GetCode answers 2) */
		public String code = "";
		/** null = no bank card yet (GetStore answers 2) */
		public Bank bank;
		/** null = no real-name data yet (GetIdCard answers 2) */
		public IdCard id_card;
		public String payment_id = "41";
		public List<String> favourites = new ArrayList<>();
	}

	public static class Bank {
		public String bank_card, bank_name, opening_bank;
	}

	public static class IdCard {
		public String id_card, card_name, card_front, card_contrary, card_hand;
	}

	public static class Store {
		public String store_id, user_id, store_name, nickname, photo, head_img = "", logo = "", bg_logo = "";
		/** the store one level up in the team ("" = none) */
		public String boss_id = "";
		/** 4 = 大掌柜, 5 = 掌柜 */
		public int level;
		public String store_money = "0.00";
		/** "Y" = a new order not seen yet (the dot on the shop page) */
		public String store_status = "N";
		public int days_ago;
		public long created;
		/** goods listed in this store (if_show "1") and recommended there */
		public List<String> listed = new ArrayList<>(), recommended = new ArrayList<>();
		/** [days_ago, visits] */
		public List<int[]> visits = new ArrayList<>();
	}

	public static class Category {
		public String cate_id, cate_name;
	}

	public static class Goods {
		public String goods_id, cate_id, goods_name, fname, price, market_price, in_price, default_image, img = "", yieldly;
		/** shipping area: "R1" or "R2" */
		public String area;
		public int sales_volume, days_ago;
		public long add_time;
		/** stock when the goods has no specs */
		public int stock;
		public List<Spec> specs = new ArrayList<>();

		public int totalStock() {
			if (specs.isEmpty()) return stock;
			int n = 0;
			for (Spec s : specs) n += s.stock;
			return n;
		}

		public Spec spec(String id) {
			for (Spec s : specs) if (s.spec_id.equals(id)) return s;
			return null;
		}
	}

	public static class Spec {
		public String spec_id, spec_type_id_0;
		public int stock;
	}

	public static class CartLine {
		public String cart_id, user_id, goods_id, spec_id = "0";
		public int quantity;
		/** "1" chosen for checkout, "0" not */
		public String choose = "0";
	}

	public static class Order {
		public String order_id, order_sn;
		/** the buyer */
		public String user_id, store_id;
		/** the shop the order was placed in */
		public String shop_id;
		public int days_ago;
		public long add_time;
		public String buy_name, buy_tel, address, logistics_fee = "0.00", payment_id = "41";
		/** 1 待付款, 2 待发货, 3 待收货, 4 已完成, 5 已取消, 6 已退货, 7 已完成, 8 已失效 */
		public int status;
		public List<OrderGoods> goods = new ArrayList<>();

		public double goodsAmount() {
			double n = 0;
			for (OrderGoods g : goods) n += Double.parseDouble(g.price) * g.quantity;
			return n;
		}

		public double orderAmount() {
			return goodsAmount() + Double.parseDouble(logistics_fee);
		}
	}

	public static class OrderGoods {
		public String goods_id, spec_id = "0", goods_name, spec_name, goods_image, img, price, in_price;
		public int quantity;
	}

	public static class Address {
		public String addr_id, user_id, consignee, phone_tel, zipcode, address, id_card, shengName, chengName, xianName;
		public int is_default;
	}

	public static class Commission {
		/** who earns it, and the team store it comes from */
		public String store_id, from_store_id;
		/** "team" (销售提成, StoreInvode/teamMoney) or "recruit" (招募佣金, StoreInvode/recruitMoney) */
		public String type;
		public String money;
		public int months_ago, day;
		public long add_time;
	}

	public static class InviteBuy {
		public String store_id, money;
		public int level, number, days_ago;
		public long time;
	}

	public static class Recommend {
		public String user_id, recommend_name, phone;
		public int level = 5;
	}

	public static class Notification {
		public String id, user_id, title, content;
		public int days_ago, is_read;
		public long time;
	}

	public static class Version {
		public String id, code, description;
	}

	public static class Forum {
		public String id, title, content;
		public int status = 1;
	}

	public static class Banner {
		public String id, title, img, goods_id = "", content = "";
	}

	public static class Page {
		public String title, body;
	}

	public static class Feedback {
		public String user_id, store_id, content;
		public long time;
	}

	public String tel = "";
	public double postage = 10, free_postage_over = 99;
	public List<User> users = new ArrayList<>();
	public List<Store> stores = new ArrayList<>();
	public List<Category> categories = new ArrayList<>();
	public List<Goods> goods = new ArrayList<>();
	public List<CartLine> cart = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Address> addresses = new ArrayList<>();
	public List<Commission> commissions = new ArrayList<>();
	public List<InviteBuy> invites = new ArrayList<>();
	public List<Recommend> recommends = new ArrayList<>();
	public List<Notification> notifications = new ArrayList<>();
	public List<Version> versions = new ArrayList<>();
	public List<Forum> forums = new ArrayList<>();
	public List<Banner> banners = new ArrayList<>();
	public Map<String, Page> pages = new LinkedHashMap<>();
	public List<Feedback> feedback = new ArrayList<>();
	/** SMS codes that findvc issued, by phone; phones that verifyvc accepted */
	public Map<String, String> smsCodes = new HashMap<>();
	public Set<String> verifiedPhones = new LinkedHashSet<>();
	/** files posted to Image/UploadImg, by their /Uploads path */
	public Map<String, byte[]> uploads = new HashMap<>();
	/** every path asked, in order */
	public List<String> calls = new ArrayList<>();
	/** next id handed out for new rows */
	public int seq = 9000;

	public String nextId() {
		return String.valueOf(++seq);
	}

	// ---- lookups

	public User user(String user_id) {
		for (User u : users) if (u.user_id.equals(user_id)) return u;
		return null;
	}

	public User userByName(String name) {
		for (User u : users) if (name.equals(u.user_name) || name.equals(u.phone)) return u;
		return null;
	}

	public Store store(String store_id) {
		for (Store s : stores) if (s.store_id.equals(store_id)) return s;
		return null;
	}

	public Goods goods(String goods_id) {
		for (Goods g : goods) if (g.goods_id.equals(goods_id)) return g;
		return null;
	}

	public Order order(String order_id) {
		for (Order o : orders) if (o.order_id.equals(order_id)) return o;
		return null;
	}

	public List<CartLine> cartOf(String user_id) {
		List<CartLine> l = new ArrayList<>();
		for (CartLine c : cart) if (c.user_id.equals(user_id)) l.add(c);
		return l;
	}

	public List<Address> addressesOf(String user_id) {
		List<Address> l = new ArrayList<>();
		for (Address a : addresses) if (a.user_id.equals(user_id)) l.add(a);
		return l;
	}

	public Address defaultAddress(String user_id) {
		List<Address> l = addressesOf(user_id);
		for (Address a : l) if (a.is_default == 1) return a;
		return l.isEmpty() ? null : l.get(0);
	}

	public List<Store> members(String store_id) {
		List<Store> l = new ArrayList<>();
		for (Store s : stores) if (store_id.equals(s.boss_id)) l.add(s);
		return l;
	}

	// ---- time: the seed gives times relative to the start, so the data stays current

	public static final ZoneId ZONE = ZoneId.systemDefault();

	/** wall-clock seconds (java.time: Robolectric rewrites System.currentTimeMillis() in the classes it loads) */
	public static long now() {
		return java.time.Instant.now().getEpochSecond();
	}

	public static long daysAgo(int days) {
		return now() - days * 86400L;
	}

	/** 10:00 on the given day of the month that is months_ago before this one */
	public static long monthDay(int months_ago, int day) {
		LocalDate d = LocalDate.now(ZONE).withDayOfMonth(1).minusMonths(months_ago);
		d = d.withDayOfMonth(Math.min(Math.max(day, 1), d.lengthOfMonth()));
		return d.atTime(10, 0).atZone(ZONE).toEpochSecond();
	}

	public static LocalDate date(long seconds) {
		return java.time.Instant.ofEpochSecond(seconds).atZone(ZONE).toLocalDate();
	}

	public static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	// ---- seed

	/** stubs/backend, found from the working directory, the property shopkeeper.backend.dir, or the class location */
	public static Path dataDir() {
		List<Path> tries = new ArrayList<>();
		String prop = System.getProperty("shopkeeper.backend.dir");
		if (prop != null) tries.add(Paths.get(prop));
		tries.add(Paths.get(System.getProperty("user.dir"), "stubs", "backend"));
		try {
			Path p = Paths.get(State.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; p != null; p = p.getParent()) tries.add(p.resolve("stubs").resolve("backend"));
		} catch (Exception ignored) {
		}
		for (Path p : tries) if (Files.isRegularFile(p.resolve("seed.json"))) return p;
		return null;
	}

	public static State load() {
		try {
			Path dir = dataDir();
			InputStream in = dir != null ? Files.newInputStream(dir.resolve("seed.json")) : State.class.getResourceAsStream("/seed.json");
			if (in == null) throw new IllegalStateException("seed.json not found (stubs/backend)");
			try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				State s = new Gson().fromJson(r, State.class);
				s.init();
				return s;
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** turns the seed's relative times into timestamps and fills the order lines from the goods */
	private void init() {
		for (Store s : stores) s.created = daysAgo(s.days_ago);
		for (Goods g : goods) g.add_time = daysAgo(g.days_ago);
		for (Order o : orders) {
			o.add_time = daysAgo(o.days_ago) - 60;
			if (o.order_sn == null) o.order_sn = sn(o);
			for (OrderGoods og : o.goods) fill(og, goods(og.goods_id));
		}
		for (Commission c : commissions) c.add_time = monthDay(c.months_ago, c.day);
		for (InviteBuy i : invites) i.time = daysAgo(i.days_ago);
		for (Notification n : notifications) n.time = daysAgo(n.days_ago);
	}

	/** order number: the day it was placed and the order id */
	public static String sn(Order o) {
		return date(o.add_time).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + o.order_id;
	}

	public static void fill(OrderGoods og, Goods g) {
		if (g == null || og.goods_name != null) return;
		Spec sp = g.spec(og.spec_id);
		og.goods_name = g.goods_name;
		og.spec_name = sp == null ? "" : sp.spec_type_id_0;
		og.goods_image = g.default_image;
		og.img = g.img;
		og.price = g.price;
		og.in_price = g.in_price;
	}
}
