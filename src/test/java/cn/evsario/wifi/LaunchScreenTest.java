/*
 * Tests of the WiFi launch screen against the backend held by StandInApplication. Before each test
 * a fresh account logs in through LoginActivity, and Robolectric's shadows make the phone look
 * connected over WiFi to SSID, so WifiLaunchActivity authenticates on its own once started. Each
 * test sets what the backend knows (paid or not, hotspot type), starts the screen and polls with
 * Phone.waitFor until the screen, the backend's online map or its auth log shows the outcome. The
 * backend is shared between tests, so the hotspot type is put back after each one.
 */
package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.evsario.core.component.BannerWebViewActivity;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.wifi.account.component.LoginActivity;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.connection.component.SearchInsitituteWifiModPwdActivity;
import cn.evsario.wifi.connection.component.WifiLaunchActivity;
import wepi.stub.WePiBackend;

/** J16, J29: the WiFi launch screen authenticates on the operator's SSID; the institute WiFi password change. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

	private static final String SSID = "Mellerex";
	private static final String BSSID = "0a:1b:2c:3d:4e:5f";

	private WePiBackend backend;
	private String phone;

	@Before
	public void loggedInOnOperatorWifi() throws Exception {
		backend = StandInApplication.backend;
		// A phone number that differs per run: "139" plus the nanosecond clock modulo 10^8,
		// zero-padded to eight digits. For example, 123456789012 gives 56789012 and so
		// 13956789012.
		phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		backend.addAccount(phone, "secret88", "李四");

		// The login screen gets phone and password as extras, so a click on its login button is
		// all that is needed.
		Intent login = new Intent(Phone.app(), LoginActivity.class).putExtra("phone", phone).putExtra("pwd", "secret88");
		Phone.start(LoginActivity.class, login).findViewById(R.id.loginButton).performClick();
		// Login counts as done once a user id is stored in the global prefs. It completes off the
		// click, hence polling for up to 10 s.
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_ID, "").isEmpty();
			}
		}, 10000));
		// Drops the activities started during login, so getNextStartedActivity in the tests
		// returns only what the launch screen starts.
		shadowOf(Phone.app()).clearNextStartedActivities();

		WifiManager wm = (WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(info).setBSSID(BSSID);
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 10}));
		shadowOf(info).setRssi(-50);
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void plainHotspot() {
		// A hotspot type set by one test would otherwise carry over to later tests through the
		// shared backend.
		backend.setHotspotType(SSID, WePiBackend.HotspotType.WEPI);
	}

	/**
	 * Returns true once any visible TextView in the activity's window shows the text, polling for
	 * up to 10 s. Phone.texts joins all texts, so the text is matched as a substring.
	 */
	private static boolean shows(final Activity activity, final String text) {
		return Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Phone.texts(activity.getWindow().getDecorView()).contains(text);
			}
		}, 10000);
	}

	/** The client reports each authentication result (540007) after showing it. */
	private boolean reported(final String entry) {
		// Entries read "phone SSID error=N message". The match is a substring, so a trailing space
		// after the error code leaves the message open.
		return Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.authLog().contains(entry);
			}
		}, 10000);
	}

	@Test
	public void onOperatorSsidThePaidUserIsOnlineWithoutTouchingAButton() {
		backend.markPaid(phone);
		WifiLaunchActivity screen = Phone.start(WifiLaunchActivity.class);
		// A paid user needs no click: the screen reaches the connected text and the backend lists
		// the phone online on SSID.
		assertTrue(shows(screen, screen.getString(R.string.wifi_nine_st_connected)));
		assertEquals(SSID, backend.online().get(phone));
		assertTrue(reported(phone + " " + SSID + " error=0 "));
		assertEquals(View.GONE, screen.findViewById(R.id.tx_wifi_operation).getVisibility());
		// Phone.screen doubles as the failure message, so a missing expiry notice prints
		// everything the screen shows.
		assertTrue(Phone.screen(screen), Phone.screen(screen).contains("天到期，请及时充值"));
	}

	@Test
	public void unpaidUserGetsTheRechargePanelWhichOpensThePaymentPage() {
		// Without markPaid the backend refuses the WiFi login with error=1, and the charge panel
		// fragment must become visible instead.
		WifiLaunchActivity screen = Phone.start(WifiLaunchActivity.class);
		final Fragment panel = screen.getSupportFragmentManager().findFragmentById(R.id.wifi_charged_info_view);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return panel.isVisible();
			}
		}, 10000));
		assertNull(backend.online().get(phone));
		assertTrue(reported(phone + " " + SSID + " error=1 服务端返回wifi登陆失败"));
		assertEquals(View.GONE, screen.findViewById(R.id.tx_wifi_operation).getVisibility());

		panel.getView().findViewById(R.id.wifi_btn_recharge).performClick();
		// This holds only the recharge click's intent because setup cleared the intents started
		// during login.
		Intent pay = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(BannerWebViewActivity.class.getName(), pay.getComponent().getClassName());
		String userId = WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_ID, "");
		// The mac parameter is BSSID in upper case without colons: 0a:1b:2c:3d:4e:5f becomes
		// 0A1B2C3D4E5F. The userId is the one stored at login.
		assertTrue(pay.getStringExtra("webUrl"), pay.getStringExtra("webUrl").endsWith("?userId=" + userId + "&ssid=" + SSID + "&mac=0A1B2C3D4E5F"));
	}

	@Test
	public void instituteWifiPasswordIsChangedFromTheLaunchScreen() {
		backend.markPaid(phone);
		// An institute hotspot makes the forget-password link appear once the screen's checks have
		// run. plainHotspot resets the type afterwards.
		backend.setHotspotType(SSID, WePiBackend.HotspotType.INSTITUTE);
		WifiLaunchActivity screen = Phone.start(WifiLaunchActivity.class);
		final View link = screen.findViewById(R.id.forget_wifi_pwd);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return link.getVisibility() == View.VISIBLE;
			}
		}, 10000));

		link.performClick();
		// Phone.next builds the activity named by the intent the link started.
		Activity modPwd = Phone.next();
		assertTrue(modPwd instanceof SearchInsitituteWifiModPwdActivity);
		((EditTextControlView) modPwd.findViewById(R.id.insititute_new_pwd1)).setText("campus2016");
		((EditTextControlView) modPwd.findViewById(R.id.insititute_new_pwd2)).setText("campus2016");
		// Both fields hold the same new password; the right action-bar button saves it.
		modPwd.getWindow().getDecorView().findViewById(R.id.right_ab_btn).performClick();

		// Success shows as this toast, after which the backend must hold the new password and the
		// screen must be finishing.
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "修改密码成功！".equals(Phone.toast());
			}
		}, 10000));
		assertEquals("campus2016", backend.institutePassword(phone));
		assertTrue(modPwd.isFinishing());
	}
}
