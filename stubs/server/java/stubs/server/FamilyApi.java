// Stand-in for the app's backend (part of the replacement server): relatives, babies and family video.
// A relative is another registered account, added by its phone (or ID card) under a nickname; the link is one-way
// (each side adds the other) and carries whether the adder shares his archive with the relative. A baby is a person
// kept under its guardian's account. The relative's online and video state come from his account (AccountApi:
// login/logout set onlineWay, mobileUpdatePersonMember sets isVideoOnline).
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FamilyApi implements Api {

	/** The guardian relations of ThatsaidDialog, by their index 1..7. */
	static final String[] GUARDIAN_TYPES = { "", "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他" };

	private final Store store;

	FamilyApi(Store store) {
		this.store = store;
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		case "mobileKinships": return kinships(r);
		case "mobileAddAffection": return addAffection(r);
		case "mobileCancelKinship": return cancelKinship(r);
		case "mobileKinShipArchives": return kinShipArchives(r);
		case "mobileGuardianChildrens": return guardianChildrens(r);
		case "mobileAddChildren": return addChildren(r);
		case "mobileDeleteChildrens": return deleteChildrens(r);
		default: return null;
		}
	}

	/**
	 * My relatives (isChildren "0") and my babies (isChildren "1"). stareStatus: I share my archive with the
	 * relative; kinShipStareStuatus: he shares his with me (his own link to me says so). isHaveArchive "1" when
	 * at least one relative shares his archive with me.
	 */
	private Map<String, Object> kinships(ReplacementServer.Request r) {
		Store.Account self = store.auth(r.str("userName"), r.str("pwd"));
		if (self == null) {
			return Store.reply("0");
		}
		String me = self.get("userId");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		boolean sharedWithMe = false;
		for (Map<String, Object> k : store.kinships) {
			if (!me.equals(k.get("userId"))) {
				continue;
			}
			Store.Account kin = store.accounts.get(Store.s(k, "kinUserId"));
			if (kin == null) {
				continue;
			}
			Map<String, Object> back = link(kin.get("userId"), me);
			String theyShare = back != null && "1".equals(back.get("stareStatus")) ? "1" : "0";
			sharedWithMe |= "1".equals(theyShare);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", kin.get("userId"));
			row.put("personKinshipId", k.get("personKinshipId"));
			row.put("kinshipName", kin.get("name"));
			row.put("kinshipTypeStr", k.get("nickName"));
			row.put("nickName", k.get("nickName"));
			row.put("mobilePhone", kin.get("mobilePhone"));
			row.put("idCard", kin.get("idCard"));
			row.put("sex", kin.get("sex"));
			row.put("photoUrl", kin.get("photoUrl"));
			row.put("onlineWay", kin.get("onlineWay"));
			row.put("isOnline", "0".equals(kin.get("onlineWay")) ? "0" : "1");
			row.put("isVideoOnline", "1".equals(kin.get("isVideoOnline")) ? "1" : "0");
			row.put("lastLoginTime", kin.get("lastLoginTime"));
			row.put("measureDate", "");
			row.put("stareStatus", "1".equals(k.get("stareStatus")) ? "1" : "0");
			row.put("kinShipStareStuatus", theyShare);
			row.put("isChildren", "0");
			row.put("BIRTHDAY", "");
			row.put("guardianId", "");
			row.put("children_experts", "");
			rows.add(row);
		}
		for (Map<String, Object> c : store.children) {
			if (!me.equals(c.get("guardianUserId"))) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", c.get("personMemberId"));
			row.put("personKinshipId", "");
			row.put("kinshipName", c.get("name"));
			row.put("kinshipTypeStr", type(c));
			row.put("nickName", c.get("name"));
			row.put("mobilePhone", "");
			row.put("idCard", "");
			row.put("sex", c.get("sex"));
			row.put("photoUrl", "");
			row.put("onlineWay", "0");
			row.put("isOnline", "0");
			row.put("isVideoOnline", "0");
			row.put("lastLoginTime", "");
			row.put("measureDate", "");
			row.put("stareStatus", "0");
			row.put("kinShipStareStuatus", "0");
			row.put("isChildren", "1");
			row.put("BIRTHDAY", c.get("birthDay"));
			row.put("guardianId", c.get("guardianId"));
			row.put("children_experts", expertNames(c));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("isHaveArchive", sharedWithMe ? "1" : "0");
		reply.put("kinships", rows);
		return reply;
	}

	/** The link that userId made to kinUserId, or null. */
	private Map<String, Object> link(String userId, String kinUserId) {
		for (Map<String, Object> k : store.kinships) {
			if (userId.equals(k.get("userId")) && kinUserId.equals(k.get("kinUserId"))) {
				return k;
			}
		}
		return null;
	}

	/**
	 * Adds the account with this phone (or ID card) as my relative: 1 added; 0 not logged in or no nickname;
	 * 3 an ID card of no account; 4 a phone that is not a registered account's, or my own; 5 already added.
	 */
	private Map<String, Object> addAffection(ReplacementServer.Request r) {
		Store.Account self = store.auth(r.str("userName"), r.str("pwd"));
		String phone = r.str("phone");
		if (self == null || r.str("nickName").isEmpty()) {
			return Store.reply("0");
		}
		boolean idCard = phone.matches("\\d{15}|\\d{17}[\\dXx]");
		Store.Account kin = null;
		for (Store.Account a : store.accounts.values()) {
			if (idCard ? phone.equalsIgnoreCase(a.get("idCard")) : phone.equals(a.get("mobilePhone"))) {
				kin = a;
				break;
			}
		}
		if (kin == null) {
			return Store.reply(idCard ? "3" : "4");
		}
		String me = self.get("userId");
		if (kin == self) {
			return Store.reply(idCard ? "3" : "4");
		}
		if (link(me, kin.get("userId")) != null) {
			return Store.reply("5");
		}
		Map<String, Object> k = new LinkedHashMap<String, Object>();
		k.put("personKinshipId", store.nextId("kinship", 501));
		k.put("userId", me);
		k.put("kinUserId", kin.get("userId"));
		k.put("nickName", r.str("nickName"));
		k.put("stareStatus", "0");
		k.put("createTime", Store.now());
		store.kinships.add(k);
		return Store.reply("1");
	}

	/** Removes my links with these ids (comma separated): 1 when one went, else 0. */
	private Map<String, Object> cancelKinship(ReplacementServer.Request r) {
		Store.Account self = store.auth(r.str("userName"), r.str("pwd"));
		if (self == null) {
			return Store.reply("0");
		}
		List<String> ids = Arrays.asList(r.str("personKinshipIds").split("\\s*,\\s*"));
		boolean removed = false;
		for (Iterator<Map<String, Object>> it = store.kinships.iterator(); it.hasNext();) {
			Map<String, Object> k = it.next();
			if (self.get("userId").equals(k.get("userId")) && ids.contains(Store.s(k, "personKinshipId"))) {
				it.remove();
				removed = true;
			}
		}
		return Store.reply(removed ? "1" : "0");
	}

	/** Shares (shareStatus "1") or stops sharing (any other) my archive with the relative of my link: 1 / 0. */
	private Map<String, Object> kinShipArchives(ReplacementServer.Request r) {
		Store.Account self = store.auth(r.str("userName"), r.str("pwd"));
		if (self == null) {
			return Store.reply("0");
		}
		for (Map<String, Object> k : store.kinships) {
			if (self.get("userId").equals(k.get("userId"))
					&& (r.str("personKinshipId").equals(k.get("personKinshipId"))
							|| r.str("personKinshipId").isEmpty() && r.str("kinshipId").equals(k.get("kinUserId")))) {
				k.put("stareStatus", "1".equals(r.str("shareStatus")) ? "1" : "0");
				return Store.reply("1");
			}
		}
		return Store.reply("0");
	}

	/** My babies, oldest entry first. */
	private Map<String, Object> guardianChildrens(ReplacementServer.Request r) {
		Store.Account self = store.auth(r.str("userName"), r.str("pwd"));
		if (self == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : store.children) {
			if (!self.get("userId").equals(c.get("guardianUserId"))) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("NAME", c.get("name"));
			row.put("BIRTHDAY", c.get("birthDay"));
			row.put("CREATE_TIME", c.get("createTime"));
			row.put("PHOTO_URL", "");
			row.put("SEX", "F".equals(c.get("sex")) ? "女" : "男");
			row.put("GUARDIAN_TYPE", type(c));
			row.put("EXPERT_NAMES", expertNames(c));
			row.put("GUARDIAN_ID", c.get("guardianId"));
			row.put("PERSON_MEMBER_ID", c.get("personMemberId"));
			row.put("CITY", c.get("city"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("CHILDREN_LIST", rows);
		return reply;
	}

	/** The doctors the baby is linked to (the relations DoctorApi.babyFollow adds), their names joined by "、". */
	private String expertNames(Map<String, Object> c) {
		StringBuilder names = new StringBuilder();
		for (Map<String, Object> rel : store.rows("relations")) {
			if (Store.s(c, "personMemberId").equals(rel.get("userId")) && "1".equals(rel.get("applyStatu"))) {
				Map<String, Object> studio = store.find("studios", Store.s(rel, "studioId"));
				names.append(names.length() == 0 ? "" : "、").append(Store.s(store.find("doctors", Store.s(studio, "doctorId")), "name"));
			}
		}
		return names.toString();
	}

	private static String type(Map<String, Object> c) {
		int i;
		try {
			i = Integer.parseInt(Store.s(c, "guardianType"));
		} catch (NumberFormatException e) {
			i = 0;
		}
		return i > 0 && i < GUARDIAN_TYPES.length ? GUARDIAN_TYPES[i] : "";
	}

	/**
	 * Adds a baby under my account. statu 0: not logged in, no name, no sex M/F, or a birthday ("yyyy-M-d") that
	 * is unreadable or in the future. statu 1 with resultMap.result "1" added, "2" I already have a baby of that name.
	 */
	private Map<String, Object> addChildren(ReplacementServer.Request r) {
		Store.Account self = store.auth(r.str("userName"), r.str("pwd"));
		String name = r.str("childrenName");
		String sex = r.str("sex").toUpperCase();
		if (self == null || name.isEmpty() || !sex.matches("[MF]")) {
			return Store.reply("0");
		}
		SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
		in.setLenient(false);
		Date birthday;
		try {
			birthday = in.parse(r.str("birthDay"));
		} catch (ParseException e) {
			return Store.reply("0");
		}
		if (birthday.after(new Date())) {
			return Store.reply("0");
		}
		String me = self.get("userId");
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		Map<String, Object> reply = Store.reply("1");
		reply.put("resultMap", result);
		for (Map<String, Object> c : store.children) {
			if (me.equals(c.get("guardianUserId")) && name.equals(c.get("name"))) {
				result.put("result", "2");
				return reply;
			}
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("personMemberId", store.nextId("user", 10001));
		c.put("guardianId", store.nextId("guardian", 701));
		c.put("guardianUserId", me);
		c.put("name", name);
		c.put("birthDay", new SimpleDateFormat("yyyy-MM-dd").format(birthday));
		c.put("sex", sex);
		c.put("city", r.str("city"));
		c.put("guardianType", r.str("guardianType"));
		c.put("createTime", Store.now());
		store.children.add(c);
		result.put("result", "1");
		return reply;
	}

	/** Removes my baby (by guardianId, else by childrenUserId): 1 done, 0 no such baby of mine. */
	private Map<String, Object> deleteChildrens(ReplacementServer.Request r) {
		Store.Account self = store.auth(r.str("userName"), r.str("pwd"));
		if (self == null) {
			return Store.reply("0");
		}
		for (Iterator<Map<String, Object>> it = store.children.iterator(); it.hasNext();) {
			Map<String, Object> c = it.next();
			boolean same = r.has("guardianId") && !r.str("guardianId").isEmpty()
					? r.str("guardianId").equals(c.get("guardianId"))
					: r.str("childrenUserId").equals(c.get("personMemberId"));
			if (same && self.get("userId").equals(c.get("guardianUserId"))) {
				it.remove();
				return Store.reply("1");
			}
		}
		return Store.reply("0");
	}
}
