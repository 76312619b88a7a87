/*
 * Checks the home tab's WiFi flow with Robolectric: the phone's WiFi is set through shadows (scan
 * results, connection info, active network and the network-change broadcast), a user is signed in
 * through the wepi_login scene, and the status panel is driven by touches and clicks while its
 * status text is polled. The shared WePiBackend supplies accounts, SSID lists, payment state and
 * hotspot types, and records which phone is online on which SSID, so each test checks both the
 * screen and the backend. Before every test the SSID list is reset and PHONE is signed in; a
 * hotspot type changed by one test is restored in a finally block.
 */
package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.evsario.core.component.BannerWebViewActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.Ioc;
import cn.evsario.core.tool.AsyncTask;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.core.component.actionhandler.WifiKeepliveActionHandler;
import cn.evsario.wifi.home.HomeTabActivity;
import wepi.stub.ShadowGifInfoHandle;
import wepi.stub.WePiBackend;

/** J10–J14, J26–J28: the home tab finds, joins and authenticates the operator's WiFi against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")
public class HomeWifiTest {

	/**
	 * The account every test signs in as; setUp adds it again through signIn before each test.
	 */
	static final String PHONE = "13800000004";
	/**
	 * The access point a joined hotspot reports; inRange derives its scan entries from it by
	 * replacing the last character.
	 */
	static final String BSSID = "aa:bb:cc:00:00:04";

	WePiBackend backend;

	@Before
	public void signedIn() throws Exception {
		backend = StandInApplication.backend;
		// Resets the list to version 1 with one entry, since ssidListFollowsTheServer replaces it
		// on the shared backend.
		backend.setSsids("1", "Mellerex");
		signIn(PHONE, "secret04");
	}

	// ---------- the phone's WiFi ----------

	static WifiManager wifi() {
		return (WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE);
	}

	/** Hotspots the radio sees. */
	static void inRange(String... ssids) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		// Hotspot i gets the last character replaced by i: two hotspots get "aa:bb:cc:00:00:00"
		// and "aa:bb:cc:00:00:01"; an index of 10 or more would lengthen the last group.
		for (int i = 0; i < ssids.length; i++) {
			ScanResult r = new ScanResult();
			r.SSID = ssids[i];
			r.BSSID = BSSID.substring(0, BSSID.length() - 1) + i;
			// A capabilities string with no security flags, which Android reads as an open
			// network.
			r.capabilities = "[ESS]";
			list.add(r);
		}
		shadowOf(wifi()).setScanResults(list);
	}

	/** The phone has joined the hotspot and got an address; Android broadcasts the network change. */
	static void joined(String ssid) throws Exception {
		// SSID, BSSID, MAC and address are all set so code reading the connection info sees a
		// complete join.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(BSSID);
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.10.23"));
		shadowOf(wifi()).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// WiFi is made the connected active network before the broadcast, so receivers that query
		// ConnectivityManager see the join.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Phone.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// Runs 10 of scheduler time so the broadcast's receivers execute before the caller goes
		// on.
		Phone.run(10);
	}

	static void signIn(String phone, String password) throws Exception {
		StandInApplication.backend.addAccount(phone, password, "测试用户");
		logIn(phone, password);
	}

	/** Logs in through the wepi_login scene against the stand-in (what the login screen does). */
	static void logIn(String phone, String password) throws Exception {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", phone);
		// The password is sent and stored as its lowercase MD5 hex.
		final String md5 = MD5.encryptMD5(password).toLowerCase();
		params.put("password", md5);
		// The scene runs on its own thread and is joined, so the login and its preference writes
		// are finished before the lines below.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				WePiApplication.getNetworkSceneProvider().loadScene("wepi_login").execute(params);
			}
		});
		t.start();
		t.join();
		// Stores phone and hash as the login screen does after a login, for code that logs in
		// again by itself.
		WePiPrefs.getGlobalInstance().setString("LOG_USER_PHONE", phone);
		WePiPrefs.getGlobalInstance().setString("LOG_USER_PASSWORD", md5);
		// LOG_USER_NAME is written by the scene, so this proves the login went through.
		assertEquals(phone, WePiPrefs.getGlobalInstance().getString("LOG_USER_NAME", ""));
	}

	/** A finger pulls the status body down and lets go. */
	static void pull(View body) {
		long t = SystemClock.uptimeMillis();
		// Down at y=10, moves to 20 and then 80, and lifts there: a 70-pixel downward drag spread
		// over 150 of event time.
		body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 80, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 80, 0));
	}

	/**
	 * A condition for Phone.waitFor that turns true once the status line contains the text; status
	 * supplies the current line as the failure message.
	 */
	static Callable<Boolean> shows(final HomeTabActivity home, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView desc = (TextView) home.findViewById(R.id.wifi_status_desc);
				return desc.getText().toString().contains(text);
			}
		};
	}

	static String status(HomeTabActivity home) {
		return ((TextView) home.findViewById(R.id.wifi_status_desc)).getText().toString();
	}

	static String extra(Intent intent, String name) {
		// String.valueOf turns a missing extra into "null", so a comparison fails instead of
		// throwing; a missing extras bundle still throws.
		return String.valueOf(intent.getExtras().get(name));
	}

	// ---------- jobs ----------

	@Test
	public void homeTabFindsJoinsAndAuthenticatesTheOperatorsWifi() throws Exception {
		// Paid, so the authentication at the end of this test is accepted.
		backend.markPaid(PHONE);
		// false makes the tips mask show on start; the click on its hide button must make it GONE.
		WePiPrefs.getGlobalInstance().setBoolean("WIFI_TIPS_MASK_HIDEN", false);
		// WiFi starts off so the panel first shows the disabled state.
		wifi().setWifiEnabled(false);
		HomeTabActivity home = Phone.start(HomeTabActivity.class);
		assertEquals(3, ((ViewPager) home.findViewById(R.id.jazzyPager)).getAdapter().getCount());
		View mask = home.findViewById(R.id.wifi_tips_mask);
		assertEquals(View.VISIBLE, mask.getVisibility());
		home.findViewById(R.id.wifi_btn_hide_mask).performClick();
		assertEquals(View.GONE, mask.getVisibility());
		assertTrue(status(home), Phone.waitFor(shows(home, "WiFi未开启"), 2000));
		// the company list arrived: no company has authenticated the user, so the name may be changed
		assertTrue(WePiPrefs.getGlobalInstance().getBoolean("IS_MODIFY_NAME", false));
		// a tap on the status body before any drag: the pull-down background bounces back to where it is
		long t = SystemClock.uptimeMillis();
		home.findViewById(R.id.wifi_status_body).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		home.findViewById(R.id.wifi_status_body).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
		// Evaluates the bounce animation at its end time on a 100 by 100 view; a Y translation of
		// 0 means the background ends where it began.
		Animation back = home.findViewById(R.id.wifi_pull_down_bg).getAnimation();
		Transformation end = new Transformation();
		back.initialize(100, 100, 100, 100);
		back.setStartTime(0);
		back.getTransformation(back.getDuration(), end);
		float[] matrix = new float[9];
		end.getMatrix().getValues(matrix);
		assertEquals(0f, matrix[Matrix.MTRANS_Y], 0f);

		// WiFi on, the operator's hotspot in range: pull to refresh searches and finds it
		wifi().setWifiEnabled(true);
		// Two hotspots in range, only the second on the backend's SSID list.
		inRange("CMCC", "Mellerex");
		View body = home.findViewById(R.id.wifi_status_body);
		pull(body);
		// The first pull only scans; the status then asks for a second pull to connect.
		assertTrue(status(home), Phone.waitFor(shows(home, "下拉开始连接"), 5000));
		assertTrue(Phone.texts(home.findViewById(R.id.wifi_found_ap_info)).contains("Mellerex"));

		// pull again: the phone joins it, then the app authenticates at the backend
		pull(body);
		// The second pull starts joining; joined then reports the connection the way Android
		// would.
		assertTrue(status(home), Phone.waitFor(shows(home, "正在连接中"), 2000));
		joined("Mellerex");
		assertTrue(status(home), Phone.waitFor(shows(home, "您正在使用以下微派领航WiFi"), 10000));
		// The backend records the phone as online on that SSID and logs an authentication with
		// error=0.
		assertEquals("Mellerex", backend.online().get(PHONE));
		assertTrue(backend.authLog().contains(PHONE + " Mellerex error=0 "));
	}

	@Test
	public void pauseLogsOutOfTheWifi() throws Exception {
		// a WCL hotspot with the user's free hours left: the panel offers the pause button
		signIn("13800000014", "secret14");
		// 3 * 60 * 60 * 1000 is 10,800,000, three hours in milliseconds.
		backend.startTrial("13800000014", 3 * 60 * 60 * 1000L);
		backend.setHotspotType("Mellerex", WePiBackend.HotspotType.WCL);
		// The hotspot type is backend-wide, so the finally block restores WEPI for the other
		// tests.
		try {
			WePiPrefs.getGlobalInstance().setBoolean("WIFI_TIPS_MASK_HIDEN", true);
			wifi().setWifiEnabled(true);
			// Joined before the home tab starts, so the screen finds the phone already on the
			// hotspot.
			joined("Mellerex");
			HomeTabActivity home = Phone.start(HomeTabActivity.class);
			assertTrue(status(home), Phone.waitFor(shows(home, "正在使用以下云帆畅联WiFi"), 10000));
			View pause = home.findViewById(R.id.wifi_online_op_pause);
			assertTrue(pause.isShown());

			Phone.click(pause);
			assertTrue(status(home), Phone.waitFor(shows(home, "下拉继续使用"), 10000));
			// The pause logged the phone out at the backend as well as on the screen.
			assertNull(backend.online().get("13800000014"));
			// this hotspot is no longer logged in by itself
			assertEquals("Mellerex", WePiPrefs.getGlobalInstance().getString("FREE_WIFI_DISABLE_SSID", ""));
		} finally {
			backend.setHotspotType("Mellerex", WePiBackend.HotspotType.WEPI);
		}
	}

	@Test
	public void unpaidUserSeesWhyAndGetsTheRechargePage() throws Exception {
		// true keeps the tips mask hidden so the status panel is reachable at once.
		WePiPrefs.getGlobalInstance().setBoolean("WIFI_TIPS_MASK_HIDEN", true);
		wifi().setWifiEnabled(true);
		joined("Mellerex");
		HomeTabActivity home = Phone.start(HomeTabActivity.class);
		// This test never calls markPaid; the status reports the expired period and the backend
		// shows the phone offline.
		assertTrue(status(home), Phone.waitFor(shows(home, "使用期已到"), 10000));
		assertNull(backend.online().get(PHONE));
		View recharge = home.findViewById(R.id.wifi_online_recharge_immediately);
		assertEquals(View.VISIBLE, home.findViewById(R.id.wifi_online_info).getVisibility());

		// the payment page: only the intent is checked (its fixed address is never loaded)
		recharge.performClick();
		Intent page = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(BannerWebViewActivity.class.getName(), page.getComponent().getClassName());
		String userId = WePiPrefs.getGlobalInstance().getString("LOG_USER_ID", "");
		// The mac parameter is BSSID without colons in upper case: "aa:bb:cc:00:00:04" becomes
		// "AABBCC000004".
		assertTrue(extra(page, "webUrl").endsWith("?userId=" + userId + "&ssid=Mellerex&mac=AABBCC000004"));
		assertEquals(home.getString(R.string.wifi_entry_title), extra(page, "webTitle"));
	}

	@Test
	public void ssidListFollowsTheServer() throws Exception {
		// The same configurator object is queried after each update, so its matches show the list
		// changing in place.
		SSIDConfigurator ssids = Ioc.get(SSIDConfigurator.class);
		assertFalse(ssids.match("CampusNet"));

		// 540025 on every resume of the home screen: the list file is swapped for the server's
		backend.setSsids("7", "Mellerex", "CampusNet");
		WePiPrefs.getGlobalInstance().setBoolean("WIFI_TIPS_MASK_HIDEN", false);
		Phone.start(HomeTabActivity.class);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Version 7 stored as an int under this key marks the resume-time update as done.
				return WePiPrefs.getGlobalInstance().getInt("FREE_WIFI_SSID_VER", 0) == 7;
			}
		}, 5000));
		assertTrue(ssids.match("CampusNet"));
		// The update leaves a file with the .pre suffix in the app's files directory.
		assertTrue(new File(Phone.app().getFilesDir(), "wifi_ssid_code.cfg.pre").exists());

		// scene fetch_ssid (after login): a newer version replaces the list again
		backend.setSsids("8", "Airport");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				// Reports 7 as the version held, so the backend's version 8 counts as newer.
				params.put("wifiSsidVer", "7");
				WePiApplication.getNetworkSceneProvider().loadScene("fetch_ssid").execute(params);
			}
		});
		t.start();
		t.join();
		// fetch_ssid stores the version as a string under a different key than the resume-time
		// update.
		assertEquals("8", WePiPrefs.getGlobalInstance().getString("WIFI_SSID_CURRENT_VERSION", ""));
		assertTrue(ssids.match("Airport"));
		// The old entry is gone: the list is replaced, not merged.
		assertFalse(ssids.match("CampusNet"));
	}

	@Test
	public void keepAliveAndNotificationFollowTheOperatorsWifi() throws Exception {
		backend.markPaid(PHONE);
		WePiPrefs.getGlobalInstance().setBoolean("NOTIFY_SHOWN", true);
		// -1 is the logged-out mark, so the join below must perform a WiFi login and overwrite it.
		WePiPrefs.getGlobalInstance().setLong("FREE_WIFI_LOGIN_TIME", -1);
		wifi().setWifiEnabled(true);
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		AlarmManager am = (AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE);

		// joining the hotspot: notification, wifi_login scene, then the hourly keep-alive alarm
		joined("Mellerex");
		// Runs the services the join started, one of which posts the notification.
		Phone.runServices();
		assertEquals(1, shadowOf(nm).size());
		assertEquals(Phone.app().getString(R.string.wifi_notify_title),
				shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle());
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll runs pending services again; the condition holds only when that poll
				// ran at least one and exactly one alarm is scheduled.
				return Phone.runServices() > 0 && shadowOf(am).getScheduledAlarms().size() == 1;
			}
		}, 5000));
		assertEquals("Mellerex", backend.online().get(PHONE));
		// A positive login time replaces the -1 set above, recording the login.
		assertTrue(WePiPrefs.getGlobalInstance().getLong("FREE_WIFI_LOGIN_TIME", -1) > 0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
		// 3600000 is one hour in milliseconds, the repeat interval; the alarm's intent carries the
		// WiFi login action.
		assertEquals(3600000L, alarm.interval);
		assertEquals("CORE_ACTION_WIFI_LOGIN", shadowOf(alarm.operation).getSavedIntent().getAction());
		// the join's logins have ended (the cover edge may have run a second one) before the phone leaves
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Reads the app's AsyncTask executor by reflection; idle is measured before
				// runServices, so services started by tasks that just ended still run in the same
				// poll.
				Field executor = AsyncTask.class.getDeclaredField("sExecutor");
				executor.setAccessible(true);
				boolean idle = ((ThreadPoolExecutor) executor.get(null)).getActiveCount() == 0;
				Phone.runServices();
				return idle;
			}
		}, 10000));

		// leaving it: the notification goes and the alarm is cancelled
		ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus the broadcast: the phone has left the hotspot.
		shadowOf(cm).setActiveNetworkInfo(null);
		Phone.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		Phone.run(10);
		Phone.runServices();
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());

		// an alarm the process set before it was restarted: the new process's handler cancels it
		new WifiKeepliveActionHandler().startKeeplive(Phone.app());
		new WifiKeepliveActionHandler().handle(Phone.app(), new Intent("CORE_ACTION_WIFI_CANCLE_KEEPLIVE"));
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
	}
}
