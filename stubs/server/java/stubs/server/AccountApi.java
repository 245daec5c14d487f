// Stand-in for the app's backend (part of the replacement server): the account endpoints.
// Register or log in, third-party login, log out, profile read and update, password change, SMS codes,
// the password reset with a code, binding the phone, the avatar upload, the one-year authorisation card
// (billing: its order stays unpaid until a test marks it paid) and the version check with its downloads.
// Codes are never sent anywhere: they are printed to the log and kept for ReplacementServer.lastVerifyCode.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AccountApi implements Api {

	static final String APK = "download/YKHealthHouse.apk";
	static final String DB_ZIP = "download/_YKHealthHouse.zip";

	/** How long a texted code stays valid. */
	static final long CODE_LIFE_MS = 10 * 60 * 1000L;

	private final Store store;
	private final Random random = new Random();

	AccountApi(Store store) {
		this.store = store;
	}

	/** The reply for an account method, or null when the method is not one of these. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		case "mobileRegisterUser": return registerUser(r);
		case "mobileOtherLogin": return otherLogin(r);
		case "mobileUserLoginOut": return loginOut(r);
		case "mobileGetUserInfo": return getUserInfo(r);
		case "mobileUpdatePersonMember": return updatePersonMember(r);
		case "mobileEditPwd": return editPwd(r);
		case "mobileSendVerifyCode": return sendVerifyCode(r);
		case "mobileReturnPwd": return returnPwd(r);
		case "validatroSendCode": return validateCode(r);
		// The app writes "mobilePhoneUnAuth " with a trailing space; the server trims method names.
		case "mobilePhoneAuth": return phoneAuth(r, true);
		case "mobilePhoneUnAuth": return phoneAuth(r, false);
		case "mobileBugYkcard": return bugYkcard(r);
		case "mobileGetPersonYkcardList": return personYkcardList(r);
		case "versionUpdate":
		case "mobileVersionUpdate": return versionUpdate(r);
		default: return null;
		}
	}

	/** Registers the account when it is new (a phone number or an ID card), else logs it in. */
	private Map<String, Object> registerUser(ReplacementServer.Request r) {
		String userName = r.str("userName");
		String pwd = r.str("pwd");
		if (userName.isEmpty() || pwd.isEmpty()) {
			return Store.reply("0");
		}
		Store.Account account = store.findAccount(userName);
		String isLogin = "1";
		if (account == null) {
			boolean phone = userName.matches("1\\d{10}");
			if (!phone && !userName.matches("\\d{15}|\\d{17}[\\dXx]")) {
				return Store.reply("2");
			}
			account = newAccount(userName, pwd);
			if (phone) {
				account.info.put("mobilePhone", userName);
			} else {
				account.info.put("idCard", userName.toUpperCase());
			}
			isLogin = "2";
		} else if (account.pwd.isEmpty() || !account.pwd.equals(pwd)) {
			return Store.reply("2");
		}
		return loggedIn(account, r, isLogin);
	}

	/** Third-party login: the account is found by openId, or made from the name and sex given. */
	private Map<String, Object> otherLogin(ReplacementServer.Request r) {
		String openId = r.str("openId");
		if (openId.isEmpty()) {
			return Store.reply("0");
		}
		Store.Account account = null;
		for (Store.Account a : store.accounts.values()) {
			if (openId.equals(a.openId)) {
				account = a;
				break;
			}
		}
		String isLogin = "1";
		if (account == null) {
			account = newAccount(null, "");
			account.userName = "open" + account.get("userId");
			account.info.put("username", account.userName);
			account.openId = openId;
			account.info.put("name", r.str("name"));
			setSex(account, r.str("sex"));
			isLogin = "2";
		}
		return loggedIn(account, r, isLogin);
	}

	private Store.Account newAccount(String userName, String pwd) {
		Store.Account a = new Store.Account();
		a.userName = userName;
		a.pwd = pwd;
		String id = store.nextId("user", 10001);
		String[] keys = { "userId", "username", "name", "sex", "sexStr", "onlineWay", "onlineWayStr", "mobilePhone",
				"email", "qq", "telephone", "weiboUrl", "photoUrl", "province", "city", "county", "activeTime",
				"lastLoginTime", "isMember", "loginDayCount", "idCard", "isVideoOnline" };
		for (String key : keys) {
			a.info.put(key, "");
		}
		a.info.put("userId", id);
		a.info.put("username", userName == null ? "" : userName);
		a.info.put("onlineWay", "0");
		a.info.put("onlineWayStr", "离线");
		a.info.put("activeTime", Store.now());
		a.info.put("isMember", "0");
		a.info.put("loginDayCount", "0");
		a.info.put("isVideoOnline", "0");
		a.safe.put("isMobilePhoneVerify", "0");
		a.safe.put("isEmailVerify", "0");
		a.safe.put("isRealName", "0");
		store.accounts.put(id, a);
		ReplacementServer.log("new account " + id + " (" + a.userName + ")");
		return a;
	}

	/** Marks the login (time, days, online way, session) and answers with token, isLogin and user. */
	private Map<String, Object> loggedIn(Store.Account a, ReplacementServer.Request r, String isLogin) {
		String today = Store.today();
		if (!today.equals(a.lastLoginDay)) {
			a.lastLoginDay = today;
			a.info.put("loginDayCount", String.valueOf(Integer.parseInt(a.get("loginDayCount")) + 1));
		}
		a.info.put("lastLoginTime", Store.now());
		String client = r.str("client").toLowerCase();
		if (client.contains("android")) {
			a.info.put("onlineWay", "2");
			a.info.put("onlineWayStr", "安卓在线");
		} else if (client.contains("ios")) {
			a.info.put("onlineWay", "3");
			a.info.put("onlineWayStr", "苹果在线");
		} else {
			a.info.put("onlineWay", "1");
			a.info.put("onlineWayStr", "网页在线");
		}
		refreshMember(a);
		String token = UUID.randomUUID().toString().replace("-", "");
		store.tokens.put(token, a.get("userId"));
		r.newSession = token;
		Map<String, Object> reply = Store.reply("1");
		reply.put("token", token);
		reply.put("isLogin", isLogin);
		reply.put("user", user(a));
		return reply;
	}

	/** The user map as the app reads it: string fields plus the userSafe map. */
	static Map<String, Object> user(Store.Account a) {
		Map<String, Object> user = new LinkedHashMap<String, Object>(a.info);
		Map<String, Object> safe = new LinkedHashMap<String, Object>(a.safe);
		int level = 1;
		for (String v : a.safe.values()) {
			if ("1".equals(v)) {
				level++;
			}
		}
		safe.put("safeLevel", String.valueOf(level));
		safe.put("idCard", a.get("idCard"));
		safe.put("province", a.get("province"));
		safe.put("city", a.get("city"));
		safe.put("county", a.get("county"));
		user.put("userSafe", safe);
		return user;
	}

	private static void setSex(Store.Account a, String sex) {
		if ("M".equalsIgnoreCase(sex) || "男".equals(sex)) {
			a.info.put("sex", "M");
			a.info.put("sexStr", "男");
		} else if ("F".equalsIgnoreCase(sex) || "女".equals(sex)) {
			a.info.put("sex", "F");
			a.info.put("sexStr", "女");
		}
	}

	/** Ends the sessions of the user (found by userId, else by userName) and sets it offline. */
	private Map<String, Object> loginOut(ReplacementServer.Request r) {
		Store.Account a = store.accounts.get(r.str("userId"));
		if (a == null) {
			a = store.findAccount(r.str("userName"));
		}
		if (a == null) {
			return Store.reply("0");
		}
		store.tokens.values().removeAll(Collections.singleton(a.get("userId")));
		a.info.put("onlineWay", "0");
		a.info.put("onlineWayStr", "离线");
		a.info.put("isVideoOnline", "0");
		return Store.reply("1");
	}

	/** The caller's own profile, or that of the user with userId (a relative). */
	private Map<String, Object> getUserInfo(ReplacementServer.Request r) {
		Store.Account self = store.auth(r.str("userName"), r.str("pwd"));
		if (self == null) {
			return Store.reply("0");
		}
		Store.Account target = r.str("userId").isEmpty() ? self : store.accounts.get(r.str("userId"));
		if (target == null) {
			return Store.reply("0");
		}
		refreshMember(target);
		Map<String, Object> reply = Store.reply("1");
		reply.put("user", user(target));
		return reply;
	}

	/** Stores the profile fields sent; a changed email is no longer verified. */
	private Map<String, Object> updatePersonMember(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		if (r.has("sex")) {
			setSex(a, r.str("sex"));
		}
		String[] keys = { "name", "province", "city", "county", "qq", "weiboUrl", "isVideoOnline" };
		for (String key : keys) {
			if (r.has(key)) {
				a.info.put(key, r.str(key));
			}
		}
		if (r.has("email") && !r.str("email").equals(a.get("email"))) {
			a.info.put("email", r.str("email"));
			a.safe.put("isEmailVerify", "0");
		}
		return Store.reply("1");
	}

	/** Changes the password when the old one is right: 1 changed, 5 not. */
	private Map<String, Object> editPwd(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null || a.pwd.isEmpty() || r.str("newPwd").isEmpty()) {
			return Store.reply("5");
		}
		a.pwd = r.str("newPwd");
		return Store.reply("1");
	}

	/**
	 * Texts a code. sendType "1" (forgot password): to the phone of the account userName (4 no such user,
	 * 5 no phone); "2" (bind a phone): to the phone userName itself. The reply always holds sessionId and
	 * mobilePhone.
	 */
	private Map<String, Object> sendVerifyCode(ReplacementServer.Request r) {
		String userName = r.str("userName");
		String phone;
		String code = "0";
		if ("1".equals(r.str("sendType"))) {
			Store.Account a = store.findAccount(userName);
			phone = a == null ? "" : a.get("mobilePhone");
			code = a == null ? "4" : phone.isEmpty() ? "5" : "1";
		} else {
			phone = userName;
			if (phone.matches("1\\d{10}")) {
				code = "1";
			}
		}
		Map<String, Object> reply = Store.reply(code);
		reply.put("sessionId", "");
		reply.put("mobilePhone", "");
		if ("1".equals(code)) {
			Store.Code c = new Store.Code();
			c.phone = phone;
			c.code = String.format("%06d", random.nextInt(1000000));
			c.sessionId = UUID.randomUUID().toString().replace("-", "");
			c.time = System.currentTimeMillis();
			store.codesBySession.put(c.sessionId, c);
			store.codesByPhone.put(phone, c);
			store.codesByAccount.put(userName, c);
			ReplacementServer.log("SMS to " + phone + " (" + userName + "): verify code " + c.code);
			reply.put("sessionId", c.sessionId);
			reply.put("mobilePhone", phone);
		}
		return reply;
	}

	/**
	 * Sets a new password with a texted code: 1 done; 0 no new password; 2 the phone is not the account's;
	 * 3 no code sent to that phone (found by sessionId, else by phone); 4 expired; 5 wrong code; 6 no such user.
	 */
	private Map<String, Object> returnPwd(ReplacementServer.Request r) {
		String userName = r.str("userName");
		String phone = r.str("phone");
		if (userName.isEmpty()) {
			return Store.reply("2");
		}
		Store.Account a = store.findAccount(userName);
		if (a == null) {
			return Store.reply("6");
		}
		Store.Code c = r.has("sessionId") ? store.codesBySession.get(r.str("sessionId")) : store.codesByPhone.get(phone);
		if (c == null || !c.phone.equals(phone)) {
			return Store.reply("3");
		}
		if (!phone.equals(a.get("mobilePhone"))) {
			return Store.reply("2");
		}
		if (System.currentTimeMillis() - c.time > CODE_LIFE_MS) {
			return Store.reply("4");
		}
		if (!c.code.equals(r.str("sendVerifyCode"))) {
			return Store.reply("5");
		}
		if (r.str("newPwd").isEmpty()) {
			return Store.reply("0");
		}
		a.pwd = r.str("newPwd");
		store.codesBySession.remove(c.sessionId);
		store.codesByPhone.remove(c.phone);
		return Store.reply("1");
	}

	/**
	 * The statu of the code check for this phone: "3" no code sent, "4" expired, "5" wrong; null when it holds
	 * (a used code is gone).
	 */
	private String checkCode(ReplacementServer.Request r, String phone, boolean use) {
		Store.Code c = r.has("sessionId") ? store.codesBySession.get(r.str("sessionId")) : store.codesByPhone.get(phone);
		if (c == null || !c.phone.equals(phone)) {
			return "3";
		}
		if (System.currentTimeMillis() - c.time > CODE_LIFE_MS) {
			return "4";
		}
		if (!c.code.equals(r.str("sendVerifyCode"))) {
			return "5";
		}
		if (use) {
			store.codesBySession.remove(c.sessionId);
			store.codesByPhone.remove(c.phone);
		}
		return null;
	}

	/** Checks a texted code (phone, sendVerifyCode, sessionId) and keeps it for the bind or unbind that follows: 1, or 3/4/5. */
	private Map<String, Object> validateCode(ReplacementServer.Request r) {
		String statu = checkCode(r, r.str("phone"), false);
		return Store.reply(statu == null ? "1" : statu);
	}

	/**
	 * Binds (bind true) or unbinds the phone with a texted code. Bind: 1 bound, 0 refused, 3/4/5 code, 6 the
	 * phone is another user's, 7 already bound. Unbind: 1 unbound, 0 refused, 2 never bound, 3/4/5 code,
	 * 6 not the bound phone.
	 */
	private Map<String, Object> phoneAuth(ReplacementServer.Request r, boolean bind) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		String phone = r.str("phone");
		boolean bound = "1".equals(a.safe.get("isMobilePhoneVerify"));
		if (!bind && !bound) {
			return Store.reply("2");
		}
		if (bind && bound) {
			return Store.reply("7");
		}
		if (!bind && !phone.equals(a.get("mobilePhone"))) {
			return Store.reply("6");
		}
		if (bind) {
			for (Store.Account other : store.accounts.values()) {
				if (other != a && (phone.equals(other.userName) || phone.equals(other.get("mobilePhone"))
						&& "1".equals(other.safe.get("isMobilePhoneVerify")))) {
					return Store.reply("6");
				}
			}
		}
		String statu = checkCode(r, phone, true);
		if (statu != null) {
			return Store.reply(statu);
		}
		a.info.put("mobilePhone", bind ? phone : "");
		a.safe.put("isMobilePhoneVerify", bind ? "1" : "0");
		return Store.reply("1");
	}

	/** Orders a one-year authorisation card. The order stays unpaid (billing) until a test marks it paid. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> bugYkcard(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		Map<String, Object> card = (Map<String, Object>) store.data.get("ykcard");
		String id = store.nextId("ykcard", 1001);
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("orderNo", "YK" + Store.today().replace("-", "") + id);
		order.put("orderActualAmt", Store.s(card, "price"));
		order.put("kind", "ykcard");
		order.put("cardNo", "8800" + id);
		order.put("userId", a.get("userId"));
		order.put("time", Store.now());
		order.put("paid", "0");
		store.orders.put((String) order.get("orderNo"), order);
		Map<String, Object> orderInfo = new LinkedHashMap<String, Object>();
		orderInfo.put("orderNo", order.get("orderNo"));
		orderInfo.put("orderActualAmt", order.get("orderActualAmt"));
		Map<String, Object> reply = Store.reply("1");
		reply.put("orderInfo", orderInfo);
		return reply;
	}

	/** The user's cards, the newest first. */
	private Map<String, Object> personYkcardList(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("objs", cards(a));
		return reply;
	}

	/**
	 * One card per paid authorisation order of the user: a year from its order, or from the end of the card
	 * before when that is later. The newest first.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> cards(Store.Account a) {
		SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Map<String, Object> card = (Map<String, Object>) store.data.get("ykcard");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Date until = null;
		for (Map<String, Object> order : store.orders.values()) {
			if (!"ykcard".equals(order.get("kind")) || !a.get("userId").equals(order.get("userId"))
					|| !"1".equals(order.get("paid"))) {
				continue;
			}
			Date begin;
			try {
				begin = minutes.parse(Store.s(order, "time"));
			} catch (ParseException e) {
				throw new IllegalStateException(e);
			}
			if (until != null && until.after(begin)) {
				begin = until;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(begin);
			cal.add(Calendar.YEAR, 1);
			until = cal.getTime();
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("YKCARD_NO", order.get("cardNo"));
			row.put("CARD_SOURCE", Store.s(card, "source"));
			row.put("BEGIN_DATE", minutes.format(begin));
			row.put("END_DATE", minutes.format(until));
			row.put("BIND_TIME", Store.s(order, "time"));
			row.put("AGENT_NAME", Store.s(card, "agentName"));
			rows.add(0, row);
		}
		return rows;
	}

	/** isMember: "1" while the user holds a card that has not run out. */
	private void refreshMember(Store.Account a) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		List<Map<String, Object>> cards = cards(a);
		boolean valid = !cards.isEmpty() && Store.s(cards.get(0), "END_DATE").compareTo(now) > 0;
		a.info.put("isMember", valid ? "1" : "0");
	}

	/**
	 * versionUpdate and mobileVersionUpdate: offers the published app (apkStatu "1") when it is newer than
	 * versionCode, and the published disease DB (dirStatu "1") when it is newer than disCode; "3" otherwise.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> versionUpdate(ReplacementServer.Request r) {
		Map<String, Object> release = (Map<String, Object>) store.data.get("release");
		Map<String, Object> reply = Store.reply("1");
		reply.put("apkStatu", "3");
		reply.put("dirStatu", "3");
		if (store.files.containsKey(APK) && newer(Store.s(release, "appVersionCode"), r.str("versionCode"))) {
			Map<String, Object> apk = new LinkedHashMap<String, Object>();
			apk.put("appVersionCode", Store.s(release, "appVersionCode"));
			apk.put("description", Store.s(release, "description"));
			apk.put("downloadAddress", Store.BASE + APK);
			reply.put("apkStatu", "1");
			reply.put("apkVersion", apk);
		}
		if (store.files.containsKey(DB_ZIP) && newer(Store.s(release, "disVersionCode"), r.str("disCode"))) {
			Map<String, Object> db = new LinkedHashMap<String, Object>();
			db.put("disVersionCode", Store.s(release, "disVersionCode"));
			db.put("downloadAddress", Store.BASE + DB_ZIP);
			reply.put("dirStatu", "1");
			reply.put("diseaseVersion", db);
		}
		return reply;
	}

	/** True when version a is later than b, compared number by number ("1.10" > "1.9"; "" is the earliest). */
	static boolean newer(String a, String b) {
		if (b.isEmpty()) {
			return true;
		}
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A new release: the app file (a stand-in holding its version) and, when db is given, the DB as _YKHealthHouse.db in a zip. */
	@SuppressWarnings("unchecked")
	static void publishRelease(Store store, String appVersionCode, String description, String disVersionCode, byte[] db) {
		Map<String, Object> release = (Map<String, Object>) store.data.get("release");
		release.put("appVersionCode", appVersionCode);
		release.put("description", description);
		store.files.put(APK, ("YKHealthHouse " + appVersionCode).getBytes(StandardCharsets.UTF_8));
		if (db != null) {
			release.put("disVersionCode", disVersionCode);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ZipOutputStream zip = new ZipOutputStream(out);
				zip.putNextEntry(new ZipEntry("_YKHealthHouse.db"));
				zip.write(db);
				zip.closeEntry();
				zip.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			store.files.put(DB_ZIP, out.toByteArray());
		}
		ReplacementServer.log("release " + appVersionCode + (db == null ? "" : ", disease DB " + disVersionCode));
	}
}
