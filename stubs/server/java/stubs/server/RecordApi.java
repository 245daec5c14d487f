// Stand-in for the app's backend (part of the replacement server): blood sugar, blood pressure and health records.
// Readings are stored per user and read back (latest entries, history, the pressure chart of the last seven days);
// a reading dated in the future is refused. The seed's healthArchive (basic archive, special hypertension /
// diabetes archives, case book) belongs to the patient whose phone it names, as the seed's visits do; any other
// user's archive is his account data, with no special archives and no cases. The basic archive's nation, blood
// types and marriage can be edited by its owner. otherUserId reads a relative's records (the app itself checks
// whether the relative shares them). A user's tags are the diseases of his archive.
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordApi implements Api {

	private final Store store;

	RecordApi(Store store) {
		this.store = store;
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		case "mobileAddDiabetesDynamic": return addDiabetes(r);
		case "mobileAddHyperDynamic": return addHyper(r);
		case "mobileDiabetesDynamic":
		case "mobileDiabetesDynamicChart": return diabetesDynamic(r);
		case "mobileHyperDynamicChart": return hyperDynamicChart(r);
		case "mobileEntryDataList": return entryDataList(r);
		case "mobileBaseArchive": return baseArchive(r);
		case "mobileBaseArchiveEdit": return baseArchiveEdit(r);
		case "mobileSpecialList": return specialList(r);
		case "mobileSpecialContent": return specialContent(r);
		case "mobileCaseInfoList": return caseInfoList(r);
		case "mobileCaseAttachment": return caseAttachment(r);
		case "caseReport": return caseReport(r);
		case "mobileUserTags": return userTags(r);
		default: return null;
		}
	}

	/** The caller (userName + pwd), or null. */
	private Store.Account caller(ReplacementServer.Request r) {
		return store.auth(r.str("userName"), r.str("pwd"));
	}

	/** The user whose records are read: otherUserId when given, else the caller; null when unknown. */
	private Store.Account target(ReplacementServer.Request r, Store.Account self) {
		String other = r.str("otherUserId");
		return other.isEmpty() || "null".equals(other) ? self : store.accounts.get(other);
	}

	/**
	 * "yyyy-MM-dd HH:00:00" of a reading's date and clock (the middle hour of its four-hour block), or null when
	 * the date is no date, or the block begins after now.
	 */
	static String measureTime(String date, int clock) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		Calendar start = Calendar.getInstance();
		try {
			if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || clock < 0 || clock > 23) {
				return null;
			}
			start.setTime(format.parse(date));
		} catch (ParseException e) {
			return null;
		}
		start.set(Calendar.HOUR_OF_DAY, Math.max(0, clock - 2));
		if (start.after(Calendar.getInstance())) {
			return null;
		}
		return String.format("%s %02d:00:00", date, clock);
	}

	private static boolean positive(String value) {
		try {
			return Double.parseDouble(value) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Stores a blood-sugar reading: statu 1, or 0 (not logged in, bad value, type or date, future date). */
	private Map<String, Object> addDiabetes(ReplacementServer.Request r) {
		Store.Account a = caller(r);
		String type = r.str("measureType");
		String value = r.str("measureValue");
		String time = measureTime(r.str("date"), r.num("clock", -1));
		if (a == null || time == null || !type.matches("[123]") || !positive(value)) {
			return Store.reply("0");
		}
		String source = r.str("source").isEmpty() ? "2" : r.str("source");
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("type2DiabetesDmId", store.nextId("sugar", 1));
		row.put("measureTime", time);
		row.put("measureType", type);
		row.put("measureValue", value);
		row.put("fbg", "1".equals(type) ? value : "");
		row.put("randomBloodSugar", "2".equals(type) ? value : "");
		row.put("source", source);
		row.put("sourceStr", "4".equals(source) ? "血糖仪" : "手动录入");
		row.put("deviceNo", "");
		row.put("userId", a.get("userId"));
		store.sugarReadings.add(row);
		return Store.reply("1");
	}

	/** Stores a blood-pressure reading: statu 1, or 0 (not logged in, values not positive numbers, bad or future date). */
	private Map<String, Object> addHyper(ReplacementServer.Request r) {
		Store.Account a = caller(r);
		String shrink = r.str("shrinkPressure");
		String relax = r.str("relaxPressure");
		String time = measureTime(r.str("date"), r.num("clock", -1));
		if (a == null || time == null || !positive(shrink) || !positive(relax)) {
			return Store.reply("0");
		}
		String source = r.str("source").isEmpty() ? "2" : r.str("source");
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("hbpDmId", store.nextId("pressure", 1));
		row.put("measureTime", time);
		row.put("shrinkPressure", shrink);
		row.put("relaxPressure", relax);
		row.put("source", source);
		row.put("userId", a.get("userId"));
		store.pressureReadings.add(row);
		return Store.reply("1");
	}

	/** The readings of a user, newest first (by measureTime, then by entry), without the userId. */
	private static List<Map<String, Object>> readingsOf(List<Map<String, Object>> all, String userId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : all) {
			if (userId.equals(row.get("userId"))) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
				copy.remove("userId");
				found.add(0, copy);
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Store.s(b, "measureTime").compareTo(Store.s(a, "measureTime"));
			}
		});
		return found;
	}

	/** One page of a user's sugar readings, newest first: the list, and the chart (which asks with the same values). */
	private Map<String, Object> diabetesDynamic(ReplacementServer.Request r) {
		Store.Account a = caller(r);
		Store.Account t = a == null ? null : target(r, a);
		if (t == null) {
			return Store.reply("0");
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("diabetes_dm_list", r.page(readingsOf(store.sugarReadings, t.get("userId"))));
		return reply;
	}

	/** A user's pressure readings of the seven latest days that have any. */
	private Map<String, Object> hyperDynamicChart(ReplacementServer.Request r) {
		Store.Account a = caller(r);
		Store.Account t = a == null ? null : target(r, a);
		if (t == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<String> days = new ArrayList<String>();
		for (Map<String, Object> row : readingsOf(store.pressureReadings, t.get("userId"))) {
			String day = Store.s(row, "measureTime").substring(0, 10);
			if (!days.contains(day)) {
				if (days.size() == 7) {
					break;
				}
				days.add(day);
			}
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("hbpDmList", rows);
		return reply;
	}

	/** The two entry rows of the caller: type 1 the latest sugar reading, type 2 the latest pressure ("" when none). */
	private Map<String, Object> entryDataList(ReplacementServer.Request r) {
		Store.Account a = caller(r);
		if (a == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> sugar = readingsOf(store.sugarReadings, a.get("userId"));
		List<Map<String, Object>> pressure = readingsOf(store.pressureReadings, a.get("userId"));
		Map<String, Object> s = sugar.isEmpty() ? null : sugar.get(0);
		Map<String, Object> p = pressure.isEmpty() ? null : pressure.get(0);
		Map<String, Object> sugarRow = new LinkedHashMap<String, Object>();
		sugarRow.put("type", "1");
		sugarRow.put("lastMeasureTime", Store.s(s, "measureTime"));
		sugarRow.put("measureType", Store.s(s, "measureType"));
		sugarRow.put("measureValue", Store.s(s, "measureValue"));
		Map<String, Object> pressureRow = new LinkedHashMap<String, Object>();
		pressureRow.put("type", "2");
		pressureRow.put("lastMeasureTime", Store.s(p, "measureTime"));
		pressureRow.put("shrinkPressure", Store.s(p, "shrinkPressure"));
		pressureRow.put("relaxPressure", Store.s(p, "relaxPressure"));
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		dataList.add(sugarRow);
		dataList.add(pressureRow);
		Map<String, Object> reply = Store.reply("1");
		reply.put("dataList", dataList);
		return reply;
	}

	/** The user's health archive, made at its first read: the seed's for its patient, else empty lists. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> archive(Store.Account a) {
		String userId = a.get("userId");
		Map<String, Object> archive = store.archives.get(userId);
		if (archive != null) {
			return archive;
		}
		Map<String, Object> seed = (Map<String, Object>) store.data.get("healthArchive");
		if (HospitalApi.isPatient(a, seed)) {
			archive = (Map<String, Object>) Json.parse(Json.write(seed));
		} else {
			Map<String, Object> own = new LinkedHashMap<String, Object>();
			for (String key : BASE_LISTS) {
				own.put(key, new ArrayList<Object>());
			}
			archive = new LinkedHashMap<String, Object>();
			archive.put("base", own);
			archive.put("special", new ArrayList<Object>());
			archive.put("cases", new ArrayList<Object>());
		}
		Map<String, Object> base = (Map<String, Object>) archive.get("base");
		base.put("baseArchiveId", store.nextId("baseArchive", 3001));
		base.put("userId", userId);
		base.put("name", a.get("name"));
		base.put("sexStr", a.get("sexStr"));
		base.put("idCard", a.get("idCard"));
		if (a.get("idCard").matches("\\d{17}[\\dX]")) {
			String id = a.get("idCard");
			base.put("birthday", id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
		}
		base.put("createArchiveDate", Store.today());
		for (Map<String, Object> special : (List<Map<String, Object>>) archive.get("special")) {
			special.put("specArchiveId", store.nextId("specArchive", 5001));
		}
		for (Map<String, Object> c : (List<Map<String, Object>>) archive.get("cases")) {
			c.put("CASE_ID", store.nextId("case", 7001));
		}
		store.archives.put(userId, archive);
		return archive;
	}

	/**
	 * The user's tags: the diseases of his archive's history. The app sends no credentials here; the user is the
	 * one whose login gave the session its client sends. statu 0 without such a session.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> userTags(ReplacementServer.Request r) {
		Store.Account a = store.accounts.get(store.tokens.get(r.session));
		if (a == null) {
			return Store.reply("0");
		}
		List<Object> tags = new ArrayList<Object>();
		for (Map<String, Object> disease : (List<Map<String, Object>>) ((Map<String, Object>) archive(a).get("base")).get("diseaseHistList")) {
			tags.add(Store.s(disease, "diseaseName"));
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("tags", tags);
		return reply;
	}

	/** The rows of an archive part ("special" or "cases") of every user, to find one by its id. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> allOf(String part) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> archive : store.archives.values()) {
			rows.addAll((List<Map<String, Object>>) archive.get(part));
		}
		return rows;
	}

	private static final String[] BASE_INFO = { "baseArchiveId", "name", "sexStr", "idCard", "birthday", "nation",
			"marryStatus", "createArchiveDate" };
	private static final String[] BASE_LISTS = { "allergyHists", "notAntiAllergyHistList", "traHlbExposeHistList",
			"deformityInfoList", "geneticDiseaseHistList", "surgeryHistList", "traumaHist", "diseaseHistList",
			"transBloodHistList", "familyHistList" };

	/** The basic archive: baseInfo and the history lists. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> baseArchive(ReplacementServer.Request r) {
		Store.Account a = caller(r);
		Store.Account t = a == null ? null : target(r, a);
		if (t == null) {
			return Store.reply("0");
		}
		Map<String, Object> base = (Map<String, Object>) archive(t).get("base");
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for (String key : BASE_INFO) {
			info.put(key, Store.s(base, key));
		}
		info.put("aboBloodTypeStr", aboText(Store.s(base, "aboBloodType")));
		info.put("rhBloodTypeStr", rhText(Store.s(base, "rhBloodType")));
		Map<String, Object> reply = Store.reply("1");
		reply.put("baseInfo", info);
		for (String key : BASE_LISTS) {
			reply.put(key, base.get(key));
		}
		return reply;
	}

	/** ABO codes as the archive's edit buttons send them. */
	static String aboText(String code) {
		switch (code) {
		case "1": return "A型";
		case "2": return "B型";
		case "0": return "O型";
		case "3": return "AB型";
		default: return "不详";
		}
	}

	static String rhText(String code) {
		switch (code) {
		case "1": return "Rh阴性";
		case "2": return "Rh阳性";
		default: return "不详";
		}
	}

	/**
	 * Edits the caller's own basic archive (baseInfo.baseArchiveId): nation, aboBloodType, rhBloodType and
	 * marryStatus; an empty value (marryStatus "5": none chosen) keeps the stored one. statu 1, or 0.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> baseArchiveEdit(ReplacementServer.Request r) {
		Store.Account a = caller(r);
		Object sent = r.get("baseInfo");
		if (a == null || !(sent instanceof Map)) {
			return Store.reply("0");
		}
		Map<String, Object> info = (Map<String, Object>) sent;
		Map<String, Object> base = (Map<String, Object>) archive(a).get("base");
		if (!Store.s(base, "baseArchiveId").equals(Store.s(info, "baseArchiveId"))) {
			return Store.reply("0");
		}
		String abo = Store.s(info, "aboBloodType");
		String rh = Store.s(info, "rhBloodType");
		String marry = Store.s(info, "marryStatus");
		if (!abo.matches("[01235]?") || !rh.matches("[123]?") || !marry.matches("[1-5]?")) {
			return Store.reply("0");
		}
		if (!Store.s(info, "nation").trim().isEmpty()) {
			base.put("nation", Store.s(info, "nation").trim());
		}
		if (!abo.isEmpty()) {
			base.put("aboBloodType", abo);
		}
		if (!rh.isEmpty()) {
			base.put("rhBloodType", rh);
		}
		if (!marry.isEmpty() && !"5".equals(marry)) {
			base.put("marryStatus", marry);
		}
		return Store.reply("1");
	}

	/** The special archives of a user: date, hbp/dia names and statuses, specArchiveId. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> specialList(ReplacementServer.Request r) {
		Store.Account a = caller(r);
		Store.Account t = a == null ? null : target(r, a);
		if (t == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> special : (List<Map<String, Object>>) archive(t).get("special")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("hbp", "1".equals(special.get("hbpStatu")) ? "高血压" : "");
			row.put("dia", "1".equals(special.get("diaStatu")) ? "2型糖尿病" : "");
			row.put("date", Store.s(special, "date"));
			row.put("specArchiveId", Store.s(special, "specArchiveId"));
			row.put("hbpStatu", Store.s(special, "hbpStatu"));
			row.put("diaStatu", Store.s(special, "diaStatu"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply(rows.isEmpty() ? "3" : "1");
		reply.put("speciallist", rows);
		return reply;
	}

	/** One special archive: speciaInfo, and hbpInfo / type2DiabetesInfo where it covers them. */
	private Map<String, Object> specialContent(ReplacementServer.Request r) {
		if (caller(r) == null) {
			return Store.reply("0");
		}
		for (Map<String, Object> special : allOf("special")) {
			if (r.str("specArchiveId").equals(special.get("specArchiveId"))) {
				Map<String, Object> reply = Store.reply("1");
				reply.put("speciaInfo", special.get("speciaInfo"));
				if ("1".equals(special.get("hbpStatu"))) {
					reply.put("hbpInfo", special.get("hbpInfo"));
				}
				if ("1".equals(special.get("diaStatu"))) {
					reply.put("type2DiabetesInfo", special.get("type2DiabetesInfo"));
				}
				return reply;
			}
		}
		return Store.reply("0");
	}

	/** The case book of a user, grouped by date (newest first), one page of groups. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> caseInfoList(ReplacementServer.Request r) {
		Store.Account a = caller(r);
		Store.Account t = a == null ? null : target(r, a);
		if (t == null) {
			return Store.reply("0");
		}
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> c : (List<Map<String, Object>>) archive(t).get("cases")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("CASE_ID", Store.s(c, "CASE_ID"));
			row.put("CASE_TITLE", Store.s(c, "title"));
			row.put("EXT_NAME", Store.s(c, "ext"));
			List<Object> pictures = (List<Object>) c.get("attachments");
			row.put("ATTACHMENT_URL", "html".equals(c.get("ext")) ? Store.BASE + "caseReport?caseId=" + Store.s(c, "CASE_ID")
					: Store.img(pictures == null || pictures.isEmpty() ? "" : pictures.get(0)));
			String time = Store.s(c, "time");
			if (!groups.containsKey(time)) {
				groups.put(time, new ArrayList<Object>());
			}
			groups.get(time).add(row);
		}
		List<String> times = new ArrayList<String>(groups.keySet());
		Collections.sort(times, Collections.reverseOrder());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String time : times) {
			Map<String, Object> group = new LinkedHashMap<String, Object>();
			group.put("time", time);
			group.put("list", groups.get(time));
			rows.add(group);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("CASE_INFO_MAP", r.page(rows));
		return reply;
	}

	/** The pictures of one case. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> caseAttachment(ReplacementServer.Request r) {
		if (caller(r) == null) {
			return Store.reply("0");
		}
		for (Map<String, Object> c : allOf("cases")) {
			if (r.str("caseId").equals(c.get("CASE_ID"))) {
				List<Object> rows = new ArrayList<Object>();
				Object pictures = c.get("attachments");
				for (Object picture : pictures instanceof List ? (List<Object>) pictures : new ArrayList<Object>()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("ATTACHMENT_URL", Store.img(picture));
					rows.add(row);
				}
				Map<String, Object> reply = Store.reply("1");
				reply.put("CASE_ATTACHMENT", rows);
				return reply;
			}
		}
		return Store.reply("0");
	}

	/** The web page of a report case (EXT_NAME html). */
	private String caseReport(ReplacementServer.Request r) {
		for (Map<String, Object> c : allOf("cases")) {
			if (r.str("caseId").equals(c.get("CASE_ID"))) {
				return ContentApi.page(Store.s(c, "title"), Store.s(c, "time") + "<br>" + ContentApi.esc(Store.s(c, "content")));
			}
		}
		return ContentApi.page("体检报告", "没有这份报告");
	}
}
