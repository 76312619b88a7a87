/*
 * Stand-in for the WePi backend (the fixed 203.0.113.x hosts of cn.evsario.core.config.NetConfig):
 * the message server behind REQUEST_URL that both clients talk to (the scene client of
 * cn.evsario.core.network and the legacy FreeWifiService client), which is also the access server the
 * login reply names; the file server (avatar upload/download); the static files (version JSON and APK,
 * the GBK error-message table, the terms page, news pages); and the captive portals the WiFi
 * authentication meets: the smart-WiFi gateway (appRegister / token / wifidog auth) and a Dr.COM page,
 * with the "detect" answer for http://www.baidu.com on 127.0.0.1:80 (startPortal()).
 * Runs in the test JVM on 127.0.0.1, keeps its state in memory and answers only from that state.
 */
package wepi.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WePiBackend {

	/** Receives every SMS the backend "sends" (phone = recipient). */
	public interface SmsListener {
		void onSms(String phone, String body);
	}

	/** How the backend lets a phone online on a listed SSID (legacy action 21 / scene wifi_login). */
	public enum HotspotType {
		/** the backend itself opens the hotspot: 0 */
		WEPI,
		/** smart-WiFi gateway: 200124 + portal addresses, the client logs in at the gateway */
		SMART,
		/** institute WiFi behind Dr.COM: 200127 + Dr.COM login page */
		INSTITUTE,
		/** a public hotspot the backend only knows the common login page of: 200125 */
		COMMON,
		/** a WCL hotspot (free hours a day): opened by the backend like WEPI, answered with wifiType 4 */
		WCL
	}

	/** What http://www.baidu.com answers on the portal listener (port 80). */
	public enum PortalMode {
		/** the internet is reachable: 200 */
		ONLINE,
		/** a wifidog gateway: 302 to its login page until a token opened it */
		GATEWAY,
		/** a Dr.COM gateway: its page until the Dr.COM login page was visited by a registered device */
		DRCOM
	}

	/** Sender number the SMS codes come from. */
	public static final String SMS_SENDER = "1069000000";

	static final String OK = "0";
	static final String SESSION_EXPIRED = "200101";
	static final String WRONG_CODE = "200104";
	static final String REGISTERED = "200106";
	static final String NOT_REGISTERED = "200107";
	static final String NOT_VERIFIED = "200108";
	static final String WRONG_PASSWORD = "200109";
	static final String DENIED = "200119";
	static final String SMART_WIFI = "200124";
	static final String INSTITUTE_WIFI = "200127";

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Charset GBK = Charset.forName("GBK");
	private static final int NEWS_PAGE_SIZE = 10;
	private static final long PAID_DAYS_MS = 30L * 24 * 60 * 60 * 1000;
	private static final String GATEWAY_ID = "gw-stub-1";
	private static final String PRODUCT_SPEC_ID = "spec-stub-1";

	private static class Account {
		String phone;
		String md5;
		String realName;
		String userId;
		String logo = "";
		String lastImei = "";
		int pwdChangeCount;
		long paidUntil;
		long trialUntil;
		boolean suspended; // WiFi use blocked by the operator: 200128
		String institutePwd; // institute (Dr.COM) WiFi password; null = still the default one
		final List<JsonObject> companies = new ArrayList<JsonObject>(); // the first is the login record's
	}

	private static class News {
		String channel;
		String title;
		String author;
		String html;
		String url;
	}

	/** One reply: result code, optional content JSON (sent Base64-encoded). */
	private static class Reply {
		String code;
		String content = "";

		Reply(String code, String content) {
			this.code = code;
			this.content = content;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final ExecutorService executor;
	private final HttpServer server;
	private HttpServer portal;
	private SmsListener smsListener;

	// ---- state ----
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> sessions = new HashMap<String, String>(); // sessionId -> phone
	private final Map<String, String> smsCodes = new HashMap<String, String>(); // phone -> last code
	private final Set<String> verifiedPhones = new HashSet<String>(); // code checked, not yet used
	private String ssidVersion = "1";
	private final List<String> ssids = new ArrayList<String>(Arrays.asList("Mellerex"));
	private final Map<String, HotspotType> hotspotTypes = new HashMap<String, HotspotType>();
	private final Map<String, String> online = new HashMap<String, String>(); // phone -> ssid
	private final List<String> authLog = new ArrayList<String>();
	private final List<String> feedback = new ArrayList<String>();
	private final List<News> news = new ArrayList<News>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>(); // token -> bytes (null until uploaded)
	private final Map<String, byte[]> images = new HashMap<String, byte[]>(); // name -> bytes served under /wepi/image/
	private final Map<String, String> messages = new LinkedHashMap<String, String>(); // error-message table
	private String termsHtml = "<html><head><meta charset=\"utf-8\"><title>微派WiFi服务条款</title></head>"
			+ "<body><h1>微派WiFi服务条款</h1><p>使用微派WiFi即表示您同意遵守本条款。</p></body></html>";
	private int versionCode = 23;
	private String versionName = "1.0.1";
	private int versionMark = 1;
	private List<String> versionNotes = new ArrayList<String>();
	private String versionDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private byte[] apk;
	private PortalMode portalMode = PortalMode.ONLINE;
	private boolean gatewayOpen;
	private boolean drcomRegistered;
	private final Map<String, String> portalPasswords = new HashMap<String, String>(); // phone -> gateway password
	private final Map<String, String> portalTokens = new HashMap<String, String>(); // token -> phone

	private WePiBackend() throws IOException {
		messages.put("0", "成功");
		messages.put(SESSION_EXPIRED, "会话已过期，请重新登录");
		messages.put(WRONG_CODE, "您输入的验证码有误");
		messages.put(REGISTERED, "手机已注册");
		messages.put(NOT_REGISTERED, "用户不存在");
		messages.put(NOT_VERIFIED, "手机未验证");
		messages.put(WRONG_PASSWORD, "密码错误");
		messages.put(DENIED, "您没有使用该WiFi的权限");
		messages.put(SMART_WIFI, "请通过智慧WiFi认证上网");
		messages.put(INSTITUTE_WIFI, "请通过校园网认证上网");
		messages.put("200128", "WiFi认证失败，请稍后再试");
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "wepi-backend");
				t.setDaemon(true);
				return t;
			}
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					ex.sendResponseHeaders(500, -1);
				} finally {
					ex.close();
				}
			}
		});
		server.setExecutor(executor);
	}

	// ================= public API =================

	public static WePiBackend start() {
		try {
			WePiBackend backend = new WePiBackend();
			backend.server.start();
			return backend;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the WePi stand-in", e);
		}
	}

	/** e.g. http://127.0.0.1:40123 (no trailing slash). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * Points the app's URL settings at this server. Call before the Application is created (the scene
	 * config reads NetConfig.REQUEST_URL when it is parsed).
	 */
	public void pointApp() {
		cn.evsario.core.config.NetConfig.REQUEST_URL = baseUrl();
		cn.evsario.core.config.NetConfig.URL_CODE_ERROR = baseUrl() + "/wepi/other/msg.txt";
		cn.evsario.core.config.NetConfig.REQUEST_CLAUSE_URL = baseUrl() + "/wepi/xieyi/terms.html";
		cn.evsario.core.config.NetConfig.VERSION_URL = baseUrl() + "/wepi/ver/wepi_wifi_android_update.json";
		cn.evsario.core.config.NetConfig.FILE_SERVER = baseUrl() + "/";
		cn.evsario.wifi.config.Config.REQUEST_URL = cn.evsario.core.config.NetConfig.REQUEST_URL;
		cn.evsario.wifi.config.Config.URL_CODE_ERROR = cn.evsario.core.config.NetConfig.URL_CODE_ERROR;
		cn.evsario.wifi.config.Config.REQUEST_CLAUSE_URL = cn.evsario.core.config.NetConfig.REQUEST_CLAUSE_URL;
		cn.evsario.wifi.config.Config.VERSION_URL = cn.evsario.core.config.NetConfig.VERSION_URL;
	}

	/** Listens on 127.0.0.1:80 for the portal "detect" request to http://www.baidu.com. */
	public synchronized void startPortal() {
		if (portal != null) {
			return;
		}
		try {
			portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:80 for the portal detect", e);
		}
		portal.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					detect(ex);
				} finally {
					ex.close();
				}
			}
		});
		portal.setExecutor(executor);
		portal.start();
	}

	public synchronized void stop() {
		server.stop(0);
		if (portal != null) {
			portal.stop(0);
			portal = null;
		}
		executor.shutdownNow();
	}

	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized void setSmsListener(SmsListener l) {
		smsListener = l;
	}

	public synchronized void addAccount(String phone, String password, String realName) {
		createAccount(phone, md5(password), realName);
	}

	public synchronized boolean checkPassword(String phone, String password) {
		Account a = accounts.get(phone);
		return a != null && a.md5.equals(md5(password));
	}

	/** The operator grants an unpaid user a free trial of the given length (isTrial 1 while it lasts). */
	public synchronized void startTrial(String phone, long ms) {
		account(phone).trialUntil = System.currentTimeMillis() + ms;
	}

	/** The operator blocks the user's WiFi use (action 21 answers 200128). */
	public synchronized void suspend(String phone) {
		account(phone).suspended = true;
	}

	private Account account(String phone) {
		Account a = accounts.get(phone);
		if (a == null) {
			throw new IllegalArgumentException("no account " + phone);
		}
		return a;
	}

	/** The user belongs to a company (status "3": the company has authenticated the user). */
	public synchronized void addCompany(String phone, String companyId, String companyName, String status) {
		JsonObject c = new JsonObject();
		c.addProperty("companyId", companyId);
		c.addProperty("companyName", companyName);
		c.addProperty("companyStatus", status);
		c.addProperty("isCompanyManager", "0");
		account(phone).companies.add(c);
	}

	/** Billing: the user has paid for 30 days from now. Only a test's own call may do this. */
	public synchronized void markPaid(String phone) {
		Account a = accounts.get(phone);
		if (a == null) {
			throw new IllegalArgumentException("no account " + phone);
		}
		a.paidUntil = System.currentTimeMillis() + PAID_DAYS_MS;
	}

	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	/** The WePi SSID list served to action 25 / fetch_ssid (version must be numeric). */
	public synchronized void setSsids(String version, String... list) {
		ssidVersion = version;
		ssids.clear();
		ssids.addAll(Arrays.asList(list));
	}

	public synchronized void setHotspotType(String ssid, HotspotType type) {
		hotspotTypes.put(ssid, type);
	}

	public synchronized void setPortal(PortalMode mode) {
		portalMode = mode;
		gatewayOpen = false;
	}

	/** phone -> SSID of the phones the backend counts as online. */
	public synchronized Map<String, String> online() {
		return new HashMap<String, String>(online);
	}

	/** The authentication results the client reported (action 31). */
	public synchronized List<String> authLog() {
		return new ArrayList<String>(authLog);
	}

	/** Adds a news item to a channel (the news fragment's "type"); returns its page URL. */
	public synchronized String addNews(String channel, String title, String author, String html) {
		News n = new News();
		n.channel = channel;
		n.title = title;
		n.author = author;
		n.html = html;
		n.url = baseUrl() + "/news/" + news.size() + ".html";
		news.add(n);
		return n.url;
	}

	/** Publishes a client version: the version JSON and, when apk is not null, the APK file. */
	public synchronized void publishVersion(int code, String name, int mark, List<String> notes, byte[] apkFile) {
		versionCode = code;
		versionName = name;
		versionMark = mark;
		versionNotes = new ArrayList<String>(notes);
		versionDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		apk = apkFile;
	}

	/** The institute WiFi password the user set (action 29), null while it is the default one. */
	public synchronized String institutePassword(String phone) {
		Account a = accounts.get(phone);
		return a == null ? null : a.institutePwd;
	}

	/** Publishes an image file (e.g. a news thumbnail); returns its URL. */
	public synchronized String putImage(String name, byte[] data) {
		images.put(name, data);
		return baseUrl() + "/wepi/image/" + name;
	}

	/** Avatar bytes uploaded under a token (null if none). */
	public synchronized byte[] uploadedFile(String token) {
		return files.get(token);
	}

	// ================= routing =================

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod()) && "/".equals(path)) {
			message(ex);
		} else if ("/wepi/other/msg.txt".equals(path)) {
			errorTable(ex);
		} else if ("/wepi/xieyi/terms.html".equals(path)) {
			send(ex, 200, "text/html; charset=utf-8", terms().getBytes(UTF_8));
		} else if ("/wepi/ver/wepi_wifi_android_update.json".equals(path)) {
			send(ex, 200, "application/json; charset=utf-8", versionJson().getBytes(UTF_8));
		} else if (path.equals(apkPath())) {
			send(ex, apkFile() != null ? 200 : 404, "application/vnd.android.package-archive", apkFile());
		} else if ("/file/upload".equals(path)) {
			upload(ex, query.get("token"));
		} else if ("/file/download".equals(path)) {
			byte[] file = uploadedFile(query.get("token"));
			send(ex, file != null ? 200 : 404, "application/octet-stream", file);
		} else if (path.startsWith("/wepi/image/")) {
			byte[] image;
			synchronized (this) {
				image = images.get(path.substring("/wepi/image/".length()));
			}
			send(ex, image != null ? 200 : 404, "image/png", image);
		} else if (path.startsWith("/news/")) {
			String html = newsPage(path);
			send(ex, html != null ? 200 : 404, "text/html; charset=utf-8", html == null ? null : html.getBytes(UTF_8));
		} else if ("/wifiSwai/wifi/appRegister".equals(path)) {
			send(ex, 200, "application/json; charset=utf-8", appRegister(query).getBytes(UTF_8));
		} else if ("/smartwifi/token".equals(path)) {
			String json = gatewayToken(query);
			send(ex, json != null ? 200 : 403, "application/json; charset=utf-8", json == null ? null : json.getBytes(UTF_8));
		} else if ("/wifidog/login".equals(path)) {
			send(ex, 200, "text/html; charset=utf-8", "<html><body>WiFi认证</body></html>".getBytes(UTF_8));
		} else if ("/wifidog/auth".equals(path)) {
			boolean opened = openGateway(query.get("token"));
			send(ex, opened ? 200 : 403, "text/html; charset=utf-8", (opened ? "认证成功" : "认证失败").getBytes(UTF_8));
		} else if ("/drcom/login".equals(path)) {
			send(ex, 200, "text/html; charset=gbk", drcomLoginPage().getBytes(GBK));
		} else {
			send(ex, 404, "text/plain", null);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body == null ? 0 : body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}

	// ================= message server (both wire formats) =================

	/**
	 * Request: [{header}]\t[{"encode","action","content":Base64(JSON)}] (the legacy client adds a trailing
	 * tab). Reply: [{header}]\t[{"resultcode","msg":Base64,"encode":"1","content":Base64(JSON)}], ASCII only.
	 */
	private void message(HttpExchange ex) throws IOException {
		String text = new String(readAll(ex.getRequestBody()), UTF_8);
		String[] parts = text.split("\t");
		if (parts.length < 2) {
			send(ex, 400, "text/plain", null);
			return;
		}
		JsonObject head = first(parts[0]);
		JsonObject body = first(parts[1]);
		String type = str(head, "type");
		String action = str(body, "action");
		String content = str(body, "content");
		JsonObject params = content.isEmpty() ? new JsonObject()
				: new JsonParser().parse(new String(Base64.getMimeDecoder().decode(content), UTF_8)).getAsJsonObject();
		String session = ex.getRequestHeaders().getFirst("sessionId");

		Reply reply = dispatch(type + "/" + action, params, session);
		if (reply == null) {
			send(ex, 404, "text/plain", null);
			return;
		}
		JsonObject rh = new JsonObject();
		rh.addProperty("to", str(head, "from"));
		rh.addProperty("from", str(head, "to"));
		rh.addProperty("type", type);
		rh.addProperty("seq", String.valueOf(System.currentTimeMillis()));
		rh.addProperty("refseq", str(head, "seq"));
		rh.addProperty("time", String.valueOf(System.currentTimeMillis()));
		JsonObject rb = new JsonObject();
		rb.addProperty("resultcode", reply.code);
		rb.addProperty("msg", b64(message(reply.code)));
		rb.addProperty("encode", "1");
		rb.addProperty("content", reply.content.isEmpty() ? "" : b64(reply.content));
		String wire = "[" + gson.toJson(rh) + "]\t[" + gson.toJson(rb) + "]";
		send(ex, 200, "text/plain; charset=utf-8", wire.getBytes(UTF_8));
	}

	private Reply dispatch(String key, JsonObject p, String session) {
		if ("2001/1".equals(key)) return sendSmsCode(str(p, "mobile"));
		synchronized (this) {
			if ("2001/5".equals(key)) return login(p);
			if ("2001/2".equals(key)) return checkSmsCode(str(p, "mobile"), str(p, "authCode"), p.has("os"));
			if ("2001/3".equals(key)) return register(p);
			if ("2001/4".equals(key)) return resetPassword(str(p, "mobile"), str(p, "pwd"));
			if ("2001/6".equals(key)) return logout(str(p, "userId"), session);
			if ("2001/7".equals(key)) return reply(accounts.containsKey(str(p, "mobile")) ? REGISTERED : NOT_REGISTERED);
			if ("2001/11".equals(key)) return changePassword(str(p, "mobile"), str(p, "oldPwd"), str(p, "newPwd"));
			if ("2001/12".equals(key)) return uploadToken(session);
			if ("2001/21".equals(key) || "2001/30".equals(key)) return wifiOnline(str(p, "mobile"), str(p, "ssid"));
			if ("2001/22".equals(key)) return wifiOffline(str(p, "mobile"));
			if ("2001/25".equals(key)) return ssidList();
			if ("2001/26".equals(key)) return tokenReport(session, str(p, "token"));
			if ("2001/29".equals(key)) return institutePassword(str(p, "userId"), str(p, "newPwd"));
			if ("2001/31".equals(key)) {
				authLog.add(str(p, "mobile") + " " + str(p, "ssid") + " error=" + str(p, "error") + " " + str(p, "errorMsg"));
				return reply(OK);
			}
			if ("2011/2".equals(key)) return updateInfo(session, str(p, "userId"), str(p, "logo"));
			if ("2011/5".equals(key)) return addFeedback(str(p, "userId"), str(p, "suggestion"));
			// news are for signed-in users (the Discover tab of the home screen)
			if ("2011/8".equals(key)) return sessionAccount(session) == null ? reply(SESSION_EXPIRED) : newsList(str(p, "appId"), str(p, "nextUrl"));
			if ("2003/1".equals(key)) {
				Account a = accounts.get(str(p, "mobile"));
				String code = a == null ? NOT_REGISTERED : !a.md5.equalsIgnoreCase(str(p, "pwd")) ? WRONG_PASSWORD : OK;
				return new Reply(code, OK.equals(code) ? gson.toJson(a.companies) : "");
			}
		}
		return null;
	}

	private Reply login(JsonObject p) {
		Account a = accounts.get(str(p, "username"));
		if (a == null) {
			return reply(NOT_REGISTERED);
		}
		if (!a.md5.equalsIgnoreCase(str(p, "password"))) {
			return reply(WRONG_PASSWORD);
		}
		String imei = str(p, "imei");
		Reply reply = loginRecord(a, imei);
		a.lastImei = imei;
		return reply;
	}

	/** A new session for the account and its login record (wepi_login, or a right SMS code). */
	private Reply loginRecord(Account a, String imei) {
		String sessionId = newToken();
		sessions.put(sessionId, a.phone);
		JsonObject r = new JsonObject();
		r.addProperty("userId", a.userId);
		r.addProperty("passWord", a.md5);
		r.addProperty("sessionId", sessionId);
		r.addProperty("isSameLastTime", imei.equals(a.lastImei) ? "Y" : "N");
		r.addProperty("accessSeverName", "S2001");
		r.addProperty("accessSeverIp", "127.0.0.1");
		r.addProperty("accessSeverPort", String.valueOf(port()));
		r.addProperty("userLevel", "0");
		r.addProperty("isCompanyManager", "0");
		JsonObject company = a.companies.isEmpty() ? null : a.companies.get(0);
		r.addProperty("companyId", company == null ? "" : str(company, "companyId"));
		r.addProperty("companyName", company == null ? "" : b64(str(company, "companyName")));
		r.addProperty("realName", b64(a.realName));
		r.addProperty("logo", a.logo);
		r.addProperty("pwdChangeCount", String.valueOf(a.pwdChangeCount));
		return new Reply(OK, gson.toJson(r));
	}

	private Reply sendSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		String body = "【微派WiFi】您的验证码是" + code + "，请在10分钟内输入，请勿告诉他人。";
		SmsListener listener;
		synchronized (this) {
			smsCodes.put(phone, code);
			listener = smsListener;
		}
		if (listener != null) {
			listener.onSms(phone, body);
		}
		return reply(OK);
	}

	private Reply checkSmsCode(String phone, String authCode, boolean verifyOnly) {
		String code = smsCodes.get(phone);
		if (code == null) {
			return reply(NOT_VERIFIED);
		}
		if (!md5(code).equalsIgnoreCase(authCode)) {
			return reply(WRONG_CODE);
		}
		// registration and reset send "os" and are only verified; the code login sends none and
		// signs a registered phone in (its login record), and a phone with no account is refused
		Account a = accounts.get(phone);
		if (!verifyOnly && a == null) {
			return reply(NOT_REGISTERED);
		}
		verifiedPhones.add(phone);
		return verifyOnly ? reply(OK) : loginRecord(a, "");
	}

	private Reply register(JsonObject p) {
		String phone = str(p, "mobile");
		if (accounts.containsKey(phone)) {
			return reply(REGISTERED);
		}
		if (!verifiedPhones.remove(phone)) {
			return reply(NOT_VERIFIED);
		}
		createAccount(phone, str(p, "pwd").toLowerCase(), str(p, "realName"));
		return reply(OK);
	}

	private Reply resetPassword(String phone, String md5) {
		Account a = accounts.get(phone);
		if (a == null) {
			return reply(NOT_REGISTERED);
		}
		if (!verifiedPhones.remove(phone)) {
			return reply(NOT_VERIFIED);
		}
		a.md5 = md5.toLowerCase();
		a.pwdChangeCount++;
		return reply(OK);
	}

	private Reply changePassword(String phone, String oldMd5, String newMd5) {
		Account a = accounts.get(phone);
		if (a == null) {
			return reply(NOT_REGISTERED);
		}
		if (!a.md5.equalsIgnoreCase(oldMd5)) {
			return reply(WRONG_PASSWORD);
		}
		a.md5 = newMd5.toLowerCase();
		a.pwdChangeCount++;
		return reply(OK);
	}

	/** Ends the sessions of the user named by the session header or by userId. */
	private Reply logout(String userId, String session) {
		Account a = sessionAccount(session);
		if (a == null) {
			a = accountById(userId);
		}
		if (a == null) {
			return reply(NOT_REGISTERED);
		}
		sessions.values().removeAll(Collections.singleton(a.phone));
		return reply(OK);
	}

	private Reply uploadToken(String session) {
		if (sessionAccount(session) == null) {
			return reply(SESSION_EXPIRED);
		}
		String token = newToken();
		files.put(token, null);
		JsonObject r = new JsonObject();
		r.addProperty("token", token);
		r.addProperty("graphicServerUrl", "127.0.0.1:" + port());
		// ProcessGetTokenInterceptor Base64-decodes the content itself (scene responseDecode "0")
		return new Reply(OK, gson.toJson(r));
	}

	private Reply updateInfo(String session, String userId, String logo) {
		Account a = sessionAccount(session);
		if (a == null) {
			return reply(SESSION_EXPIRED);
		}
		if (!a.userId.equals(userId) || files.get(logo) == null) {
			return reply(DENIED);
		}
		a.logo = logo;
		return reply(OK);
	}

	private Reply addFeedback(String userId, String suggestion) {
		if (accountById(userId) == null) {
			return reply(NOT_REGISTERED);
		}
		feedback.add(suggestion);
		return reply(OK);
	}

	private Reply newsList(String channel, String nextUrl) {
		int start = 0;
		int at = nextUrl.indexOf("start=");
		if (at >= 0) {
			start = Integer.parseInt(nextUrl.substring(at + "start=".length()));
		}
		List<News> items = new ArrayList<News>();
		for (News n : news) {
			if (n.channel.equals(channel)) {
				items.add(n);
			}
		}
		JsonArray list = new JsonArray();
		int end = Math.min(items.size(), start + NEWS_PAGE_SIZE);
		for (int i = start; i < end; i++) {
			JsonObject item = new JsonObject();
			item.addProperty("title", items.get(i).title);
			item.addProperty("url", items.get(i).url);
			item.addProperty("thumbnail_pic_s", "");
			item.addProperty("author_name", items.get(i).author);
			list.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		// no next_url after the last page (the client stops loading more on null)
		if (end < items.size()) {
			data.addProperty("next_url", baseUrl() + "/news/list?appId=" + channel + "&start=" + end);
		}
		data.addProperty("open_app_url", "");
		JsonObject r = new JsonObject();
		r.add("data", data);
		return new Reply(OK, gson.toJson(r));
	}

	private String newsPage(String path) {
		synchronized (this) {
			for (News n : news) {
				if (n.url.endsWith(path)) {
					return n.html;
				}
			}
		}
		return null;
	}

	// ---- WiFi (legacy actions 21/22/25/26, scenes wifi_login/wifi_logout/fetch_ssid) ----

	private Reply wifiOnline(String phone, String ssid) {
		Account a = accounts.get(phone);
		if (a == null || !ssids.contains(ssid)) {
			return reply(DENIED);
		}
		if (a.suspended) {
			return reply("200128");
		}
		boolean trial = a.paidUntil <= System.currentTimeMillis() && a.trialUntil > System.currentTimeMillis();
		boolean paid = a.paidUntil > System.currentTimeMillis() || trial;
		JsonObject r = new JsonObject();
		r.addProperty("needPay", 1);
		r.addProperty("isValid", paid ? 1 : 0);
		r.addProperty("validTime", paid ? Math.max(a.paidUntil, a.trialUntil) : 0);
		r.addProperty("isTrial", trial ? 1 : 0);
		HotspotType type = hotspotTypes.containsKey(ssid) ? hotspotTypes.get(ssid) : HotspotType.WEPI;
		if (type == HotspotType.WCL) {
			r.addProperty("wifiType", 4);
		}
		if (type == HotspotType.SMART) {
			// the client itself refuses an unpaid user here (recharge) and logs in at the gateway otherwise
			r.addProperty("wifiType", 1);
			r.addProperty("registerUrl", baseUrl());
			r.addProperty("loginUrl", baseUrl());
			return new Reply(SMART_WIFI, gson.toJson(r));
		}
		if (type == HotspotType.COMMON) {
			return new Reply("200125", gson.toJson(r));
		}
		if (!paid) {
			return new Reply(DENIED, gson.toJson(r));
		}
		if (type == HotspotType.INSTITUTE) {
			drcomRegistered = true;
			r.addProperty("registerUrl", baseUrl());
			r.addProperty("loginUrl", baseUrl() + "/drcom/login");
			r.addProperty("isDefaultPwd", a.institutePwd == null ? 1 : 0);
			return new Reply(INSTITUTE_WIFI, gson.toJson(r));
		}
		online.put(phone, ssid);
		return new Reply(OK, gson.toJson(r));
	}

	private Reply wifiOffline(String phone) {
		if (!accounts.containsKey(phone)) {
			return reply(NOT_REGISTERED);
		}
		online.remove(phone);
		gatewayOpen = false;
		drcomRegistered = false;
		return reply(OK);
	}

	private Reply ssidList() {
		JsonObject r = new JsonObject();
		r.addProperty("wifiSsidVer", ssidVersion);
		r.add("wifiSsidList", gson.toJsonTree(ssids));
		r.add("commonWifiSsidList", new JsonArray());
		return new Reply(OK, gson.toJson(r));
	}

	/** Action 29: the user sets a new password for the institute WiFi. */
	private Reply institutePassword(String userId, String newPwd) {
		Account a = accountById(userId);
		if (a == null) {
			return reply(NOT_REGISTERED);
		}
		a.institutePwd = newPwd;
		return reply(OK);
	}

	/** Action 26 at the access server: the client reports the gateway token it logged in with. */
	private Reply tokenReport(String session, String token) {
		Account a = sessionAccount(session);
		if (a == null) {
			return reply(SESSION_EXPIRED);
		}
		if (!a.phone.equals(portalTokens.get(token))) {
			return reply(DENIED);
		}
		online.put(a.phone, "smart:" + token);
		return reply(OK);
	}

	// ================= static files =================

	private void errorTable(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder();
		synchronized (this) {
			for (Map.Entry<String, String> e : messages.entrySet()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
		}
		// GET and HEAD (FileCacheUtil.hasUpgrade reads Content-Length)
		send(ex, 200, "text/plain; charset=gbk", sb.toString().getBytes(GBK));
	}

	private synchronized String terms() {
		return termsHtml;
	}

	private synchronized String apkPath() {
		return "/wepi/ver/wepi_wifi_" + versionName + ".apk";
	}

	private synchronized byte[] apkFile() {
		return apk;
	}

	private synchronized String versionJson() {
		JsonObject v = new JsonObject();
		v.addProperty("version", versionName);
		v.addProperty("versioncode", versionCode);
		v.addProperty("mark", versionMark);
		v.addProperty("size", (apk == null ? 0 : (apk.length + 1023) / 1024) + "KB");
		v.add("content", gson.toJsonTree(versionNotes));
		v.addProperty("date", versionDate);
		v.addProperty("url", baseUrl() + apkPath());
		return gson.toJson(v);
	}

	private void upload(HttpExchange ex, String token) throws IOException {
		byte[] data = readAll(ex.getRequestBody());
		boolean known;
		synchronized (this) {
			known = token != null && files.containsKey(token);
			if (known) {
				files.put(token, data);
			}
		}
		send(ex, known ? 200 : 404, "text/plain", null);
	}

	// ================= captive portals =================

	private void detect(HttpExchange ex) throws IOException {
		PortalMode mode;
		boolean open;
		synchronized (this) {
			mode = portalMode;
			open = gatewayOpen;
		}
		if (mode == PortalMode.GATEWAY && !open) {
			ex.getResponseHeaders().set("Location", baseUrl() + "/wifidog/login?gw_id=" + GATEWAY_ID
					+ "&gw_address=127.0.0.1&gw_port=" + port());
			send(ex, 302, "text/html", null);
		} else if (mode == PortalMode.DRCOM && !open) {
			String page = "<html><head><title>Dr.COMWebLoginID_0.htm</title></head>"
					+ "<body><a href=\"" + baseUrl() + "/drcom/login\">登录</a></body></html>";
			send(ex, 200, "text/html; charset=gbk", page.getBytes(GBK));
		} else {
			send(ex, 200, "text/html; charset=utf-8",
					"<html><head><title>百度一下，你就知道</title></head><body>baidu</body></html>".getBytes(UTF_8));
		}
	}

	/** /wifiSwai/wifi/appRegister?gwId&mobilePhone: registers the phone at the gateway. */
	private synchronized String appRegister(Map<String, String> q) {
		JsonObject head = new JsonObject();
		JsonObject r = new JsonObject();
		r.add("resHead", head);
		String phone = q.get("mobilePhone");
		if (!GATEWAY_ID.equals(q.get("gwId")) || phone == null || phone.isEmpty()) {
			head.addProperty("resCode", "1");
			head.addProperty("resInfo", "网关或手机号无效");
			return gson.toJson(r);
		}
		if (!portalPasswords.containsKey(phone)) {
			portalPasswords.put(phone, String.format("%08d", random.nextInt(100000000)));
		}
		head.addProperty("resCode", "0");
		head.addProperty("resInfo", "注册成功");
		r.addProperty("productSpecId", PRODUCT_SPEC_ID);
		r.addProperty("password", portalPasswords.get(phone));
		return gson.toJson(r);
	}

	/** /smartwifi/token: checks the gateway account, returns the wifidog redirect with a token; null = 403. */
	private synchronized String gatewayToken(Map<String, String> q) {
		String phone = q.get("username");
		String password = portalPasswords.get(phone);
		if (password == null || !password.equals(q.get("password")) || !GATEWAY_ID.equals(q.get("gw_id"))
				|| !PRODUCT_SPEC_ID.equals(q.get("productSpecId"))) {
			return null;
		}
		String token = newToken();
		portalTokens.put(token, phone);
		JsonObject r = new JsonObject();
		r.addProperty("resultCode", "0");
		r.addProperty("redirect", "http://" + q.get("gw_address") + ":" + q.get("gw_port") + "/wifidog/auth?token=" + token);
		return gson.toJson(r);
	}

	private synchronized boolean openGateway(String token) {
		if (token == null || !portalTokens.containsKey(token)) {
			return false;
		}
		gatewayOpen = true;
		return true;
	}

	/** The Dr.COM login page: logged in (…_3.htm) for a device the backend registered (200127). */
	private synchronized String drcomLoginPage() {
		if (drcomRegistered) {
			gatewayOpen = true;
			return "<html><head><title>Dr.COMWebLoginID_3.htm</title></head><body>您已经成功登录。</body></html>";
		}
		return "<html><head><title>Dr.COMWebLoginID_1.htm</title></head><body>请输入账号和密码</body></html>";
	}

	// ================= helpers =================

	private Account createAccount(String phone, String md5, String realName) {
		Account a = new Account();
		a.phone = phone;
		a.md5 = md5;
		a.realName = realName;
		a.userId = newToken();
		accounts.put(phone, a);
		online.remove(phone); // an account made anew is not online

		return a;
	}

	private Account sessionAccount(String session) {
		String phone = session == null ? null : sessions.get(session);
		return phone == null ? null : accounts.get(phone);
	}

	private Account accountById(String userId) {
		for (Account a : accounts.values()) {
			if (a.userId.equals(userId)) {
				return a;
			}
		}
		return null;
	}

	private static Reply reply(String code) {
		return new Reply(code, "");
	}

	private synchronized String message(String code) {
		String msg = messages.get(code);
		return msg == null ? "" : msg;
	}

	private String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static JsonObject first(String json) {
		JsonElement e = new JsonParser().parse(json.trim());
		if (e.isJsonArray()) {
			e = e.getAsJsonArray().get(0);
		}
		return e.getAsJsonObject();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(UTF_8));
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
