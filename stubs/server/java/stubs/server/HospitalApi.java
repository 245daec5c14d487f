// Stand-in for the app's backend (part of the replacement server): hospitals and appointments, callback visits, follow-ups, service notices and reports.
// Hospitals (adminCenters), departments, bookable experts with their daily periods (reservationExperts), visit patients and
// their visit records, questionnaires (quests), follow-ups, notices and exam reports come from the seed; reservations,
// answers, ratings and read marks are kept as run-time tables in store.data.
// A patient's visits, follow-ups and reports belong to the accounts whose phone or ID card is the patient's.
// The video consultations listed with the appointments are DoctorApi's free video calls ("videoRecords").
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class HospitalApi implements Api {

	/** Path prefix of the doctors' recorded follow-up questions. */
	static final String AUDIO = "audio/";

	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private final Store store;

	HospitalApi(Store store) {
		this.store = store;
		for (String table : new String[] { "reservations", "noticeReads" }) {
			if (!store.data.containsKey(table)) {
				store.data.put(table, new ArrayList<Map<String, Object>>());
			}
		}
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		if (method.startsWith(AUDIO)) {
			return audio(method.substring(AUDIO.length()));
		}
		switch (method) {
		case "mobileSearchAdminCenter": return searchAdminCenter(r, false);
		case "mobileSearchAdminCenterFromReservation": return searchAdminCenter(r, true);
		case "mobileGetCenterDepartment": return centerDepartment(r);
		case "mobileSearchStudioFromReservation":
		case "mobileSearchStudioByOrgMemberIDFromReservation": return searchExperts(r);
		case "mobileReservationExpert": return reservationExpert(r);
		case "mobileAddReservation": return addReservation(r);
		case "mobileMyReservation": return myReservation(r);
		case "mobileReservationDetail": return reservationDetail(r);
		case "mobileReservationVideoList": return reservationVideoList(r);
		case "mobileVisitRecords": return visitRecords(r);
		case "mobileVisitRecordResult": return visitRecordResult(r);
		case "mobileVisitRecordInfo": return visitRecordInfo(r);
		case "mobileAddVisitResult": return addVisitResult(r);
		case "mobileVisitQuestView": return visitQuestView(r);
		case "mobileVisitQuestSubmit": return visitQuestSubmit(r);
		case "mobileFollowList": return followList(r);
		case "mobileQuestView": return followQuestView(r);
		case "mobileFollowQuestSubmit": return followQuestSubmit(r);
		case "mobileGetNoticeList": return noticeList(r);
		case "mobileGetNotice": return notice(r);
		case "examReport": return examReport(r);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- hospitals and experts

	/**
	 * Hospitals by keyWord (name or address), province, city, level (the level list's index) and isRsvReg
	 * ("1": only those taking bookings), one page.
	 */
	private Map<String, Object> searchAdminCenter(ReplacementServer.Request r, boolean bookable) {
		String keyWord = r.str("keyWord");
		String province = r.str("province");
		String city = r.str("city");
		String level = r.str("level");
		boolean rsvReg = bookable || "1".equals(r.str("isRsvReg"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : store.rows("adminCenters")) {
			if ((keyWord.isEmpty() || Store.s(c, "orgName").contains(keyWord) || Store.s(c, "address").contains(keyWord))
					&& (province.isEmpty() || province.equals(c.get("province")))
					&& (city.isEmpty() || city.equals(c.get("city")))
					&& (level.isEmpty() || level.equals(c.get("level")))
					&& (!rsvReg || "1".equals(c.get("isRsvReg")))) {
				found.add(c);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> c : r.page(found)) {
			int doctors = 0;
			int bookableDoctors = 0;
			for (Map<String, Object> d : store.rows("doctors")) {
				if (Store.s(c, "id").equals(d.get("adminCenterId"))) {
					doctors++;
					Map<String, Object> studio = studioOfDoctor(Store.s(d, "id"));
					if (studio != null && (!bookable || expert(Store.s(studio, "id")) != null)) {
						bookableDoctors++;
					}
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("adminCenterId", Store.s(c, "id"));
			row.put("orgMemberId", Store.s(c, "id"));
			row.put("orgName", Store.s(c, "orgName"));
			row.put("address", Store.s(c, "address"));
			row.put("photoUrl", Store.img(c.get("photo")));
			row.put("levelStr", Store.s(c, "levelStr"));
			row.put("expertCount", String.valueOf(doctors));
			row.put("expertCount2", String.valueOf(bookableDoctors));
			row.put("isPartner", Store.s(c, "isPartner"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("centers", rows);
		return reply;
	}

	/** The departments of the hospital whose orgMemberId is given (the centre's id); 0 when it has none. */
	private Map<String, Object> centerDepartment(ReplacementServer.Request r) {
		String center = r.str("orgMemberId");
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> d : store.rows("departments")) {
			if (center.equals(d.get("adminCenterId"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("departMentName", Store.s(d, "name"));
				rows.add(row);
			}
		}
		if (rows.isEmpty()) {
			return Store.reply("0");
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("departMents", rows);
		return reply;
	}

	/**
	 * Experts who take bookings, by adminCenterId, departMentName, technical (title), keyWord (name, specialty,
	 * hospital, department, address) and isPartner ("1": only partner hospitals' experts), one page.
	 */
	private Map<String, Object> searchExperts(ReplacementServer.Request r) {
		String center = r.str("adminCenterId");
		String department = r.str("departMentName");
		String technical = r.str("technical");
		String keyWord = r.str("keyWord");
		boolean partnerOnly = "1".equals(r.str("isPartner"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : store.rows("reservationExperts")) {
			Map<String, Object> studio = store.find("studios", Store.s(e, "studioId"));
			Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
			Map<String, Object> c = store.find("adminCenters", Store.s(doctor, "adminCenterId"));
			Map<String, Object> dep = store.find("departments", Store.s(doctor, "departmentId"));
			String text = Store.s(doctor, "name") + " " + Store.s(doctor, "specialty") + " " + Store.s(c, "orgName") + " "
					+ Store.s(dep, "name") + " " + Store.s(c, "address");
			if (doctor != null && (center.isEmpty() || center.equals(Store.s(c, "id")))
					&& (department.isEmpty() || department.equals(Store.s(dep, "name")))
					&& (technical.isEmpty() || technical.equals(Store.s(doctor, "technicalTitle")))
					&& (keyWord.isEmpty() || text.contains(keyWord))
					&& (!partnerOnly || "1".equals(Store.s(c, "isPartner")))) {
				found.add(e);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> e : r.page(found)) {
			Map<String, Object> studio = store.find("studios", Store.s(e, "studioId"));
			Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
			Map<String, Object> c = store.find("adminCenters", Store.s(doctor, "adminCenterId"));
			int booked = 0;
			for (Map<String, Object> res : store.rows("reservations")) {
				if (Store.s(studio, "id").equals(res.get("studioId"))) {
					booked++;
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("studioId", Store.s(studio, "id"));
			row.put("expertId", Store.s(doctor, "id"));
			row.put("expertName", Store.s(doctor, "name"));
			row.put("photoUrl", Store.img(doctor.get("photo")));
			row.put("technicalTitle", Store.s(doctor, "technicalTitle"));
			row.put("orgHospital", Store.s(c, "orgName"));
			row.put("orgName", Store.s(c, "orgName"));
			row.put("department", Store.s(store.find("departments", Store.s(doctor, "departmentId")), "name"));
			row.put("reservationPeopleCount", String.valueOf(booked));
			row.put("isReservation", "1");
			row.put("isPartnerExpert", Store.s(c, "isPartner"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("studios", rows);
		return reply;
	}

	/** The bookable expert (reservationExperts row) of a studio, or null. */
	private Map<String, Object> expert(String studioId) {
		for (Map<String, Object> e : store.rows("reservationExperts")) {
			if (studioId.equals(e.get("studioId"))) {
				return e;
			}
		}
		return null;
	}

	private Map<String, Object> studioOfDoctor(String doctorId) {
		for (Map<String, Object> s : store.rows("studios")) {
			if (doctorId.equals(s.get("doctorId"))) {
				return s;
			}
		}
		return null;
	}

	/**
	 * An expert's schedule: one entry per day from beginSchedulingDate to endSchedulingDate (ms, local days), each
	 * with the expert's periods and the places booked in them.
	 */
	private Map<String, Object> reservationExpert(ReplacementServer.Request r) {
		String studioId = r.str("studioId");
		Map<String, Object> e = expert(studioId);
		long begin = lng(r.str("beginSchedulingDate"));
		long end = lng(r.str("endSchedulingDate"));
		if (e == null || begin <= 0 || end < begin) {
			return Store.reply("0");
		}
		Map<String, Object> studio = store.find("studios", studioId);
		Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
		Map<String, Object> c = store.find("adminCenters", Store.s(doctor, "adminCenterId"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("photoUrl", Store.img(doctor.get("photo")));
		info.put("name", Store.s(doctor, "name"));
		info.put("specialty", Store.s(doctor, "specialty"));
		info.put("technicalTitle", Store.s(doctor, "technicalTitle"));
		info.put("reservationRule", Store.s(e, "reservationRule"));
		info.put("address", Store.s(c, "address"));
		info.put("hospital", Store.s(c, "orgName"));
		info.put("department", Store.s(store.find("departments", Store.s(doctor, "departmentId")), "name"));
		info.put("isPartner", Store.s(c, "isPartner"));
		List<Object> days = new ArrayList<Object>();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(begin);
		for (int i = 0; i < 31 && cal.getTimeInMillis() <= end; i++) {
			String date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
			Map<String, Object> day = new LinkedHashMap<String, Object>();
			day.put("scheduDate", new SimpleDateFormat("MM-dd").format(cal.getTime()) + " "
					+ WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]);
			List<Object> periods = new ArrayList<Object>();
			for (Map<String, Object> p : list(e.get("periods"))) {
				String shedulingId = shedulingId(studioId, date, Store.s(p, "periodNumber"));
				int booked = booked(shedulingId);
				int places = Integer.parseInt(Store.s(p, "reservationPeopleCount"));
				Map<String, Object> period = new LinkedHashMap<String, Object>();
				period.put("shedulingId", shedulingId);
				period.put("periodNumber", Store.s(p, "periodNumber"));
				period.put("period", Store.s(p, "period"));
				period.put("scheduDate2", date + " " + Store.s(p, "period"));
				period.put("reservationMoney", Store.s(p, "reservationMoney"));
				period.put("affirmOrderSum", String.valueOf(booked));
				period.put("reservationPeopleCount", String.valueOf(places));
				period.put("isReservationFull", booked < places ? "1" : "0");
				periods.add(period);
			}
			day.put("periodList", periods);
			days.add(day);
			cal.add(Calendar.DATE, 1);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("info", info);
		reply.put("scheduMapList", days);
		return reply;
	}

	private static String shedulingId(String studioId, String date, String periodNumber) {
		return studioId + "-" + date.replace("-", "") + "-" + periodNumber;
	}

	/** The places taken in a period (cancelled and failed bookings free theirs). */
	private int booked(String shedulingId) {
		int n = 0;
		for (Map<String, Object> res : store.rows("reservations")) {
			if (shedulingId.equals(res.get("shedulingId")) && !"8".equals(res.get("status"))
					&& !"9".equals(res.get("status"))) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Books a period: 1 done; 0 with a message when the account, the patient's details or the period are wrong;
	 * 3 the period is full; 4 this patient already holds a place in it.
	 */
	private Map<String, Object> addReservation(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return message("0", "请先登录");
		}
		String name = r.str("reservationName");
		String mobile = r.str("reservationMobile");
		String idCard = r.str("reservationIdcard").toUpperCase();
		if (name.isEmpty() || !mobile.matches("1\\d{10}") || !idCard.matches("\\d{15}|\\d{17}[\\dX]")) {
			return message("0", "就诊人信息不完整");
		}
		String studioId = r.str("studioId");
		String shedulingId = r.str("shedulingId");
		String[] parts = shedulingId.split("-");
		Map<String, Object> e = expert(studioId);
		Map<String, Object> period = null;
		if (e != null && parts.length == 3 && parts[0].equals(studioId)) {
			for (Map<String, Object> p : list(e.get("periods"))) {
				if (parts[2].equals(p.get("periodNumber"))) {
					period = p;
				}
			}
		}
		String date = parts.length == 3 && parts[1].length() == 8
				? parts[1].substring(0, 4) + "-" + parts[1].substring(4, 6) + "-" + parts[1].substring(6) : "";
		if (period == null || date.compareTo(Store.today()) <= 0) {
			return message("0", "该时段不可预约");
		}
		for (Map<String, Object> res : store.rows("reservations")) {
			if (shedulingId.equals(res.get("shedulingId")) && idCard.equals(res.get("idCard"))
					&& !"9".equals(res.get("status"))) {
				return message("4", "该就诊人已预约此时段，请勿重复预约");
			}
		}
		if (booked(shedulingId) >= Integer.parseInt(Store.s(period, "reservationPeopleCount"))) {
			return message("3", "该时段已约满，请选择其他时段");
		}
		String id = store.nextId("reservation", 1001);
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("id", id);
		res.put("orderId", store.nextId("reservationOrder", 5001));
		res.put("orderNo", "GH" + date.replace("-", "") + id);
		res.put("userId", a.get("userId"));
		res.put("studioId", studioId);
		res.put("shedulingId", shedulingId);
		res.put("date", date);
		res.put("period", Store.s(period, "period"));
		res.put("money", Store.s(period, "reservationMoney"));
		res.put("name", name);
		res.put("mobile", mobile);
		res.put("idCard", idCard);
		int sexDigit = idCard.charAt(idCard.length() == 18 ? 16 : 14) - '0';
		res.put("sex", sexDigit % 2 == 1 ? "男" : "女");
		res.put("condition", r.str("conditionDescription"));
		res.put("createTime", Store.now());
		res.put("status", "1");
		store.rows("reservations").add(res);
		return message("1", "提交成功");
	}

	private static Map<String, Object> message(String statu, String message) {
		Map<String, Object> reply = Store.reply(statu);
		reply.put("message", message);
		return reply;
	}

	private static String statusStr(Object status) {
		if ("3".equals(status)) {
			return "已挂号";
		}
		if ("8".equals(status)) {
			return "挂号失败";
		}
		if ("9".equals(status)) {
			return "挂号已取消";
		}
		return "挂号中";
	}

	/** The account's bookings, newest first, one page; studioId (comma separated) keeps those of these experts. */
	private Map<String, Object> myReservation(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		Set<String> studios = new HashSet<String>();
		for (String s : r.str("studioId").split(",")) {
			if (!s.trim().isEmpty()) {
				studios.add(s.trim());
			}
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> res : store.rows("reservations")) {
			if (a.get("userId").equals(res.get("userId")) && (studios.isEmpty() || studios.contains(res.get("studioId")))) {
				found.add(0, res);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> res : r.page(found)) {
			Map<String, Object> c = centerOfStudio(Store.s(res, "studioId"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("reservationId", Store.s(res, "id"));
			row.put("orderId", Store.s(res, "orderId"));
			row.put("orderNo", Store.s(res, "orderNo"));
			row.put("orgName", Store.s(c, "orgName"));
			row.put("reservationDate", Store.s(res, "date") + " " + Store.s(res, "period"));
			row.put("reservationStatus", Store.s(res, "status"));
			row.put("reservationStatuStr", statusStr(res.get("status")));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("reservations", rows);
		return reply;
	}

	private Map<String, Object> centerOfStudio(String studioId) {
		Map<String, Object> doctor = store.find("doctors", Store.s(store.find("studios", studioId), "doctorId"));
		return store.find("adminCenters", Store.s(doctor, "adminCenterId"));
	}

	/** One of the account's bookings. */
	private Map<String, Object> reservationDetail(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		Map<String, Object> res = null;
		for (Map<String, Object> row : store.rows("reservations")) {
			if (a != null && r.str("reservationId").equals(row.get("id")) && a.get("userId").equals(row.get("userId"))) {
				res = row;
			}
		}
		if (res == null) {
			return Store.reply("0");
		}
		Map<String, Object> doctor = store.find("doctors", Store.s(store.find("studios", Store.s(res, "studioId")), "doctorId"));
		Map<String, Object> c = store.find("adminCenters", Store.s(doctor, "adminCenterId"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("orderNo", Store.s(res, "orderNo"));
		m.put("orderCreateTime", Store.s(res, "createTime"));
		m.put("reservationStatuStr", statusStr(res.get("status")));
		m.put("reservationName", Store.s(res, "name"));
		m.put("reservationMobile", Store.s(res, "mobile"));
		m.put("reservationSex", Store.s(res, "sex"));
		m.put("reservationIdcard", Store.s(res, "idCard"));
		m.put("hospital", Store.s(c, "orgName"));
		m.put("address", Store.s(c, "address"));
		m.put("department", Store.s(store.find("departments", Store.s(doctor, "departmentId")), "name"));
		m.put("name", Store.s(doctor, "name"));
		m.put("reservationDateStr", Store.s(res, "date") + " " + Store.s(res, "period"));
		m.put("reservationAmt", Store.s(res, "money") + "元");
		Map<String, Object> reply = Store.reply("1");
		reply.put("reservation", m);
		return reply;
	}

	/**
	 * The account's video consultations (the free video calls that DoctorApi keeps in "videoRecords"), newest first,
	 * one page; studioIds (comma separated) keeps those with these studios, reservationStatu those in this state
	 * (1 in the call, 2 finished).
	 */
	private Map<String, Object> reservationVideoList(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		Set<String> studios = new HashSet<String>();
		for (String s : r.str("studioIds").split(",")) {
			if (!s.trim().isEmpty()) {
				studios.add(s.trim());
			}
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : store.rows("videoRecords")) {
			if (a.get("userId").equals(rec.get("userId")) && (studios.isEmpty() || studios.contains(rec.get("studioId")))
					&& (!r.has("reservationStatu") || r.str("reservationStatu").equals(rec.get("state")))) {
				found.add(0, rec);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> rec : r.page(found)) {
			Map<String, Object> studio = store.find("studios", Store.s(rec, "studioId"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("reservationId", Store.s(rec, "recordId"));
			row.put("orderNo", Store.s(rec, "recordId"));
			row.put("orgName", Store.s(centerOfStudio(Store.s(rec, "studioId")), "orgName"));
			row.put("reservationDate", Store.s(rec, "beginTime"));
			row.put("reservationAmt", "免费");
			row.put("isVideoOnlie", "1".equals(Store.s(studio, "isVideoOnline")) ? "医生在线" : "医生离线");
			row.put("reservationStatus", Store.s(rec, "state"));
			row.put("reservationStatuStr", "2".equals(rec.get("state")) ? "已结束" : "视频中");
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("reservations", rows);
		return reply;
	}

	// ---------------------------------------------------------------- callback visits

	/** True when the seed row (visit patient, follow-up, report, health archive) is this account's: same phone or ID card. */
	static boolean isPatient(Store.Account a, Map<String, Object> row) {
		String phone = a.get("mobilePhone");
		String idCard = a.get("idCard");
		return !phone.isEmpty() && phone.equals(row.get("mobilePhone"))
				|| !idCard.isEmpty() && idCard.equalsIgnoreCase(Store.s(row, "idCard"));
	}

	/** The visit record with this id if its patient is the account's, else null. */
	private Map<String, Object> visitRecord(Store.Account a, String id) {
		Map<String, Object> record = store.find("visitRecords", id);
		Map<String, Object> patient = store.find("visitPatients", Store.s(record, "visitPatientId"));
		return a != null && patient != null && isPatient(a, patient) ? record : null;
	}

	private static String wayStr(String way) {
		switch (way) {
		case "1": return "信息回访";
		case "2": return "短信回访";
		case "3": return "语音回访";
		case "4": return "问卷回访";
		case "5": return "电话回访";
		default: return "";
		}
	}

	/** The duration of the first answered voice call of a record ("" when none). */
	private static String voiceSeconds(Map<String, Object> record) {
		for (Map<String, Object> v : list(record.get("voiceDetail"))) {
			if (!Store.s(v, "visitTimeSecond").isEmpty()) {
				return Store.s(v, "visitTimeSecond");
			}
		}
		return "";
	}

	/**
	 * The account's visit records, newest first, one page: visitResultStatu 1 those still waiting for the patient's
	 * answer, 2 those answered (rated or questionnaire filled in).
	 */
	private Map<String, Object> visitRecords(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		boolean answered = "2".equals(r.str("visitResultStatu"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : store.rows("visitRecords")) {
			if (visitRecord(a, Store.s(record, "id")) != null && answered == (record.get("result") != null)) {
				found.add(record);
			}
		}
		sortNewestFirst(found, "visitTime");
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> record : r.page(found)) {
			Map<String, Object> patient = store.find("visitPatients", Store.s(record, "visitPatientId"));
			Map<String, Object> result = map(record.get("result"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("visitRecordId", Store.s(record, "id"));
			row.put("visitPatientId", Store.s(patient, "id"));
			row.put("studioOrCenterId", Store.s(patient, "adminCenterId"));
			row.put("visitName", Store.s(store.find("doctors", Store.s(patient, "doctorId")), "name"));
			row.put("visitTime", Store.s(record, "visitTime"));
			row.put("visitWay", Store.s(record, "visitWay"));
			row.put("visitWayStr", wayStr(Store.s(record, "visitWay")));
			row.put("visitTimeSecond", voiceSeconds(record));
			row.put("visitResultWay", Store.s(result, "way"));
			row.put("visitResultContent", Store.s(result, "replyContent"));
			row.put("visitResultEval", Store.s(result, "satisfied"));
			row.put("visitPatientLeaveTime", Store.s(patient, "leaveDate"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("visitRecords", rows);
		return reply;
	}

	/** The history of one visit patient: the doctor and hospital, then each record and each answer, in time order. */
	private Map<String, Object> visitRecordResult(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		Map<String, Object> patient = store.find("visitPatients", r.str("visitPatientId"));
		if (a == null || patient == null || !isPatient(a, patient)
				|| !r.str("studioOrCenterId").equals(patient.get("adminCenterId"))) {
			return Store.reply("0");
		}
		Map<String, Object> doctor = store.find("doctors", Store.s(patient, "doctorId"));
		Map<String, Object> c = store.find("adminCenters", Store.s(patient, "adminCenterId"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("expertName", Store.s(doctor, "name"));
		info.put("deptName", Store.s(store.find("departments", Store.s(doctor, "departmentId")), "name"));
		info.put("orgName", Store.s(c, "orgName"));
		info.put("levelStr", Store.s(c, "levelStr"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : store.rows("visitRecords")) {
			if (!Store.s(patient, "id").equals(record.get("visitPatientId"))) {
				continue;
			}
			String way = Store.s(record, "visitWay");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("recordId", Store.s(record, "id"));
			row.put("visitTime", Store.s(record, "visitTime"));
			row.put("visitWay", way);
			row.put("isRead", "1".equals(record.get("isRead")) || record.get("result") != null ? "1" : "0");
			if ("1".equals(way)) {
				row.put("visitContent", Store.s(record, "visitContent"));
			} else if ("3".equals(way)) {
				row.put("voiceDetail", list(record.get("voiceDetail")));
			} else if ("4".equals(way)) {
				row.put("questName", Store.s(store.find("quests", Store.s(record, "questId")), "questName"));
			}
			rows.add(row);
			Map<String, Object> result = map(record.get("result"));
			if (result != null) {
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("recordId", Store.s(record, "id"));
				answer.put("visitTime", Store.s(result, "time"));
				answer.put("visitWay", "0");
				answer.put("replyEvalStr", "1".equals(result.get("satisfied")) ? "满意" : "不满意");
				answer.put("replyContent", Store.s(result, "replyContent"));
				rows.add(answer);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return Store.s(x, "visitTime").compareTo(Store.s(y, "visitTime"));
			}
		});
		Map<String, Object> reply = Store.reply("1");
		reply.put("visitInfo", info);
		reply.put("visitRecords", new ArrayList<Object>(rows));
		return reply;
	}

	/** One visit record as the rating screen shows it; reading it marks it read. */
	private Map<String, Object> visitRecordInfo(ReplacementServer.Request r) {
		Map<String, Object> record = visitRecord(store.auth(r.str("userName"), r.str("pwd")), r.str("visitRecordId"));
		if (record == null) {
			return Store.reply("0");
		}
		record.put("isRead", "1");
		Map<String, Object> patient = store.find("visitPatients", Store.s(record, "visitPatientId"));
		Map<String, Object> doctor = store.find("doctors", Store.s(patient, "doctorId"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("patientName", Store.s(patient, "patientName"));
		m.put("visitContent", Store.s(record, "visitContent"));
		m.put("name", Store.s(doctor, "name"));
		m.put("photoUrl", Store.img(doctor == null ? null : doctor.get("photo")));
		m.put("registerHospitalStr", Store.s(store.find("adminCenters", Store.s(patient, "adminCenterId")), "orgName"));
		m.put("leaveDate", Store.s(patient, "leaveDate"));
		Map<String, Object> reply = Store.reply("1");
		reply.put("visitRecord", m);
		return reply;
	}

	/** Rates a visit: 1 done; 0 no such record of the account or no rating (satisfied 1 or 2); 3 already rated. */
	private Map<String, Object> addVisitResult(ReplacementServer.Request r) {
		Map<String, Object> record = visitRecord(store.auth(r.str("userName"), r.str("pwd")), r.str("visitRecordId"));
		String satisfied = r.str("satisfied");
		if (record == null || !satisfied.matches("[12]")) {
			return Store.reply("0");
		}
		if (record.get("result") != null) {
			return Store.reply("3");
		}
		record.put("result", result(r.str("visitWay"), satisfied, r.str("replyContent")));
		return Store.reply("1");
	}

	private static Map<String, Object> result(String way, String satisfied, String replyContent) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("way", way);
		result.put("satisfied", satisfied);
		result.put("replyContent", replyContent);
		result.put("time", Store.now());
		return result;
	}

	/** The questionnaire of a visit record with the account's answers; opening it marks the record read. */
	private Map<String, Object> visitQuestView(ReplacementServer.Request r) {
		Map<String, Object> record = visitRecord(store.auth(r.str("userName"), r.str("pwd")), r.str("recordId"));
		Map<String, Object> quest = store.find("quests", Store.s(record, "questId"));
		if (quest == null) {
			return Store.reply("0");
		}
		record.put("isRead", "1");
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("questId", Store.s(quest, "id"));
		info.put("questName", Store.s(quest, "questName"));
		info.put("questDesc", Store.s(quest, "questDesc"));
		info.put("isAnswer", record.get("answers") != null ? "1" : "0");
		Map<String, Object> reply = Store.reply("1");
		reply.put("questInfo", info);
		reply.put("questions", questions(quest, list(record.get("answers")), "options"));
		return reply;
	}

	/** A questionnaire's questions as the app reads them, with these answers checked / filled in. */
	private static List<Object> questions(Map<String, Object> quest, List<Map<String, Object>> answers, String optionsKey) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> q : list(quest.get("questions"))) {
			String qid = Store.s(q, "questionId");
			String text = "";
			Set<String> checked = new HashSet<String>();
			for (Map<String, Object> ans : answers) {
				if (qid.equals(Store.s(ans, "questionId"))) {
					checked.add(Store.s(ans, "optionId"));
					text = Store.s(ans, "resultContent");
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("questionId", qid);
			row.put("questionType", Store.s(q, "questionType"));
			row.put("questionTitie", Store.s(q, "questionTitie"));
			row.put("answerContent", text);
			List<Object> options = new ArrayList<Object>();
			for (Map<String, Object> o : list(q.get("options"))) {
				Map<String, Object> option = new LinkedHashMap<String, Object>();
				option.put("optionId", Store.s(o, "optionId"));
				option.put("optionContent", Store.s(o, "optionContent"));
				option.put("isChecked", checked.contains(Store.s(o, "optionId")) ? "1" : "0");
				options.add(option);
			}
			row.put(optionsKey, options);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The answers as stored, or null when a question is left unanswered or answered wrongly: a single choice needs
	 * exactly one of its options, a multiple choice at least one, a text question some text.
	 */
	private static List<Map<String, Object>> answers(Map<String, Object> quest, Object sent) {
		List<Map<String, Object>> given = list(sent);
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : list(quest.get("questions"))) {
			String qid = Store.s(q, "questionId");
			String type = Store.s(q, "questionType");
			Set<String> optionIds = new HashSet<String>();
			for (Map<String, Object> o : list(q.get("options"))) {
				optionIds.add(Store.s(o, "optionId"));
			}
			int n = 0;
			for (Map<String, Object> ans : given) {
				if (!qid.equals(Store.s(ans, "questionId"))) {
					continue;
				}
				boolean ok = "3".equals(type) ? !Store.s(ans, "resultContent").trim().isEmpty()
						: optionIds.contains(Store.s(ans, "optionId"));
				if (!ok) {
					return null;
				}
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("questionId", qid);
				answer.put("optionId", Store.s(ans, "optionId"));
				answer.put("resultContent", Store.s(ans, "resultContent").trim());
				kept.add(answer);
				n++;
			}
			if (n == 0 || n > 1 && !"2".equals(type)) {
				return null;
			}
		}
		return kept;
	}

	/** Stores the questionnaire answers and the rating of a visit: 1 done; 0 wrong record, unfinished or answered before. */
	private Map<String, Object> visitQuestSubmit(ReplacementServer.Request r) {
		Map<String, Object> record = visitRecord(store.auth(r.str("userName"), r.str("pwd")), r.str("recordId"));
		Map<String, Object> quest = store.find("quests", Store.s(record, "questId"));
		if (quest == null || !r.str("questId").equals(quest.get("id")) || record.get("answers") != null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> answers = answers(quest, r.get("answerResults"));
		if (answers == null) {
			return Store.reply("0");
		}
		record.put("answers", answers);
		record.put("isRead", "1");
		record.put("result", result("4", "2".equals(r.str("satisfied")) ? "2" : "1", r.str("replyContent")));
		return Store.reply("1");
	}

	// ---------------------------------------------------------------- follow-ups

	private Map<String, Object> follow(Store.Account a, String id) {
		Map<String, Object> follow = store.find("follows", id);
		return a != null && follow != null && isPatient(a, follow) ? follow : null;
	}

	/** The account's follow-ups, newest first, one page. */
	private Map<String, Object> followList(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : store.rows("follows")) {
			if (isPatient(a, f)) {
				found.add(f);
			}
		}
		sortNewestFirst(found, "followTime");
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> f : r.page(found)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("followId", Store.s(f, "id"));
			row.put("followType", Store.s(f, "followType"));
			row.put("followTypeStr", "1".equals(f.get("followType")) ? "即时随访" : "语音随访");
			row.put("followDesc", Store.s(f, "followDesc"));
			row.put("followTime", Store.s(f, "followTime"));
			row.put("answerStatu", f.get("answers") != null ? "1" : "0");
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("followList", rows);
		return reply;
	}

	/** A follow-up's questions (a questionnaire, or the doctor's recorded questions) with the account's answers. */
	private Map<String, Object> followQuestView(ReplacementServer.Request r) {
		Map<String, Object> f = follow(store.auth(r.str("userName"), r.str("pwd")), r.str("followInfoId"));
		if (f == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> answers = list(f.get("answers"));
		Map<String, Object> quest = voiceQuest(f);
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("questId", Store.s(quest, "id"));
		info.put("followTime", Store.s(f, "followTime"));
		info.put("questDesc", Store.s(f, "followDesc"));
		info.put("doctorName", Store.s(store.find("doctors", Store.s(f, "doctorId")), "name"));
		info.put("isAnswer", f.get("answers") != null ? "1" : "0");
		List<Object> rows;
		if ("1".equals(f.get("followType"))) {
			rows = questions(quest, answers, "optionList");
		} else {
			rows = new ArrayList<Object>();
			for (Map<String, Object> q : list(f.get("questions"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("questionId", Store.s(q, "questionId"));
				row.put("questionType", "4");
				row.put("questionTitie", Store.BASE + AUDIO + Store.s(q, "audio"));
				row.put("recordTime", Store.s(q, "recordTime"));
				row.put("answerContent", "");
				row.put("answerRecordTime", "");
				for (Map<String, Object> ans : answers) {
					if (Store.s(q, "questionId").equals(ans.get("questionId"))) {
						row.put("answerContent", Store.BASE + Store.s(ans, "resultContent"));
						row.put("answerRecordTime", Store.s(ans, "recordTime"));
					}
				}
				row.put("optionList", new ArrayList<Object>());
				rows.add(row);
			}
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("questInfo", info);
		reply.put("questions", rows);
		return reply;
	}

	/** The questionnaire of an instant follow-up; a voice follow-up's own questions stand as its questionnaire. */
	private Map<String, Object> voiceQuest(Map<String, Object> f) {
		if ("1".equals(f.get("followType"))) {
			return store.find("quests", Store.s(f, "questId"));
		}
		Map<String, Object> quest = new LinkedHashMap<String, Object>();
		quest.put("id", Store.s(f, "id"));
		List<Object> questions = new ArrayList<Object>();
		for (Map<String, Object> q : list(f.get("questions"))) {
			Map<String, Object> question = new LinkedHashMap<String, Object>(q);
			question.put("questionType", "3");
			questions.add(question);
		}
		quest.put("questions", questions);
		return quest;
	}

	/** Stores a follow-up's answers (a recorded answer as its upload's relative url, see uploadAudio): 1 done, 0 not. */
	private Map<String, Object> followQuestSubmit(ReplacementServer.Request r) {
		Map<String, Object> f = follow(store.auth(r.str("userName"), r.str("pwd")), r.str("followId"));
		Map<String, Object> quest = f == null ? null : voiceQuest(f);
		if (quest == null || !r.str("questId").equals(quest.get("id")) || f.get("answers") != null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> answers = answers(quest, r.get("answerResults"));
		if (answers == null) {
			return Store.reply("0");
		}
		for (Map<String, Object> ans : answers) {
			for (Map<String, Object> sent : list(r.get("answerResults"))) {
				if (Store.s(ans, "questionId").equals(sent.get("questionId"))) {
					ans.put("recordTime", Store.s(sent, "recordTime"));
				}
			}
		}
		f.put("answers", answers);
		return Store.reply("1");
	}

	/**
	 * A doctor's recorded follow-up question by name (the recording is not in the seed, so it is given as MPEG audio
	 * frames of silence of the question's length). The patient's recorded answers are uploads (DoctorApi).
	 */
	private Object audio(String name) {
		for (Map<String, Object> f : store.rows("follows")) {
			for (Map<String, Object> q : list(f.get("questions"))) {
				if (name.equals(q.get("audio"))) {
					// MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono: 417-byte frames of 1152 samples.
					int frames = (int) (lng(Store.s(q, "recordTime")) * 44100 / 1152);
					byte[] mp3 = new byte[frames * 417];
					for (int i = 0; i < frames; i++) {
						mp3[i * 417] = (byte) 0xFF;
						mp3[i * 417 + 1] = (byte) 0xFB;
						mp3[i * 417 + 2] = (byte) 0x90;
						mp3[i * 417 + 3] = (byte) 0xC4;
					}
					return mp3;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- notices and reports

	/** The centres the account is related to: where it is a visit patient, has booked, or has signed a family doctor. */
	private Set<String> centers(Store.Account a) {
		Set<String> centers = new HashSet<String>();
		for (Map<String, Object> p : store.rows("visitPatients")) {
			if (isPatient(a, p)) {
				centers.add(Store.s(p, "adminCenterId"));
			}
		}
		for (Map<String, Object> res : store.rows("reservations")) {
			if (a.get("userId").equals(res.get("userId"))) {
				centers.add(Store.s(centerOfStudio(Store.s(res, "studioId")), "id"));
			}
		}
		for (Map<String, Object> sign : store.familySigns) {
			if (a.get("userId").equals(sign.get("userId"))) {
				centers.add(Store.s(sign, "adminCenterId"));
			}
		}
		return centers;
	}

	/** The notices of the account's centres, newest first. */
	private List<Map<String, Object>> notices(Store.Account a) {
		Set<String> centers = centers(a);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : store.rows("notices")) {
			Object ids = n.get("adminCenterIds");
			for (Object c : ids instanceof List ? (List<?>) ids : new ArrayList<Object>()) {
				if (centers.contains(String.valueOf(c)) && !found.contains(n)) {
					found.add(n);
				}
			}
		}
		sortNewestFirst(found, "time");
		return found;
	}

	private boolean isRead(Store.Account a, Map<String, Object> notice) {
		for (Map<String, Object> read : store.rows("noticeReads")) {
			if (a.get("userId").equals(read.get("userId")) && Store.s(notice, "id").equals(read.get("noticeId"))) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> noticeRow(Store.Account a, Map<String, Object> n) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("noticeId", Store.s(n, "id"));
		row.put("noticeTitle", Store.s(n, "title"));
		row.put("noticeTime", String.valueOf(millis(Store.s(n, "time"))));
		row.put("isReaded", isRead(a, n) ? "1" : "0");
		return row;
	}

	/** The account's service notices, one page. */
	private Map<String, Object> noticeList(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> n : r.page(notices(a))) {
			rows.add(noticeRow(a, n));
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("noticeList", rows);
		return reply;
	}

	/** One of the account's notices with its content; reading it marks it read. */
	private Map<String, Object> notice(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		Map<String, Object> notice = null;
		for (Map<String, Object> n : a == null ? new ArrayList<Map<String, Object>>() : notices(a)) {
			if (r.str("noticeId").equals(n.get("id"))) {
				notice = n;
			}
		}
		if (notice == null) {
			return Store.reply("0");
		}
		if (!isRead(a, notice)) {
			Map<String, Object> read = new LinkedHashMap<String, Object>();
			read.put("userId", a.get("userId"));
			read.put("noticeId", Store.s(notice, "id"));
			store.rows("noticeReads").add(read);
		}
		Map<String, Object> m = noticeRow(a, notice);
		m.put("noticeContent", Store.s(notice, "content"));
		Map<String, Object> reply = Store.reply("1");
		reply.put("notice", m);
		return reply;
	}

	/** The web page of an exam report (reportId). */
	private String examReport(ReplacementServer.Request r) {
		Map<String, Object> report = store.find("examReports", r.str("reportId"));
		if (report == null) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		body.append(ContentApi.esc(Store.s(store.find("adminCenters", Store.s(report, "adminCenterId")), "orgName")))
				.append(" 体检日期：").append(ContentApi.esc(Store.s(report, "examDate")))
				.append("</p><table border=\"1\"><tr><th>项目</th><th>结果</th><th>参考范围</th></tr>");
		for (Map<String, Object> item : list(report.get("items"))) {
			body.append("<tr><td>").append(ContentApi.esc(Store.s(item, "name"))).append("</td><td>")
					.append(ContentApi.esc(Store.s(item, "value"))).append("</td><td>")
					.append(ContentApi.esc(Store.s(item, "reference"))).append("</td></tr>");
		}
		body.append("</table><p>结论：").append(ContentApi.esc(Store.s(report, "conclusion")));
		return ContentApi.page(Store.s(report, "title"), body.toString());
	}

	// ---------------------------------------------------------------- helpers

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object o) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (o instanceof List) {
			for (Object item : (List<Object>) o) {
				if (item instanceof Map) {
					rows.add((Map<String, Object>) item);
				}
			}
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	private static void sortNewestFirst(List<Map<String, Object>> rows, final String key) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Store.s(b, key).compareTo(Store.s(a, key));
			}
		});
	}

	private static long lng(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A "yyyy-MM-dd HH:mm:ss" time of the seed (Beijing time) in epoch milliseconds. */
	private static long millis(String time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			return f.parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
