package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.evsario.core.container.Ioc;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.connection.controller.WiFiConnectionManager;
import cn.evsario.wifi.connection.controller.WiFiStatusManager;
import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.WifiAuthState;
import cn.evsario.wifi.connection.model.event.WiFiAuthCompletedEvent;
import cn.evsario.wifi.connection.model.event.WiFiAuthRejectedEvent;
import cn.evsario.wifi.connection.model.event.WiFiAuthStartedEvent;
import cn.evsario.wifi.connection.model.event.WiFiLogoutEvent;
import cn.evsario.wifi.connection.model.event.WiFiNotMatchedEvent;
import cn.evsario.wifi.connection.model.event.WiFiSearchCompletedEvent;
import de.greenrobot.event.EventBus;
import wepi.stub.ShadowGifInfoHandle;
import wepi.stub.WePiBackend;
import wepi.stub.WePiBackend.HotspotType;
import wepi.stub.WePiBackend.PortalMode;

/** The rules J11/J12 rest on: what each backend answer makes of the WiFi login, SSID matching, status transitions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")
public class WifiAuthRulesTest {

	static final String PHONE = HomeWifiTest.PHONE;
	WePiBackend backend;

	/**
	 * Each test starts from this backend state. "CMCC" is not listed, so the backend answers it
	 * 200119. Mellerex has no type set, so it counts as the backend's own hotspot. The tests
	 * expect the signed-in account to start unpaid.
	 */
	@Before
	public void signedInOnWifi() throws Exception {
		backend = StandInApplication.backend;
		backend.setSsids("1", "Mellerex", "SmartNet", "Campus", "PublicNet");
		backend.setHotspotType("SmartNet", HotspotType.SMART);
		backend.setHotspotType("Campus", HotspotType.INSTITUTE);
		backend.setHotspotType("PublicNet", HotspotType.COMMON);
		backend.setPortal(PortalMode.ONLINE);
		HomeWifiTest.signIn(PHONE, "secret04");
		HomeWifiTest.wifi().setWifiEnabled(true);
	}

	/** Runs the WiFi login the home tab starts (WiFiConnectionManager → FreeWifiService) and returns its outcome. */
	static WifiAuthState auth(String ssid) throws Exception {
		HomeWifiTest.joined(ssid);
		// Stale results are cleared first. Otherwise the wait below could end at once on an
		// earlier call's outcome.
		EventBus.getDefault().removeAllStickyEvents();
		WiFiConnectionManager wcm = Ioc.get(WiFiConnectionManager.class);
		wcm.initWiFiActionExecutor();
		wcm.resetUserInfo();
		assertTrue(wcm.executeWiFiOnlineAction());
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return EventBus.getDefault().getStickyEvent(WiFiAuthCompletedEvent.class) != null
						|| EventBus.getDefault().getStickyEvent(WiFiAuthRejectedEvent.class) != null;
			}
		}, 20000));
		// Both events were cleared before the action, so whichever is present is this login's
		// outcome. A completed event wins.
		WiFiAuthCompletedEvent ok = EventBus.getDefault().getStickyEvent(WiFiAuthCompletedEvent.class);
		return ok != null ? ok.authState : EventBus.getDefault().getStickyEvent(WiFiAuthRejectedEvent.class).authState;
	}

	/**
	 * The value is kept per user, under LOG_USER_ID. The default -2 is neither value the tests
	 * expect a login to write (0 or -1), so a missing key cannot pass those checks.
	 */
	static long loginTime() {
		String userId = WePiPrefs.getGlobalInstance().getString("LOG_USER_ID", "");
		return BaseSharedPreferences.getInstance(Phone.app()).getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -2L);
	}

	@Test
	public void resultCodesOfTheOperatorsHotspot() throws Exception {
		final WePiBackend backend = this.backend;
		// 200119: not the operator's SSID, or not paid
		assertFalse(auth("CMCC").isAuth);
		WifiAuthState unpaid = auth("Mellerex");
		assertFalse(unpaid.isAuth);
		assertTrue(unpaid.isInValidOrder());
		assertEquals(0L, loginTime());
		// each outcome is reported to the backend (540007)
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.authLog().contains(PHONE + " Mellerex error=1 服务端返回wifi登陆失败");
			}
		}, 5000));

		// 200125: a public hotspot's common page is a failure too
		assertFalse(auth("PublicNet").isAuth);

		// trial, then paid: 0
		backend.startTrial(PHONE, 3600000L);
		// The account is unpaid and a one-hour trial is running, so the backend sends isTrial 1.
		WifiAuthState trial = auth("Mellerex");
		assertTrue(trial.isValidTrial());
		// The backend counts a trial only after paidUntil has passed, so a payment turns isTrial
		// to 0.
		backend.markPaid(PHONE);
		WifiAuthState paid = auth("Mellerex");
		assertTrue(paid.isValidOrder());
		assertTrue(loginTime() > 0);
		// The backend records a phone as online only when it answers 0, that is, for its own
		// hotspots.
		assertEquals("Mellerex", backend.online().get(PHONE));

		// 200128: the reason comes from the error-code table
		backend.suspend(PHONE);
		// The block is checked before payment, so a paid user is refused with 200128 too.
		WifiAuthState blocked = auth("Mellerex");
		assertFalse(blocked.isAuth);
		Properties table = new Properties();
		table.load(new InputStreamReader(Phone.app().getAssets().open("msg.txt"), "UTF-8"));
		assertEquals(table.getProperty("200128"), blocked.message);
	}

	@Test
	public void smartWifiNeedsPaymentThenLogsInAtTheGateway() throws Exception {
		backend.startPortal();
		// setPortal also closes the gateway again. That is why it is repeated before each SmartNet
		// login that must pass the gateway.
		backend.setPortal(PortalMode.GATEWAY);
		// 200124 unpaid: recharge needed, the gateway is not asked
		assertFalse(auth("SmartNet").isAuth);
		assertEquals(2, WePiPrefs.getGlobalInstance().getInt("FREE_WIFI_NEED_PAY", -1));

		// 200124 on trial / paid: appRegister, token, wifidog auth, token report
		backend.startTrial(PHONE, 3600000L);
		assertTrue(auth("SmartNet").isValidTrial());
		// Only the token report writes "smart:" + token, so this proves the report reached the
		// backend.
		assertTrue(backend.online().get(PHONE).startsWith("smart:"));
		backend.markPaid(PHONE);
		backend.setPortal(PortalMode.GATEWAY);
		assertTrue(auth("SmartNet").isValidOrder());
		assertEquals("smart", BaseSharedPreferences.getInstance(Phone.app()).getStringByUserId(
				WePiPrefs.getGlobalInstance().getString("LOG_USER_ID", ""), "FREE_WIFI_TYPE", ""));

		// an expired session refuses the token report; the gateway login still stands
		WePiPrefs.getGlobalInstance().setString("LOG_SESSION_ID", "expired");
		backend.setPortal(PortalMode.GATEWAY);
		assertTrue(auth("SmartNet").isValidOrder());
	}

	@Test
	public void instituteWifiLogsInThroughDrCom() throws Exception {
		backend.startPortal();
		backend.setPortal(PortalMode.DRCOM);
		// Payment is needed here: an unpaid user is refused with 200119 before the backend reaches
		// the answer that registers the device.
		backend.markPaid(PHONE);
		// 200127: the Dr.COM login page answers "_3.htm" for a device the backend registered
		assertTrue(auth("Campus").isValidOrder());
		String account = WePiPrefs.getGlobalInstance().getString("LOG_USER_NAME", "");
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(Phone.app());
		// These values are keyed by LOG_USER_NAME, not by LOG_USER_ID as the login time is.
		assertEquals(HomeWifiTest.BSSID, sp.getStringByUserId(account, "WIFI_SEARCH_INSTITUTE.BSSID", null));
		// No institute password was set, so the backend sends isDefaultPwd 1.
		assertTrue(sp.getBooleanByUserId(account, "WIFI_SEARCH_INSTITUTE.ISDEFAULTPWD", false));
	}

	@Test
	public void replyWithoutATabAbortsTheLogin() throws Exception {
		backend.markPaid(PHONE);
		// This is a static setting shared by the whole JVM. The finally block restores it, so a
		// failed assertion does not leave later tests pointed at the terms page.
		String url = cn.evsario.wifi.config.Config.REQUEST_URL;
		// a server that answers a page instead of a message
		cn.evsario.wifi.config.Config.REQUEST_URL = backend.baseUrl() + "/wepi/xieyi/terms.html";
		try {
			WifiAuthState aborted = auth("Mellerex");
			assertFalse(aborted.isAuth);
			assertNull(aborted.message);
			// -1, not the unset -2: the aborted login writes this value itself.
			assertEquals(-1L, loginTime());
		} finally {
			cn.evsario.wifi.config.Config.REQUEST_URL = url;
		}
	}

	@Test
	public void ssidMatching() throws Exception {
		WiFiConnViewModel vm = new WiFiConnViewModel(Phone.app());
		// connected: the SSID list file or the fixed "Mellerex"
		HomeWifiTest.joined("114 Free");
		assertEquals("114 Free", vm.checkConnectedWePiWiFi());
		HomeWifiTest.joined("CMCC");
		assertNull(vm.checkConnectedWePiWiFi());
		// scanned: the first listed SSID is the one to join; none listed = not matched
		assertTrue(vm.matchSSID(new WiFiSearchCompletedEvent(Arrays.asList("CMCC", "\"Mellerex\"", "114 Free"))));
		assertEquals("114 Free", vm.getFoundSSID());
		assertFalse(vm.matchSSID(new WiFiSearchCompletedEvent(Arrays.asList("CMCC", "ChinaNet"))));
		assertFalse(vm.matchSSID(new WiFiAuthStartedEvent()));
	}

	@Test
	public void statusTransitions() throws Exception {
		WiFiStatusManager wsm = Ioc.get(WiFiStatusManager.class);
		final WiFiConnViewModel vm = new WiFiConnViewModel(Phone.app());
		wsm.setViewModel(vm);
		wsm.defineStatus();
		// WiFi goes off before the initial status is applied, so the first status is "WiFi未开启".
		HomeWifiTest.wifi().setWifiEnabled(false);
		wsm.startTransit("InitialStatus");
		wsm.attachWiFiEvent();
		wsm.applyStatus();
		Phone.run(100);
		assertTrue(vm.getStatusDesc().toString().contains("WiFi未开启"));

		// an event without a rule for the current status changes nothing
		EventBus.getDefault().post(new WiFiNotMatchedEvent());
		Phone.run(100);
		assertTrue(vm.getStatusDesc().toString().contains("WiFi未开启"));

		// connected to the operator's WiFi while WiFi comes on: connected → authenticating → rejected
		HomeWifiTest.wifi().setWifiEnabled(true);
		// No portal is started and the account is unpaid, so the login ends rejected.
		HomeWifiTest.joined("Mellerex");
		wsm.handlePullReleaseAction(null, null);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return String.valueOf(vm.getStatusDesc()).contains("使用期已到");
			}
		}, 20000));
		assertFalse(vm.isShowPauseBtnInPanel());
		assertTrue(vm.isShowRechargeBtnInPanel());

		// rejected for an expired order: pulling does not retry; a logout event leads back to connected
		assertFalse(rejectedPullRetries(wsm));
		EventBus.getDefault().post(new WiFiLogoutEvent());
		Phone.run(100);
		assertTrue(String.valueOf(vm.getStatusDesc()).contains("热点连接成功"));
	}

	static boolean rejectedPullRetries(WiFiStatusManager wsm) {
		// The started event is removed first, so only a login begun by this pull counts.
		EventBus.getDefault().removeStickyEvent(WiFiAuthStartedEvent.class);
		wsm.handlePullReleaseAction(null, null);
		Phone.run(100);
		return EventBus.getDefault().getStickyEvent(WiFiAuthStartedEvent.class) != null;
	}
}
