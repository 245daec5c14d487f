// Stand-in for the app's backend (part of the replacement server): reads of the seed content.
// Health news (tags, titles, content and the news web page), the doctors' health guidance (list, content,
// its web page), the push receipts, and the family-doctor teams (my signed teams, the members of a team,
// the agreement web page).
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentApi implements Api {

	/** The tag that stands for every news category. */
	static final String ALL_TAGS = "全部";

	private final Store store;

	ContentApi(Store store) {
		this.store = store;
		// Each ContentApi puts a fresh, empty receipt list into the shared store.data, so building
		// a second one on the same Store replaces the list and its earlier receipts;
		// noticePlatformReceived relies on this entry being a List.
		store.data.put("pushReceipts", new ArrayList<Object>());
	}

	/** The reply (a map, or the text of a web page) for a content method, or null when it is not one of these. */
	public Object handle(String method, ReplacementServer.Request r) {
		// Unknown methods fall to null, the value the Api contract uses for "not one of this
		// group's methods", so the caller can try another group.
		switch (method) {
		case "mobileNewsTagAll": return newsTagAll();
		case "mobileNewsTitle": return newsTitle(r);
		case "mobileNewsContent": return newsContent(r);
		case "newsPage": return newsPage(r);
		case "mobileMyInfoPageStudioList": return myInfoPageStudioList(r);
		case "mobileExpertListByStudioId": return expertListByStudioId(r);
		case "agreementPage": return agreementPage(r);
		case "mobileGuideList": return guideList(r);
		case "mobileGuideContent": return guideContent(r);
		case "guidePage": return guidePage(r);
		case "mobileNoticePlatformReceived": return noticePlatformReceived(r);
		default: return null;
		}
	}

	private Map<String, Object> newsTagAll() {
		List<Object> tags = new ArrayList<Object>();
		// The catch-all tag always comes first; the seed tags follow only when store.data holds
		// them as a List, otherwise the reply lists just "全部".
		tags.add(ALL_TAGS);
		Object seedTags = store.data.get("newsTags");
		if (seedTags instanceof List) {
			tags.addAll((List<?>) seedTags);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("tags", tags);
		return reply;
	}

	/** The news of a tag ("全部" or none: all), newest first, one page. */
	private Map<String, Object> newsTitle(ReplacementServer.Request r) {
		String tag = r.str("tagName");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> news : store.rows("news")) {
			// An empty tagName and "全部" both match every news row; any other tag must equal the
			// row's tag exactly.
			if (tag.isEmpty() || ALL_TAGS.equals(tag) || tag.equals(news.get("tag"))) {
				found.add(news);
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// b is compared to a, so the order is descending; this is a string comparison,
				// which follows time order only when every publishTime has the same fixed-width
				// format.
				return Store.s(b, "publishTime").compareTo(Store.s(a, "publishTime"));
			}
		});
		List<Object> rows = new ArrayList<Object>();
		// Only the page the request asks for is turned into rows, after filtering and sorting the
		// whole list.
		for (Map<String, Object> news : r.page(found)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("healthInfoId", Store.s(news, "id"));
			row.put("healthInfoTitle", Store.s(news, "title"));
			row.put("introduce", Store.s(news, "introduce"));
			row.put("picUrl", Store.img(news.get("pic")));
			row.put("publishTime", Store.s(news, "publishTime"));
			row.put("viewCnt", Store.s(news, "viewCnt"));
			row.put("okCnt", Store.s(news, "okCnt"));
			// Per-user likes and checks are not tracked, so every row reports them as "0".
			row.put("isOk", "0");
			row.put("isChecked", "0");
			row.put("url", newsUrl(news));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("newsTitles", rows);
		return reply;
	}

	private static String newsUrl(Map<String, Object> news) {
		return Store.BASE + "newsPage?newsId=" + Store.s(news, "id");
	}

	private Map<String, Object> newsContent(ReplacementServer.Request r) {
		// Both spellings of the parameter are accepted; newsId wins when both are sent.
		String id = r.has("newsId") ? r.str("newsId") : r.str("newsid");
		Map<String, Object> news = store.find("news", id);
		if (news == null) {
			return Store.reply("0");
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("url", newsUrl(news));
		reply.put("healthInfoTitle", Store.s(news, "title"));
		return reply;
	}

	/** The web page of one news item; each view counts. */
	private String newsPage(ReplacementServer.Request r) {
		Map<String, Object> news = store.find("news", r.str("newsId"));
		if (news == null) {
			// An unknown id gives null, the same value handle returns for an unknown method.
			return null;
		}
		// The "0" prefix makes an empty count parse: "" becomes "0", so the count goes to 1; "12"
		// becomes "012", so it goes to 13. A non-numeric count throws NumberFormatException.
		news.put("viewCnt", String.valueOf(Integer.parseInt("0" + Store.s(news, "viewCnt")) + 1));
		// The content is escaped here and the title inside page, but publishTime goes in as it is.
		return page(Store.s(news, "title"), Store.s(news, "publishTime") + "<br>" + esc(Store.s(news, "content")));
	}

	/** The family-doctor teams the user has signed, with the team's centre. */
	private Map<String, Object> myInfoPageStudioList(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		List<Map<String, Object>> signs = new ArrayList<Map<String, Object>>();
		// Signs are matched to the caller by comparing userId text.
		for (Map<String, Object> sign : store.familySigns) {
			if (a.get("userId").equals(sign.get("userId"))) {
				signs.add(sign);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> sign : r.page(signs)) {
			Map<String, Object> studio = store.find("studios", Store.s(sign, "studioId"));
			Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
			Map<String, Object> center = store.find("adminCenters", Store.s(doctor, "adminCenterId"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("STUDIO_ID", Store.s(studio, "id"));
			row.put("EXPERT_NAME", Store.s(doctor, "name"));
			row.put("STUDIO_NAME", Store.s(studio, "studioName"));
			row.put("PHOTO_URL", Store.img(Store.s(doctor, "photo")));
			row.put("MOM_NAME", Store.s(center, "orgName"));
			row.put("NAME", Store.s(sign, "name"));
			row.put("SERVICE_TEAM_INTRO", Store.s(studio, "serviceTeamIntro"));
			row.put("ADDRESS", Store.s(center, "address"));
			row.put("SERVICE_TEAM_NAME", Store.s(studio, "serviceTeamName"));
			row.put("TELEPHONE", Store.s(center, "telephone"));
			// The studio's doctor leads the team but is not in its members list, hence the +1. For
			// example, a members list whose ids resolve to 3 doctors gives "4"; ids with no doctor
			// are not counted.
			row.put("SERVICE_PERSON_CNT", String.valueOf(members(studio).size() + 1));
			row.put("SERVICES_URL", Store.BASE + "agreementPage?studioId=" + Store.s(studio, "id"));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("studios", rows);
		return reply;
	}

	/** The members of a team (its leader, the studio's doctor, not counted), one page. */
	private Map<String, Object> expertListByStudioId(ReplacementServer.Request r) {
		List<Map<String, Object>> doctors = new ArrayList<Map<String, Object>>();
		// Several comma-separated studios may be asked for; their members are joined in that order
		// before paging, so a doctor in two studios appears twice. An unknown id adds nothing,
		// because members returns an empty list for a null studio.
		for (String id : r.str("studioIds").split(",")) {
			doctors.addAll(members(store.find("studios", id.trim())));
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> doctor : r.page(doctors)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("SERV_NAME", Store.s(doctor, "name"));
			row.put("SERV_SEX", Store.s(doctor, "sex"));
			row.put("INTRO", Store.s(doctor, "introduction"));
			row.put("PHOTO_URL", Store.img(doctor.get("photo")));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("experts", rows);
		return reply;
	}

	/** The web page of a team's service agreement. */
	private String agreementPage(ReplacementServer.Request r) {
		Map<String, Object> studio = store.find("studios", r.str("studioId"));
		if (studio == null) {
			return null;
		}
		Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
		Map<String, Object> center = store.find("adminCenters", Store.s(doctor, "adminCenterId"));
		// The team name is passed unescaped because page escapes the title itself; the centre name
		// and agreement are escaped here since the body is inserted as HTML.
		return page(Store.s(studio, "serviceTeamName") + " 服务协议", esc(Store.s(center, "orgName")) + "<br>"
				+ esc(Store.s(studio, "agreement")));
	}

	/**
	 * The guidance of the given studios (studioIds, comma separated), or else of the teams the user has signed;
	 * narrowed by the doctor's name (expertName); newest first, one page.
	 */
	private Map<String, Object> guideList(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		List<String> studioIds = new ArrayList<String>();
		// Blank pieces are dropped, so an empty studioIds leaves the list empty and triggers the
		// fallback to the caller's signed teams below.
		for (String id : r.str("studioIds").split(",")) {
			if (!id.trim().isEmpty()) {
				studioIds.add(id.trim());
			}
		}
		if (studioIds.isEmpty()) {
			for (Map<String, Object> sign : store.familySigns) {
				if (a.get("userId").equals(sign.get("userId"))) {
					studioIds.add(Store.s(sign, "studioId"));
				}
			}
		}
		String expertName = r.str("expertName");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> guide : store.rows("guides")) {
			Map<String, Object> doctor = guideDoctor(guide);
			// An empty expertName matches every doctor, since String.contains("") is true.
			if (studioIds.contains(Store.s(guide, "studioId")) && Store.s(doctor, "name").contains(expertName)) {
				found.add(guide);
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// Newest first, by string order of time, as in newsTitle.
				return Store.s(b, "time").compareTo(Store.s(a, "time"));
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> guide : r.page(found)) {
			Map<String, Object> doctor = guideDoctor(guide);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("healthGuidanceId", Store.s(guide, "id"));
			row.put("healthGuidanceName", Store.s(guide, "name"));
			row.put("healthGuidanceTime", Store.s(guide, "time"));
			row.put("expertId", Store.s(doctor, "id"));
			row.put("expertName", Store.s(doctor, "name"));
			row.put("studioId", Store.s(guide, "studioId"));
			// The doctor may be missing, so it is checked before photo is read.
			row.put("photoUrl", Store.img(doctor == null ? null : doctor.get("photo")));
			row.put("url", guideUrl(guide));
			rows.add(row);
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("guidances", rows);
		return reply;
	}

	/** The doctor of the studio that gave the guidance. */
	private Map<String, Object> guideDoctor(Map<String, Object> guide) {
		Map<String, Object> studio = store.find("studios", Store.s(guide, "studioId"));
		return store.find("doctors", Store.s(studio, "doctorId"));
	}

	private static String guideUrl(Map<String, Object> guide) {
		return Store.BASE + "guidePage?healthGuidanceId=" + Store.s(guide, "id");
	}

	/** The address of one guidance's page: 1, 0 (not signed in) or 3 (no such guidance). */
	private Map<String, Object> guideContent(ReplacementServer.Request r) {
		// Only this address lookup needs a signed-in user; guidePage itself serves any id it
		// finds.
		if (store.auth(r.str("userName"), r.str("pwd")) == null) {
			return Store.reply("0");
		}
		Map<String, Object> guide = store.find("guides", r.str("healthGuidanceId"));
		if (guide == null) {
			return Store.reply("3");
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("pageUrl", guideUrl(guide));
		return reply;
	}

	/** The web page of one guidance. */
	private String guidePage(ReplacementServer.Request r) {
		Map<String, Object> guide = store.find("guides", r.str("healthGuidanceId"));
		if (guide == null) {
			return null;
		}
		// The doctor's name and the content are escaped; the time is inserted as it is.
		return page(Store.s(guide, "name"), esc(Store.s(guideDoctor(guide), "name")) + " " + Store.s(guide, "time")
				+ "<br>" + esc(Store.s(guide, "content")));
	}

	/** The device got a push (pushRecordId): kept as a receipt of the signed-in user. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> noticePlatformReceived(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		// An empty pushRecordId is refused. Repeated ids are not checked, so each call appends one
		// more receipt.
		if (a == null || r.str("pushRecordId").isEmpty()) {
			return Store.reply("0");
		}
		Map<String, Object> receipt = new LinkedHashMap<String, Object>();
		receipt.put("pushRecordId", r.str("pushRecordId"));
		receipt.put("userId", a.get("userId"));
		receipt.put("time", Store.now());
		((List<Object>) store.data.get("pushReceipts")).add(receipt);
		return Store.reply("1");
	}

	/** The seed doctors listed as members of a studio's team. */
	List<Map<String, Object>> members(Map<String, Object> studio) {
		List<Map<String, Object>> doctors = new ArrayList<Map<String, Object>>();
		// A null studio, or a members value that is not a List, yields an empty list.
		Object ids = studio == null ? null : studio.get("members");
		if (ids instanceof List) {
			for (Object id : (List<?>) ids) {
				// Each member id, whatever its type in the seed, is turned into text with
				// String.valueOf for the lookup; ids with no doctor are skipped.
				Map<String, Object> doctor = store.find("doctors", String.valueOf(id));
				if (doctor != null) {
					doctors.add(doctor);
				}
			}
		}
		return doctors;
	}

	static String page(String title, String bodyHtml) {
		// Only the title is escaped here; bodyHtml is inserted as is, so callers escape the
		// user-facing parts themselves.
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3><p>" + bodyHtml + "</p></body></html>";
	}

	static String esc(String s) {
		// & is replaced first, so the entities added by later replacements are not escaped again.
		// Newlines become <br> last, so that tag's angle brackets survive. For example, "a<b\nc"
		// becomes "a&lt;b<br>c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}
}
