// Stand-in for the app's backend (part of the replacement server): doctor search, studio pages, favourites and following, consultations and free video.
// State kept in the Store's tables (store.rows(name)): "collects" {userId, studioId, collectType, time}; "relations" {userId, studioId,
// kind (member = followed or linked, apply = asked to become a member), applyStatu (1 member, 2 under review, 4 refused), source, time};
// "consultations" {consultationId, userId, studioId, adminCenterId, content, getHelp, pics, audios, askTime, personFinish, expertFinish,
// evalScore, noReadCount, orderNo, replies}; "uploads" {name, data, userId, bizType, time}; "freeVideoQueue" {studioId, userId, time, applied};
// "videoRecords" {recordId, userId, studioId, videoId, beginTime, finishTime, state}. Signed studios come from store.familySigns.
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DoctorApi implements Api {

	/** Longest text reply a consultation takes. */
	static final int REPLY_MAX = 200;

	private final Store store;

	DoctorApi(Store store) {
		this.store = store;
		for (String table : new String[] { "collects", "relations", "consultations", "uploads", "freeVideoQueue", "videoRecords" }) {
			if (!store.data.containsKey(table)) {
				store.data.put(table, new ArrayList<Map<String, Object>>());
			}
		}
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		if (method.startsWith("upload/")) {
			Map<String, Object> file = findRow("uploads", "name", method);
			return file == null ? null : file.get("data");
		}
		switch (method) {
		case "searchStudioMobile": return searchStudio(r);
		case "searchOrgMobile": return searchOrg(r);
		case "searchKeShiMobile": return searchKeShi(r);
		case "orgSearchStudioMobile": return studiosOf(r, "adminCenterId");
		case "keShiSearchStudioMobile": return studiosOf(r, "departmentId");
		case "mobilePageStudio": return pageStudio(r);
		case "mobilePageStudioGetObeject": return studioFee(r);
		case "mobileSearchStudio": return searchStudioList(r);
		case "mobileCollect": return collect(r);
		case "mobileUnCollect": return unCollect(r);
		case "mobileCollectList": return collectList(r);
		case "userToScanCode": return scanFollow(r);
		case "mobileAddRelationship": return applyMember(r);
		case "mobileAddRelationShip": return babyFollow(r);
		case "mobileHaveRelationship": return haveRelationship(r);
		case "mobileAddConcern": return addConcern(r);
		case "mobileSearchStudioForTraCst": return consultableStudios(r);
		case "uploadPhoto": return upload(r, "photo");
		case "uploadAudio": return upload(r, "audio");
		case "mobileSubmitQuestion": return submitQuestion(r);
		case "mobileConsultationList": return consultationList(r);
		case "mobileGetConsultation": return getConsultation(r);
		case "mobileAddConsultationReply": return addReply(r);
		case "mobileFinishConsulation": return finishConsultation(r);
		case "mobileFreeVideoList": return freeVideoList(r);
		case "mobileVideoCstPersonFree": return joinQueue(r);
		case "mobileVideoCstApplyFree": return applyVideo(r);
		case "mobilePersonLeftFree": return leaveQueue(r);
		case "mobileBeginVideoCstFree": return beginVideo(r);
		case "mobilePersonVideoIdFree": return videoId(r);
		case "mobilePersonFinishVideoFree": return finishVideo(r);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The caller by userName + pwd, or null. */
	private Store.Account user(ReplacementServer.Request r) {
		return store.auth(r.str("userName"), r.str("pwd"));
	}

	/** The caller by userId + pwd (the "80" calls), or null. */
	private Store.Account userById(ReplacementServer.Request r) {
		Store.Account a = store.accounts.get(r.str("userId"));
		return a == null || !a.pwd.equals(r.str("pwd")) ? null : a;
	}

	private static String id(Store.Account a) {
		return a == null ? "" : a.get("userId");
	}

	private Map<String, Object> findRow(String table, String key, String value) {
		for (Map<String, Object> row : store.rows(table)) {
			if (value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	/** A reply with both codes, as the "80" calls answer. */
	private static Map<String, Object> state(String code) {
		Map<String, Object> reply = Store.reply(code);
		reply.put("state", code);
		return reply;
	}

	private static boolean has(Object text, String keyword) {
		return keyword.isEmpty() || (text != null && text.toString().contains(keyword));
	}

	private Map<String, Object> doctorOf(Map<String, Object> studio) {
		return store.find("doctors", Store.s(studio, "doctorId"));
	}

	private Map<String, Object> orgOf(Map<String, Object> doctor) {
		return store.find("adminCenters", Store.s(doctor, "adminCenterId"));
	}

	private Map<String, Object> deptOf(Map<String, Object> doctor) {
		return store.find("departments", Store.s(doctor, "departmentId"));
	}

	/** Whether the studio's name, doctor, speciality, hospital or department holds the keyword. */
	private boolean matches(Map<String, Object> studio, String keyword) {
		Map<String, Object> doctor = doctorOf(studio);
		return has(studio.get("studioName"), keyword) || has(Store.s(doctor, "name"), keyword)
				|| has(Store.s(doctor, "specialty"), keyword) || has(Store.s(orgOf(doctor), "orgName"), keyword)
				|| has(Store.s(deptOf(doctor), "name"), keyword);
	}

	private Map<String, Object> relation(String userId, String studioId) {
		for (Map<String, Object> row : store.rows("relations")) {
			if (userId.equals(row.get("userId")) && studioId.equals(row.get("studioId"))) {
				return row;
			}
		}
		return null;
	}

	private boolean signed(String userId, String studioId) {
		for (Map<String, Object> sign : store.familySigns) {
			if (userId.equals(sign.get("userId")) && studioId.equals(sign.get("studioId"))) {
				return true;
			}
		}
		return false;
	}

	/** Followed, linked or signed: a member of the studio. */
	private boolean member(String userId, String studioId) {
		Map<String, Object> rel = relation(userId, studioId);
		return signed(userId, studioId) || (rel != null && "1".equals(rel.get("applyStatu")));
	}

	private Map<String, Object> addRelation(String userId, String studioId, String kind, String applyStatu, String source) {
		Map<String, Object> rel = relation(userId, studioId);
		if (rel == null) {
			rel = new LinkedHashMap<String, Object>();
			rel.put("userId", userId);
			rel.put("studioId", studioId);
			store.rows("relations").add(rel);
		}
		rel.put("kind", kind);
		rel.put("applyStatu", applyStatu);
		rel.put("source", source);
		rel.put("time", Store.now());
		return rel;
	}

	private boolean collected(String userId, String studioId) {
		for (Map<String, Object> row : store.rows("collects")) {
			if (userId.equals(row.get("userId")) && studioId.equals(row.get("studioId"))) {
				return true;
			}
		}
		return false;
	}

	/** How many consultations this user has asked this studio. */
	private int used(String userId, String studioId) {
		int n = 0;
		for (Map<String, Object> c : store.rows("consultations")) {
			if (userId.equals(c.get("userId")) && studioId.equals(c.get("studioId"))) {
				n++;
			}
		}
		return n;
	}

	/** The fee this user pays for the next question to the studio: "" while free. */
	private String feeDue(String userId, Map<String, Object> studio) {
		String fee = Store.s(studio, "feeAmt");
		int free = parse(Store.s(studio, "freeNum"));
		return fee.isEmpty() || free - used(userId, Store.s(studio, "id")) > 0 ? "" : fee;
	}

	private static int parse(String n) {
		try {
			return Integer.parseInt(n);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A studio as mobileSearchStudio and mobileCollectList rows show it. */
	private Map<String, Object> studioRow(Map<String, Object> studio, String userId) {
		Map<String, Object> doctor = doctorOf(studio);
		String studioId = Store.s(studio, "id");
		Map<String, Object> rel = relation(userId, studioId);
		boolean member = member(userId, studioId);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("studioId", studioId);
		row.put("expertId", Store.s(doctor, "id"));
		row.put("expertName", Store.s(doctor, "name"));
		row.put("expertTypeName", Store.s(doctor, "expertTypeName"));
		row.put("technicalTitle", Store.s(doctor, "technicalTitle"));
		row.put("studioName", Store.s(studio, "studioName"));
		row.put("orgName", Store.s(orgOf(doctor), "orgName"));
		row.put("orgHospital", Store.s(orgOf(doctor), "orgName"));
		row.put("photoUrl", Store.img(Store.s(doctor, "photo")));
		row.put("specialty", Store.s(doctor, "specialty"));
		row.put("isMemberRelation", member ? "1" : "0");
		row.put("applyStatu", member ? "1" : rel != null && "2".equals(rel.get("applyStatu")) ? "2" : "0");
		row.put("isCollect", collected(userId, studioId) ? "1" : "0");
		return row;
	}

	/** The "list" of a search*Mobile reply, one page, with HOST and PICSERVER for its relative photos. */
	private Map<String, Object> searchReply(ReplacementServer.Request r, String listKey, List<Map<String, Object>> rows) {
		Map<String, Object> reply = state("1");
		reply.put("HOST", Store.BASE);
		reply.put("PICSERVER", Store.PICSERVER);
		reply.put(listKey, r.page(rows));
		return reply;
	}

	// ---------------------------------------------------------------- search (the "80" calls)

	private Object searchStudio(ReplacementServer.Request r) {
		String keyword = r.str("keywords");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> studio : store.rows("studios")) {
			if (matches(studio, keyword)) {
				Map<String, Object> doctor = doctorOf(studio);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("studioId", Store.s(studio, "id"));
				row.put("expertName", Store.s(doctor, "name"));
				row.put("technicalTitle", Store.s(doctor, "technicalTitle"));
				row.put("orgName", Store.s(orgOf(doctor), "orgName"));
				row.put("photoUrl", Store.s(doctor, "photo"));
				rows.add(row);
			}
		}
		return searchReply(r, "list", rows);
	}

	private Object searchOrg(ReplacementServer.Request r) {
		String keyword = r.str("keywords");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> org : store.rows("adminCenters")) {
			if (has(org.get("orgName"), keyword) || has(org.get("address"), keyword)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("adminCenterId", Store.s(org, "id"));
				row.put("orgName", Store.s(org, "orgName"));
				row.put("address", Store.s(org, "address"));
				row.put("photoUrl", Store.s(org, "photo"));
				rows.add(row);
			}
		}
		return searchReply(r, "list", rows);
	}

	private Object searchKeShi(ReplacementServer.Request r) {
		String keyword = r.str("keywords");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> dept : store.rows("departments")) {
			Map<String, Object> org = store.find("adminCenters", Store.s(dept, "adminCenterId"));
			if (has(dept.get("name"), keyword) || has(Store.s(org, "orgName"), keyword)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("adminCenterId", Store.s(dept, "id"));
				row.put("name", Store.s(dept, "name"));
				row.put("parentOrgName", Store.s(org, "orgName"));
				row.put("photoUrl", Store.s(org, "photo"));
				rows.add(row);
			}
		}
		return searchReply(r, "list", rows);
	}

	/** The studios whose doctor works in the hospital (adminCenterId) or department (departmentId) sent as adminCenterId. */
	private Object studiosOf(ReplacementServer.Request r, String doctorKey) {
		String id = r.str("adminCenterId");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> studio : store.rows("studios")) {
			Map<String, Object> doctor = doctorOf(studio);
			if (id.equals(Store.s(doctor, doctorKey))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("STUDIO_ID", Store.s(studio, "id"));
				row.put("EXPERT_NAME", Store.s(doctor, "name"));
				row.put("TECHNICAL_TITLE", Store.s(doctor, "technicalTitle"));
				row.put("ORG_NAME", Store.s(orgOf(doctor), "orgName"));
				row.put("PHOTO_URL", Store.s(doctor, "photo"));
				rows.add(row);
			}
		}
		return searchReply(r, "studioList", rows);
	}

	// ---------------------------------------------------------------- studio page

	private Object pageStudio(ReplacementServer.Request r) {
		Map<String, Object> studio = store.find("studios", r.str("studioId"));
		if (studio == null) {
			return Store.reply("0");
		}
		Map<String, Object> doctor = doctorOf(studio);
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("studioId", Store.s(studio, "id"));
		info.put("expertId", Store.s(doctor, "id"));
		info.put("name", Store.s(doctor, "name"));
		info.put("studioName", Store.s(studio, "studioName"));
		info.put("photoUrl", Store.img(Store.s(doctor, "photo")));
		info.put("expertTypeName", Store.s(doctor, "expertTypeName"));
		info.put("hospital", Store.s(orgOf(doctor), "orgName"));
		info.put("department", Store.s(deptOf(doctor), "name"));
		info.put("technicalTitle", Store.s(doctor, "technicalTitle"));
		info.put("specialty", Store.s(doctor, "specialty"));
		info.put("introduction", Store.s(doctor, "introduction"));
		info.put("isVideoOnline", Store.s(studio, "isVideoOnline"));
		List<Map<String, Object>> packages = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : store.rows("packages")) {
			if (Store.s(studio, "id").equals(p.get("studioId"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("PACKAGE_ID", Store.s(p, "id"));
				row.put("PACKAGE_NAME", Store.s(p, "name"));
				row.put("INTRODUCTION", Store.s(p, "introduction"));
				row.put("PACKAGE_PRICE", Store.s(p, "price"));
				row.put("VALIDITY_TIME", Store.s(p, "validityTime"));
				row.put("photoUrl", Store.img(p.get("photo")));
				packages.add(row);
			}
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("studio", info);
		reply.put("expert", info);
		reply.put("PACKAGE_LIST", packages);
		return reply;
	}

	/** catelogs: the fee of this user's next question to the studio ("" = free). */
	private Object studioFee(ReplacementServer.Request r) {
		Store.Account a = user(r);
		Map<String, Object> studio = store.find("studios", r.str("studioId"));
		if (a == null || studio == null) {
			return Store.reply("0");
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("catelogs", feeDue(id(a), studio));
		return reply;
	}

	/**
	 * Studios with the caller's flags. searchType "1" = the caller's signed studios, "2" = the caller's followed ones;
	 * otherwise all studios. Filtered by keyWord; orderColumn "applyStatu" sorts by that flag.
	 */
	private Object searchStudioList(ReplacementServer.Request r) {
		Store.Account a = user(r);
		String type = r.str("searchType");
		if (a == null && ("1".equals(type) || "2".equals(type))) {
			return Store.reply("0");
		}
		String userId = id(a);
		String keyword = r.str("keyWord");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> studio : store.rows("studios")) {
			String studioId = Store.s(studio, "id");
			if (!matches(studio, keyword)) {
				continue;
			}
			if ("1".equals(type) && !signed(userId, studioId)) {
				continue;
			}
			if ("2".equals(type)) {
				Map<String, Object> rel = relation(userId, studioId);
				if (rel == null || !"1".equals(rel.get("applyStatu"))) {
					continue;
				}
			}
			rows.add(studioRow(studio, userId));
		}
		if ("applyStatu".equals(r.str("orderColumn"))) {
			Comparator<Map<String, Object>> byStatu = new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> x, Map<String, Object> y) {
					return Store.s(x, "applyStatu").compareTo(Store.s(y, "applyStatu"));
				}
			};
			Collections.sort(rows, "desc".equals(r.str("orderBy")) ? Collections.reverseOrder(byStatu) : byStatu);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("studios", r.page(rows));
		return reply;
	}

	// ---------------------------------------------------------------- favourites

	private Object collect(ReplacementServer.Request r) {
		Store.Account a = user(r);
		String studioId = r.str("centerOrStudioId");
		if (a == null || store.find("studios", studioId) == null) {
			return Store.reply("0");
		}
		if (collected(id(a), studioId)) {
			return Store.reply("3");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userId", id(a));
		row.put("studioId", studioId);
		row.put("collectType", r.str("collectType"));
		row.put("time", Store.now());
		store.rows("collects").add(0, row);
		return Store.reply("1");
	}

	private Object unCollect(ReplacementServer.Request r) {
		Store.Account a = user(r);
		if (a == null) {
			return Store.reply("0");
		}
		for (Map<String, Object> row : store.rows("collects")) {
			if (id(a).equals(row.get("userId")) && r.str("centerOrStudioId").equals(row.get("studioId"))) {
				store.rows("collects").remove(row);
				return Store.reply("1");
			}
		}
		return Store.reply("0");
	}

	/** The caller's favourites, newest first. */
	private Object collectList(ReplacementServer.Request r) {
		Store.Account a = user(r);
		if (a == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.rows("collects")) {
			Map<String, Object> studio = store.find("studios", Store.s(row, "studioId"));
			if (id(a).equals(row.get("userId")) && studio != null) {
				rows.add(studioRow(studio, id(a)));
			}
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("collects", r.page(rows));
		return reply;
	}

	// ---------------------------------------------------------------- following and membership

	/** userToScanCode?userId=<studioId>&type=..&qrCodeType=..&targetUserId=<user>: follow; 4 when already a member. */
	private Object scanFollow(ReplacementServer.Request r) {
		Store.Account a = user(r);
		String studioId = r.str("userId");
		if (a == null || store.find("studios", studioId) == null || !id(a).equals(r.str("targetUserId"))) {
			return Store.reply("0");
		}
		if (member(id(a), studioId)) {
			return Store.reply("4");
		}
		addRelation(id(a), studioId, "member", "1", "scan");
		return Store.reply("1");
	}

	/** Apply to become a member: 1 sent (under review), 3 already a member, 4 refused, 5 still under review. */
	private Object applyMember(ReplacementServer.Request r) {
		Store.Account a = user(r);
		String studioId = r.str("studioId");
		if (a == null || store.find("studios", studioId) == null) {
			return Store.reply("0");
		}
		if (member(id(a), studioId)) {
			return Store.reply("3");
		}
		Map<String, Object> rel = relation(id(a), studioId);
		if (rel != null && "4".equals(rel.get("applyStatu"))) {
			return Store.reply("4");
		}
		if (rel != null && "2".equals(rel.get("applyStatu"))) {
			return Store.reply("5");
		}
		addRelation(id(a), studioId, "apply", "2", "apply");
		return Store.reply("1");
	}

	/** A baby (personMemberId) becomes a member of the scanned studio: 1 done, 2 already a member. */
	private Object babyFollow(ReplacementServer.Request r) {
		Store.Account a = user(r);
		String babyId = r.str("personMemberId");
		String studioId = r.str("studioId");
		if (a == null || babyId.isEmpty() || store.find("studios", studioId) == null) {
			return Store.reply("0");
		}
		if (member(babyId, studioId)) {
			return Store.reply("2");
		}
		addRelation(babyId, studioId, "member", "1", "baby").put("guardianId", id(a));
		return Store.reply("1");
	}

	/** 1 not related yet, 2 already a member. */
	private Object haveRelationship(ReplacementServer.Request r) {
		Store.Account a = user(r);
		if (a == null || store.find("studios", r.str("studioId")) == null) {
			return Store.reply("0");
		}
		return Store.reply(member(id(a), r.str("studioId")) ? "2" : "1");
	}

	/**
	 * Follow with personal details: 1 followed; 3 the phone is not the account's; 4 the phone is another account's;
	 * 5 the ID card is not the account's; 6 the ID card is another account's.
	 */
	private Object addConcern(ReplacementServer.Request r) {
		Store.Account a = user(r);
		String studioId = r.str("studioId");
		if (a == null || store.find("studios", studioId) == null || r.str("uName").isEmpty()) {
			return Store.reply("0");
		}
		String phone = r.str("uMobilePhone");
		String card = r.str("uCardNo").toUpperCase();
		if (!phone.isEmpty()) {
			if (!a.get("mobilePhone").isEmpty() && !phone.equals(a.get("mobilePhone"))) {
				return Store.reply("3");
			}
			Store.Account other = store.findAccount(phone);
			if (other != null && other != a) {
				return Store.reply("4");
			}
		}
		if (!card.isEmpty()) {
			if (!a.get("idCard").isEmpty() && !card.equals(a.get("idCard"))) {
				return Store.reply("5");
			}
			Store.Account other = store.findAccount(card);
			if (other != null && other != a) {
				return Store.reply("6");
			}
		}
		if (a.get("name").isEmpty()) {
			a.info.put("name", r.str("uName"));
		}
		Map<String, Object> rel = addRelation(id(a), studioId, "member", "1", "concern");
		for (String key : new String[] { "uName", "uMobilePhone", "uCardNo", "uSex", "gurdianType", "guardianName", "birthDay",
				"mobilePhone", "userSex" }) {
			rel.put(key, r.str(key));
		}
		return Store.reply("1");
	}

	// ---------------------------------------------------------------- consultations

	/** The studios the caller may consult: followed or signed ones, with the free quota. */
	private Object consultableStudios(ReplacementServer.Request r) {
		Store.Account a = user(r);
		if (a == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> studio : store.rows("studios")) {
			String studioId = Store.s(studio, "id");
			if (!member(id(a), studioId)) {
				continue;
			}
			Map<String, Object> doctor = doctorOf(studio);
			boolean paid = !Store.s(studio, "feeAmt").isEmpty();
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("STUDIO_ID", studioId);
			row.put("STUDIO_NAME", Store.s(studio, "studioName"));
			row.put("EXPERT_NAME", Store.s(doctor, "name"));
			row.put("photoUrl", Store.img(Store.s(doctor, "photo")));
			row.put("department", Store.s(deptOf(doctor), "name"));
			row.put("technicalTitle", Store.s(doctor, "technicalTitle"));
			row.put("hospital", Store.s(orgOf(doctor), "orgName"));
			row.put("FREENUM", paid ? Store.s(studio, "freeNum") : "");
			row.put("HASEDSERVICENUM", paid ? String.valueOf(used(id(a), studioId)) : "");
			row.put("FEEAMT", Store.s(studio, "feeAmt"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("studios", r.page(rows));
		return reply;
	}

	/**
	 * uploadPhoto / uploadAudio?userName=..&pwd=..[&bizType=..]: stores the multipart "file1" and answers its URLs.
	 * A photo without bizType is the caller's new avatar.
	 */
	private Object upload(ReplacementServer.Request r, String kind) {
		Store.Account a = user(r);
		byte[] data = filePart(r);
		if (a == null || data == null || data.length == 0) {
			return Store.reply("0");
		}
		String name = "upload/" + kind + store.nextId("upload", 1) + ("photo".equals(kind) ? ".jpg" : ".mp3");
		Map<String, Object> file = new LinkedHashMap<String, Object>();
		file.put("name", name);
		file.put("data", data);
		file.put("userId", id(a));
		file.put("bizType", r.str("bizType"));
		file.put("time", Store.now());
		store.rows("uploads").add(file);
		Map<String, Object> reply = Store.reply("1");
		reply.put(kind + "Url", Store.BASE + name);
		reply.put(kind + "RelativeUrl", name);
		if ("photo".equals(kind) && r.str("bizType").isEmpty()) {
			a.info.put("photoUrl", Store.BASE + name);
		}
		return reply;
	}

	/** The content of the first part of a multipart body, or null. */
	private static byte[] filePart(ReplacementServer.Request r) {
		int b = r.contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = r.contentType.substring(b + "boundary=".length()).trim();
		byte[] body = r.body;
		int start = indexOf(body, "\r\n\r\n".getBytes(), indexOf(body, ("--" + boundary).getBytes(), 0));
		if (start < 0) {
			return null;
		}
		start += 4;
		int end = indexOf(body, ("\r\n--" + boundary).getBytes(), start);
		return end < 0 ? null : Arrays.copyOfRange(body, start, end);
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		if (from < 0) {
			return -1;
		}
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static List<String> split(String joined) {
		List<String> list = new ArrayList<String>();
		for (String s : joined.split("#")) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list;
	}

	private static List<String> absolute(Object relative) {
		List<String> list = new ArrayList<String>();
		if (relative instanceof List) {
			for (Object s : (List<?>) relative) {
				list.add(Store.BASE + s);
			}
		}
		return list;
	}

	/**
	 * A new question (text, or voice/pictures alone). When the chosen studio's free questions are used up and it asks a
	 * fee, an unpaid order is made and its orderNo and orderAmt answered.
	 */
	private Object submitQuestion(ReplacementServer.Request r) {
		Store.Account a = user(r);
		List<String> pics = split(r.str("pics"));
		List<String> audios = split(r.str("audios"));
		Map<String, Object> studio = store.find("studios", r.str("studioId"));
		if (a == null || (r.str("content").isEmpty() && pics.isEmpty() && audios.isEmpty())
				|| (r.has("studioId") && studio == null)) {
			return Store.reply("0");
		}
		String fee = studio == null ? "" : feeDue(id(a), studio);
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("consultationId", store.nextId("consultation", 9001));
		c.put("userId", id(a));
		c.put("studioId", r.str("studioId"));
		c.put("adminCenterId", r.str("adminCenterId"));
		c.put("healthExpertType", r.str("healthExpertType"));
		c.put("consuType", r.str("consuType"));
		c.put("content", r.str("content"));
		c.put("getHelp", r.str("getHelp"));
		c.put("pics", pics);
		c.put("audios", audios);
		c.put("ipAddr", r.str("ipAddr"));
		c.put("askTime", Store.now());
		c.put("personFinish", "0");
		c.put("expertFinish", "0");
		c.put("evalScore", "");
		c.put("noReadCount", "0");
		c.put("replies", new ArrayList<Map<String, Object>>());
		Map<String, Object> reply = Store.reply("1");
		reply.put("orderNo", "");
		reply.put("orderAmt", "");
		if (!fee.isEmpty()) {
			String orderNo = "CST" + store.nextId("order", 100001);
			Map<String, Object> order = new LinkedHashMap<String, Object>();
			order.put("orderNo", orderNo);
			order.put("userId", id(a));
			order.put("subject", "咨询");
			order.put("orderAmt", fee);
			order.put("consultationId", c.get("consultationId"));
			order.put("paid", "0");
			store.orders.put(orderNo, order);
			c.put("orderNo", orderNo);
			reply.put("orderNo", orderNo);
			reply.put("orderAmt", fee);
		}
		store.rows("consultations").add(c);
		return reply;
	}

	private Map<String, Object> consultation(Store.Account a, String consultationId) {
		Map<String, Object> c = findRow("consultations", "consultationId", consultationId);
		return c != null && id(a).equals(c.get("userId")) ? c : null;
	}

	/** Who the question went to: the studio's doctor, or the hospital consulted. */
	private String askedWhom(Map<String, Object> c) {
		Map<String, Object> studio = store.find("studios", Store.s(c, "studioId"));
		if (studio != null) {
			return Store.s(doctorOf(studio), "name");
		}
		return Store.s(store.find("adminCenters", Store.s(c, "adminCenterId")), "orgName");
	}

	/** The caller's consultations, newest first (only those of studioIds when sent). */
	private Object consultationList(ReplacementServer.Request r) {
		Store.Account a = user(r);
		if (a == null) {
			return Store.reply("0");
		}
		List<String> studioIds = Arrays.asList(r.str("studioIds").split(","));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> all = store.rows("consultations");
		for (int i = all.size() - 1; i >= 0; i--) {
			Map<String, Object> c = all.get(i);
			if (!id(a).equals(c.get("userId")) || (r.has("studioIds") && !studioIds.contains(Store.s(c, "studioId")))) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("consultationId", c.get("consultationId"));
			row.put("content", c.get("content"));
			row.put("isAudio", ((List<?>) c.get("audios")).isEmpty() ? "false" : "true");
			row.put("isPic", ((List<?>) c.get("pics")).isEmpty() ? "false" : "true");
			row.put("personFinish", c.get("personFinish"));
			row.put("expertFinish", c.get("expertFinish"));
			row.put("noReadCount", c.get("noReadCount"));
			row.put("expertOrAdminName", askedWhom(c));
			row.put("askTime", c.get("askTime"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("cstList", r.page(rows));
		return reply;
	}

	/** The thread: the question and every reply (the doctor's marked read now). */
	@SuppressWarnings("unchecked")
	private Object getConsultation(ReplacementServer.Request r) {
		Map<String, Object> c = consultation(user(r), r.str("consultationId"));
		if (c == null) {
			return Store.reply("0");
		}
		c.put("noReadCount", "0");
		Map<String, Object> head = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "consultationId", "content", "studioId", "expertFinish", "personFinish", "getHelp", "askTime",
				"evalScore" }) {
			head.put(key, c.get(key));
		}
		head.put("audios", absolute(c.get("audios")));
		head.put("pics", absolute(c.get("pics")));
		List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> reply : (List<Map<String, Object>>) c.get("replies")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(reply);
			row.put("pics", absolute(reply.get("pics")));
			row.put("audios", absolute(reply.get("audios")));
			replies.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("consultation", head);
		reply.put("replyList", replies);
		return reply;
	}

	private static Map<String, Object> replyRow(String replyType, String mediaType, String content, List<String> pics,
			List<String> audios) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("replyType", replyType);
		row.put("mediaType", mediaType);
		row.put("content", content);
		row.put("pics", pics);
		row.put("audios", audios);
		row.put("replyTime", Store.now());
		return row;
	}

	/** The caller's reply: text in constants (at most 200 characters), audios ('#'-joined) or one picture. */
	@SuppressWarnings("unchecked")
	private Object addReply(ReplacementServer.Request r) {
		Store.Account a = user(r);
		Map<String, Object> c = consultation(a, r.str("consultationId"));
		if (c == null || "1".equals(c.get("personFinish")) || "1".equals(c.get("expertFinish"))) {
			return Store.reply("0");
		}
		String text = r.str("constants");
		List<String> pics = split(r.str("pics"));
		List<String> audios = split(r.str("audios"));
		Map<String, Object> row;
		if (!audios.isEmpty()) {
			row = replyRow("1", "3", "", new ArrayList<String>(), audios);
		} else if (!pics.isEmpty()) {
			row = replyRow("1", "2", "", pics, new ArrayList<String>());
		} else if (!text.isEmpty() && text.length() <= REPLY_MAX) {
			row = replyRow("1", "1", text, new ArrayList<String>(), new ArrayList<String>());
		} else {
			return Store.reply("0");
		}
		row.put("name", a.get("name").isEmpty() ? a.get("username") : a.get("name"));
		row.put("photoUrl", a.get("photoUrl"));
		row.put("memberId", id(a));
		row.put("studioId", c.get("studioId"));
		((List<Map<String, Object>>) c.get("replies")).add(row);
		return Store.reply("1");
	}

	/** The caller rates and closes the thread (handleType 3). */
	private Object finishConsultation(ReplacementServer.Request r) {
		Map<String, Object> c = consultation(user(r), r.str("consulationId"));
		if (c == null || !"3".equals(r.str("handleType")) || "1".equals(c.get("personFinish"))) {
			return Store.reply("0");
		}
		c.put("personFinish", "1");
		c.put("evalScore", r.str("evalScore"));
		c.put("evalContent", r.str("evalContent"));
		return Store.reply("1");
	}

	/** The doctor's text reply (ReplacementServer.doctorReply): it enters the thread unread. */
	@SuppressWarnings("unchecked")
	static boolean doctorReply(Store store, String consultationId, String content) {
		Map<String, Object> c = null;
		for (Map<String, Object> row : store.rows("consultations")) {
			if (consultationId.equals(row.get("consultationId"))) {
				c = row;
			}
		}
		if (c == null) {
			return false;
		}
		Map<String, Object> studio = store.find("studios", Store.s(c, "studioId"));
		Map<String, Object> doctor = studio == null ? null : store.find("doctors", Store.s(studio, "doctorId"));
		Map<String, Object> row = replyRow("2", "1", content, new ArrayList<String>(), new ArrayList<String>());
		row.put("name", doctor == null ? "医生" : Store.s(doctor, "name"));
		row.put("photoUrl", doctor == null ? "" : Store.img(doctor.get("photo")));
		row.put("memberId", Store.s(doctor, "id"));
		row.put("studioId", Store.s(c, "studioId"));
		((List<Map<String, Object>>) c.get("replies")).add(row);
		c.put("noReadCount", String.valueOf(Integer.parseInt(Store.s(c, "noReadCount")) + 1));
		return true;
	}

	// ---------------------------------------------------------------- free video (the "80" calls)

	private List<Map<String, Object>> queueOf(String studioId) {
		List<Map<String, Object>> queue = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.rows("freeVideoQueue")) {
			if (studioId.equals(row.get("studioId"))) {
				queue.add(row);
			}
		}
		return queue;
	}

	/** The caller's place in the studio's queue (0 = next), or -1. */
	private int place(String userId, String studioId) {
		List<Map<String, Object>> queue = queueOf(studioId);
		for (int i = 0; i < queue.size(); i++) {
			if (userId.equals(queue.get(i).get("userId"))) {
				return i;
			}
		}
		return -1;
	}

	/** The free-video doctors (online first), by expertName and isOnline, with their queue lengths. */
	private Object freeVideoList(ReplacementServer.Request r) {
		String name = r.str("expertName");
		List<Map<String, Object>> online = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> offline = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> studio : store.rows("studios")) {
			Map<String, Object> doctor = doctorOf(studio);
			boolean on = "1".equals(studio.get("isVideoOnline"));
			if (!has(Store.s(doctor, "name"), name) && !has(studio.get("studioName"), name) || (!on && "1".equals(r.str("isOnline")))) {
				continue;
			}
			Map<String, Object> org = orgOf(doctor);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("USER_ID", Store.s(doctor, "id"));
			row.put("NAME", Store.s(doctor, "name"));
			row.put("PHOTO_URL", Store.img(Store.s(doctor, "photo")));
			row.put("SEX", Store.s(doctor, "sex"));
			row.put("QUEUE_LENGTH", String.valueOf(queueOf(Store.s(studio, "id")).size()));
			row.put("EXPERT_TYPE_NAME", Store.s(doctor, "expertTypeName"));
			row.put("ORG_NAME", Store.s(org, "orgName"));
			row.put("HOSPITAL_LEVEL", Store.s(org, "levelStr"));
			row.put("DEPARTMENT", Store.s(deptOf(doctor), "name"));
			row.put("TECHNICAL_TITLE", Store.s(doctor, "technicalTitle"));
			row.put("SPECIALTY", Store.s(doctor, "specialty"));
			row.put("IS_ONLINE", on ? "1" : "0");
			row.put("ONLINE_STATE", on ? "在线" : "离线");
			row.put("INTRODUCTION", Store.s(doctor, "introduction"));
			row.put("STUDIO_ID", Store.s(studio, "id"));
			row.put("STUDIO_NAME", Store.s(studio, "studioName"));
			(on ? online : offline).add(row);
		}
		online.addAll(offline);
		Map<String, Object> reply = state("1");
		reply.put("DOCTORS", r.page(online));
		return reply;
	}

	/** Joins the online doctor's queue (expertId = studio id); QUEUE_LENGTH = how many wait ahead. */
	private Object joinQueue(ReplacementServer.Request r) {
		Store.Account a = userById(r);
		Map<String, Object> studio = store.find("studios", r.str("expertId"));
		if (a == null || studio == null || !"1".equals(studio.get("isVideoOnline"))) {
			return state("0");
		}
		if (place(id(a), r.str("expertId")) < 0) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("studioId", r.str("expertId"));
			row.put("userId", id(a));
			row.put("time", Store.now());
			row.put("applied", "0");
			store.rows("freeVideoQueue").add(row);
		}
		Map<String, Object> reply = state("1");
		reply.put("QUEUE_LENGTH", String.valueOf(place(id(a), r.str("expertId"))));
		return reply;
	}

	/** The caller, first in the queue, asks the doctor to start. */
	private Object applyVideo(ReplacementServer.Request r) {
		Store.Account a = userById(r);
		if (a == null || place(id(a), r.str("expertId")) != 0) {
			return state("0");
		}
		queueOf(r.str("expertId")).get(0).put("applied", "1");
		return state("1");
	}

	private Object leaveQueue(ReplacementServer.Request r) {
		Store.Account a = userById(r);
		int place = a == null ? -1 : place(id(a), r.str("expertId"));
		if (place < 0) {
			return state("0");
		}
		store.rows("freeVideoQueue").remove(queueOf(r.str("expertId")).get(place));
		return state("1");
	}

	/** Opens a video record for the call (record.studioId); the caller leaves the queue. */
	private Object beginVideo(ReplacementServer.Request r) {
		Store.Account a = userById(r);
		Object record = r.get("record");
		String studioId = record instanceof Map ? Store.s(castMap(record), "studioId") : "";
		if (a == null || store.find("studios", studioId) == null) {
			return state("0");
		}
		int place = place(id(a), studioId);
		if (place >= 0) {
			store.rows("freeVideoQueue").remove(queueOf(studioId).get(place));
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("recordId", store.nextId("videoRecord", 7001));
		row.put("userId", id(a));
		row.put("studioId", studioId);
		row.put("videoId", "");
		row.put("beginTime", Store.now());
		row.put("finishTime", "");
		row.put("state", "1");
		store.rows("videoRecords").add(row);
		Map<String, Object> reply = state("1");
		reply.put("recordId", row.get("recordId"));
		return reply;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object o) {
		return (Map<String, Object>) o;
	}

	private Map<String, Object> record(ReplacementServer.Request r) {
		Store.Account a = userById(r);
		Map<String, Object> row = findRow("videoRecords", "recordId", r.str("recordId"));
		return a != null && row != null && id(a).equals(row.get("userId")) ? row : null;
	}

	private Object videoId(ReplacementServer.Request r) {
		Map<String, Object> row = record(r);
		if (row == null) {
			return state("0");
		}
		row.put("videoId", r.str("videoId"));
		return state("1");
	}

	private Object finishVideo(ReplacementServer.Request r) {
		Map<String, Object> row = record(r);
		if (row == null) {
			return state("0");
		}
		row.put("finishTime", Store.now());
		row.put("state", "2");
		return state("1");
	}
}
