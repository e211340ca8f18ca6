// Stand-in for the app's backend (not part of the app): the cart, checkout into unpaid orders, payment
// choice, the order lists and their status changes, and the delivery addresses.
package com.misavik.shopkeeper.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static com.misavik.shopkeeper.backend.Backend.o;
import static com.misavik.shopkeeper.backend.Backend.reply;
import static com.misavik.shopkeeper.backend.State.money;

final class OrderApi {

	static final Set<String> PAYMENTS = Set.of("27", "41"); // 27 支付宝, 41 微信

	static void register(Backend b) {
		b.route("/FInterface/Cart/cartCount", (s, r) -> {
			State.User u = s.user(r.s("user_id"));
			return u == null ? reply(0, "用户不存在", "count", 0) : reply(1, "", "count", s.cartOf(u.user_id).size());
		});
		b.route("/FInterface/Cart/addToCart", OrderApi::addToCart);
		b.route("/FInterface/Cart/index", OrderApi::cart);
		b.route("/FInterface/Cart/choose", OrderApi::choose);
		b.route("/FInterface/Cart/setchooseAll", (s, r) -> chooseArea(s, r, true));
		b.route("/FInterface/Cart/setchooseAllNew", (s, r) -> chooseArea(s, r, false));
		b.route("/FInterface/Cart/update", OrderApi::update);
		b.route("/FInterface/Cart/delete", (s, r) -> {
			State.CartLine c = line(s, r);
			return c != null && s.cart.remove(c) ? reply(1, "删除成功") : reply(0, "删除失败");
		});
		b.route("/FInterface/Cart/balance", OrderApi::balance);
		b.route("/FInterface/Order/index", OrderApi::createOrder);
		b.route("/FInterface/OrderCommon/OrderMergeList", OrderApi::mergeList);
		b.route("/FInterface/OrderCommon/OrderMergeSave", OrderApi::mergeSave);
		b.route("/FInterface/Order/orderPay", OrderApi::orderPay);
		b.route("/FInterface/Order/changePay", OrderApi::changePay);
		b.route("/FInterface/StoreUser/orderTest", OrderApi::orders);
		b.route("/FInterface/StoreUser/cancelOrder", (s, r) -> move(s, r, 1, 5, "订单已取消", "该订单未处于取消订单的状态"));
		b.route("/FInterface/StoreUser/affirmOrder", (s, r) -> move(s, r, 3, 4, "已确认收货", "该订单未处于已发货或待收货的状态"));
		b.route("/FInterface/StoreUser/addressinsert", OrderApi::saveAddress);
		b.route("/FInterface/StoreUser/addressDel", OrderApi::deleteAddress);
		b.route("/FInterface/StoreUser/addressList", (s, r) -> {
			State.User u = s.user(r.s("user_id"));
			if (u == null) return reply(0, "用户不存在");
			List<State.Address> l = s.addressesOf(u.user_id);
			l.sort(Comparator.comparingInt((State.Address a) -> -a.is_default));
			List<JsonObject> out = new ArrayList<>();
			for (State.Address a : l) out.add(address(a));
			return reply(1, "", "data", out);
		});
	}

	// ---- cart

	static State.CartLine line(State s, Backend.Req r) {
		for (State.CartLine c : s.cartOf(r.s("user_id"))) if (c.cart_id.equals(r.s("cart_id"))) return c;
		return null;
	}

	static int stockOf(State.Goods g, String spec_id) {
		State.Spec sp = g.spec(spec_id);
		return g.specs.isEmpty() ? g.stock : sp == null ? 0 : sp.stock;
	}

	static Object addToCart(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		State.Goods g = s.goods(r.s("goods_id"));
		String spec = r.s("spec_id");
		int qty = r.i("quantity", 1);
		if (u == null || g == null) return reply(0, "商品不存在");
		if (spec.isEmpty()) spec = "0";
		if (!g.specs.isEmpty() && g.spec(spec) == null) return reply(0, "请选择商品规格");
		if (qty < 1 || qty > 100) return reply(0, "数量应在1到100之间");
		State.CartLine c = null;
		for (State.CartLine x : s.cartOf(u.user_id)) if (x.goods_id.equals(g.goods_id) && x.spec_id.equals(spec)) c = x;
		int want = qty + (c == null ? 0 : c.quantity);
		if (want > stockOf(g, spec)) return reply(0, "库存不足");
		if (c == null) {
			c = new State.CartLine();
			c.cart_id = s.nextId();
			c.user_id = u.user_id;
			c.goods_id = g.goods_id;
			c.spec_id = spec;
			s.cart.add(c);
		}
		c.quantity = want;
		return reply(1, "加入购物车成功", "cart_id", c.cart_id);
	}

	static JsonObject cartItem(State s, State.CartLine c) {
		State.Goods g = s.goods(c.goods_id);
		JsonObject j = o("cart_id", c.cart_id, "goods_id", c.goods_id, "spec_id", c.spec_id, "choose", c.choose,
				"quantity", String.valueOf(c.quantity), "goods_name", g.goods_name, "default_image", g.default_image, "img", g.img,
				"price", g.price, "in_price", g.in_price, "stock", String.valueOf(stockOf(g, c.spec_id)));
		State.Spec sp = g.spec(c.spec_id);
		if (sp != null) j.add("spec", Backend.el(List.of(o("spec_id", sp.spec_id, "spec_type_id_0", sp.spec_type_id_0))));
		return j;
	}

	/** data.R1 / data.R2 (also as r1 / r2); an empty area is left out; type_count = areas with lines */
	static Object cart(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在", "type_count", 0);
		JsonObject data = new JsonObject();
		int areas = 0;
		for (String area : new String[] {"R1", "R2"}) {
			List<JsonObject> l = new ArrayList<>();
			for (State.CartLine c : s.cartOf(u.user_id)) if (area.equals(s.goods(c.goods_id).area)) l.add(cartItem(s, c));
			if (l.isEmpty()) continue;
			areas++;
			data.add(area, Backend.el(l));
			data.add(area.toLowerCase(), Backend.el(l));
		}
		return reply(1, areas == 0 ? "购物车是空的" : "", "type_count", areas, "data", data);
	}

	static Object choose(State s, Backend.Req r) {
		State.CartLine c = line(s, r);
		if (c == null) return reply(0, "选中失败", "data", o("choose_status", "0"));
		c.choose = c.choose.equals("1") ? "0" : "1";
		return reply(1, "成功", "data", o("cart_id", c.cart_id, "choose_status", c.choose));
	}

	/** type_id 1 = R1, 2 = R2: chooses every line of that area; the old cart's setchooseAll also unchooses the other area */
	static Object chooseArea(State s, Backend.Req r, boolean exclusive) {
		String type = r.s("type_id");
		String area = type.equals("1") ? "R1" : type.equals("2") ? "R2" : null;
		JsonObject data = o("type_id", type.equals("2") ? 2 : 1);
		if (area == null || s.user(r.s("user_id")) == null) return reply(0, "选中失败", "data", data);
		for (State.CartLine c : s.cartOf(r.s("user_id"))) {
			if (area.equals(s.goods(c.goods_id).area)) c.choose = "1";
			else if (exclusive) c.choose = "0";
		}
		return reply(1, "成功", "data", data);
	}

	static Object update(State s, Backend.Req r) {
		State.CartLine c = line(s, r);
		if (c == null) return reply(0, "商品不存在", "data", o("quantity", 0));
		int q = r.i("quantity", c.quantity);
		if (q < 1) return reply(0, "不能小于1", "data", o("quantity", c.quantity));
		if (q > 100) return reply(0, "不能超过100", "data", o("quantity", c.quantity));
		if (q > stockOf(s.goods(c.goods_id), c.spec_id)) return reply(0, "库存不足", "data", o("quantity", c.quantity));
		c.quantity = q;
		return reply(1, "修改成功", "data", o("cart_id", c.cart_id, "quantity", q));
	}

	static List<State.CartLine> chosen(State s, String user_id) {
		List<State.CartLine> l = new ArrayList<>();
		for (State.CartLine c : s.cartOf(user_id)) if (c.choose.equals("1")) l.add(c);
		return l;
	}

	static double postage(State s, double goods, boolean any) {
		return !any || goods >= s.free_postage_over ? 0 : s.postage;
	}

	static JsonObject address(State.Address a) {
		return o("addr_id", a.addr_id, "user_id", a.user_id, "consignee", a.consignee, "phone_tel", a.phone_tel, "zipcode", a.zipcode,
				"address", a.address, "id_card", a.id_card, "shengName", a.shengName, "chengName", a.chengName, "xianName", a.xianName,
				"region_name", a.shengName + a.chengName + a.xianName, "is_default", a.is_default);
	}

	/** the shape both Purchase2 and PurchaseTwo read: data[], order_amount (= goods + postage), postage_fee, address, payment */
	static JsonObject checkout(State s, State.User u, List<JsonObject> lines, double goods, double postage) {
		JsonObject j = reply(1, "", "goods_amount", money(goods), "postage_fee", money(postage), "order_amount", money(goods + postage),
				"data", lines, "payment", o("payment_id", u.payment_id));
		State.Address a = s.defaultAddress(u.user_id);
		if (a != null) j.add("address", address(a));
		return j;
	}

	static Object balance(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在", "order_amount", "0.00");
		List<JsonObject> lines = new ArrayList<>();
		double goods = 0;
		for (State.CartLine c : chosen(s, u.user_id)) {
			JsonObject j = cartItem(s, c);
			j.addProperty("goods_image", j.get("default_image").getAsString());
			j.addProperty("spec_name", s.goods(c.goods_id).spec(c.spec_id) == null ? "" : s.goods(c.goods_id).spec(c.spec_id).spec_type_id_0);
			lines.add(j);
			goods += Double.parseDouble(s.goods(c.goods_id).price) * c.quantity;
		}
		return checkout(s, u, lines, goods, postage(s, goods, !lines.isEmpty()));
	}

	// ---- orders

	static State.Address addressFor(State s, State.User u, String addr_id) {
		for (State.Address a : s.addressesOf(u.user_id)) if (a.addr_id.equals(addr_id)) return a;
		return null;
	}

	static State.Order newOrder(State s, State.User u, State.Address a, String payment, String fee) {
		State.Order o = new State.Order();
		o.order_id = s.nextId();
		o.user_id = u.user_id;
		o.store_id = o.shop_id = u.store_id;
		o.add_time = State.now();
		o.order_sn = State.sn(o);
		o.buy_name = a.consignee;
		o.buy_tel = a.phone_tel;
		o.address = a.shengName + a.chengName + a.xianName + a.address;
		o.payment_id = payment;
		o.logistics_fee = fee;
		o.status = 1;
		u.payment_id = payment;
		State.Store shop = s.store(u.store_id);
		if (shop != null) shop.store_status = "Y";
		s.orders.add(o);
		return o;
	}

	/** the chosen cart lines become one unpaid order; 6 + data.order_sn on success */
	static Object createOrder(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在");
		List<State.CartLine> lines = chosen(s, u.user_id);
		if (lines.isEmpty()) return reply(3, "购物车中没有选中的商品");
		State.Address a = addressFor(s, u, r.s("addr_id"));
		if (a == null) return reply(1, "请选择收货地址");
		String pay = r.s("payment_id");
		if (!PAYMENTS.contains(pay)) return reply(2, "请选择支付方式");
		double goods = 0;
		for (State.CartLine c : lines) {
			State.Goods g = s.goods(c.goods_id);
			if (c.quantity > stockOf(g, c.spec_id)) return reply(4, g.goods_name + " 库存不足");
			goods += Double.parseDouble(g.price) * c.quantity;
		}
		State.Order o = newOrder(s, u, a, pay, money(postage(s, goods, true)));
		for (State.CartLine c : lines) {
			State.Goods g = s.goods(c.goods_id);
			State.OrderGoods og = new State.OrderGoods();
			og.goods_id = g.goods_id;
			og.spec_id = c.spec_id;
			og.quantity = c.quantity;
			State.fill(og, g);
			o.goods.add(og);
			State.Spec sp = g.spec(c.spec_id);
			if (sp != null) sp.stock -= c.quantity;
			else g.stock -= c.quantity;
			g.sales_volume += c.quantity;
			s.cart.remove(c);
		}
		return reply(6, "订单生成成功", "data", o("order_id", o.order_id, "order_sn", o.order_sn, "order_amount", money(o.orderAmount())));
	}

	/** the user's unpaid orders among orderIds (comma-separated) */
	static List<State.Order> unpaid(State s, State.User u, Backend.Req r) {
		List<State.Order> l = new ArrayList<>();
		for (String id : r.s("orderIds", "order_ids").split(",")) {
			State.Order o = s.order(id.trim());
			if (o != null && o.status == 1 && o.user_id.equals(u.user_id) && !l.contains(o)) l.add(o);
		}
		return l;
	}

	static JsonObject goodsJson(State.Order o, State.OrderGoods g) {
		return o("goods_id", g.goods_id, "spec_id", g.spec_id, "goods_name", g.goods_name, "spec_name", g.spec_name,
				"goods_image", g.goods_image, "default_image", g.goods_image, "img", g.img, "price", g.price, "in_price", g.in_price,
				"quantity", String.valueOf(g.quantity),
				"agent_commission", money((Double.parseDouble(g.price) - Double.parseDouble(g.in_price)) * g.quantity),
				"user_id", o.user_id, "store_id", o.store_id);
	}

	static Object mergeList(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在");
		List<State.Order> l = unpaid(s, u, r);
		if (l.isEmpty()) return reply(0, "没有可合并支付的订单");
		List<JsonObject> lines = new ArrayList<>();
		double goods = 0, fee = 0;
		for (State.Order o : l) {
			for (State.OrderGoods g : o.goods) lines.add(goodsJson(o, g));
			goods += o.goodsAmount();
			fee += Double.parseDouble(o.logistics_fee);
		}
		return checkout(s, u, lines, goods, fee);
	}

	/** the chosen unpaid orders become one new unpaid order; the old ones turn 8 (已失效) */
	static Object mergeSave(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在");
		List<State.Order> l = unpaid(s, u, r);
		if (l.isEmpty()) return reply(3, "没有可合并支付的订单");
		State.Address a = addressFor(s, u, r.s("addr_id"));
		if (a == null) return reply(1, "请选择收货地址");
		String pay = r.s("payment_id");
		if (!PAYMENTS.contains(pay)) return reply(2, "请选择支付方式");
		double fee = 0;
		for (State.Order o : l) fee += Double.parseDouble(o.logistics_fee);
		State.Order m = newOrder(s, u, a, pay, money(fee));
		for (State.Order o : l) {
			m.goods.addAll(o.goods);
			o.status = 8;
		}
		return reply(6, "订单生成成功", "data", o("order_id", m.order_id, "order_sn", m.order_sn, "order_amount", money(m.orderAmount())));
	}

	/** the order as the buyer or the shop may see it */
	static State.Order visible(State s, Backend.Req r) {
		State.Order o = s.order(r.s("order_id"));
		String user = r.s("user_id"), store = r.s("store_id");
		if (o == null) return null;
		return user.isEmpty() || o.user_id.equals(user) || o.shop_id.equals(store) || o.store_id.equals(store) ? o : null;
	}

	static JsonObject orderJson(State.Order o) {
		List<JsonObject> goods = new ArrayList<>();
		for (State.OrderGoods g : o.goods) goods.add(goodsJson(o, g));
		return o("order_id", o.order_id, "order_sn", o.order_sn, "add_time", String.valueOf(o.add_time), "status", o.status,
				"user_id", o.user_id, "store_id", o.store_id, "shop_id", o.shop_id, "buy_name", o.buy_name, "buy_tel", o.buy_tel,
				"address", o.address, "payment_id", o.payment_id, "logistics_fee", o.logistics_fee,
				"goods_amount", money(o.goodsAmount()), "order_amount", money(o.orderAmount()), "order_goods", goods);
	}

	/** PurChase3: order{...} and the lines as orderGoods (also order_goods) */
	static Object orderPay(State s, Backend.Req r) {
		State.Order o = visible(s, r);
		if (o == null) return reply(0, "订单不存在");
		JsonObject j = orderJson(o);
		return reply(o.status == 1 ? 1 : 0, o.status == 1 ? "" : "该订单不是待付款订单", "order", j,
				"orderGoods", j.get("order_goods"), "order_goods", j.get("order_goods"));
	}

	static Object changePay(State s, Backend.Req r) {
		State.Order o = visible(s, r);
		String pay = r.s("payment_id");
		if (o == null) return reply(0, "订单不存在", "payment_id", pay);
		if (o.status != 1) return reply(0, "该订单不是待付款订单", "payment_id", o.payment_id);
		if (!PAYMENTS.contains(pay)) return reply(0, "请选择支付方式", "payment_id", o.payment_id);
		o.payment_id = pay;
		return reply(1, "支付方式已修改", "payment_id", pay);
	}

	/** the orders the store bought or sold, newest first; status "" = all, "4" = 4 and 7 (已完成); paged only when asked */
	static Object orders(State s, Backend.Req r) {
		String store = r.s("store_id"), user = r.s("user_id"), status = r.s("status");
		List<State.Order> l = new ArrayList<>();
		for (State.Order o : s.orders) {
			boolean mine = o.shop_id.equals(store) || (o.store_id.equals(store) && o.user_id.equals(user));
			boolean st = status.isEmpty() || status.equals(String.valueOf(o.status)) || (status.equals("4") && o.status == 7);
			if (mine && st) l.add(o);
		}
		l.sort(Comparator.comparingLong((State.Order o) -> o.add_time).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (State.Order o : r.s("page_no", "page_count").isEmpty() ? l : ShopApi.page(l, r)) out.add(orderJson(o));
		return reply(1, "", "data", out);
	}

	/** cancelOrder (1 → 5, the stock goes back) and affirmOrder (3 → 4); user_id/store_id are the buyer's */
	static Object move(State s, Backend.Req r, int from, int to, String ok, String no) {
		State.Order o = visible(s, r);
		if (o == null || o.status != from) return reply(0, no);
		o.status = to;
		if (to == 5)
			for (State.OrderGoods og : o.goods) {
				State.Goods g = s.goods(og.goods_id);
				if (g == null) continue;
				State.Spec sp = g.spec(og.spec_id);
				if (sp != null) sp.stock += og.quantity;
				else g.stock += og.quantity;
			}
		return reply(1, ok);
	}

	// ---- addresses

	/** adds, or edits when addr_id names one of the user's addresses; is_default 1 makes it the only default */
	static Object saveAddress(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在");
		String[] need = {r.s("consignee"), r.s("phone_tel"), r.s("address"), r.s("shengName"), r.s("chengName"), r.s("xianName")};
		for (String n : need) if (n.isEmpty()) return reply(0, "请填写完整信息");
		String id = r.s("addr_id");
		State.Address a = id.isEmpty() ? null : addressFor(s, u, id);
		if (!id.isEmpty() && a == null) return reply(0, "地址不存在");
		boolean first = s.addressesOf(u.user_id).isEmpty();
		if (a == null) {
			a = new State.Address();
			a.addr_id = s.nextId();
			a.user_id = u.user_id;
			s.addresses.add(a);
		}
		a.consignee = need[0];
		a.phone_tel = need[1];
		a.address = need[2];
		a.shengName = need[3];
		a.chengName = need[4];
		a.xianName = need[5];
		a.zipcode = r.s("zipcode");
		a.id_card = r.s("id_card");
		a.is_default = first || r.i("is_default", 0) == 1 ? 1 : 0;
		if (a.is_default == 1) for (State.Address x : s.addressesOf(u.user_id)) if (x != a) x.is_default = 0;
		return reply(1, "保存成功", "data", o("addr_id", a.addr_id));
	}

	static Object deleteAddress(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		State.Address a = u == null ? null : addressFor(s, u, r.s("id", "addr_id"));
		if (a == null) return reply(0, "删除失败");
		s.addresses.remove(a);
		if (a.is_default == 1 && s.defaultAddress(u.user_id) != null) s.defaultAddress(u.user_id).is_default = 1;
		return reply(1, "删除成功");
	}
}
