// Stand-in for the app's backend (not part of the app): the team, commissions, invitation-code purchases,
// the wallet's team list and the shop's sales figures.
package com.misavik.shopkeeper.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static com.misavik.shopkeeper.backend.Backend.o;
import static com.misavik.shopkeeper.backend.Backend.reply;
import static com.misavik.shopkeeper.backend.State.money;

final class TeamApi {

	/** the statuses that count as sales: paid and not cancelled or returned */
	static final Set<Integer> SOLD = Set.of(2, 3, 4, 7);

	static void register(Backend b) {
		b.route("/FInterface/Store/teamMember", TeamApi::team);
		b.route("/FInterface/StoreInvode/teamMoney", (s, r) -> commissions(s, r, "team"));
		b.route("/FInterface/StoreInvode/recruitMoney", (s, r) -> commissions(s, r, "recruit"));
		b.route("/FInterface/StoreInvode/buyCountAll", TeamApi::invites);
		b.route("/FInterface/StoreUser/myBusinessData", TeamApi::bigShopkeepers);
		b.route("/FInterface/StoreUser/allSales", TeamApi::allSales);
		b.route("/FInterface/StoreUser/orderStatus", (s, r) -> {
			State.Store st = ShopApi.storeOf(s, r);
			if (st == null) return reply(0, "店铺不存在");
			st.store_status = r.s("store_status").isEmpty() ? "N" : r.s("store_status");
			return reply(1, "");
		});
		b.route("/FInterface/Stat/indexMonth", TeamApi::month);
	}

	/** with level (4 or 5): the store's members at that level; with boos_id: all members of that store */
	static Object team(State s, Backend.Req r) {
		String boss = r.s("boos_id");
		State.Store st = boss.isEmpty() ? ShopApi.storeOf(s, r) : s.store(boss);
		if (st == null) return reply(0, "店铺不存在");
		int level = boss.isEmpty() ? r.i("level", 0) : 0;
		List<State.Store> all = s.members(st.store_id);
		List<JsonObject> l = new ArrayList<>();
		int small = 0, big = 0;
		for (State.Store m : all) {
			if (m.level == 5) small++;
			if (m.level == 4) big++;
			if (level != 0 && m.level != level) continue;
			l.add(o("store_id", m.store_id, "user_id", m.user_id, "store_name", m.store_name, "nickname", m.nickname, "photo", m.photo,
					"head_img", m.head_img, "level", String.valueOf(m.level), "created", String.valueOf(m.created),
					"create_time", String.valueOf(m.created), "member_count", String.valueOf(s.members(m.store_id).size())));
		}
		return reply(1, "", "data", o("member_count", String.valueOf(small), "member_count_big", String.valueOf(big), "store", l));
	}

	/** year "yyyy" and month "MM" of the request, else this month */
	static LocalDate month(Backend.Req r) {
		LocalDate now = LocalDate.now(State.ZONE);
		return LocalDate.of(r.i("year", now.getYear()), r.i("month", now.getMonthValue()), 1);
	}

	static boolean inMonth(long seconds, LocalDate m) {
		LocalDate d = State.date(seconds);
		return d.getYear() == m.getYear() && d.getMonth() == m.getMonth();
	}

	static Object commissions(State s, Backend.Req r, String type) {
		State.Store st = ShopApi.storeOf(s, r);
		if (st == null) return reply(0, "店铺不存在");
		LocalDate m;
		try {
			m = month(r);
		} catch (RuntimeException e) {
			return reply(0, "日期错误");
		}
		List<State.Commission> l = new ArrayList<>();
		for (State.Commission c : s.commissions)
			if (c.store_id.equals(st.store_id) && c.type.equals(type) && inMonth(c.add_time, m)) l.add(c);
		l.sort(Comparator.comparingLong((State.Commission c) -> c.add_time).reversed());
		List<JsonObject> out = new ArrayList<>();
		double sum = 0;
		for (State.Commission c : l) {
			State.Store from = s.store(c.from_store_id);
			out.add(o("add_time", c.add_time, "saleType", type.equals("team") ? "销售提成" : "招募佣金", "orderMoney", c.money,
					"store_name", from == null ? "" : from.store_name, "store_id", c.from_store_id));
			sum += Double.parseDouble(c.money);
		}
		return type.equals("team") ? reply(1, "", "moneyAll", money(sum), "data", out)
				: reply(1, "", "orderMoneyAll", money(sum), "moneyAll", money(sum), "data", out);
	}

	static Object invites(State s, Backend.Req r) {
		State.Store st = ShopApi.storeOf(s, r);
		List<JsonObject> out = new ArrayList<>();
		if (st != null)
			for (State.InviteBuy i : s.invites)
				if (i.store_id.equals(st.store_id))
					out.add(o("level", i.level, "money", i.money, "invode_number", String.valueOf(i.number),
							"invode_money", money(Double.parseDouble(i.money) * i.number), "invode_time", i.time));
		return out.isEmpty() ? reply(0, "暂无消费记录") : reply(1, "", "data", out);
	}

	/** the wallet page: store_money and the 大掌柜 (level 4) under this store with what they earned it */
	static Object bigShopkeepers(State s, Backend.Req r) {
		State.Store st = ShopApi.storeOf(s, r);
		if (st == null) return reply(0, "店铺不存在");
		List<JsonObject> l = new ArrayList<>();
		for (State.Store m : s.members(st.store_id)) {
			if (m.level != 4) continue;
			double profit = 0;
			for (State.Commission c : s.commissions)
				if (c.store_id.equals(st.store_id) && c.from_store_id.equals(m.store_id)) profit += Double.parseDouble(c.money);
			l.add(o("store_id", m.store_id, "store_name", m.store_name, "create_time", m.created * 1000, "profit", money(profit)));
		}
		return reply(1, "", "data", o("store_money", st.store_money, "storeDataList", l));
	}

	static int visits(State.Store st, LocalDate day) {
		int n = 0;
		for (int[] v : st.visits) if (State.date(State.daysAgo(v[0])).equals(day)) n += v[1];
		return n;
	}

	static Object allSales(State s, Backend.Req r) {
		State.Store st = ShopApi.storeOf(s, r);
		if (st == null) return reply(0, "店铺不存在");
		LocalDate today = LocalDate.now(State.ZONE);
		double all = 0, todayMoney = 0;
		int todayOrders = 0;
		for (State.Order o : s.orders) {
			if (!o.shop_id.equals(st.store_id) || !SOLD.contains(o.status)) continue;
			all += o.orderAmount();
			if (State.date(o.add_time).equals(today)) {
				todayMoney += o.orderAmount();
				todayOrders++;
			}
		}
		return reply(1, "", "data", o("Sales", money(all), "todayMoney", money(todayMoney), "todayOrderCount", String.valueOf(todayOrders),
				"todayAccessCount", String.valueOf(visits(st, today)), "store_status", st.store_status));
	}

	/** one month of the shop: sales, orders and visits, in total and by day (days with any, oldest first) */
	static Object month(State s, Backend.Req r) {
		State.Store st = ShopApi.storeOf(s, r);
		if (st == null) return reply(0, "店铺不存在");
		LocalDate m;
		try {
			m = month(r);
		} catch (RuntimeException e) {
			return reply(0, "日期错误");
		}
		Map<LocalDate, double[]> days = new TreeMap<>(); // sales, orders, visits
		for (State.Order o : s.orders)
			if (o.shop_id.equals(st.store_id) && SOLD.contains(o.status) && inMonth(o.add_time, m)) {
				double[] d = days.computeIfAbsent(State.date(o.add_time), k -> new double[3]);
				d[0] += o.orderAmount();
				d[1]++;
			}
		for (int[] v : st.visits)
			if (inMonth(State.daysAgo(v[0]), m)) days.computeIfAbsent(State.date(State.daysAgo(v[0])), k -> new double[3])[2] += v[1];
		double sales = 0;
		int orders = 0, access = 0;
		List<JsonObject> stat = new ArrayList<>();
		for (Map.Entry<LocalDate, double[]> e : days.entrySet()) {
			double[] d = e.getValue();
			sales += d[0];
			orders += (int) d[1];
			access += (int) d[2];
			stat.add(o("time", e.getKey().toString(), "saleCount", Double.parseDouble(money(d[0])), "orderCount", String.valueOf((int) d[1]),
					"accessCount", String.valueOf((int) d[2])));
		}
		return reply(1, "", "data", o("monthSaleCount", Double.parseDouble(money(sales)), "monthOrderCount", String.valueOf(orders),
				"monthAccessCount", String.valueOf(access), "stat", stat));
	}
}
