package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkSceneProviderImpl;
import cn.evsario.core.network.SceneCfgMetaSet;
import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.Base64EncodeInterceptor;
import cn.evsario.core.network.interceptor.ConfigEncodeInterceptor;
import cn.evsario.core.network.interceptor.DESedeEncodeInterceptor;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.account.model.BaseEvent;
import cn.evsario.wifi.account.model.BasesEvent;
import cn.evsario.wifi.account.model.SmsCodeEvent;
import cn.evsario.wifi.account.model.WepiLoginEvent;
import cn.evsario.wifi.config.SPConfig;
import de.greenrobot.event.EventBus;
import wepi.stub.WePiBackend;

/**
 * What the scene interceptors decide: the result codes the stand-in answers become the events and
 * messages the screens show, content is encoded and decoded, and the scene config's URL variables
 * pick the address a scene goes to.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneInterceptorTest {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * All tests share one backend for the JVM, so each takes a phone number not used before. For
	 * example, 7 gives "13600000007".
	 */
	private static int nextPhone = 1;

	private WePiBackend backend;
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void setUp() {
		backend = StandInApplication.backend;
		// Registered per test because each test's application replaces the default EventBus.
		// EventBus finds the onEvent methods by name.
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Each event type is recorded as one line in the form the assertions compare.
	 */
	public void onEvent(BaseEvent e) {
		record(e.isSuccess + " " + e.resultCode + " " + e.msg);
	}

	public void onEvent(SmsCodeEvent e) {
		record(e.method + " " + e.isSuccess + " " + e.msg);
	}

	public void onEvent(WepiLoginEvent e) {
		record(e.isLoginSuccess + " " + e.msg);
	}

	private void record(String event) {
		// Events arrive on the worker thread that posted them, so the list is guarded.
		synchronized (events) {
			events.add(event);
		}
	}

	private static String newPhone() {
		return String.format("1360000%04d", nextPhone++);
	}

	private static String md5(String s) throws Exception {
		// The scenes are sent the lowercase hex form.
		return MD5.encryptMD5(s).toLowerCase();
	}

	/** Runs a scene as the screens do (off the main thread) and returns the event it posted, or null. */
	private String run(String scene, String... keyValues) throws InterruptedException {
		final Map<String, Object> params = new HashMap<String, Object>();
		// keyValues are key, value pairs; an odd count throws.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		synchronized (events) {
			// Cleared so an event from the previous run is never returned.
			events.clear();
		}
		final String name = scene;
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				WePiApplication.getNetworkSceneProvider().loadScene(name).execute(params);
			}
		});
		worker.start();
		// Waits at most 15 s. If the scene is still running, the last event posted so far is
		// returned.
		worker.join(15000);
		synchronized (events) {
			// Only the last event counts when a scene posts several.
			return events.isEmpty() ? null : (String) events.get(events.size() - 1);
		}
	}

	@Test
	public void phoneCheckSmsCodeAndRegisterResults() throws Exception {
		String phone = newPhone();
		// An unregistered phone succeeds with code 200107.
		assertEquals("true 200107 手机未注册！", run("wepi_verification_phone", "mobile", phone));
		assertEquals("checkSmsCode false 手机未验证", run("check_smscode", "mobile", phone, "authCode", md5("123456")));
		// Registering before a code has been checked is refused with 200108. After registering,
		// the same call gives 200106.
		assertEquals("false 200108 账号已存在！", run("register_user", "mobile", phone, "pwd", md5("abc123")));
		assertEquals("getSmsCode true 获取验证码成功!", run("get_smscode", "mobile", phone));
		// A wrong code does not use up the one sent: the right code still passes next.
		assertEquals("checkSmsCode false 你输入的验证码有误", run("check_smscode", "mobile", phone, "authCode", md5("12345x")));
		String code = backend.lastSmsCode(phone);
		assertEquals("checkSmsCode true 验证验证码成功", run("check_smscode", "mobile", phone, "authCode", md5(code), "os", "android"));
		assertEquals("true 0 注册成功！", run("register_user", "mobile", phone, "pwd", md5("abc123"), "realName", phone));
		assertEquals("false 200106 账号已存在！", run("register_user", "mobile", phone, "pwd", md5("abc123")));
		assertEquals("false 200106 手机已注册！", run("wepi_verification_phone", "mobile", phone));
	}

	/** wepi_update_pwd: the stand-in's 0 is success, as ForgotPwdPwdFragment reads it; 200107 (no such user) is not. */
	@Test
	public void updatePwdSucceedsOnZero() throws Exception {
		String phone = newPhone();
		// The password update needs an account (200107 without one) and a checked SMS code (200108
		// without one).
		assertEquals("false 200107 修改密码失败！", run("wepi_update_pwd", "mobile", phone, "pwd", md5("new123")));
		backend.addAccount(phone, "old123", phone);
		assertEquals("false 200108 修改密码失败！", run("wepi_update_pwd", "mobile", phone, "pwd", md5("new123")));
		run("get_smscode", "mobile", phone);
		run("check_smscode", "mobile", phone, "authCode", md5(backend.lastSmsCode(phone)));
		assertEquals("true 0 修改密码成功！", run("wepi_update_pwd", "mobile", phone, "pwd", md5("new123")));
		assertTrue(backend.checkPassword(phone, "new123"));
	}

	@Test
	public void loginResults() throws Exception {
		String phone = newPhone();
		assertEquals("false 用户不存在", run("wepi_login", "username", phone, "password", md5("abc123")));
		backend.addAccount(phone, "abc123", "张三");
		assertEquals("false 您输入的密码错误,请重新输入!", run("wepi_login", "username", phone, "password", md5("abc124")));
		assertEquals("true 登录成功！", run("wepi_login", "username", phone, "password", md5("abc123")));
		// the reply's Base64 realName is decoded; the access server and the header's "from" are kept
		WePiPrefs prefs = WePiPrefs.getGlobalInstance();
		// The reply's realName arrives as Base64 and is stored decoded.
		assertEquals("张三", prefs.getString("LOG_USER_REALNAME", ""));
		assertEquals(backend.baseUrl(), prefs.getString(SPConfig.LOG_REQUEST_URL, ""));
		// HEAD_FROM is "U", lowercase hex, then "@S2001".
		assertTrue(prefs.getString(SPConfig.HEAD_FROM, "").matches("U[0-9a-f]+@S2001"));
	}

	@Test
	public void contentEncodeAndDecode() {
		// Long enough that its Base64 passes 76 characters, where a line-wrapping encoder would
		// break the line.
		String json = "{\"suggestion\":\"【WiFi客户端】网速很快，谢谢！这一段文字足够长，Base64 会超过一行七十六个字符的长度\"}";
		// Base64: the request content is encoded, on one line, only for requestEncode "1"
		Base64EncodeInterceptor b64 = new Base64EncodeInterceptor();
		// The flags are taken up in beforeSence, so each change of config needs a new beforeSence
		// before encodeContent.
		b64.beforeSence(config("1", "1"), new HashMap<String, Object>(), null);
		SceneConfig.WePiRequestBody request = new SceneConfig.WePiRequestBody();
		request.content = json;
		b64.encodeContent(request);
		assertFalse(request.content.contains("\n"));
		assertEquals(json, new String(java.util.Base64.getDecoder().decode(request.content), UTF_8));
		// the reply's content and msg are decoded only when the scene says responseDecode "1"
		assertEquals(json + "|用户不存在", decode(b64, "1", request.content, b64("用户不存在")));
		// With responseDecode "0", both content and msg stay as received.
		assertEquals(request.content + "|" + b64("用户不存在"), decode(b64, "0", request.content, b64("用户不存在")));
		b64.beforeSence(config("0", "0"), new HashMap<String, Object>(), null);
		request.content = json;
		b64.encodeContent(request);
		assertEquals(json, request.content);
		// 3DES: encoded only for requestEncode "1", and decoded back with the same key
		DESedeEncodeInterceptor des = new DESedeEncodeInterceptor();
		des.beforeSence(config("1", "1"), new HashMap<String, Object>(), null);
		request.content = json;
		des.encodeContent(request);
		assertNotEquals(json, request.content);
		assertFalse(request.content.contains("\n"));
		// An empty msg stays empty after decoding.
		assertEquals(json + "|", decode(des, "1", request.content, ""));
		des.beforeSence(config("0", "0"), new HashMap<String, Object>(), null);
		request.content = json;
		des.encodeContent(request);
		assertEquals(json, request.content);
	}

	/** The scene config's ${...} variables: ${loginURL}/${accessURL} and any global pref (e.g. the access server). */
	@Test
	public void urlVariablesOfSceneConfig() throws Exception {
		// cfgMeta is private; it is changed in place, so the scenes run below see these URLs.
		Field f = NetworkSceneProviderImpl.class.getDeclaredField("cfgMeta");
		f.setAccessible(true);
		SceneCfgMetaSet cfg = (SceneCfgMetaSet) f.get(WePiApplication.getNetworkSceneProvider());
		WePiPrefs prefs = WePiPrefs.getGlobalInstance();
		String phone = newPhone();

		// the common address: ${loginURL}, a path the stand-in does not serve
		cfg.accessURL = "${loginURL}";
		// Requests that fall to the common address get HTTP 404 here.
		cfg.loginURL = backend.baseUrl() + "/missing";
		// serverId 2001 goes to the address in the global pref LOG_REQUEST_URL (the access server of the login)
		cfg.serveURLsMapping.put("2001", "${" + SPConfig.LOG_REQUEST_URL + "}");
		prefs.setString(SPConfig.LOG_REQUEST_URL, backend.baseUrl());
		// Success shows the scene went through the 2001 mapping and not the common address.
		assertEquals("true 200107 手机未注册！", run("wepi_verification_phone", "mobile", phone));
		// nobody listens there: the scenes' exception paths
		prefs.setString(SPConfig.LOG_REQUEST_URL, "http://127.0.0.1:1");
		// The two scenes word a failed connection differently.
		assertEquals("false 999 网络异常", run("wepi_verification_phone", "mobile", phone));
		assertEquals("false 网络不通!", run("wepi_login", "username", phone, "password", md5("abc123")));
		// an empty pref falls back to the common address: HTTP 404 is the login's onError
		WePiPrefs.remove(SPConfig.LOG_REQUEST_URL);
		assertEquals("false 登录失败!", run("wepi_login", "username", phone, "password", md5("abc123")));
		cfg.loginURL = backend.baseUrl() + "/";
		assertEquals("false 用户不存在", run("wepi_login", "username", phone, "password", md5("abc123")));
	}

	private static SceneConfig config(String requestEncode, String responseDecode) {
		SceneConfig cfg = new SceneConfig();
		cfg.setRequestEncode(requestEncode);
		cfg.setResponseDecode(responseDecode);
		return cfg;
	}

	private static String decode(ConfigEncodeInterceptor interceptor, String responseDecode, String content, String msg) {
		// requestEncode is always "1"; only responseDecode varies.
		interceptor.beforeSence(config("1", responseDecode), new HashMap<String, Object>(), null);
		SceneConfig.WePiResponseBody body = new SceneConfig.WePiResponseBody();
		body.content = content;
		body.msg = msg;
		interceptor.onResponsedWePiMessage(new HashMap<String, Object>(), null, body);
		// Content and msg are joined with "|", so one assertion checks both.
		return body.content + "|" + body.msg;
	}

	private static String b64(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(UTF_8));
	}
}
