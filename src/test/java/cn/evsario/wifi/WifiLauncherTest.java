/*
 * Robolectric tests of the free-WiFi launcher screen, each starting from a device state built
 * through Robolectric shadows and, where needed, a saved account and a login time in the global
 * prefs. The backend is the one StandInApplication keeps in a static field. Tests that need
 * accounts or SSIDs set them up on it themselves. Each test starts WifiLauncherActivity through
 * Phone, lets its asynchronous work run with Phone.run or Phone.waitFor, and then checks the
 * operation button, the description and tips texts, started services and the backend's online map.
 */
package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.account.component.WifiVerifyActivity;
import cn.evsario.wifi.core.component.WifiLauncherActivity;
import cn.evsario.wifi.config.SPConfig;
import wepi.stub.WePiBackend;

/** J15/J28: the free-WiFi launcher on the device's WiFi state, signing a saved account onto the operator's WiFi. */
@RunWith(RobolectricTestRunner.class)
public class WifiLauncherTest {

	/**
	 * This account is created on the backend only in savedAccountSignsOntoOperatorWifi; the last
	 * test saves it with a wrong password so that its login fails.
	 */
	static final String PHONE = "13800000015";
	static final String PASSWORD = "launch15";

	WePiBackend backend;

	@Before
	public void noAccount() {
		// No account is saved here, so each test that needs one calls savedAccount and adds the
		// backend account itself.
		backend = StandInApplication.backend;
	}

	/** The account the phone remembers (as a login stores it: name and md5 password). */
	static void savedAccount(String phone, String password) {
		WePiPrefs.getGlobalInstance().setString(SPConfig.LOG_USER_NAME, phone);
		// Only the lower-case MD5 hex of the password is stored, in the same form the md5 helper
		// below produces.
		WePiPrefs.getGlobalInstance().setString("USER_PASSWORD_KEY", md5(password));
	}

	static String md5(String text) {
		try {
			// The checked exception from encryptMD5 is rethrown unchecked, so the static helpers
			// and tests need not declare it.
			return cn.evsario.core.tool.MD5.encryptMD5(text).toLowerCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device: WiFi on/off, the SSID it is connected to (null = none), the SSIDs a scan finds. */
	static void wifi(boolean enabled, String connectedSsid, String... scan) {
		Context app = Phone.app();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(enabled);
		// Each call builds a new WifiInfo; with a null SSID it keeps the shadow's defaults and no
		// network id is set.
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (connectedSsid != null) {
			shadowOf(info).setSSID(connectedSsid);
			shadowOf(info).setNetworkId(1);
		}
		shadowOf(wm).setConnectionInfo(info);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : scan) {
			// The BSSID suffix is the list size before the add, so the first result gets
			// 00:11:22:33:44:50 and the second 00:11:22:33:44:51.
			results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:5" + results.size(), "[ESS]", -50, 2412));
		}
		shadowOf(wm).setScanResults(results);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connected SSID the active network is a connected mobile one, so even wifi(false,
		// null) leaves the device online.
		NetworkInfo active = connectedSsid != null
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(active);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean keepAliveStarted() {
		Intent i;
		// getNextStartedService removes each intent it returns, so a later call only sees services
		// started after this one; the loop stops at the first keep-alive intent and leaves any
		// later ones queued.
		while ((i = shadowOf(Phone.app()).getNextStartedService()) != null) {
			if ("CORE_ACTION_WIFI_START_KEEPLIVE".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void wifiOffShowsOpenButton() {
		wifi(false, null);
		WifiLauncherActivity launcher = Phone.start(WifiLauncherActivity.class);
		View button = launcher.findViewById(R.id.tx_wifi_operation);
		assertEquals(launcher.getString(R.string.wifi_btn_turn_on), text(launcher, R.id.tx_wifi_operation));
		assertEquals(View.VISIBLE, button.getVisibility());

		// A click turns WiFi on through WifiManager, and the description then shows the opening
		// text.
		Phone.click(button);
		WifiManager wm = (WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE);
		assertTrue(wm.isWifiEnabled());
		assertEquals(launcher.getString(R.string.wifi_second_title_opening), text(launcher, R.id.tx_wifi_ap_desc));
	}

	@Test
	public void savedAccountSignsOntoOperatorWifi() {
		backend.addAccount(PHONE, PASSWORD, "王五");
		backend.markPaid(PHONE);
		// SSID list version "7" is the value the test later expects in WIFI_SSID_CURRENT_VERSION
		// once fetch_ssid has run.
		backend.setSsids("7", "Mellerex", "Mellerex-2");
		savedAccount(PHONE, PASSWORD);
		wifi(true, "Mellerex", "Mellerex");

		final WifiLauncherActivity launcher = Phone.start(WifiLauncherActivity.class);
		// The login runs off the main thread, so the description is polled for up to ten seconds.
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return launcher.getString(R.string.wifi_second_title_using).equals(text(launcher, R.id.tx_wifi_ap_desc));
			}
		}, 10000));
		assertEquals(View.GONE, launcher.findViewById(R.id.tx_wifi_operation).getVisibility());
		assertEquals("Mellerex", backend.online().get(PHONE));
		assertTrue(keepAliveStarted());
		// fetch_ssid after the login: the phone now holds the backend's SSID list version
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "7".equals(WePiPrefs.getGlobalInstance().getString("WIFI_SSID_CURRENT_VERSION", "0"));
			}
		}, 10000));
	}

	@Test
	public void noSavedAccountOffersSecurityVerify() {
		// No savedAccount call here, so the launcher finds no user name and offers the security
		// verification.
		wifi(true, "Mellerex", "Mellerex");
		WifiLauncherActivity launcher = Phone.start(WifiLauncherActivity.class);
		// Gives the launcher's checks time to settle before the texts are read.
		Phone.run(500);
		View button = launcher.findViewById(R.id.tx_wifi_operation);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(launcher.getString(R.string.wifi_btn_security_verify), text(launcher, R.id.tx_wifi_operation));
		assertEquals(launcher.getString(R.string.wifi_tips_security), text(launcher, R.id.tx_wifi_online_tips));

		Phone.click(button);
		assertTrue(Phone.next() instanceof WifiVerifyActivity);
	}

	@Test
	public void elsewhereSearchesAndOffersSwitch() {
		// The device is on another network while the operator's SSID shows in the scan, which
		// leads to the one-key switch.
		wifi(true, "CoffeeShop", "CoffeeShop", "Mellerex");
		final WifiLauncherActivity launcher = Phone.start(WifiLauncherActivity.class);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return launcher.getString(R.string.wifi_btn_switch_onekey).equals(text(launcher, R.id.tx_wifi_operation))
						&& launcher.findViewById(R.id.tx_wifi_operation).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		assertEquals(launcher.getString(R.string.wifi_tips_login_free), text(launcher, R.id.tx_wifi_online_tips));

		// the switch adds the operator's network and enables it
		Phone.click(launcher.findViewById(R.id.tx_wifi_operation));
		WifiManager wm = (WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE);
		boolean added = false;
		for (android.net.wifi.WifiConfiguration c : wm.getConfiguredNetworks()) {
			// Android stores configured SSIDs wrapped in double quotes, so the match includes
			// them.
			added |= "\"Mellerex\"".equals(c.SSID);
		}
		assertTrue(added);
	}

	@Test
	public void loginWithinTheHourSkipsTheRequestAnOlderOneAsksAgain() {
		// logged onto the WiFi 10 minutes ago: authorised at once, keep-alive only, no request
		savedAccount(PHONE, "not-the-password");
		// A login ten minutes old falls within the hour, so the saved wrong password is never
		// sent.
		WePiPrefs.getGlobalInstance().setLong("FREE_WIFI_LOGIN_TIME", System.currentTimeMillis() - 10 * 60 * 1000);
		wifi(true, "Mellerex", "Mellerex");
		WifiLauncherActivity launcher = Phone.start(WifiLauncherActivity.class);
		assertEquals(launcher.getString(R.string.wifi_second_title_using), text(launcher, R.id.tx_wifi_ap_desc));
		assertTrue(keepAliveStarted());
		// An empty session id shows that no login request was answered.
		assertEquals("", WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_SESSION_ID, ""));

		// two hours ago: the saved account logs in again; a wrong password fails and offers the verification
		WePiPrefs.getGlobalInstance().setLong("FREE_WIFI_LOGIN_TIME", System.currentTimeMillis() - 2 * 60 * 60 * 1000);
		// A new launcher instance is started so that it reads the two-hour-old login time.
		final WifiLauncherActivity again = Phone.start(WifiLauncherActivity.class);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.getString(R.string.wifi_tips_login_fail).equals(text(again, R.id.tx_wifi_online_tips));
			}
		}, 10000));
		assertEquals(again.getString(R.string.wifi_btn_security_verify), text(again, R.id.tx_wifi_operation));
		// The first automatic failure shows no toast; only the retry below shows one.
		assertNull(Phone.toast());
		// retrying from the button arms the one-time failure toast
		Phone.click(again.findViewById(R.id.tx_wifi_operation));
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "WiFi登录失败".equals(Phone.toast());
			}
		}, 10000));
		// The failed logins leave the account out of the backend's online map.
		assertFalse(backend.online().containsKey(PHONE));
	}
}
