// Stand-in for the app's backend, which can't be had: a small working replacement on the JDK's HttpServer.
// It listens on 127.0.0.1:8084 (the app's BASE_URL, www.health-portal.example mapped by the hosts file) and on
// port 80 of the same host (the app's "80" calls). The app POSTs its request map as JSON to BASE + method;
// query strings and form bodies count as request values too. Replies are flat JSON objects whose scalars are
// strings, with "statu" (and "state" where the app reads it). A login hands its token out as the session cookie too,
// which the app's client sends back (calls without credentials name their user so). State lives in memory (Store).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ReplacementServer {

	public static final int PORT = 8084;
	public static final int PORT_80 = 80;

	private static final String OWNER = "stubs.server.ReplacementServer.running";
	private static final Object LOCK = new Object();
	private static List<HttpServer> servers;
	private static Runnable stopper;
	private static Store store;
	private static Api[] apis;

	/** The values of one request: query parameters, then the body's (JSON object or form fields). */
	public static class Request {
		final String method;
		final Map<String, Object> values = new LinkedHashMap<String, Object>();
		/** The raw body and its Content-Type (multipart uploads are read from these). */
		byte[] body = new byte[0];
		String contentType = "";
		/** The session the request's cookie names ("" when none), and one a login hands out as the reply's cookie. */
		String session = "";
		String newSession;

		Request(String method) {
			this.method = method;
		}

		Object get(String key) {
			return values.get(key);
		}

		boolean has(String key) {
			return values.get(key) != null;
		}

		/** The value as text; "" when missing or null. */
		String str(String key) {
			Object v = values.get(key);
			return v == null ? "" : v.toString().trim();
		}

		int num(String key, int def) {
			try {
				return Integer.parseInt(str(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** One page of rows, by pagenum (from 1) and pagesize (the app also spells it pageSize). */
		<T> List<T> page(List<T> rows) {
			int size = num("pagesize", num("pageSize", 10));
			int num = Math.max(1, num("pagenum", 1));
			if (size < 1) {
				size = 10;
			}
			int from = Math.min(rows.size(), (num - 1) * size);
			return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
		}
	}

	/**
	 * Starts the server on both ports with the seed state; does nothing when it already runs. Robolectric may
	 * load this class once per sandbox: the copy that starts last takes the ports over from the running one
	 * (through a stopper kept in the system properties, which every copy sees).
	 */
	public static void start() {
		synchronized (LOCK) {
			Object owner = System.getProperties().get(OWNER);
			if (servers != null && owner == stopper) {
				return;
			}
			if (owner instanceof Runnable && owner != stopper) {
				((Runnable) owner).run();
			}
			stop();
			reset();
			servers = new ArrayList<HttpServer>();
			bind(PORT);
			try {
				bind(PORT_80);
			} catch (RuntimeException e) {
				log("port " + PORT_80 + " not available (" + e.getCause() + "); the \"80\" calls will fail");
			}
			stopper = new Runnable() {
				@Override
				public void run() {
					stop();
				}
			};
			System.getProperties().put(OWNER, stopper);
			log("started on 127.0.0.1:" + PORT);
		}
	}

	private static void bind(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			// Handlers run on their own threads, so that stop() (which waits for the dispatcher) never waits on LOCK.
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ReplacementServer");
					t.setDaemon(true);
					return t;
				}
			}));
			server.start();
			servers.add(server);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void stop() {
		synchronized (LOCK) {
			if (servers == null) {
				return;
			}
			for (HttpServer server : servers) {
				server.stop(0);
			}
			servers = null;
			if (System.getProperties().get(OWNER) == stopper) {
				System.getProperties().remove(OWNER);
			}
			log("stopped");
		}
	}

	/** Restores the seed state: seed tables again, no accounts, sessions, codes, orders or signings. */
	public static void reset() {
		synchronized (LOCK) {
			store = new Store();
			apis = new Api[] { new AccountApi(store), new ContentApi(store), new FamilyDoctorApi(store),
					new DoctorApi(store), new HospitalApi(store), new MessageApi(store), new RecordApi(store),
					new FamilyApi(store) };
		}
	}

	/** The last verify code "texted" for this account (the userName sent, or the phone); null if none. */
	public static String lastVerifyCode(String account) {
		synchronized (LOCK) {
			Store.Code code = store.codesByAccount.get(account);
			if (code == null) {
				code = store.codesByPhone.get(account);
			}
			return code == null ? null : code.code;
		}
	}

	/** Makes every verify code sent so far older by ms, as if that much time had passed. */
	public static void ageVerifyCodes(long ms) {
		synchronized (LOCK) {
			for (Store.Code code : store.codesBySession.values()) {
				code.time -= ms;
			}
		}
	}

	/**
	 * Time passing, as a test says: the service period of this package order ended yesterday (so the user may
	 * confirm it done). False when no such order exists.
	 */
	public static boolean endServicePeriod(String orderNo) {
		synchronized (LOCK) {
			Map<String, Object> order = store.orders.get(orderNo);
			if (order == null) {
				return false;
			}
			order.put("serviceEnd", new java.text.SimpleDateFormat("yyyy-MM-dd").format(
					new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
			log("order " + orderNo + ": service period over");
			return true;
		}
	}

	/** Billing: orders stay unpaid until a test marks them paid. False when no such order exists. */
	public static boolean markOrderPaid(String orderNo) {
		synchronized (LOCK) {
			Map<String, Object> order = store.orders.get(orderNo);
			if (order == null) {
				return false;
			}
			order.put("paid", "1");
			log("order " + orderNo + " marked paid");
			return true;
		}
	}

	/** The pushRecordIds of the push receipts the app has sent back (mobileNoticePlatformReceived), in order. */
	@SuppressWarnings("unchecked")
	public static List<String> pushReceipts() {
		synchronized (LOCK) {
			List<String> ids = new ArrayList<String>();
			for (Object receipt : (List<Object>) store.data.get("pushReceipts")) {
				ids.add(String.valueOf(((Map<String, Object>) receipt).get("pushRecordId")));
			}
			return ids;
		}
	}

	/** Takes a published file (e.g. "download/_YKHealthHouse.zip") off the server: its address answers 404. */
	public static void withdrawDownload(String path) {
		synchronized (LOCK) {
			store.files.remove(path);
			log("download " + path + " withdrawn");
		}
	}

	/** A doctor (his studio) writes a letter to the user with this account; its receiveMessageId, or null. */
	public static String doctorWrites(String studioId, String account, String title, String content) {
		synchronized (LOCK) {
			return MessageApi.doctorWrites(store, studioId, account, title, content);
		}
	}

	/** The titles of the letters that reached a doctor (his studio) on the server, newest first. */
	public static List<String> doctorInbox(String studioId) {
		synchronized (LOCK) {
			return MessageApi.doctorInbox(store, studioId);
		}
	}

	/**
	 * Publishes a new app release (and a new disease DB when db is not null): versionUpdate then offers
	 * what is published, and the server serves the files.
	 */
	public static void publishRelease(String appVersionCode, String description, String disVersionCode, byte[] db) {
		synchronized (LOCK) {
			AccountApi.publishRelease(store, appVersionCode, description, disVersionCode, db);
		}
	}

	/** A copy of one of the server's state tables (e.g. "collects", "relations", "consultations", "videoRecords"). */
	public static List<Map<String, Object>> table(String name) {
		synchronized (LOCK) {
			List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : store.rows(name)) {
				copy.add(new LinkedHashMap<String, Object>(row));
			}
			return copy;
		}
	}

	/** The doctor's side, which has no client here: a text reply in a consultation thread. False when no such thread. */
	public static boolean doctorReply(String consultationId, String content) {
		synchronized (LOCK) {
			return DoctorApi.doctorReply(store, consultationId, content);
		}
	}

	/** The doctor's side: the doctor of this studio goes video-online or offline. False when no such studio. */
	public static boolean setVideoOnline(String studioId, boolean online) {
		synchronized (LOCK) {
			Map<String, Object> studio = store.find("studios", studioId);
			if (studio != null) {
				studio.put("isVideoOnline", online ? "1" : "0");
			}
			return studio != null;
		}
	}

	static void log(String text) {
		System.out.println("[ReplacementServer] " + text);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
			String method = path.startsWith("/") ? path.substring(1) : path;
			Request request = new Request(method.trim());
			readForm(request, exchange.getRequestURI().getRawQuery());
			readBody(request, exchange, exchange.getRequestHeaders().getFirst("Content-Type"));
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			request.session = cookie != null && cookie.startsWith("session=") ? cookie.substring(8) : "";
			Object reply;
			synchronized (LOCK) {
				reply = dispatch(request);
			}
			if (request.newSession != null) {
				exchange.getResponseHeaders().set("Set-Cookie", "session=" + request.newSession + "; Path=/");
			}
			if (reply == null) {
				log(request.method + " -> 404");
				send(exchange, 404, "text/plain; charset=UTF-8", ("unknown method: " + method).getBytes("UTF-8"));
			} else if (reply instanceof Map) {
				log(request.method + " -> statu " + ((Map<?, ?>) reply).get("statu"));
				send(exchange, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes("UTF-8"));
			} else if (reply instanceof byte[]) {
				send(exchange, 200, "image/png", (byte[]) reply);
			} else {
				send(exchange, 200, "text/html; charset=UTF-8", reply.toString().getBytes("UTF-8"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private static Object dispatch(Request request) {
		if (store.files.containsKey(request.method)) {
			return store.files.get(request.method);
		}
		if (request.method.startsWith(Store.PICSERVER)) {
			return png(request.method);
		}
		for (Api api : apis) {
			Object reply = api.handle(request.method, request);
			if (reply != null) {
				return reply;
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@SuppressWarnings("unchecked")
	private static void readBody(Request request, HttpExchange exchange, String type) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		request.body = out.toByteArray();
		request.contentType = type == null ? "" : type;
		String body = new String(request.body, "UTF-8").trim();
		if (body.isEmpty() || request.contentType.startsWith("multipart/")) {
			return;
		}
		if (body.startsWith("{")) {
			request.values.putAll((Map<String, Object>) Json.parse(body));
		} else {
			readForm(request, body);
		}
	}

	private static void readForm(Request request, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!key.isEmpty()) {
				request.values.put(key, value);
			}
		}
	}

	/** A small one-colour PNG for an image name, so that the app's image URLs load. */
	private static byte[] png(String name) {
		int size = 64;
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			int row = y * (1 + size * 3);
			for (int x = 0; x < size; x++) {
				raw[row + 1 + x * 3] = (byte) (rgb >> 16);
				raw[row + 2 + x * 3] = (byte) (rgb >> 8);
				raw[row + 3 + x * 3] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
		byte[] typeBytes = type.getBytes();
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(content);
		byte[] len = ByteBuffer.allocate(4).putInt(content.length).array();
		out.write(len, 0, 4);
		out.write(typeBytes, 0, 4);
		out.write(content, 0, content.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}
}
