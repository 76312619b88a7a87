package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.NetSceneUtils;
import cn.evsario.wifi.account.component.MyAccountActivity;
import cn.evsario.wifi.account.component.SettingPassword;
import cn.evsario.wifi.account.component.WifiVerifyActivity;
import cn.evsario.wifi.account.component.WifiVerifySmsActivity;
import cn.evsario.wifi.account.component.WifiVerifyWepiActivity;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.core.component.WifiLauncherActivity;
import wepi.stub.SmsInbox;
import wepi.stub.WePiBackend;

/** J17–J19: WiFi security verification (SMS code or WePi password), my account, setting the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

	static final String LAUNCHER = ".core.component.WifiLauncherActivity";
	/**
	 * Static, so it persists across tests; ++phones makes the first number 13900000001.
	 */
	static int phones = 0;

	WePiBackend backend;
	/**
	 * A new instance per test starts this empty, but no listener is removed after a test.
	 */
	final List<String> outbox = new ArrayList<String>();

	@Before
	public void setUp() {
		backend = StandInApplication.backend;
		SmsInbox.register();
		backend.setSmsListener(new WePiBackend.SmsListener() {
			@Override
			public void onSms(String phone, String body) {
				synchronized (outbox) {
					outbox.add(body);
				}
			}
		});
	}

	/** A phone number of its own for each test (the stand-in keeps its accounts for the JVM). */
	static String newPhone() {
		return String.format("1390000%04d", ++phones);
	}

	/** An account the backend knows, logged in on the phone as the login screen leaves it (wepi_login). */
	String loggedIn(String phone, String password) {
		backend.addAccount(phone, password, "赵六");
		WifiLauncherTest.savedAccount(phone, password);
		inBackground(new Runnable() {
			public void run() {
				// The true flag is passed through as it stands.
				NetSceneUtils.executeWePiLoginScene(WePiApplication.getNetworkSceneProvider(), true);
			}
		});
		// After the login scene USER_NAME_KEY holds the phone; the tests for the account screens
		// rely on that.
		assertEquals(phone, WePiPrefs.getGlobalInstance().getString("USER_NAME_KEY", ""));
		return phone;
	}

	/** Network scenes refuse the main thread: runs one on a worker thread and waits for it. */
	static void inBackground(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		try {
			// join gives up after 10 s even if the scene is still running; the caller's assertions
			// then catch a login that did not finish.
			t.join(10000);
		} catch (InterruptedException e) {
			// Rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		Phone.run(100);
	}

	static void type(Activity a, int id, String text) {
		((EditTextControlView) a.findViewById(id)).getEditText().setText(text);
	}

	static String field(Activity a, int id) {
		return ((EditTextControlView) a.findViewById(id)).getText();
	}

	static Button rightBtn(Activity a) {
		return (Button) a.findViewById(R.id.right_ab_btn);
	}

	static boolean waitForNext(final String name) {
		return Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(Phone.nextName());
			}
		}, 10000);
	}

	static boolean waitForToast(final String text) {
		return Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(Phone.toast());
			}
		}, 10000);
	}

	/** The SMS the backend sent arrives in the inbox (the screen waiting for it is open). */
	void smsArrives() {
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (outbox) {
					return !outbox.isEmpty();
				}
			}
		}, 10000));
		String body;
		synchronized (outbox) {
			body = outbox.remove(0);
		}
		SmsInbox.deliver(Phone.app(), WePiBackend.SMS_SENDER, body);
		// Gives the screen time to put the code into its field before the caller reads it.
		Phone.run(100);
	}

	/** The verification screen with the phone typed in and its choice menu open. */
	WifiVerifyActivity verifyMenu(String phone) {
		WifiVerifyActivity verify = Phone.start(WifiVerifyActivity.class);
		Button next = rightBtn(verify);
		// One digit short, for example 3900000001, keeps the next button off. The full eleven
		// digits turn it on.
		type(verify, R.id.user_text_etcv, phone.substring(1));
		assertFalse(next.isEnabled());
		type(verify, R.id.user_text_etcv, phone);
		assertTrue(next.isEnabled());
		Phone.click(next);
		assertTrue(Phone.texts(Phone.topWindow()).contains(verify.getString(R.string.wifi_verify_pop_menu_info)));
		return verify;
	}

	WifiVerifySmsActivity smsScreen(String from) {
		assertTrue(waitForNext(".account.component.WifiVerifySmsActivity"));
		WifiVerifySmsActivity sms = (WifiVerifySmsActivity) Phone.next();
		// inPageMark names the screen the SMS screen came from. Back on it returns there (see
		// verificationMarkRoutesBack).
		assertEquals(from, sms.getIntent().getStringExtra("inPageMark"));
		return sms;
	}

	/** The verification menu's 短信验证码验证 for the phone: the SMS screen it opens. */
	WifiVerifySmsActivity smsVerification(String phone) {
		WifiVerifyActivity verify = verifyMenu(phone);
		assertTrue(Phone.clickText(Phone.topWindow(), verify.getString(R.string.wifi_verify_way_sms)));
		return smsScreen("WifiVerifyActivity");
	}

	@Test
	public void launcherUserVerifiesBySmsCode() {
		String phone = newPhone();
		backend.addAccount(phone, "smspass1", "吴九");
		backend.markPaid(phone);
		WifiLauncherTest.wifi(true, "Mellerex", "Mellerex");
		WifiLauncherActivity launcher = Phone.start(WifiLauncherActivity.class);
		Phone.run(300);
		Phone.click(launcher.findViewById(R.id.tx_wifi_operation));
		assertEquals(".account.component.WifiVerifyActivity", Phone.nextName());
		Phone.next();

		WifiVerifySmsActivity sms = smsVerification(phone);
		// the 60 s countdown before another code may be asked for
		assertTrue(Phone.texts(sms.getWindow().getDecorView()).contains("60秒后可重新获取验证码"));
		Phone.run(1000);
		assertTrue(Phone.texts(sms.getWindow().getDecorView()).contains("59秒后可重新获取验证码"));
		assertFalse(rightBtn(sms).isEnabled());

		smsArrives();
		String first = backend.lastSmsCode(phone);
		assertEquals(first, field(sms, R.id.auth_code_ex));
		// after the countdown another code may be asked for; it replaces the first
		View again = sms.findViewById(R.id.registrationauthcode_newcode_btn);
		// The button for a new code stays hidden for the whole countdown and appears once it ends.
		assertEquals(View.GONE, again.getVisibility());
		Phone.run(60000);
		assertEquals(View.VISIBLE, again.getVisibility());
		Phone.click(again);
		final TextView countdown = (TextView) sms.findViewById(R.id.registrationauthcode_newcode_tv);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "60秒后可重新获取验证码".equals(countdown.getText().toString());
			}
		}, 10000));
		smsArrives();
		// The field holds the newer code, not the first one.
		assertEquals(backend.lastSmsCode(phone), field(sms, R.id.auth_code_ex));
		Phone.run(1000);
		assertTrue(Phone.texts(sms.getWindow().getDecorView()).contains("59秒后可重新获取验证码"));
		assertEquals(View.GONE, again.getVisibility());
		Phone.click(rightBtn(sms));
		assertTrue(waitForNext(LAUNCHER));

		// the code signed the phone in: the launcher puts the account it saved onto the operator's WiFi
		backOnLauncherSignsOnto("Mellerex", phone);

		// exit after a code login: an account whose password never changed sets one first
		MyAccountActivity account = Phone.start(MyAccountActivity.class);
		Phone.click(account.findViewById(R.id.exit));
		assertTrue(Phone.clickText(Phone.topWindow(), "退出登录"));
		assertTrue(waitForNext(".account.component.SettingPassword"));
		// This screen reads the key "inPageMake", spelled unlike the SMS screen's "inPageMark";
		// each screen must get the one it reads.
		assertEquals("MyAccountActivity", Phone.next().getIntent().getStringExtra("inPageMake"));
	}

	@Test
	public void wepiPasswordVerificationSignsOntoWifi() {
		String phone = newPhone();
		backend.addAccount(phone, "secret77", "孙七");
		backend.markPaid(phone);
		WifiLauncherTest.wifi(true, "Mellerex", "Mellerex");

		WifiVerifyActivity verify = verifyMenu(phone);
		assertTrue(Phone.clickText(Phone.topWindow(), verify.getString(R.string.wifi_verify_way_wepi)));
		WifiVerifyWepiActivity wepi = (WifiVerifyWepiActivity) Phone.next();
		type(wepi, R.id.pas_text_etcv, "secre");
		assertFalse(rightBtn(wepi).isEnabled());
		type(wepi, R.id.pas_text_etcv, "secret77");
		Phone.click(rightBtn(wepi));
		assertTrue(waitForNext(LAUNCHER));

		// back on the launcher the account now saved signs onto the operator's WiFi
		backOnLauncherSignsOnto("Mellerex", phone);
	}

	/** The launcher the app opened shows the WiFi in use, and the backend counts the phone online there. */
	void backOnLauncherSignsOnto(String ssid, String phone) {
		final WifiLauncherActivity launcher = (WifiLauncherActivity) Phone.next();
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return launcher.getString(R.string.wifi_second_title_using)
						.equals(((TextView) launcher.findViewById(R.id.tx_wifi_ap_desc)).getText().toString());
			}
		}, 10000));
		// The backend's online map is keyed by phone and holds the SSID the phone signed onto.
		assertEquals(ssid, backend.online().get(phone));
	}

	@Test
	public void wrongCodeAndWrongPasswordGiveTheirMessages() {
		String phone = newPhone();
		backend.addAccount(phone, "right-one", "周八");
		WifiVerifySmsActivity sms = smsVerification(phone);
		// Any code that differs from the real one works. If the real code is 000000, 111111 is
		// used.
		String wrong = backend.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
		type(sms, R.id.auth_code_ex, wrong);
		Phone.click(rightBtn(sms));
		assertTrue(waitForToast("您输入的验证码有误,请重新输入!"));
		assertNull(Phone.nextName());
		assertEquals("", WePiPrefs.getGlobalInstance().getString("USER_NAME_KEY", ""));

		// the right code for a phone with no account: the code login is refused
		synchronized (outbox) {
			// Drops the first phone's unused text. Otherwise smsArrives, which takes the oldest,
			// would deliver it to the second phone's screen.
			outbox.clear();
		}
		sms = smsVerification(newPhone());
		smsArrives();
		Phone.click(rightBtn(sms));
		assertTrue(waitForToast("用户不存在"));
		assertNull(Phone.nextName());
		// A refused code login leaves the SMS screen open for another try.
		assertFalse(sms.isFinishing());
		assertEquals("", WePiPrefs.getGlobalInstance().getString("USER_NAME_KEY", ""));

		Intent i = new Intent(Phone.app(), WifiVerifyWepiActivity.class).putExtra("wifiVerifyUserAccount", phone);
		WifiVerifyWepiActivity wepi = Phone.start(WifiVerifyWepiActivity.class, i);
		type(wepi, R.id.pas_text_etcv, "wrong-one");
		Phone.click(rightBtn(wepi));
		assertTrue(waitForToast("您输入的密码错误,请重新输入!"));
		assertNull(Phone.nextName());
	}

	@Test
	public void myAccountSetsPasswordBySmsThenExitLogsOut() {
		String phone = loggedIn(newPhone(), "oldpass1");
		MyAccountActivity account = Phone.start(MyAccountActivity.class);
		String shown = Phone.texts(account.getWindow().getDecorView());
		assertTrue(shown.contains(phone));
		assertTrue(shown.contains("赵六"));
		// The avatar shows a character of the real name; for 赵六 it is 六.
		assertEquals("六", ((TextView) account.findViewById(R.id.iv_myinfo_photo)).getText().toString());

		Phone.click(account.findViewById(R.id.setting_paw));
		WifiVerifySmsActivity sms = smsScreen("MyAccountActivity");
		smsArrives();
		Phone.click(rightBtn(sms));
		assertTrue(waitForNext(".account.component.SettingPassword"));
		SettingPassword setting = (SettingPassword) Phone.next();
		type(setting, R.id.pwd_newpwd, "newpass2");
		type(setting, R.id.again_pwd_newpwd, "newpass2");
		Phone.click(rightBtn(setting));
		assertTrue(waitForNext(".account.component.MyAccountActivity"));
		assertEquals("修改密码成功!", Phone.toast());
		assertTrue(backend.checkPassword(phone, "newpass2"));
		// The phone keeps the md5 of the new password under USER_PASSWORD_KEY.
		assertEquals(WifiLauncherTest.md5("newpass2"), WePiPrefs.getGlobalInstance().getString("USER_PASSWORD_KEY", ""));

		// exit after the code login: the password changed since, so it logs in again and out
		account = (MyAccountActivity) Phone.next();
		Phone.click(account.findViewById(R.id.exit));
		assertTrue(Phone.clickText(Phone.topWindow(), "退出登录"));
		assertTrue(waitForNext(LAUNCHER));
		assertEquals("", WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_NAME, ""));
	}

	@Test
	public void settingPasswordFromMyAccountLogsOutToLauncher() {
		String phone = loggedIn(newPhone(), "oldpass3");
		Intent i = new Intent(Phone.app(), SettingPassword.class).putExtra("inPageMake", "MyAccountActivity");
		SettingPassword setting = Phone.start(SettingPassword.class, i);
		assertEquals("设置微派密码", setting.getTitle().toString());
		type(setting, R.id.pwd_newpwd, "newpass3");
		type(setting, R.id.again_pwd_newpwd, "newpass3");
		Phone.click(rightBtn(setting));
		assertTrue(waitForNext(LAUNCHER));
		assertTrue(backend.checkPassword(phone, "newpass3"));
		assertEquals("", WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_NAME, ""));
	}

	@Test
	public void exitLogsOutToLauncher() {
		String phone = loggedIn(newPhone(), "exitpass");
		backend.markPaid(phone);
		WifiLauncherTest.wifi(true, "Mellerex", "Mellerex");
		inBackground(new Runnable() {
			public void run() {
				NetSceneUtils.executeWifiLoginScene(WePiApplication.getNetworkSceneProvider());
			}
		});
		assertEquals("Mellerex", backend.online().get(phone));

		MyAccountActivity account = Phone.start(MyAccountActivity.class);
		Phone.click(account.findViewById(R.id.exit));
		assertTrue(Phone.clickText(Phone.topWindow(), "退出登录"));
		assertTrue(waitForNext(LAUNCHER));
		assertFalse(backend.online().containsKey(phone));
		assertEquals("", WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_NAME, ""));
		// Exit marks the WiFi login as logged out with -1, as wifi_logout does after an automatic
		// login.
		assertEquals(-1, WePiPrefs.getGlobalInstance().getLong("FREE_WIFI_LOGIN_TIME", 0));
	}

	@Test
	public void passwordRules() {
		String phone = loggedIn(newPhone(), "rulepass");
		SettingPassword setting = Phone.start(SettingPassword.class);
		Button ok = rightBtn(setting);
		type(setting, R.id.pwd_newpwd, "12345");
		type(setting, R.id.again_pwd_newpwd, "12345");
		// Five characters are below the 6–16 range. The button is off, yet a direct performClick
		// still gets the length message from the click handler.
		assertFalse(ok.isEnabled());
		ok.performClick();
		assertEquals("密码长度最低不少于6位最高不多于16位，请重新输入", Phone.toast());
		type(setting, R.id.pwd_newpwd, "123456");
		type(setting, R.id.again_pwd_newpwd, "1234567");
		// Length alone turns the button on; the match between the two fields is checked only on
		// click.
		assertTrue(ok.isEnabled());
		Phone.click(ok);
		assertEquals("两次输入的新密码不一致，请重新输入", Phone.toast());

		// the stand-in checks the old password the phone holds
		WePiPrefs.getGlobalInstance().setString("USER_PASSWORD_KEY", WifiLauncherTest.md5("not-the-old-one"));
		type(setting, R.id.again_pwd_newpwd, "123456");
		Phone.click(ok);
		assertTrue(waitForToast("修改密码失败!"));
		assertNull(Phone.nextName());
		// The failed change leaves the old password in place on the backend.
		assertTrue(backend.checkPassword(phone, "rulepass"));
	}

	@Test
	public void verificationMarkRoutesBack() {
		String phone = newPhone();
		Intent fromVerify = new Intent(Phone.app(), WifiVerifySmsActivity.class).putExtra("wifiVerifyUserAccount", phone)
				.putExtra("inPageMark", "WifiVerifyActivity");
		WifiVerifySmsActivity sms = Phone.start(WifiVerifySmsActivity.class, fromVerify);
		sms.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		WifiVerifyActivity verify = (WifiVerifyActivity) Phone.next();
		assertEquals(phone, field(verify, R.id.user_text_etcv));

		// Copies the account extra and changes only the mark, so the two runs differ in where back
		// leads.
		Intent fromAccount = new Intent(fromVerify).putExtra("inPageMark", "MyAccountActivity");
		sms = Phone.start(WifiVerifySmsActivity.class, fromAccount);
		sms.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(".account.component.MyAccountActivity", Phone.nextName());

		// the password screen needs the account it verifies
		WifiVerifyWepiActivity wepi = Phone.start(WifiVerifyWepiActivity.class);
		// Without the wifiVerifyUserAccount extra the screen finishes at once.
		assertTrue(wepi.isFinishing());
	}
}
