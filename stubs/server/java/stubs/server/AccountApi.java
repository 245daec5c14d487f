// Stand-in for the app's backend (part of the replacement server): the account endpoints.
// Register or log in, third-party login, log out, profile read and update, password change, SMS codes and
// the password reset with a code. Codes are never sent anywhere: they are printed to the log and kept for
// ReplacementServer.lastVerifyCode.
package stubs.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountApi implements Api {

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
		String token = UUID.randomUUID().toString().replace("-", "");
		store.tokens.put(token, a.get("userId"));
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
}
