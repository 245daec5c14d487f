// Stand-in for the app's backend (part of the replacement server): the state it keeps in memory.
// The seed tables (doctors, studios, hospitals and centres, departments, packages, news, guides, notices,
// symptoms) come from /server-seed.json; accounts, sessions, codes, orders and signings are made at run time.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** The app's URLAddress.BASE_URL; images and pages are served under it. */
	public static final String BASE = "http://www.health-portal.example:8084/";
	/** Path prefix of the images the server hands out. */
	public static final String PICSERVER = "img/";

	/** A verify code "texted" to a phone. */
	public static class Code {
		String phone;
		String code;
		String sessionId;
		long time;
	}

	/** A user account: the wire fields of the user map, plus what only the server knows. */
	public static class Account {
		String userName;
		String pwd;
		String openId;
		String lastLoginDay;
		/** userId, username, name, sex, sexStr, mobilePhone, ... as the app reads them. */
		Map<String, String> info = new LinkedHashMap<String, String>();
		/** isMobilePhoneVerify, isEmailVerify, isRealName. */
		Map<String, String> safe = new LinkedHashMap<String, String>();

		String get(String key) {
			String v = info.get(key);
			return v == null ? "" : v;
		}
	}

	private static Map<String, Object> seed;

	Map<String, Object> data;
	Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	Map<String, String> tokens = new HashMap<String, String>();
	Map<String, Code> codesBySession = new HashMap<String, Code>();
	Map<String, Code> codesByPhone = new HashMap<String, Code>();
	Map<String, Code> codesByAccount = new HashMap<String, Code>();
	Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
	/** Files the server serves by path: uploaded images (img/...) and downloads (download/...). */
	Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Family-doctor signings: faminyId, userId, studioId, adminCenterId, name (who signed). */
	List<Map<String, Object>> familySigns = new ArrayList<Map<String, Object>>();
	/** Relatives: personKinshipId, userId (who added), kinUserId (the relative's account), nickName, stareStatus ("1" = userId shares his archive with the relative). */
	List<Map<String, Object>> kinships = new ArrayList<Map<String, Object>>();
	/** Babies: personMemberId, guardianId, guardianUserId, name, birthDay, sex (M/F), city, guardianType, createTime (linked doctors: DoctorApi's "relations" rows of personMemberId). */
	List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
	/** Letters written (MessageApi): sendMessageId, senderKind, senderId, receiverIds, title, content, status, ... */
	List<Map<String, Object>> letters = new ArrayList<Map<String, Object>>();
	/** Letters and system messages received (MessageApi): one row per receiver. */
	List<Map<String, Object>> inbox = new ArrayList<Map<String, Object>>();
	/** Blood-sugar readings of all users (RecordApi): userId, type2DiabetesDmId, measureTime, measureType, measureValue, source. */
	List<Map<String, Object>> sugarReadings = new ArrayList<Map<String, Object>>();
	/** Blood-pressure readings of all users (RecordApi): userId, hbpDmId, measureTime, shrinkPressure, relaxPressure, source. */
	List<Map<String, Object>> pressureReadings = new ArrayList<Map<String, Object>>();
	/** Health archives by userId (RecordApi): base, special, cases; made at the first read (the seed's healthArchive for its patient). */
	Map<String, Map<String, Object>> archives = new HashMap<String, Map<String, Object>>();
	private Map<String, Integer> counters = new HashMap<String, Integer>();

	@SuppressWarnings("unchecked")
	Store() {
		data = (Map<String, Object>) copy(loadSeed());
	}

	@SuppressWarnings("unchecked")
	private static synchronized Map<String, Object> loadSeed() {
		if (seed == null) {
			InputStream in = Store.class.getResourceAsStream("/server-seed.json");
			if (in == null) {
				throw new IllegalStateException("server-seed.json is not on the class path");
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				seed = (Map<String, Object>) Json.parse(new String(out.toByteArray(), "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return seed;
	}

	@SuppressWarnings("unchecked")
	private static Object copy(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				m.put(e.getKey(), copy(e.getValue()));
			}
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object item : (List<Object>) o) {
				l.add(copy(item));
			}
			return l;
		}
		return o;
	}

	/** The rows of a seed table. */
	@SuppressWarnings("unchecked")
	List<Map<String, Object>> rows(String table) {
		Object t = data.get(table);
		return t == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) t;
	}

	/** The row of a seed table with this id, or null. */
	Map<String, Object> find(String table, String id) {
		for (Map<String, Object> row : rows(table)) {
			if (id != null && id.equals(row.get("id"))) {
				return row;
			}
		}
		return null;
	}

	String nextId(String kind, int first) {
		Integer n = counters.get(kind);
		n = n == null ? first : n + 1;
		counters.put(kind, n);
		return String.valueOf(n);
	}

	/** The account whose login name, bound phone or ID card is this text. */
	Account findAccount(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (name.equals(a.userName)) {
				return a;
			}
		}
		for (Account a : accounts.values()) {
			if (name.equals(a.get("mobilePhone")) || name.equals(a.get("idCard"))) {
				return a;
			}
		}
		return null;
	}

	/** The account these credentials open (a missing password equals an empty one), or null. */
	Account auth(String userName, String pwd) {
		Account a = findAccount(userName);
		if (a == null || !a.pwd.equals(pwd == null ? "" : pwd)) {
			return null;
		}
		return a;
	}

	/** A reply holding only "statu". */
	static Map<String, Object> reply(String statu) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("statu", statu);
		return reply;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Absolute URL of an image named in the seed ("" stays ""). */
	static String img(Object name) {
		String s = name == null ? "" : name.toString();
		return s.isEmpty() ? "" : BASE + PICSERVER + s;
	}

	static String s(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : v.toString();
	}
}
