/*
 * Stand-in for the game's servers (none can be reached here): the update server (notice, patch
 * lists, patch files), the push server, the Ujoy account, store, mobile and activity servers, the
 * web pages, and the Facebook graph that the Facebook stand-in asks. One JDK HttpServer on
 * http://127.0.0.1:18765 ; each request is logged as one line on System.out.
 *
 * URL layout, `dir` being the folder given to start(dir) / main(args[0]):
 * - POST /api/<action>   accounts kept in memory: register, login, directLogin (guest by loginId),
 *   facebook (by businessToken, else accessToken), bind (type 41 guest / 1 facebook), changePwd,
 *   bindEmail, check_bind, forgetPwd, addServer. Answer {result 1|0, msg, sign, data{ID,
 *   BINDING_USER, LOGIN_ACCOUNT, EMAIL, IS_BINDING, TIMESTAMP, GAME_TOKEN}}; sign = GAME_TOKEN.
 *   Guests are named GUEST<id>, Facebook accounts FCBK<id>.
 * - POST /store/ismobileopen          the file dir/store/ismobileopen when present (e.g. {"result":1}
 *   turns third-party payment on), else {"result":0} (off).
 *   POST /store/google_play/submit    keeps a new order, answers data.orderId.
 *   POST /store/google_play/callback  result 1 when orderId is a kept order, else 0.
 * - POST /push   the packetExec frame: request 0xAE, int32 n, n bytes (HttpEncode.doMyEncode of
 *   short 0x1111, byte command, UTF json), 0xAF; answer 0xAE, int32, byte 0, short 0x2111, UTF json,
 *   0xAF, the json being the file dir/push/<command>.json or "" without it.
 * - anything else (GET or POST alike, also /api/gameSite, /store/mobile): the file
 *   dir/<path without query>, or dir/<path>/index when that is a folder (e.g. /graph/me/index
 *   beside /graph/me/permissions); none gives 404.
 *   `Range: bytes=a-b` gives 206 with Content-Range; every answer carries Content-Length.
 *
 * Tests: start(dir) is idempotent per JVM, also across Robolectric sandboxes (each loads this class
 * anew, so the state lives in one JDK-typed map under a System property); a later call re-points
 * dir. lastParams(path), pushes() and clear() read and reset what was received.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

	public static final int PORT = 18765;
	private static final String KEY = "standin.StandInServer.state";
	private static final String JSON = "application/json; charset=UTF-8";
	private static final List<String> ACCOUNT_ACTIONS = Arrays.asList("register", "login", "directLogin",
			"facebook", "bind", "changePwd", "bindEmail", "check_bind", "forgetPwd", "addServer");

	private static StandInServer instance;
	/** dir, server, accounts, orders, params, pushes, seq: JDK types only, shared by every class loader */
	private final Map<String, Object> s;

	private StandInServer(Map<String, Object> state) {
		s = state;
	}

	public static synchronized StandInServer start(File dir) {
		Map<String, Object> st = shared();
		synchronized (st) {
			st.put("dir", dir.getAbsoluteFile());
			if (!st.containsKey("server")) {
				try {
					HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
					server.createContext("/", new StandInServer(st));
					server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "StandInServer");
							t.setDaemon(true);
							return t;
						}
					}));
					server.start();
					st.put("server", server);
				} catch (IOException e) {
					throw new RuntimeException("StandInServer: cannot listen on 127.0.0.1:" + PORT, e);
				}
			}
		}
		if (instance == null)
			instance = new StandInServer(st);
		return instance;
	}

	public static void main(String[] args) {
		File dir = new File(args.length > 0 ? args[0] : ".");
		start(dir);
		System.out.println("[StandIn] http://127.0.0.1:" + PORT + "/ serving " + dir.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> shared() {
		Properties p = System.getProperties();
		synchronized (p) {
			Map<String, Object> st = (Map<String, Object>) p.get(KEY);
			if (st == null) {
				st = new ConcurrentHashMap<String, Object>();
				st.put("accounts", new ConcurrentHashMap<String, Map<String, String>>());
				st.put("orders", Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
				st.put("params", new ConcurrentHashMap<String, Map<String, String>>());
				st.put("pushes", Collections.synchronizedList(new ArrayList<String[]>()));
				st.put("seq", new AtomicInteger(10000));
				p.put(KEY, st);
			}
			return st;
		}
	}

	// ---- hooks for tests ----

	/** The query and form parameters of the last request to path (e.g. "/store/google_play/submit"), or null. */
	public Map<String, String> lastParams(String path) {
		return lastParamsMap().get(path);
	}

	/** The push requests received, oldest first, each {command, json}. */
	@SuppressWarnings("unchecked")
	public List<String[]> pushes() {
		return (List<String[]>) s.get("pushes");
	}

	/** Forgets the accounts, orders and everything received. */
	public void clear() {
		accounts().clear();
		orders().clear();
		lastParamsMap().clear();
		pushes().clear();
	}

	// ---- requests ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String note;
		try {
			byte[] body = readAll(ex.getRequestBody());
			if (path.equals("/push")) {
				note = push(ex, body);
			} else {
				Map<String, String> p = params(ex, body);
				lastParamsMap().put(path, p);
				String answer = null;
				if (path.startsWith("/api/"))
					answer = account(path.substring(5), p);
				else if (path.startsWith("/store/"))
					answer = store(path.substring(7), p);
				if (answer != null) {
					send(ex, 200, JSON, answer.getBytes("UTF-8"));
					note = "200 " + answer;
				} else {
					note = file(ex, path);
				}
			}
		} catch (Exception e) {
			note = "500 " + e;
			try {
				send(ex, 500, JSON, new byte[0]);
			} catch (IOException ignored) {
			}
		}
		System.out.println("[StandIn] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + note);
		ex.close();
	}

	private String account(String action, Map<String, String> p) throws JSONException {
		if (!ACCOUNT_ACTIONS.contains(action))
			return null;
		Map<String, Map<String, String>> acc = accounts();
		synchronized (acc) {
			String name = v(p, "loginName");
			Map<String, String> a = acc.get("name:" + name);
			if (action.equals("register")) {
				if (a != null)
					return fail("Account already exists");
				return ok(create(name, v(p, "loginPwd"), "0"), "Register success");
			}
			if (action.equals("login")) {
				if (a == null || !a.get("PWD").equals(v(p, "loginPwd")))
					return fail("Wrong account or password");
				return ok(a, "");
			}
			if (action.equals("directLogin") || action.equals("facebook")) {
				String key = action.equals("directLogin") ? "mac:" + v(p, "loginId")
						: "fb:" + (v(p, "businessToken").length() > 0 ? v(p, "businessToken") : v(p, "accessToken"));
				a = acc.get(key);
				if (a == null) {
					a = create(null, "", action.equals("directLogin") ? "41" : "1");
					acc.put(key, a);
				}
				return ok(a, "");
			}
			if (a == null)
				return fail("Account does not exist");
			if (action.equals("bind")) {
				String newName = v(p, "newLoginName");
				if (!a.get("KIND").equals(v(p, "type")))
					return fail("This account can not be bound");
				if (acc.containsKey("name:" + newName))
					return fail("Account already exists");
				a.put("LOGIN_ACCOUNT", newName);
				a.put("BINDING_USER", newName);
				a.put("PWD", v(p, "loginPwd"));
				a.put("EMAIL", v(p, "email"));
				a.put("IS_BINDING", "1");
				a.put("KIND", "0");
				acc.put("name:" + newName, a);
				return ok(a, "Account bound");
			}
			if (action.equals("changePwd")) {
				if (!a.get("PWD").equals(v(p, "loginPwd")))
					return fail("Wrong old password");
				a.put("PWD", v(p, "newPwd"));
				return ok(a, "Password changed");
			}
			if (action.equals("bindEmail")) {
				a.put("EMAIL", v(p, "email"));
				return ok(a, "Email bound");
			}
			if (action.equals("forgetPwd") && (a.get("EMAIL").length() == 0 || !a.get("EMAIL").equals(v(p, "email"))))
				return fail("Account and email do not match");
			return ok(a, ""); // check_bind, forgetPwd, addServer
		}
	}

	/** A new account: a named one (kind 0, bound), or a guest (kind 41) / Facebook (kind 1) one, unbound. */
	private Map<String, String> create(String name, String pwd, String kind) {
		int id = ((AtomicInteger) s.get("seq")).incrementAndGet();
		String account = name != null ? name : (kind.equals("41") ? "GUEST" : "FCBK") + id;
		Map<String, String> a = new ConcurrentHashMap<String, String>();
		a.put("ID", String.valueOf(id));
		a.put("LOGIN_ACCOUNT", account);
		a.put("BINDING_USER", name != null ? name : "");
		a.put("EMAIL", "");
		a.put("IS_BINDING", name != null ? "1" : "0");
		a.put("PWD", pwd);
		a.put("KIND", kind);
		accounts().put("name:" + account, a);
		return a;
	}

	private static String ok(Map<String, String> a, String msg) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		JSONObject data = new JSONObject();
		data.put("ID", a.get("ID"));
		data.put("BINDING_USER", a.get("BINDING_USER"));
		data.put("LOGIN_ACCOUNT", a.get("LOGIN_ACCOUNT"));
		data.put("EMAIL", a.get("EMAIL"));
		data.put("IS_BINDING", Integer.parseInt(a.get("IS_BINDING")));
		data.put("TIMESTAMP", String.valueOf(System.currentTimeMillis() / 1000));
		data.put("GAME_TOKEN", token);
		return new JSONObject().put("result", 1).put("msg", msg).put("sign", token).put("data", data).toString();
	}

	private static String fail(String msg) throws JSONException {
		return new JSONObject().put("result", 0).put("msg", msg).put("data", new JSONObject()).toString();
	}

	private String store(String action, Map<String, String> p) throws JSONException {
		if (action.equals("ismobileopen") && !new File(dir(), "store/ismobileopen").isFile())
			return new JSONObject().put("result", 0).put("msg", "").put("data", new JSONObject()).toString();
		if (action.equals("google_play/submit")) {
			String orderId = "GP" + ((AtomicInteger) s.get("seq")).incrementAndGet();
			orders().add(orderId);
			return new JSONObject().put("result", 1).put("msg", "")
					.put("data", new JSONObject().put("orderId", orderId)).toString();
		}
		if (action.equals("google_play/callback")) {
			if (!orders().contains(v(p, "orderId")))
				return fail("Unknown order");
			return new JSONObject().put("result", 1).put("msg", "").put("data", new JSONObject()).toString();
		}
		return null;
	}

	private String push(HttpExchange ex, byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		if (in.readByte() != (byte) 0xAE)
			throw new IOException("push frame does not start with 0xAE");
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		if (in.readByte() != (byte) 0xAF)
			throw new IOException("push frame does not end with 0xAF");
		// HttpEncode.doMyEncode hands the payload on as it is, so it is read as it came
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
		if (p.readShort() != 0x1111)
			throw new IOException("push payload is not a ServerRequest (0x1111)");
		int command = p.readByte();
		String json = p.readUTF();
		pushes().add(new String[] { String.valueOf(command), json });
		File f = new File(dir(), "push/" + command + ".json");
		String answer = f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8").trim() : "";

		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		DataOutputStream io = new DataOutputStream(inner);
		io.writeShort(0x2111);
		io.writeUTF(answer);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frame);
		out.writeByte(0xAE);
		out.writeInt(inner.size());
		out.writeByte(0);
		out.write(inner.toByteArray());
		out.writeByte(0xAF);
		send(ex, 200, "application/octet-stream", frame.toByteArray());
		return "200 command " + command + " " + json + " -> " + answer;
	}

	private String file(HttpExchange ex, String path) throws IOException {
		File f = new File(dir(), path);
		if (f.isDirectory())
			f = new File(f, "index");
		if (!f.isFile()) {
			send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes("UTF-8"));
			return "404 (no file " + f + ")";
		}
		byte[] data = Files.readAllBytes(f.toPath());
		String name = f.getName();
		String type = name.endsWith(".zip") ? "application/zip"
				: name.endsWith(".html") ? "text/html; charset=UTF-8"
				: name.endsWith(".yml") ? "text/plain; charset=UTF-8" : JSON;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, data);
			return "200 file " + f + " (" + data.length + " bytes)";
		}
		String[] r = range.substring(6).split("-", 2);
		int a = Integer.parseInt(r[0].trim());
		int b = r.length < 2 || r[1].trim().length() == 0 ? data.length - 1
				: Math.min(Integer.parseInt(r[1].trim()), data.length - 1);
		if (a > b) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, type, new byte[0]);
			return "416 " + range + " of " + data.length + " bytes";
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + data.length);
		send(ex, 206, type, Arrays.copyOfRange(data, a, b + 1));
		return "206 file " + f + " bytes " + a + "-" + b + "/" + data.length;
	}

	// ---- helpers ----

	private static Map<String, String> params(HttpExchange ex, byte[] body) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		form(m, ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.contains("x-www-form-urlencoded"))
			form(m, new String(body, "UTF-8"));
		return m;
	}

	private static void form(Map<String, String> m, String s) throws IOException {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.length() == 0)
				continue;
			int i = pair.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static String v(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value;
	}

	private File dir() {
		return (File) s.get("dir");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, String>> accounts() {
		return (Map<String, Map<String, String>>) s.get("accounts");
	}

	@SuppressWarnings("unchecked")
	private Set<String> orders() {
		return (Set<String>) s.get("orders");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, String>> lastParamsMap() {
		return (Map<String, Map<String, String>>) s.get("params");
	}
}
