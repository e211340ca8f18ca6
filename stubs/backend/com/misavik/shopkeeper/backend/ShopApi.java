// Stand-in for the app's backend (not part of the app): the warehouse — categories, goods lists, search,
// product specs, listing and recommending goods in the own store, activity banners, favourites, cover.
package com.misavik.shopkeeper.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.misavik.shopkeeper.backend.Backend.o;
import static com.misavik.shopkeeper.backend.Backend.reply;

final class ShopApi {

	static void register(Backend b) {
		b.route("/FInterface/Index/shopList1", (s, r) -> {
			List<JsonObject> l = new ArrayList<>();
			for (State.Category c : s.categories) l.add(o("cate_id", c.cate_id, "cate_name", c.cate_name));
			return reply(1, "", "data", l);
		});
		b.route("/FInterface/Goods/goodsListForCate", ShopApi::goodsList);
		b.route("/FInterface/Search/searchlist", ShopApi::search);
		b.route("/FInterface/Index/goodDetails", ShopApi::goodDetails);
		b.route("/FInterface/Goods/if_show", ShopApi::ifShow);
		b.route("/FInterface/Goods/ifRecommendGoodsids1", ShopApi::recommend);
		b.route("/FInterface/Goods/manageGoodsNotShow", ShopApi::notShown);
		b.route("/FInterface/Index/index", ShopApi::storeGoods);
		b.route("/FInterface/Index/shopActive", ShopApi::banners);
		b.route("/FInterface/StoreUser/enshrine", ShopApi::favourites);
		b.route("/FInterface/StoreUser/enshrineDel", (s, r) -> {
			State.User u = s.user(r.s("user_id"));
			return u != null && u.favourites.remove(r.s("id", "goods_id")) ? reply(1, "取消收藏成功") : reply(0, "取消收藏失败");
		});
		b.route("/FInterface/StoreUser/enshrineAdd", (s, r) -> {
			State.User u = s.user(r.s("user_id"));
			State.Goods g = s.goods(r.s("id", "goods_id"));
			if (u == null || g == null) return reply(0, "收藏失败");
			if (!u.favourites.contains(g.goods_id)) u.favourites.add(g.goods_id);
			return reply(1, "收藏成功");
		});
		b.route("/FInterface/Store/saveBgLogo", (s, r) -> {
			State.Store st = storeOf(s, r);
			String url = r.s("bg_logo_url");
			if (st == null) return reply(0, "店铺不存在");
			if (url.equals(st.bg_logo)) return reply(0, "封面未发生改变");
			st.bg_logo = url;
			return reply(1, "封面设置成功");
		});
	}

	/** the request's store, else the request user's store */
	static State.Store storeOf(State s, Backend.Req r) {
		State.Store st = s.store(r.s("store_id"));
		if (st != null) return st;
		State.User u = s.user(r.s("user_id"));
		return u == null ? null : s.store(u.store_id);
	}

	static JsonObject item(State.Goods g, State.Store st) {
		boolean listed = st != null && st.listed.contains(g.goods_id);
		return o("goods_id", g.goods_id, "cate_id", g.cate_id, "goods_name", g.goods_name, "fname", g.fname,
				"default_image", g.default_image, "img", g.img, "yieldly", g.yieldly, "price", g.price, "market_price", g.market_price,
				"in_price", g.in_price, "stock", String.valueOf(g.totalStock()), "sales_volume", String.valueOf(g.sales_volume),
				"sort_order", String.valueOf(g.sales_volume), "add_time", String.valueOf(g.add_time),
				"if_show", listed ? "1" : "2", "if_recommend", listed && st.recommended.contains(g.goods_id) ? "Y" : "N");
	}

	/** goods_value add_time | price | sales_volume or sort_order (both: sales); goods_set asc | desc (default desc) */
	static void sort(List<State.Goods> l, String field, String dir) {
		Comparator<State.Goods> c = switch (field) {
			case "price" -> Comparator.comparingDouble(g -> Double.parseDouble(g.price));
			case "sales_volume", "sort_order" -> Comparator.comparingInt(g -> g.sales_volume);
			default -> Comparator.comparingLong(g -> g.add_time);
		};
		l.sort("asc".equalsIgnoreCase(dir) ? c : c.reversed());
	}

	/** page_no from 1, page_count (default 10) */
	static <T> List<T> page(List<T> l, Backend.Req r) {
		int no = Math.max(1, r.i("page_no", 1)), n = r.i("page_count", 10);
		if (n <= 0) n = 10;
		int from = Math.min(l.size(), (no - 1) * n);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
	}

	static Object goodsList(State s, Backend.Req r) {
		String cate = r.s("cate_id");
		State.Store st = storeOf(s, r);
		List<State.Goods> l = new ArrayList<>();
		for (State.Goods g : s.goods) if (cate.isEmpty() || cate.equals("0") || cate.equals(g.cate_id)) l.add(g);
		sort(l, r.s("goods_value"), r.s("goods_set"));
		List<JsonObject> out = new ArrayList<>();
		for (State.Goods g : page(l, r)) out.add(item(g, st));
		return reply(1, out.isEmpty() ? "没有更多数据了" : "", "data", out);
	}

	/** search_value in the name or description, id = category (0 = all) */
	static Object search(State s, Backend.Req r) {
		String key = r.s("search_value").toLowerCase(), cate = r.s("id", "cate_id");
		State.Store st = storeOf(s, r);
		List<State.Goods> l = new ArrayList<>();
		for (State.Goods g : s.goods)
			if ((cate.isEmpty() || cate.equals("0") || cate.equals(g.cate_id))
					&& (g.goods_name.toLowerCase().contains(key) || g.fname.toLowerCase().contains(key))) l.add(g);
		if (l.isEmpty()) return reply(0, "没有找到相关商品", "data", new ArrayList<>());
		sort(l, r.s("goods_value"), r.s("goods_set"));
		List<JsonObject> out = new ArrayList<>();
		for (State.Goods g : page(l, r)) out.add(item(g, st));
		return reply(1, "", "data", out);
	}

	static Object goodDetails(State s, Backend.Req r) {
		State.Goods g = s.goods(r.s("goods_id"));
		if (g == null) return reply(0, "商品不存在");
		List<JsonObject> specs = new ArrayList<>();
		for (State.Spec sp : g.specs) specs.add(o("spec_id", sp.spec_id, "spec_type_id_0", sp.spec_type_id_0, "stock", String.valueOf(sp.stock)));
		return reply(1, "", "goods_id", g.goods_id, "goods_name", g.goods_name, "default_image", g.default_image, "img", g.img,
				"price", g.price, "market_price", g.market_price, "stock", String.valueOf(g.totalStock()), "spec", specs);
	}

	/** lists the goods in the store, or takes it off ("上架成功" / "下架成功") */
	static Object ifShow(State s, Backend.Req r) {
		State.Store st = storeOf(s, r);
		State.Goods g = s.goods(r.s("goods_id"));
		if (st == null || g == null) return reply(0, "商品不存在");
		if (st.listed.remove(g.goods_id)) {
			st.recommended.remove(g.goods_id);
			return reply(1, "下架成功");
		}
		st.listed.add(g.goods_id);
		return reply(1, "上架成功");
	}

	/** if_recommend "Y" → 1 推荐, "N" → 0 取消 (no value: toggles); only for listed goods */
	static Object recommend(State s, Backend.Req r) {
		State.Store st = storeOf(s, r);
		State.Goods g = s.goods(r.s("goods_id"));
		if (st == null || g == null) return reply(2, "商品不存在");
		String want = r.s("if_recommend");
		if (want.isEmpty()) want = st.recommended.contains(g.goods_id) ? "N" : "Y";
		if (want.equals("N")) {
			st.recommended.remove(g.goods_id);
			return reply(0, "取消推荐成功");
		}
		if (!st.listed.contains(g.goods_id)) return reply(2, "请先上架该商品");
		if (!st.recommended.contains(g.goods_id)) st.recommended.add(g.goods_id);
		return reply(1, "推荐成功");
	}

	/** the goods not listed in the store (ShopManage_Down) */
	static Object notShown(State s, Backend.Req r) {
		State.Store st = storeOf(s, r);
		if (st == null) return reply(0, "店铺不存在");
		List<State.Goods> l = new ArrayList<>();
		for (State.Goods g : s.goods) if (!st.listed.contains(g.goods_id)) l.add(g);
		sort(l, "add_time", "desc");
		List<JsonObject> out = new ArrayList<>();
		for (State.Goods g : page(l, r)) {
			JsonObject j = item(g, st);
			j.addProperty("store_id", st.store_id);
			j.addProperty("shengchandi", g.yieldly);
			j.addProperty("commission", State.money(Double.parseDouble(g.price) - Double.parseDouble(g.in_price)));
			j.addProperty("flag", g.img.isEmpty() ? "0" : "1");
			j.addProperty("status", "1");
			out.add(j);
		}
		return reply(1, "", "data", out);
	}

	/** the store preview: its listed goods */
	static Object storeGoods(State s, Backend.Req r) {
		State.Store st = storeOf(s, r);
		if (st == null) return reply(0, "店铺不存在");
		List<JsonObject> l = new ArrayList<>();
		for (String id : st.listed) {
			State.Goods g = s.goods(id);
			if (g != null) l.add(o("goods_id", g.goods_id, "goods_name", g.goods_name, "fname", g.fname, "default_image", g.default_image,
					"price", g.price, "if_recommend", st.recommended.contains(id) ? "Y" : "N"));
		}
		return reply(1, "", "data", o("goodsList", l, "store", o("store_id", st.store_id, "store_name", st.store_name,
				"logo", st.logo, "bg_logo", st.bg_logo)));
	}

	/** activity banners; a banner without goods opens its own page /Index/active?id= */
	static Object banners(State s, Backend.Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (State.Banner bn : page(s.banners, r)) {
			State.Goods g = s.goods(bn.goods_id);
			l.add(o("id", bn.id, "title", bn.title, "img", bn.img, "goods_id", g == null ? "" : g.goods_id,
					"goods_name", g == null ? "" : g.goods_name, "default_image", g == null ? "" : g.default_image,
					"url", g == null ? "https://api.shop.example/Index/active?id=" + bn.id : ""));
		}
		return reply(1, "", "banList", l);
	}

	static Object favourites(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在");
		List<JsonObject> l = new ArrayList<>();
		for (String id : u.favourites) {
			State.Goods g = s.goods(id);
			if (g != null) l.add(o("id", g.goods_id, "goods_id", g.goods_id, "goods_name", g.goods_name, "yieldly", g.yieldly,
					"price", g.price, "default_image", g.default_image, "img", g.img));
		}
		return reply(1, "", "data", l);
	}
}
