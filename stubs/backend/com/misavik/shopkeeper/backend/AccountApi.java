// Stand-in for the app's backend (not part of the app): accounts — sign-in, registration steps, SMS codes,
// uploads, profile, notifications, version check, recommended friends, feedback, college forums.
package com.misavik.shopkeeper.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import static com.misavik.shopkeeper.backend.Backend.o;
import static com.misavik.shopkeeper.backend.Backend.reply;

final class AccountApi {

	static void register(Backend b) {
		b.route("/FInterface/Login/login_do2", AccountApi::login);
		b.route("/FInterface/Login/weixinLogin", (s, r) -> platformLogin(s, r.s("openid_wechat"), true));
		b.route("/FInterface/Login/qqLogin", (s, r) -> platformLogin(s, r.s("openid_qq"), false));
		b.route("/FInterface/Login/GetCode", (s, r) -> step(s, r, u -> !u.code.isEmpty()));
		b.route("/FInterface/Login/GetStore", (s, r) -> step(s, r, u -> u.bank != null));
		b.route("/FInterface/Login/GetIdCard", (s, r) -> step(s, r, u -> u.id_card != null));
		b.route("/FInterface/Login/register_do2", AccountApi::registerDo);
		b.route("/FInterface/Login/AddStore", AccountApi::addStore);
		b.route("/FInterface/Login/AddCode", AccountApi::addCode);
		b.route("/FInterface/Login/addIDCard", AccountApi::addIdCard);
		b.route("/FInterface/Image/UploadImg", AccountApi::upload);
		b.route("/portal/vc/applicationvc/findvc", AccountApi::findvc);
		b.route("/portal/vc/applicationvc/verifyvc", AccountApi::verifyvc);
		b.route("/portal/version/applicationversion/findnewversion", AccountApi::newestVersion);
		b.route("/portal/notification/info/lightnotification", (s, r) -> {
			State.User u = s.user(r.s("memberId", "user_id"));
			if (u == null) return reply(0, "用户不存在");
			boolean unread = notifications(s, u).stream().anyMatch(n -> n.is_read == 0);
			return reply(unread ? 2 : 3, unread ? "有未读通知" : "没有未读通知");
		});
		b.route("/portal/notification/info/list", AccountApi::notificationList);
		b.route("/portal/notification/info/read", AccountApi::notificationRead);
		b.route("/portal/college/forum/findforums", (s, r) -> {
			List<JsonObject> l = new ArrayList<>();
			for (State.Forum f : s.forums) l.add(o("id", f.id, "status", f.status, "title", f.title, "content", f.content));
			return reply(1, "", "data", l);
		});
		b.route("/FInterface/StoreUser/myData", AccountApi::myData);
		b.route("/FInterface/StoreUser/myRecommend", AccountApi::myRecommend);
		b.route("/FInterface/StoreUser/addRecommend", AccountApi::addRecommend);
		b.route("/FInterface/StoreUser/feedback", AccountApi::feedback);
	}

	// ---- sign-in

	static JsonObject loginData(State.User u) {
		return o("user_id", u.user_id, "store_id", u.store_id, "level", u.level, "is_agent", u.is_agent,
				"hx_username", u.hx_username, "hx_password", u.hx_password);
	}

	static Object login(State s, Backend.Req r) {
		String name = r.s("user_name", "phone"), pwd = r.s("password", "pwd");
		if (name.isEmpty() || pwd.isEmpty()) return reply(0, "请输入账号和密码");
		State.User u = s.userByName(name);
		if (u == null) return reply(0, "该账号不存在");
		if (!u.password.equals(pwd)) return reply(0, "密码错误");
		return reply(1, "登录成功", "data", loginData(u));
	}

	static Object platformLogin(State s, String openid, boolean wechat) {
		if (!openid.isEmpty())
			for (State.User u : s.users)
				if (openid.equals(wechat ? u.openid_wechat : u.openid_qq)) return reply(1, "登录成功", "data", loginData(u));
		return reply(0, wechat ? "微信账号未绑定" : "QQ账号未绑定");
	}

	/** GetCode / GetStore / GetIdCard: 1 when the user has passed that registration step, else 2 */
	static Object step(State s, Backend.Req r, java.util.function.Predicate<State.User> done) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在");
		return done.test(u) ? reply(1, "已完成") : reply(2, "未完成");
	}

	// ---- registration: findvc issues a code, verifyvc accepts it, register_do2 adds the user

	static boolean isPhone(String p) {
		return p.matches("1\\d{10}");
	}

	static Object findvc(State s, Backend.Req r) {
		String phone = r.s("phone");
		if (!isPhone(phone)) return reply(0, "手机号码格式不正确");
		if (s.userByName(phone) != null) return reply(0, "该手机号已注册");
		String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
		s.smsCodes.put(phone, code);
		s.verifiedPhones.remove(phone);
		if (Boolean.getBoolean("shopkeeper.backend.log")) System.out.println("SMS code for " + phone + ": " + code);
		return reply(1, "验证码已发送");
	}

	static Object verifyvc(State s, Backend.Req r) {
		String phone = r.s("phone"), code = r.s("clientVC", "code");
		String issued = s.smsCodes.get(phone);
		if (issued == null) return reply(0, "请先获取验证码");
		if (!issued.equals(code)) return reply(0, "验证码错误");
		s.verifiedPhones.add(phone);
		return reply(1, "验证成功");
	}

	static Object registerDo(State s, Backend.Req r) {
		String phone = r.s("phone", "user_name", "mobile", "tel");
		String pwd = r.s("password", "pwd", "passwd");
		String code = r.s("smsCode", "sms_code", "code", "clientVC", "vc", "verify_code");
		JsonObject none = new JsonObject();
		if (!isPhone(phone) || pwd.isEmpty()) return reply(0, "手机号或密码不能为空", "data", none);
		if (s.userByName(phone) != null) return reply(0, "该手机号已注册", "data", none);
		if (!s.verifiedPhones.contains(phone) || (!code.isEmpty() && !code.equals(s.smsCodes.get(phone))))
			return reply(0, "请先验证手机号", "data", none);
		State.User u = new State.User();
		u.user_id = s.nextId();
		u.user_name = u.phone = phone;
		u.password = pwd;
		u.level = 4;
		u.hx_username = "hx" + u.user_id;
		u.hx_password = "hx" + u.user_id;
		s.users.add(u);
		s.smsCodes.remove(phone);
		s.verifiedPhones.remove(phone);
		return reply(1, "注册成功", "data", o("user_id", u.user_id));
	}

	/** the bank-card step; the user's store is opened here */
	static Object addStore(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		String card = r.s("bank_card"), name = r.s("bank_name"), branch = r.s("opening_bank");
		if (u == null) return reply(0, "用户不存在");
		if (!card.matches("\\d{12,19}") || name.isEmpty() || branch.isEmpty()) return reply(0, "银行卡信息不完整");
		u.bank = new State.Bank();
		u.bank.bank_card = card;
		u.bank.bank_name = name;
		u.bank.opening_bank = branch;
		if (s.store(u.store_id) == null) {
			State.Store st = new State.Store();
			st.store_id = s.nextId();
			st.user_id = u.user_id;
			st.store_name = st.nickname = "掌柜" + u.phone.substring(u.phone.length() - 4);
			st.photo = u.phone;
			st.level = u.level;
			st.created = State.now();
			s.stores.add(st);
			u.store_id = st.store_id;
		}
		return reply(1, "添加成功", "data", o("store_id", u.store_id));
	}

	/** the QR-code step: binds the invitation code of the inviting shopkeeper (one a user already holds) */
	static Object addCode(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		String code = r.s("code");
		if (u == null) return reply(0, "用户不存在");
		if (code.isEmpty() || s.users.stream().noneMatch(x -> code.equals(x.code))) return reply(0, "邀请码无效");
		u.code = code;
		return reply(1, "添加成功");
	}

	static Object addIdCard(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在");
		State.IdCard c = new State.IdCard();
		c.id_card = r.s("id_card");
		c.card_name = r.s("card_name");
		c.card_front = r.s("card_front");
		c.card_contrary = r.s("card_contrary");
		c.card_hand = r.s("card_hand");
		if (c.id_card.isEmpty() || c.card_name.isEmpty()) return reply(0, "请填写姓名和身份证");
		if (c.card_front.isEmpty() || c.card_contrary.isEmpty() || c.card_hand.isEmpty()) return reply(0, "请上传完整照片信息");
		u.id_card = c;
		return reply(1, "提交成功，请等待审核");
	}

	/** body "jpg|idcard|" + bytes; stored under /Uploads/<crop>/<yyyyMMdd>/<id>.<type>; the reply in ASCII */
	static Object upload(State s, Backend.Req r) {
		byte[] raw = r.raw;
		int a = indexOf(raw, 0), b = a < 0 ? -1 : indexOf(raw, a + 1);
		if (b < 0 || b + 1 >= raw.length) return Backend.ascii(reply(0, "upload failed"));
		String type = new String(raw, 0, a, StandardCharsets.US_ASCII).replaceAll("[^A-Za-z0-9]", "");
		String crop = new String(raw, a + 1, b - a - 1, StandardCharsets.US_ASCII).replaceAll("[^A-Za-z0-9_]", "");
		String path = "/" + (crop.isEmpty() ? "file" : crop) + "/" + State.date(State.now()).format(DateTimeFormatter.BASIC_ISO_DATE)
				+ "/" + s.nextId() + "." + (type.isEmpty() ? "jpg" : type);
		s.uploads.put(path, Arrays.copyOfRange(raw, b + 1, raw.length));
		return Backend.ascii(reply(1, "upload ok", "url", path, "path", path));
	}

	private static int indexOf(byte[] b, int from) {
		for (int i = from; i < b.length && i < from + 32; i++) if (b[i] == '|') return i;
		return -1;
	}

	// ---- profile, notifications, version

	static Object myData(State s, Backend.Req r) {
		State.Store st = s.store(r.s("store_id"));
		if (st == null) {
			State.User u = s.user(r.s("user_id"));
			st = u == null ? null : s.store(u.store_id);
		}
		if (st == null) return reply(0, "店铺不存在");
		return reply(1, "", "data", o("tel", s.tel, "store", o("store_id", st.store_id, "user_id", st.user_id, "store_name", st.store_name,
				"nickname", st.nickname, "photo", st.photo, "head_img", st.head_img, "logo", st.logo, "bg_logo", st.bg_logo,
				"store_money", st.store_money, "level", String.valueOf(st.level), "created", String.valueOf(st.created))));
	}

	static List<State.Notification> notifications(State s, State.User u) {
		List<State.Notification> l = new ArrayList<>();
		for (State.Notification n : s.notifications) if (n.user_id.equals(u.user_id)) l.add(n);
		l.sort(Comparator.comparingLong((State.Notification n) -> n.time).reversed());
		return l;
	}

	static Object notificationList(State s, Backend.Req r) {
		State.User u = s.user(r.s("memberId", "user_id"));
		if (u == null) return reply(0, "用户不存在");
		List<JsonObject> l = new ArrayList<>();
		for (State.Notification n : notifications(s, u))
			l.add(o("id", n.id, "title", n.title, "content", n.content, "time", String.valueOf(n.time), "is_read", n.is_read));
		return reply(1, "", "data", l);
	}

	/** marks the one given by id, or all of the user's notifications, read */
	static Object notificationRead(State s, Backend.Req r) {
		State.User u = s.user(r.s("memberId", "user_id"));
		if (u == null) return reply(0, "用户不存在");
		String id = r.s("id");
		for (State.Notification n : notifications(s, u)) if (id.isEmpty() || id.equals(n.id)) n.is_read = 1;
		return reply(1, "已读");
	}

	static int[] version(String code) {
		int[] v = new int[3];
		String[] p = code.split("\\.");
		for (int i = 0; i < 3 && i < p.length; i++) v[i] = Integer.parseInt(p[i]);
		return v;
	}

	static Object newestVersion(State s, Backend.Req r) {
		State.Version best = null;
		for (State.Version v : s.versions)
			if (best == null || Arrays.compare(version(v.code), version(best.code)) > 0) best = v;
		if (best == null) return reply(0, "没有版本信息");
		return reply(1, "", "data", o("id", best.id, "code", best.code, "description", best.description,
				"fileSize", String.valueOf(Backend.apk(best).length)));
	}

	// ---- recommended friends, feedback

	static Object myRecommend(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		if (u == null) return reply(0, "用户不存在");
		List<JsonObject> l = new ArrayList<>();
		for (State.Recommend rc : s.recommends) {
			if (!rc.user_id.equals(u.user_id)) continue;
			JsonObject j = o("recommend_name", rc.recommend_name, "phone", rc.phone, "level", String.valueOf(rc.level));
			State.User friend = s.userByName(rc.phone);
			State.Store st = friend == null ? null : s.store(friend.store_id);
			if (st != null) j.add("p_store", o("store_id", st.store_id, "store_name", st.store_name, "created", String.valueOf(st.created * 1000)));
			l.add(j);
		}
		return reply(1, "", "data", l);
	}

	static Object addRecommend(State s, Backend.Req r) {
		State.User u = s.user(r.s("user_id"));
		String name = r.s("recommend_name", "name"), phone = r.s("phone", "recommend_phone", "tel");
		if (u == null) return reply(0, "用户不存在");
		if (name.isEmpty()) return reply(0, "请填写好友姓名");
		if (!isPhone(phone)) return reply(0, "手机号码格式不正确");
		for (State.Recommend rc : s.recommends)
			if (rc.user_id.equals(u.user_id) && rc.phone.equals(phone)) return reply(0, "该好友已推荐过");
		State.Recommend rc = new State.Recommend();
		rc.user_id = u.user_id;
		rc.recommend_name = name;
		rc.phone = phone;
		s.recommends.add(rc);
		return reply(1, "推荐成功");
	}

	static Object feedback(State s, Backend.Req r) {
		String text = r.s("content", "text", "feedback");
		if (text.isEmpty()) return reply(0, "请输入反馈内容");
		State.Feedback f = new State.Feedback();
		f.user_id = r.s("user_id");
		f.store_id = r.s("store_id");
		f.content = text;
		f.time = State.now();
		s.feedback.add(f);
		return reply(1, "提交成功，感谢您的反馈");
	}
}
