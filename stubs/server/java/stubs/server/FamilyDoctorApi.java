// Stand-in for the app's backend (part of the replacement server): family-doctor signing, service packages, orders and payment (billing answers unpaid).
// Centres near a position (the distance is worked out from latitude and longitude), the teams of a centre and their
// service items, signing a household (Store.familySigns) and editing it, the studios related to the user; packages,
// package orders (Store.orders: a contract per order), their cancelling, progress and evaluations. Paying never pays:
// the three payment calls answer "1" only for an order a test marked paid (ReplacementServer.markOrderPaid), else "2".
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

public class FamilyDoctorApi implements Api {

	/** RELATIONSHIP_SOURCE of a signed family-doctor team (the only code the app tells apart). */
	static final String SOURCE_FAMILY_DOCTOR = "5";
	/** RELATIONSHIP_SOURCE of a studio the user bought a package from and paid. */
	static final String SOURCE_PACKAGE = "2";
	/** The relationship labels by the codes the app sends (SignInformation.relationshipViewToInt). */
	static final String[] RELATIONSHIPS = { "", "本人", "夫妻", "父子", "父女", "母子", "母女", "兄弟", "兄妹", "姐妹", "叔侄",
			"叔侄女", "爷孙" };

	private final Store store;

	FamilyDoctorApi(Store store) {
		this.store = store;
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		case "mobileInfoPageAdminCenterList": return adminCenterList(r);
		case "mobileInfoPageStudioListByAdminCenterId": return teamsOfCenter(r);
		case "mobileTraFamliydrServicesByAdmindCenterId": return servicesOfCenter(r);
		case "mobileSgnFamilyDr": return signFamily(r, null);
		case "mobileEditFamilySign": return signFamily(r, r.str("faminyId"));
		case "mobileGoEditFamily": return goEditFamily(r);
		case "mobileFaminyMember": return familyMembers(r);
		case "mobileRelationshipStudio": return relationshipStudios(r);
		case "mobilePackageList": return packageList(r);
		case "mobilePackageDetail": return packageDetail(r);
		case "mobileSignOrderConfirm": return orderConfirm(r);
		case "mobilePersonSignContract": return contracts(r);
		case "mobilePersonCancelContract": return cancelContract(r);
		case "mobilePackageService": return packageService(r);
		case "mobileSignDetail": return signDetail(r);
		case "mobileSubmitEval": return submitEval(r);
		case "mobileAliPay":
		case "mobileUnionPay":
		case "mobileWxPay": return pay(r);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- centres and teams

	/** The centres that have family-doctor teams, nearest first, with the distance in metres; within range (metres) if sent. */
	private Map<String, Object> adminCenterList(ReplacementServer.Request r) {
		double lat, lng;
		try {
			lat = Double.parseDouble(r.str("latitude"));
			lng = Double.parseDouble(r.str("longitude"));
		} catch (NumberFormatException e) {
			return Store.reply("0");
		}
		final Map<Map<String, Object>, Long> distances = new LinkedHashMap<Map<String, Object>, Long>();
		for (Map<String, Object> center : store.rows("adminCenters")) {
			if (teams(Store.s(center, "id")).isEmpty()) {
				continue;
			}
			long d = Math.round(distance(lat, lng, Double.parseDouble(Store.s(center, "latitude")),
					Double.parseDouble(Store.s(center, "longitude"))));
			if (!r.has("range") || d <= r.num("range", Integer.MAX_VALUE)) {
				distances.put(center, d);
			}
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>(distances.keySet());
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return distances.get(a).compareTo(distances.get(b));
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> center : r.page(found)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("adminCenterId", Store.s(center, "id"));
			row.put("orgName", Store.s(center, "orgName"));
			row.put("attachmentUrl", Store.img(center.get("photo")));
			row.put("address", Store.s(center, "address"));
			row.put("distance", String.valueOf(distances.get(center)));
			row.put("longitude", Store.s(center, "longitude"));
			row.put("latitude", Store.s(center, "latitude"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("centers", rows);
		return reply;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The family-doctor teams (studios with a service team) whose leader works at this centre. */
	private List<Map<String, Object>> teams(String adminCenterId) {
		List<Map<String, Object>> teams = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> studio : store.rows("studios")) {
			Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
			if (!Store.s(studio, "serviceTeamName").isEmpty() && adminCenterId.equals(Store.s(doctor, "adminCenterId"))) {
				teams.add(studio);
			}
		}
		return teams;
	}

	private Map<String, Object> teamsOfCenter(ReplacementServer.Request r) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> studio : r.page(teams(r.str("adminCenterId")))) {
			Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
			List<Object> experts = new ArrayList<Object>();
			Object ids = studio.get("members");
			if (ids instanceof List) {
				for (Object id : (List<?>) ids) {
					Map<String, Object> member = store.find("doctors", String.valueOf(id));
					Map<String, Object> expert = new LinkedHashMap<String, Object>();
					expert.put("SERV_NAME", Store.s(member, "name"));
					expert.put("SERV_SEX", Store.s(member, "sex"));
					expert.put("INTRO", Store.s(member, "introduction"));
					expert.put("PHOTO_URL", Store.img(Store.s(member, "photo")));
					experts.add(expert);
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("studioId", Store.s(studio, "id"));
			row.put("expertName", Store.s(doctor, "name"));
			row.put("serviceTeamName", Store.s(studio, "serviceTeamName"));
			row.put("serviceTeamIntro", Store.s(studio, "serviceTeamIntro"));
			row.put("photoUrl", Store.img(Store.s(doctor, "photo")));
			row.put("experts", experts);
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("studios", rows);
		return reply;
	}

	/** The service items a centre offers to signed households, one page, with the terms above and below them. */
	private Map<String, Object> servicesOfCenter(ReplacementServer.Request r) {
		Map<String, Object> center = store.find("adminCenters", r.str("adminCenterId"));
		Map<String, Object> studio = store.find("studios", r.str("studioId"));
		if (center == null || studio == null) {
			return Store.reply("0");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> service : r.page(services(Store.s(center, "id")))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("serviceId", Store.s(service, "id"));
			row.put("serviceType", Store.s(service, "serviceType"));
			row.put("feeAmount", Store.s(service, "feeAmount"));
			row.put("isFee", Store.s(service, "isFee"));
			row.put("servContent", Store.s(service, "servContent"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("famliydrServices", rows);
		reply.put("TRA_FAMLIYDR_SERVICE_HEAD", "<b>" + ContentApi.esc(Store.s(center, "orgName")) + " "
				+ ContentApi.esc(Store.s(studio, "serviceTeamName")) + "</b><br>请选择签约的服务项目：");
		reply.put("TRA_FAMLIYDR_SERVICE_FOOT", ContentApi.esc(Store.s(studio, "agreement")));
		return reply;
	}

	private List<Map<String, Object>> services(String adminCenterId) {
		List<Map<String, Object>> services = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> service : store.rows("familyDrServices")) {
			if (adminCenterId.equals(service.get("adminCenterId"))) {
				services.add(service);
			}
		}
		return services;
	}

	// ---------------------------------------------------------------- signed households

	/**
	 * Signs a household with a team (faminyId null) or replaces the members of the user's household faminyId.
	 * 1 done; 0 refused (login, team, services or household); 7 (memberName) that person, by ID card, is in another
	 * household already; 5 (memberName) that mobile phone is used in another household.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> signFamily(ReplacementServer.Request r, String faminyId) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null || !(r.get("personMap") instanceof Map)) {
			return Store.reply("0");
		}
		Map<String, Object> sign = null;
		if (faminyId != null) {
			sign = household(faminyId);
			if (sign == null || !a.get("userId").equals(sign.get("userId"))) {
				return Store.reply("0");
			}
		} else {
			Map<String, Object> studio = store.find("studios", r.str("studioId"));
			if (studio == null || !teams(r.str("adminCenterId")).contains(studio)) {
				return Store.reply("0");
			}
			if (!(r.get("serviceList") instanceof List) || ((List<?>) r.get("serviceList")).isEmpty()) {
				return Store.reply("0");
			}
			for (Object id : (List<?>) r.get("serviceList")) {
				Map<String, Object> service = store.find("familyDrServices", String.valueOf(id));
				if (service == null || !r.str("adminCenterId").equals(service.get("adminCenterId"))) {
					return Store.reply("0");
				}
			}
			for (Map<String, Object> other : store.familySigns) {
				if (a.get("userId").equals(other.get("userId"))) {
					return memberReply("7", Store.s((Map<String, Object>) r.get("personMap"), "name"));
				}
			}
		}
		List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
		people.add((Map<String, Object>) r.get("personMap"));
		if (r.get("familyList") instanceof List) {
			for (Object member : (List<?>) r.get("familyList")) {
				people.add((Map<String, Object>) member);
			}
		}
		for (Map<String, Object> person : people) {
			for (Map<String, Object> other : store.familySigns) {
				if (other == sign) {
					continue;
				}
				for (Map<String, Object> known : members(other)) {
					if (!Store.s(person, "idcard").isEmpty() && Store.s(person, "idcard").equalsIgnoreCase(Store.s(known, "idcard"))) {
						return memberReply("7", Store.s(person, "name"));
					}
					if (!Store.s(person, "mobilePhone").isEmpty() && Store.s(person, "mobilePhone").equals(Store.s(known, "mobilePhone"))) {
						return memberReply("5", Store.s(person, "name"));
					}
				}
			}
		}
		if (sign == null) {
			sign = new LinkedHashMap<String, Object>();
			String id = store.nextId("family", 7001);
			sign.put("faminyId", id);
			sign.put("faminyNo", "JT" + Store.today().replace("-", "") + id);
			sign.put("userId", a.get("userId"));
			sign.put("studioId", r.str("studioId"));
			sign.put("adminCenterId", r.str("adminCenterId"));
			sign.put("serviceList", new ArrayList<Object>((List<?>) r.get("serviceList")));
			sign.put("signTime", Store.now());
			store.familySigns.add(sign);
		}
		sign.put("name", Store.s(people.get(0), "name"));
		sign.put("person", copy(people.get(0)));
		List<Object> family = new ArrayList<Object>();
		for (Map<String, Object> member : people.subList(1, people.size())) {
			Map<String, Object> m = copy(member);
			if (Store.s(m, "userId").isEmpty()) {
				m.put("userId", store.nextId("familyMember", 8001));
			}
			family.add(m);
		}
		sign.put("family", family);
		Map<String, Object> reply = Store.reply("1");
		reply.put("faminyId", Store.s(sign, "faminyId"));
		return reply;
	}

	private static Map<String, Object> memberReply(String statu, String name) {
		Map<String, Object> reply = Store.reply(statu);
		reply.put("memberName", name);
		return reply;
	}

	private static Map<String, Object> copy(Map<String, Object> person) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : person.entrySet()) {
			m.put(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
		}
		return m;
	}

	private Map<String, Object> household(String faminyId) {
		for (Map<String, Object> sign : store.familySigns) {
			if (faminyId.equals(sign.get("faminyId"))) {
				return sign;
			}
		}
		return null;
	}

	/** The people of a household: the one who signed first, then the family members. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> members(Map<String, Object> sign) {
		List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
		if (sign.get("person") instanceof Map) {
			people.add((Map<String, Object>) sign.get("person"));
		}
		if (sign.get("family") instanceof List) {
			people.addAll((List<Map<String, Object>>) sign.get("family"));
		}
		return people;
	}

	/** A person of a household as the app reads it (upper-case keys, sex and relationship as text). */
	private static Map<String, Object> personRow(Map<String, Object> p) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("NAME", Store.s(p, "name"));
		row.put("SEX", "M".equals(p.get("sex")) ? "男" : "F".equals(p.get("sex")) ? "女" : "");
		row.put("BIRTHDAY", Store.s(p, "birthday"));
		row.put("MOBILE_PHONE", Store.s(p, "mobilePhone"));
		row.put("IDCARD", Store.s(p, "idcard"));
		row.put("IS_HOUSEHOLD", "1".equals(p.get("isHz")) ? "1" : "0");
		int ship = 0;
		try {
			ship = Integer.parseInt(Store.s(p, "relationship"));
		} catch (NumberFormatException e) {
			// no relationship given
		}
		row.put("RELATIONSHIP", ship > 0 && ship < RELATIONSHIPS.length ? RELATIONSHIPS[ship] : "");
		return row;
	}

	/** The household to edit; only the user who signed it may. */
	private Map<String, Object> goEditFamily(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		Map<String, Object> sign = household(r.str("FAMINY_ID"));
		if (a == null || sign == null || !a.get("userId").equals(sign.get("userId"))) {
			return Store.reply("0");
		}
		List<Map<String, Object>> people = members(sign);
		Map<String, Object> info = personRow(people.get(0));
		info.put("ADDRESS", Store.s(people.get(0), "homeAddress"));
		List<Object> family = new ArrayList<Object>();
		for (Map<String, Object> p : people.subList(1, people.size())) {
			Map<String, Object> row = personRow(p);
			row.put("PERSON_MEMBER_ID", Store.s(p, "userId"));
			family.add(row);
		}
		Map<String, Object> familySign = new LinkedHashMap<String, Object>();
		familySign.put("SIGN_PERSONINFO", info);
		familySign.put("FAMILY_MEMBERS", family);
		Map<String, Object> reply = Store.reply("1");
		reply.put("FAMILY_SIGN", familySign);
		return reply;
	}

	/** The households the user signed (editable) or belongs to by mobile phone or ID card. */
	private Map<String, Object> familyMembers(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> sign : store.familySigns) {
			boolean own = a.get("userId").equals(sign.get("userId"));
			boolean member = false;
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> p : members(sign)) {
				member |= !a.get("mobilePhone").isEmpty() && a.get("mobilePhone").equals(p.get("mobilePhone"))
						|| !a.get("idCard").isEmpty() && a.get("idCard").equalsIgnoreCase(Store.s(p, "idcard"));
				list.add(personRow(p));
			}
			if (own || member) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("FAMINY_ID", Store.s(sign, "faminyId"));
				row.put("FAMINY_NO", Store.s(sign, "faminyNo"));
				row.put("IS_SIGN_FAMILY", own ? "1" : "0");
				row.put("MEMBER_LIST", list);
				rows.add(row);
			}
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("FAMILY_MEMBER_LIST", rows);
		return reply;
	}

	/** The studios the user is related to: signed family-doctor teams (source 5), then studios of paid package orders. */
	private Map<String, Object> relationshipStudios(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		Map<String, String> sources = new LinkedHashMap<String, String>();
		for (Map<String, Object> sign : store.familySigns) {
			if (a.get("userId").equals(sign.get("userId")) && !sources.containsKey(Store.s(sign, "studioId"))) {
				sources.put(Store.s(sign, "studioId"), SOURCE_FAMILY_DOCTOR);
			}
		}
		for (Map<String, Object> order : packageOrders(a)) {
			if ("1".equals(order.get("paid")) && !sources.containsKey(Store.s(order, "studioId"))) {
				sources.put(Store.s(order, "studioId"), SOURCE_PACKAGE);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (String studioId : r.page(new ArrayList<String>(sources.keySet()))) {
			Map<String, Object> studio = store.find("studios", studioId);
			Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
			Map<String, Object> center = store.find("adminCenters", Store.s(doctor, "adminCenterId"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("STUDIO_ID", studioId);
			row.put("STUDIO_NAME", studioName(studio, doctor));
			row.put("PHOTO_URL", Store.img(Store.s(doctor, "photo")));
			row.put("EXPERT_NAME", Store.s(doctor, "name"));
			row.put("TECHNICAL_TITLE", Store.s(doctor, "technicalTitle"));
			row.put("PARENT_ORG_NAME", Store.s(center, "orgName"));
			row.put("IS_VEDIO_ONLINE", Store.s(studio, "isVideoOnline"));
			row.put("EXPERT_MEMBER_ID", Store.s(doctor, "id"));
			row.put("SPECIALTY", Store.s(doctor, "specialty"));
			row.put("RELATIONSHIP_SOURCE", sources.get(studioId));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("RELATION_SHIP_STUDIO", rows);
		return reply;
	}

	private static String studioName(Map<String, Object> studio, Map<String, Object> doctor) {
		String name = Store.s(studio, "studioName");
		return name.isEmpty() ? Store.s(doctor, "name") + "的工作室" : name;
	}

	// ---------------------------------------------------------------- packages and orders

	/** The packages a studio offers, one page; CONTRACT_NUM counts the paid orders. */
	private Map<String, Object> packageList(ReplacementServer.Request r) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> pkg : store.rows("packages")) {
			if (r.str("studioId").equals(pkg.get("studioId"))) {
				found.add(pkg);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> pkg : r.page(found)) {
			Map<String, Object> doctor = store.find("doctors", Store.s(store.find("studios", Store.s(pkg, "studioId")), "doctorId"));
			int sold = 0;
			for (Map<String, Object> order : store.orders.values()) {
				if (Store.s(pkg, "id").equals(order.get("packageId")) && "1".equals(order.get("paid"))) {
					sold++;
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("PACKAGE_ID", Store.s(pkg, "id"));
			row.put("PACKAGE_NAME", Store.s(pkg, "name"));
			row.put("PACKAGE_PRICE", Store.s(pkg, "price"));
			row.put("VALIDITY_TIME", validity(pkg));
			row.put("INTRODUCTION", Store.s(pkg, "introduction"));
			row.put("CONTRACT_NUM", String.valueOf(sold));
			row.put("PHOTO_URL", Store.img(pkg.get("photo")));
			row.put("NAME", Store.s(doctor, "name"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("PACKAGE_LIST", rows);
		return reply;
	}

	/** The validity as shown: the seed gives months. */
	private static String validity(Map<String, Object> pkg) {
		return Store.s(pkg, "validityTime") + "个月";
	}

	/** The doctor's age in whole years today, from the seed's birthDate ("" when it gives none). */
	private static String age(Map<String, Object> doctor) {
		String birth = Store.s(doctor, "birthDate");
		if (!birth.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return "";
		}
		String today = Store.today();
		int years = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(birth.substring(0, 4));
		return String.valueOf(today.substring(5).compareTo(birth.substring(5)) < 0 ? years - 1 : years);
	}

	private Map<String, Object> packageDetail(ReplacementServer.Request r) {
		Map<String, Object> pkg = store.find("packages", r.str("packageId"));
		if (pkg == null) {
			return Store.reply("0");
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("packageName", Store.s(pkg, "name"));
		info.put("introduction", Store.s(pkg, "introduction"));
		info.put("packagePrice", Store.s(pkg, "price"));
		info.put("validityTime", validity(pkg));
		info.put("packageDetails", pkg.get("details") instanceof List ? pkg.get("details") : new ArrayList<Object>());
		Map<String, Object> reply = Store.reply("1");
		reply.put("PACKAGE_INFO", info);
		return reply;
	}

	/** Creates an unpaid order (its contract) for a package of the studio: 1 with the order, else 0. */
	private Map<String, Object> orderConfirm(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		Map<String, Object> pkg = store.find("packages", r.str("packageId"));
		if (a == null || pkg == null || !r.str("sellStudioId").equals(pkg.get("studioId"))) {
			return Store.reply("0");
		}
		String id = store.nextId("order", 9001);
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("orderNo", "PS" + Store.today().replace("-", "") + id);
		order.put("orderId", id);
		order.put("signContractId", id);
		order.put("userId", a.get("userId"));
		order.put("packageId", Store.s(pkg, "id"));
		order.put("studioId", Store.s(pkg, "studioId"));
		order.put("amount", Store.s(pkg, "price"));
		order.put("createTime", Store.now());
		order.put("paid", "0");
		order.put("evals", new ArrayList<Object>());
		store.orders.put(Store.s(order, "orderNo"), order);
		Map<String, Object> reply = Store.reply("1");
		reply.put("ORDER_NO", Store.s(order, "orderNo"));
		reply.put("PACKAGE_NAME", Store.s(pkg, "name"));
		reply.put("PACKAGE_INTRODUCTION", Store.s(pkg, "introduction"));
		reply.put("PACKAGE_PRICE", Store.s(pkg, "price"));
		return reply;
	}

	/** The user's package orders that are not cancelled, newest first. */
	private List<Map<String, Object>> packageOrders(Store.Account a) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : store.orders.values()) {
			if (order.get("packageId") != null && a.get("userId").equals(order.get("userId"))
					&& !"1".equals(order.get("cancelled"))) {
				found.add(0, order);
			}
		}
		return found;
	}

	private Map<String, Object> contractOf(Store.Account a, String signContractId) {
		for (Map<String, Object> order : packageOrders(a)) {
			if (signContractId.equals(order.get("signContractId"))) {
				return order;
			}
		}
		return null;
	}

	/** The status code of a contract: 1 waiting for payment, 5 paid (in service or done). */
	private static String status(Map<String, Object> order) {
		return "1".equals(order.get("paid")) ? "5" : "1";
	}

	private static String signStatus(Map<String, Object> order) {
		if (!"1".equals(order.get("paid"))) {
			return "待付款";
		}
		return "1".equals(order.get("finished")) ? "服务完成" : "服务中";
	}

	/** The last day of the service: the test-set end, else the order day plus the package's months, less a day. */
	private String serviceEnd(Map<String, Object> order) {
		if (order.get("serviceEnd") != null) {
			return Store.s(order, "serviceEnd");
		}
		Map<String, Object> pkg = store.find("packages", Store.s(order, "packageId"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(day.parse(Store.s(order, "createTime")));
		} catch (ParseException e) {
			return "";
		}
		c.add(Calendar.MONTH, Integer.parseInt("0" + Store.s(pkg, "validityTime")));
		c.add(Calendar.DAY_OF_MONTH, -1);
		return day.format(c.getTime());
	}

	/** The user's package contracts of one status ("1" unpaid, "5" paid), or all; the status asked is sent back. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> contracts(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : packageOrders(a)) {
			if (r.str("status").isEmpty() || r.str("status").equals(status(order))) {
				found.add(order);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> order : r.page(found)) {
			Map<String, Object> pkg = store.find("packages", Store.s(order, "packageId"));
			Map<String, Object> studio = store.find("studios", Store.s(order, "studioId"));
			Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
			Map<String, Object> center = store.find("adminCenters", Store.s(doctor, "adminCenterId"));
			List<Object> evals = (List<Object>) order.get("evals");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("SIGN_CONTRACT_ID", Store.s(order, "signContractId"));
			row.put("ORDER_ID", Store.s(order, "orderId"));
			row.put("ORDER_NO", Store.s(order, "orderNo"));
			row.put("PACKAGE_ID", Store.s(pkg, "id"));
			row.put("PACKAGE_NAME", Store.s(pkg, "name"));
			row.put("PACKAGE_PRICE", Store.s(pkg, "price"));
			row.put("PACKAGE_INTRODUCTION", Store.s(pkg, "introduction"));
			row.put("VALIDITY_TIME", validity(pkg));
			row.put("ORDER_CREATE_TIME", Store.s(order, "createTime"));
			row.put("PACK_SERVICE_END_TIME", serviceEnd(order));
			row.put("SIGN_STATUS", signStatus(order));
			row.put("SELL_STUDIO_ID", Store.s(studio, "id"));
			row.put("STUDIO_NAME", studioName(studio, doctor));
			row.put("PHOTO_URL", Store.img(Store.s(doctor, "photo")));
			row.put("STUDIO_CENTER_TYPE", "1");
			row.put("ORG_PHOTO_URL", Store.img(Store.s(center, "photo")));
			row.put("ORG_NAME", Store.s(center, "orgName"));
			row.put("ALIPAY_ACCOUNT", "");
			row.put("TECHNICAL_TITLE", Store.s(doctor, "technicalTitle"));
			row.put("EXPERT_AGE", age(doctor));
			row.put("EVAL_ID", evals.isEmpty() ? "" : Store.s((Map<String, Object>) evals.get(0), "evalId"));
			row.put("STUDIO_EVAL_COUNT", "0");
			row.put("ORDER_ACTUAL_AMT", Store.s(order, "amount"));
			row.put("SEVICE_EXPERT_NAME", Store.s(doctor, "name"));
			row.put("ORDER_STATUS", "1".equals(order.get("paid")) ? "已支付" : "未支付");
			row.put("IS_ONLINE", "0");
			row.put("NAME", Store.s(doctor, "name"));
			row.put("PACKAGE_ORG_NAME", Store.s(center, "orgName"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("status", r.str("status"));
		reply.put("PERSON_SIGN", rows);
		return reply;
	}

	/**
	 * Without status: cancels an unpaid order. With status "1": the user confirms a paid service whose period is
	 * over as done. 1 done, 0 not allowed.
	 */
	private Map<String, Object> cancelContract(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		Map<String, Object> order = a == null ? null : contractOf(a, r.str("signContractId"));
		if (order == null || !r.str("orderId").equals(order.get("orderId"))) {
			return Store.reply("0");
		}
		if ("1".equals(r.str("status"))) {
			if (!"1".equals(order.get("paid")) || serviceEnd(order).compareTo(Store.today()) >= 0) {
				return Store.reply("0");
			}
			order.put("finished", "1");
		} else {
			if ("1".equals(order.get("paid"))) {
				return Store.reply("0");
			}
			order.put("cancelled", "1");
		}
		return Store.reply("1");
	}

	/** A paid contract: the package, its period and its service items. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> packageService(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		Map<String, Object> order = a == null ? null : contractOf(a, r.str("signContractId"));
		if (order == null || !"1".equals(order.get("paid"))) {
			return Store.reply("0");
		}
		Map<String, Object> pkg = store.find("packages", Store.s(order, "packageId"));
		Map<String, Object> studio = store.find("studios", Store.s(order, "studioId"));
		Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("SERVICE_STUDIO_ID", Store.s(studio, "id"));
		info.put("STUDIO_NAME", studioName(studio, doctor));
		info.put("SIGN_STATUS", signStatus(order));
		info.put("PACKAGE_NAME", Store.s(pkg, "name"));
		info.put("INTRODUCTION", Store.s(pkg, "introduction"));
		info.put("SIGN_TIME", Store.s(order, "createTime").substring(0, 10));
		info.put("PHOTO_URL", Store.img(Store.s(doctor, "photo")));
		info.put("PACK_SERVICE_END_TIME", serviceEnd(order));
		info.put("PACKAGE_PRICE", Store.s(pkg, "price"));
		List<Object> details = new ArrayList<Object>();
		if (pkg.get("details") instanceof List) {
			for (Map<String, Object> d : (List<Map<String, Object>>) pkg.get("details")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("SERVICE_NAME", Store.s(d, "serviceName"));
				row.put("SERVICE_TYPE", Store.s(d, "serviceType"));
				row.put("SERVICE_NUM", Store.s(d, "serviceNum"));
				row.put("FINSH_COUNT", "0");
				row.put("SERVICE_EXPLAIN", Store.s(d, "serviceExplain"));
				details.add(row);
			}
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("SIGN_PACKAGE_INFO", info);
		reply.put("DETAIL_LIST", details);
		return reply;
	}

	/** The evaluations of a contract: the user's (first, then follow-ups) and the studio's (none are written here). */
	private Map<String, Object> signDetail(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		Map<String, Object> order = a == null ? null : contractOf(a, r.str("bizId"));
		if (order == null) {
			return Store.reply("0");
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("studioEvalList", new ArrayList<Object>());
		reply.put("myEvalList", order.get("evals"));
		return reply;
	}

	/** Adds the user's evaluation of a finished contract (a follow-up needs a first one): 1 done, else 0. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> submitEval(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		Map<String, Object> order = a == null ? null : contractOf(a, r.str("bizId"));
		int score = r.num("evalScore", 0);
		if (order == null || !"1".equals(order.get("finished")) || r.str("evalContent").isEmpty() || score < 1 || score > 10) {
			return Store.reply("0");
		}
		List<Object> evals = (List<Object>) order.get("evals");
		boolean additional = "1".equals(r.str("isAdditional"));
		if (additional == evals.isEmpty()) {
			return Store.reply("0");
		}
		Map<String, Object> eval = new LinkedHashMap<String, Object>();
		eval.put("evalId", store.nextId("eval", 6001));
		eval.put("evalScore", additional ? Store.s((Map<String, Object>) evals.get(0), "evalScore") : String.valueOf(score));
		eval.put("isAdditional", additional ? "1" : "0");
		eval.put("evalContent", r.str("evalContent"));
		eval.put("evalTime", Store.now());
		eval.put("isAnonymous", "1".equals(r.str("isAnonymous")) ? "1" : "0");
		evals.add(eval);
		return Store.reply("1");
	}

	// ---------------------------------------------------------------- payment (billing)

	/**
	 * Billing stand-in for the three payment calls: nothing is ever charged here. 1 the order is paid (only a test's
	 * call to ReplacementServer.markOrderPaid makes it so); 2 it is still unpaid; 0 no such order of this user.
	 */
	private Map<String, Object> pay(ReplacementServer.Request r) {
		Store.Account a = store.accounts.get(r.str("userId"));
		Map<String, Object> order = store.orders.get(r.str("orderNo"));
		if (a == null || !a.pwd.equals(r.str("pwd")) || order == null
				|| order.containsKey("userId") && !a.get("userId").equals(order.get("userId"))) {
			return Store.reply("0");
		}
		Map<String, Object> reply = Store.reply("1".equals(order.get("paid")) ? "1" : "2");
		reply.put("orderNo", r.str("orderNo"));
		return reply;
	}
}
