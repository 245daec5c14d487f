// Stand-in for the app's backend (part of the replacement server): letters (received, sent, drafts) and SMS receivers.
// A letter goes from a user to doctors (their studios) or from a doctor to a user. Every letter written is kept in
// Store.letters (status "1" draft, "2" sent); every copy received is a row of Store.inbox, addressed to a user
// (kind "user", the userId) or to a doctor (kind "studio", the studioId), type "1" letter or "2" system message.
// System messages are the seed's systemMessages; each user gets a copy of each, which he may read and delete.
// A doctor's letter to a user comes from a test's own call (ReplacementServer.doctorWrites).
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageApi implements Api {

	private final Store store;

	MessageApi(Store store) {
		this.store = store;
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		case "mobileGetReceivers": return getReceivers(r);
		case "mobileSendMessage": return sendMessage(r);
		case "mobileReceiveMessageList": return receiveMessageList(r);
		case "mobileViewReceiveMessage": return viewReceiveMessage(r);
		case "mobileDelReceiveMessage": return delReceiveMessage(r);
		case "mobileSendMessageList": return sendMessageList(r);
		case "mobileViewSendMessage": return viewSendMessage(r);
		case "mobileDelSendMessage": return delSendMessage(r);
		default: return null;
		}
	}

	/**
	 * The doctors the user may write to: those of the family-doctor teams he signed and those who wrote to him,
	 * filtered by name (doctor or studio) when one is given; all of them when no pagesize is sent.
	 */
	private Map<String, Object> getReceivers(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		String name = r.str("name");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String studioId : relatedStudios(a.get("userId"))) {
			Map<String, Object> row = receiver(store.find("studios", studioId));
			if (name.isEmpty() || Store.s(row, "name").contains(name) || Store.s(row, "studioName").contains(name)) {
				rows.add(row);
			}
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("receivers", r.has("pagesize") || r.has("pageSize") ? r.page(rows) : rows);
		return reply;
	}

	private Set<String> relatedStudios(String userId) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Map<String, Object> sign : store.familySigns) {
			if (userId.equals(Store.s(sign, "userId"))) {
				ids.add(Store.s(sign, "studioId"));
			}
		}
		for (Map<String, Object> row : store.inbox) {
			if ("user".equals(row.get("kind")) && userId.equals(row.get("receiverId")) && "studio".equals(row.get("senderKind"))) {
				ids.add(Store.s(row, "senderUserId"));
			}
		}
		return ids;
	}

	/** A receiver row for a studio: its doctor, centre and phone. */
	private Map<String, Object> receiver(Map<String, Object> studio) {
		Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
		Map<String, Object> center = store.find("adminCenters", Store.s(doctor, "adminCenterId"));
		Map<String, Object> dept = store.find("departments", Store.s(doctor, "departmentId"));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("receiverId", Store.s(studio, "id"));
		row.put("studioId", Store.s(studio, "id"));
		row.put("expertId", Store.s(doctor, "id"));
		row.put("name", Store.s(doctor, "name"));
		row.put("photoUrl", Store.img(doctor == null ? null : doctor.get("photo")));
		row.put("receiverTypeName", Store.s(doctor, "expertTypeName"));
		row.put("technicalTitle", Store.s(doctor, "technicalTitle"));
		row.put("studioName", Store.s(studio, "studioName"));
		row.put("orgName", Store.s(center, "orgName"));
		row.put("orgHospital", Store.s(center, "orgName"));
		row.put("hospital", Store.s(center, "orgName"));
		row.put("department", Store.s(dept, "name"));
		row.put("specialty", Store.s(doctor, "specialty"));
		row.put("mobilePhone", Store.s(doctor, "mobilePhone"));
		return row;
	}

	/**
	 * Sends (senderStatus 2) or saves as draft (1) a letter to the studios in receivers: 1 done; 0 not logged in;
	 * 3 empty title, content or receivers, or a receiver that does not exist. A sendMessageId of one of the
	 * user's drafts replaces that draft.
	 */
	private Map<String, Object> sendMessage(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		String status = r.str("senderStatus");
		List<Map<String, Object>> studios = new ArrayList<Map<String, Object>>();
		for (String id : r.str("receivers").split(",")) {
			Map<String, Object> studio = store.find("studios", id.trim());
			if (studio == null) {
				return Store.reply("3");
			}
			studios.add(studio);
		}
		if (r.str("title").isEmpty() || r.str("content").isEmpty() || !("1".equals(status) || "2".equals(status))) {
			return Store.reply("3");
		}
		Map<String, Object> letter = null;
		for (Map<String, Object> l : store.letters) {
			if (l.get("sendMessageId").equals(r.str("sendMessageId")) && a.get("userId").equals(l.get("senderId"))
					&& "1".equals(l.get("status"))) {
				letter = l;
			}
		}
		if (letter == null) {
			letter = new LinkedHashMap<String, Object>();
			letter.put("sendMessageId", store.nextId("sendMessage", 2001));
			letter.put("senderKind", "user");
			letter.put("senderId", a.get("userId"));
			store.letters.add(letter);
		}
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		List<String> photos = new ArrayList<String>();
		for (Map<String, Object> studio : studios) {
			Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
			ids.add(Store.s(studio, "id"));
			names.add(Store.s(doctor, "name"));
			photos.add(Store.img(doctor == null ? null : doctor.get("photo")));
		}
		letter.put("receiverIds", join(ids, ","));
		letter.put("receiverName", join(names, ";"));
		letter.put("photoUrl", join(photos, ","));
		letter.put("title", r.str("title"));
		letter.put("content", r.str("content"));
		letter.put("status", status);
		letter.put("sendedTime", Store.now());
		if ("2".equals(status)) {
			String senderName = a.get("name").isEmpty() ? a.userName : a.get("name");
			for (String id : ids) {
				deliver(store, letter, "studio", id, "user", a.get("userId"), senderName, a.get("photoUrl"));
			}
		}
		return Store.reply("1");
	}

	/** Puts a copy of a sent letter into one receiver's inbox. */
	private static void deliver(Store store, Map<String, Object> letter, String kind, String receiverId,
			String senderKind, String senderId, String senderName, String photoUrl) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("receiveMessageId", store.nextId("receiveMessage", 1001));
		row.put("kind", kind);
		row.put("receiverId", receiverId);
		row.put("type", "1");
		row.put("isRead", "0");
		row.put("photoUrl", photoUrl);
		row.put("senderKind", senderKind);
		row.put("senderUserId", senderId);
		row.put("senderName", senderName);
		row.put("title", letter.get("title"));
		row.put("content", letter.get("content"));
		row.put("receivedTime", letter.get("sendedTime"));
		store.inbox.add(row);
	}

	/** A doctor (his studio) writes to the user with this account; the letter's receiveMessageId, or null. */
	static String doctorWrites(Store store, String studioId, String account, String title, String content) {
		Map<String, Object> studio = store.find("studios", studioId);
		Store.Account a = store.findAccount(account);
		if (studio == null || a == null) {
			return null;
		}
		Map<String, Object> doctor = store.find("doctors", Store.s(studio, "doctorId"));
		Map<String, Object> letter = new LinkedHashMap<String, Object>();
		letter.put("sendMessageId", store.nextId("sendMessage", 2001));
		letter.put("senderKind", "studio");
		letter.put("senderId", studioId);
		letter.put("receiverIds", a.get("userId"));
		letter.put("title", title);
		letter.put("content", content);
		letter.put("status", "2");
		letter.put("sendedTime", Store.now());
		store.letters.add(letter);
		deliver(store, letter, "user", a.get("userId"), "studio", studioId, Store.s(doctor, "name"),
				Store.img(doctor == null ? null : doctor.get("photo")));
		return Store.s(store.inbox.get(store.inbox.size() - 1), "receiveMessageId");
	}

	/** The titles of the letters in a doctor's (studio's) inbox, newest first. */
	static List<String> doctorInbox(Store store, String studioId) {
		List<String> titles = new ArrayList<String>();
		for (Map<String, Object> row : store.inbox) {
			if ("studio".equals(row.get("kind")) && studioId.equals(row.get("receiverId")) && !row.containsKey("deleted")) {
				titles.add(0, Store.s(row, "title"));
			}
		}
		return titles;
	}

	/** The user's letters (type 1) or system messages (type 2), newest first, one page. */
	private Map<String, Object> receiveMessageList(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		String type = r.str("type").isEmpty() ? "1" : r.str("type");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : inbox(a)) {
			if (type.equals(row.get("type")) && !row.containsKey("deleted")) {
				rows.add(0, wire(row));
			}
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("messages", r.page(rows));
		return reply;
	}

	/** The rows addressed to the user; his copies of the seed's system messages are made on first use. */
	private List<Map<String, Object>> inbox(Store.Account a) {
		String userId = a.get("userId");
		for (Map<String, Object> sys : store.rows("systemMessages")) {
			boolean has = false;
			for (Map<String, Object> row : store.inbox) {
				if (userId.equals(row.get("receiverId")) && "user".equals(row.get("kind"))
						&& Store.s(sys, "id").equals(row.get("systemMessageId"))) {
					has = true;
				}
			}
			if (!has) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("receiveMessageId", store.nextId("receiveMessage", 1001));
				row.put("kind", "user");
				row.put("receiverId", userId);
				row.put("type", "2");
				row.put("systemMessageId", Store.s(sys, "id"));
				row.put("isRead", "0");
				row.put("photoUrl", "");
				row.put("senderKind", "system");
				row.put("senderUserId", "");
				row.put("senderName", Store.s(sys, "senderName"));
				row.put("title", Store.s(sys, "title"));
				row.put("content", Store.s(sys, "content"));
				row.put("receivedTime", Store.s(sys, "time"));
				store.inbox.add(row);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : store.inbox) {
			if ("user".equals(row.get("kind")) && userId.equals(row.get("receiverId"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** A received row as the list sends it. */
	private static Map<String, Object> wire(Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "receiveMessageId", "isRead", "photoUrl", "senderUserId", "senderName", "title",
				"content", "receivedTime" }) {
			m.put(key, Store.s(row, key));
		}
		return m;
	}

	/** One received letter of the user, marked read: 1 with receiveMessage; 3 not found or not his. */
	private Map<String, Object> viewReceiveMessage(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		for (Map<String, Object> row : inbox(a)) {
			if (row.get("receiveMessageId").equals(r.str("receiveMessageId")) && !row.containsKey("deleted")) {
				row.put("isRead", "1");
				Map<String, Object> message = wire(row);
				message.put("sendName", Store.s(row, "senderName"));
				Map<String, Object> reply = Store.reply("1");
				reply.put("receiveMessage", message);
				return reply;
			}
		}
		return Store.reply("3");
	}

	/** Deletes the user's received rows with these comma-joined ids: 1 done; 3 none of them is his. */
	private Map<String, Object> delReceiveMessage(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		Set<String> ids = ids(r.str("receiveMessageIds"));
		int n = 0;
		for (Map<String, Object> row : inbox(a)) {
			if (ids.contains(Store.s(row, "receiveMessageId")) && !row.containsKey("deleted")) {
				row.put("deleted", "1");
				n++;
			}
		}
		return Store.reply(n > 0 ? "1" : "3");
	}

	/** The user's sent letters (type 2) or drafts (type 1), newest first, one page. */
	private Map<String, Object> sendMessageList(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		String type = r.str("type").isEmpty() ? "2" : r.str("type");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : store.letters) {
			if (a.get("userId").equals(l.get("senderId")) && "user".equals(l.get("senderKind")) && type.equals(l.get("status"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "sendMessageId", "photoUrl", "receiverName", "title", "content", "sendedTime",
						"receiverIds" }) {
					m.put(key, Store.s(l, key));
				}
				m.put("senderUserId", a.get("userId"));
				rows.add(0, m);
			}
		}
		Map<String, Object> reply = Store.reply("1");
		reply.put("messages", r.page(rows));
		return reply;
	}

	/** The user's letter (sent or draft) with this id. */
	private Map<String, Object> ownLetter(Store.Account a, String sendMessageId) {
		for (Map<String, Object> l : store.letters) {
			if (l.get("sendMessageId").equals(sendMessageId) && "user".equals(l.get("senderKind"))
					&& a.get("userId").equals(l.get("senderId"))) {
				return l;
			}
		}
		return null;
	}

	/** One letter the user wrote: 1 with sendMessage; 3 not found or not his. */
	private Map<String, Object> viewSendMessage(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		Map<String, Object> l = ownLetter(a, r.str("sendMessageId"));
		if (l == null) {
			return Store.reply("3");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("sendMessageId", Store.s(l, "sendMessageId"));
		m.put("receiverNames", Store.s(l, "receiverName"));
		m.put("content", Store.s(l, "content"));
		m.put("title", Store.s(l, "title"));
		m.put("sendedTime", Store.s(l, "sendedTime"));
		Map<String, Object> reply = Store.reply("1");
		reply.put("sendMessage", m);
		return reply;
	}

	/** Deletes the user's letters (sent or drafts) with these comma-joined ids: 1 done; 3 none of them is his. */
	private Map<String, Object> delSendMessage(ReplacementServer.Request r) {
		Store.Account a = store.auth(r.str("userName"), r.str("pwd"));
		if (a == null) {
			return Store.reply("0");
		}
		int n = 0;
		for (String id : ids(r.str("sendMessageIds"))) {
			Map<String, Object> l = ownLetter(a, id);
			if (l != null) {
				store.letters.remove(l);
				n++;
			}
		}
		return Store.reply(n > 0 ? "1" : "3");
	}

	private static Set<String> ids(String commaJoined) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : commaJoined.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static String join(List<String> parts, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(p);
		}
		return sb.toString();
	}
}
