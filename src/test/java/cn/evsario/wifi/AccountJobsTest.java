/*
 * Drives the account screens (login, automatic login at start, registration by SMS code, password
 * reset and the terms page) through Robolectric against the shared WePiBackend, checking toasts,
 * dialogs, started activities, stored preferences and the backend's accounts. Each test creates
 * accounts under fresh phone numbers, types into the screens' EditTextControlView fields and
 * clicks, then uses the Phone helpers to wait for the next activity, toast or dialog. An SMS code
 * takes two steps: the backend's listener queues the text in outbox, and smsArrives hands it to
 * the inbox only after a successful getSmsCode event. Tests that call smsArrives must first
 * register this instance on the EventBus.
 */
package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.wifi.account.component.ClausePrivacyActivity;
import cn.evsario.wifi.account.component.ForgotPwdActivity;
import cn.evsario.wifi.account.component.LoginActivity;
import cn.evsario.wifi.account.component.RegistrationPhoeActivity;
import cn.evsario.wifi.account.model.SmsCodeEvent;
import cn.evsario.wifi.account.utils.ConfigVariable;
import cn.evsario.wifi.bootstrap.component.BootstrapActivity;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.config.SPConfig;
import de.greenrobot.event.EventBus;
import wepi.stub.SmsInbox;
import wepi.stub.WePiBackend;

/** J2, J4–J9: the account jobs through the app's own screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Compared with Phone.nextName(), so an activity is named relative to the app package with a
	 * leading dot.
	 */
	private static final String HOME = ".home.HomeTabActivity";
	private static final String LOGIN = ".account.component.LoginActivity";
	/**
	 * Static, so it keeps counting across all test methods of a run and no two tests share a phone
	 * number.
	 */
	private static int nextPhone = 1;

	/**
	 * The instance held by the application, so accounts added by one test are still there in later
	 * tests of the same JVM.
	 */
	private WePiBackend backend;
	/** The SMS texts the stand-in sent, handed to the phone's inbox when the test says they arrive. */
	private final List<String> outbox = new ArrayList<String>();

	@Before
	public void setUp() {
		backend = StandInApplication.backend;
		SmsInbox.register();
		// Queues each text the backend sends instead of delivering it at once, so the test decides
		// when the code arrives.
		backend.setSmsListener(new WePiBackend.SmsListener() {
			@Override
			public void onSms(String phone, String body) {
				// The list is locked here and in smsArrives, so an add and the later remove cannot
				// interleave, whatever thread the listener is called on.
				synchronized (outbox) {
					outbox.add(body);
				}
			}
		});
	}

	@After
	public void tearDown() {
		// Tests that register this instance for SmsCodeEvent would otherwise leave it subscribed
		// after they end.
		EventBus.getDefault().unregister(this);
		// Clears the listener so texts sent during later tests do not land in this instance's
		// outbox.
		backend.setSmsListener(null);
	}

	/** A phone number no other test used in this JVM. */
	private static String newPhone() {
		// Pads the counter to four digits after a fixed prefix: the first call returns
		// "13700000001" and leaves the counter at 2; past 9999 the suffix grows to five digits.
		return String.format("1370000%04d", nextPhone++);
	}

	/**
	 * The cast throws ClassCastException if the id belongs to a view of another type; text casts
	 * the same way.
	 */
	private static void type(Activity a, int id, String text) {
		((EditTextControlView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((EditTextControlView) a.findViewById(id)).getText();
	}

	/**
	 * True once Phone.nextName() equals the name within Phone.waitFor's limit of 10000, false if
	 * the limit runs out.
	 */
	private static boolean waitForNext(final String name) {
		return Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.equals(Phone.nextName());
			}
		}, 10000);
	}

	private static boolean waitForToast(final String text) {
		return Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(Phone.toast());
			}
		}, 10000);
	}

	/** Waits for a dialog showing the text. */
	private static boolean waitForDialog(final String text) {
		return Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Phone.dialog() is checked for null first, because until a dialog is up there is
				// no window to read texts from.
				return Phone.dialog() != null && Phone.texts(Phone.dialog().getWindow().getDecorView()).contains(text);
			}
		}, 10000);
	}

	/** The OK button of the app's ConfirmDialog (two-button form). */
	private static void confirm(Dialog d) {
		// The confirming action sits on the view with id negativeButton; registrationChecks clicks
		// positiveButton for the other choice of the same dialog.
		d.findViewById(R.id.negativeButton).performClick();
	}

	/** The screens' "code sent" results (the test subscribes after the screen, so it hears them last). */
	private final List<String> codeResults = new ArrayList<String>();

	/**
	 * Greenrobot's EventBus finds this handler by the name onEvent; each result is stored as
	 * "method:isSuccess", for example "getSmsCode:true".
	 */
	public void onEvent(SmsCodeEvent event) {
		synchronized (codeResults) {
			codeResults.add(event.method + ":" + event.isSuccess);
		}
	}

	/**
	 * Once the screen has handled "code sent" (it clears the code field then), the stand-in's SMS
	 * arrives in the phone's inbox.
	 */
	private void smsArrives() {
		// Waiting for the successful getSmsCode result comes first, so the code cannot be
		// delivered before the screen clears its code field.
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (codeResults) {
					return codeResults.contains("getSmsCode:true");
				}
			}
		}, 10000));
		String body;
		synchronized (outbox) {
			// Takes the oldest queued text; throws IndexOutOfBoundsException if the backend has
			// sent none.
			body = outbox.remove(0);
		}
		// The text is delivered as coming from WePiBackend.SMS_SENDER, the sender address the
		// backend declares for its codes.
		SmsInbox.deliver(Phone.app(), WePiBackend.SMS_SENDER, body);
	}

	/**
	 * Returns the still-open screen so callers can retype a field and click again.
	 */
	private LoginActivity login(String phone, String password) {
		LoginActivity login = Phone.start(LoginActivity.class);
		type(login, R.id.user_text_etcv, phone);
		type(login, R.id.pas_text_etcv, password);
		click(login, R.id.loginButton);
		return login;
	}

	@Test
	public void logInOpensHome() {
		final String phone = newPhone();
		backend.addAccount(phone, "pass1234", "张三");
		login(phone, "pass1234");
		assertTrue(waitForNext(HOME));
		WePiPrefs prefs = WePiPrefs.getGlobalInstance();
		assertEquals(phone, prefs.getString(ConfigVariable.LOG_USER_PHONE, ""));
		// kept for the auto login as the md5 the login sent, not in plain text
		assertEquals(WifiLauncherTest.md5("pass1234"), prefs.getString(ConfigVariable.LOG_USER_PASSWORD, ""));
		// The real name comes from the account added above, passed back by the login.
		assertEquals("张三", prefs.getString("LOG_USER_REALNAME", ""));
		// The request URL stored for later calls is the backend's base URL.
		assertEquals(backend.baseUrl(), prefs.getString(SPConfig.LOG_REQUEST_URL, ""));
		assertFalse(prefs.getString(SPConfig.LOG_SESSION_ID, "").isEmpty());
		// fetch_ssid ran after the login: the stand-in's SSID list version is stored
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !WePiPrefs.getGlobalInstance().getString("WIFI_SSID_CURRENT_VERSION", "").isEmpty();
			}
		}, 10000));
	}

	@Test
	public void logInRefusalsShowTheCodesMessages() {
		String phone = newPhone();
		backend.addAccount(phone, "pass1234", "李四");
		// The empty-user and short-number refusals are read without waiting, so they come from the
		// screen's own checks; the wrong-password and unknown-user toasts need waitForToast
		// because they follow the backend's answer.
		LoginActivity login = login("", "pass1234");
		assertEquals("请输入用户名", Phone.toast());
		type(login, R.id.user_text_etcv, "1380013");
		click(login, R.id.loginButton);
		assertEquals("账号不存在", Phone.toast());
		type(login, R.id.user_text_etcv, phone);
		type(login, R.id.pas_text_etcv, "");
		click(login, R.id.loginButton);
		assertEquals("请输入用户密码", Phone.toast());
		type(login, R.id.pas_text_etcv, "wrong999");
		click(login, R.id.loginButton);
		assertTrue(waitForToast("您输入的密码错误,请重新输入!"));
		type(login, R.id.user_text_etcv, newPhone());
		click(login, R.id.loginButton);
		assertTrue(waitForToast("用户不存在"));
		// No refused attempt started an activity or stored a logged-in phone.
		assertEquals(null, Phone.nextName());
		assertEquals("", WePiPrefs.getGlobalInstance().getString(ConfigVariable.LOG_USER_PHONE, ""));
	}

	@Test
	public void autoLogInAtStart() {
		String phone = newPhone();
		backend.addAccount(phone, "pass1234", "王五");
		// A connected state lets the splash go on to the automatic login instead of the no-network
		// dialog.
		AppStartTest.networkState(true);
		WePiPrefs prefs = WePiPrefs.getGlobalInstance();
		prefs.setString(ConfigVariable.LOG_USER_PHONE, phone);
		// Stored as the md5, the form the login screen keeps after a manual login.
		prefs.setString(ConfigVariable.LOG_USER_PASSWORD, WifiLauncherTest.md5("pass1234"));
		// Any value other than -1, so the poll below can see the logout scene reset it.
		prefs.setLong("FREE_WIFI_LOGIN_TIME", 1);
		Phone.start(BootstrapActivity.class);
		assertTrue(waitForNext(HOME));
		assertFalse(prefs.getString(SPConfig.LOG_SESSION_ID, "").isEmpty());
		// wifi_logout ran after the login: the WiFi login mark is "logged out"
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WePiPrefs.getGlobalInstance().getLong("FREE_WIFI_LOGIN_TIME", 0) == -1;
			}
		}, 10000));

		// a refused login goes to the login screen with the server's message
		shadowOf(Phone.app()).clearNextStartedActivities();
		// A hash of a different password, so the backend refuses the stored credentials.
		prefs.setString(ConfigVariable.LOG_USER_PASSWORD, WifiLauncherTest.md5("changed99"));
		Phone.start(BootstrapActivity.class);
		assertTrue(waitForNext(LOGIN));
		assertEquals("您输入的密码错误,请重新输入!", Phone.toast());
	}

	@Test
	public void registerBySmsCodeThenHome() {
		String phone = newPhone();
		LoginActivity login = Phone.start(LoginActivity.class);
		click(login, R.id.registerTv);
		RegistrationPhoeActivity reg = (RegistrationPhoeActivity) Phone.next();
		// Registered after the screen, so by the field's note this instance hears each
		// SmsCodeEvent after the screen has handled it.
		EventBus.getDefault().register(this);
		type(reg, R.id.registrationpage_phonenumber_ex, phone);
		type(reg, R.id.registrationDeail_password_et, "abc123");
		click(reg, R.id.getcodeButton);
		// wepi_verification_phone: not registered → "send the code to this number?"
		assertTrue(waitForDialog(phone));
		confirm(Phone.dialog());
		// get_smscode with the 60 s countdown on the button
		Button getCode = (Button) reg.findViewById(R.id.getcodeButton);
		// Advances the scheduler by 1000 so the countdown has begun on the button, which stays
		// disabled while it runs.
		Phone.run(1000);
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
		smsArrives();
		// Gives the screen 100 of scheduler time to read the delivered SMS into the code field.
		Phone.run(100);
		assertEquals(backend.lastSmsCode(phone), text(reg, R.id.registrationDeail_code_et));
		click(reg, R.id.registerButton);
		assertTrue(waitForNext(HOME));
		assertTrue(backend.checkPassword(phone, "abc123"));
		assertEquals(phone, WePiPrefs.getGlobalInstance().getString(ConfigVariable.LOG_USER_PHONE, ""));
		assertEquals(WifiLauncherTest.md5("abc123"), WePiPrefs.getGlobalInstance().getString(ConfigVariable.LOG_USER_PASSWORD, ""));
		// Runs out the rest of the countdown, after which the button is enabled again with its
		// original label.
		Phone.run(60000);
		assertTrue(getCode.isEnabled());
		assertEquals(reg.getString(R.string.registrationauthcode_getcode_button), getCode.getText().toString());
	}

	@Test
	public void registrationChecks() {
		String registered = newPhone();
		backend.addAccount(registered, "pass1234", "赵六");
		RegistrationPhoeActivity reg = Phone.start(RegistrationPhoeActivity.class);
		// empty phone: the button stays off, and the click handler refuses it too
		type(reg, R.id.registrationpage_phonenumber_ex, "");
		// Typing an empty phone disables the button, yet performClick still reaches the click
		// handler, which shows its own toast.
		assertFalse(reg.findViewById(R.id.getcodeButton).isEnabled());
		click(reg, R.id.getcodeButton);
		assertEquals("手机号不能为空", Phone.toast());
		// a registered phone gets its own dialog
		type(reg, R.id.registrationpage_phonenumber_ex, registered);
		click(reg, R.id.getcodeButton);
		assertTrue(waitForDialog(reg.getString(R.string.registrationgage_phone_ok_content)));
		confirm(Phone.dialog());
		// Read from the shadow application: the confirm starts LoginActivity carrying the phone as
		// the "phone" extra.
		Intent toLogin = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(registered, toLogin.getStringExtra("phone"));
		// or 找回密码: the forgot-password screen keeps that phone
		reg = Phone.start(RegistrationPhoeActivity.class);
		type(reg, R.id.registrationpage_phonenumber_ex, registered);
		click(reg, R.id.getcodeButton);
		assertTrue(waitForDialog(reg.getString(R.string.registrationgage_phone_ok_content)));
		// The other button of the same dialog leads to the forgot-password screen instead.
		Phone.dialog().findViewById(R.id.positiveButton).performClick();
		ForgotPwdActivity forgot = (ForgotPwdActivity) Phone.next();
		assertEquals(registered, text(forgot, R.id.photo_tv));
		// where an unregistered phone's 注册 opens registration with it
		String unregistered = newPhone();
		type(forgot, R.id.photo_tv, unregistered);
		click(forgot, R.id.getSmsCodeButton);
		assertTrue(waitForDialog(forgot.getString(R.string.reset_pass_reg_info)));
		confirm(Phone.dialog());
		assertEquals(unregistered, text(Phone.next(), R.id.registrationpage_phonenumber_ex));
		// the password needs a letter and a digit
		String phone = newPhone();
		reg = Phone.start(RegistrationPhoeActivity.class);
		type(reg, R.id.registrationpage_phonenumber_ex, phone);
		// Seven letters and no digit; the code is typed by hand because no SMS is requested for
		// this phone.
		type(reg, R.id.registrationDeail_password_et, "abcdefg");
		type(reg, R.id.registrationDeail_code_et, "123456");
		click(reg, R.id.registerButton);
		assertEquals(reg.getString(R.string.registrationdeail_password_error), Phone.toast());
		// Lets any pending request run; the account must still not accept that password.
		Phone.run(1000);
		assertFalse(backend.checkPassword(phone, "abcdefg"));
	}

	@Test
	public void resetForgottenPassword() {
		final String phone = newPhone();
		backend.addAccount(phone, "old1234", "孙七");
		LoginActivity login = Phone.start(LoginActivity.class);
		click(login, R.id.fogetPassword);
		ForgotPwdActivity forgot = (ForgotPwdActivity) Phone.next();
		EventBus.getDefault().register(this);
		// phone → wepi_verification_phone (registered) → code page, get_smscode
		type(forgot, R.id.photo_tv, phone);
		// For a registered phone the code is sent with no confirmation dialog, so smsArrives can
		// follow at once.
		click(forgot, R.id.getSmsCodeButton);
		smsArrives();
		Phone.run(100);
		assertEquals(backend.lastSmsCode(phone), text(forgot, R.id.auth_code_ex));
		click(forgot, R.id.next_Button);
		// check_smscode → the password page; unequal passwords are refused
		final View pwd = forgot.findViewById(R.id.eto_passWord);
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pwd.isShown();
			}
		}, 10000));
		type(forgot, R.id.eto_passWord, "new1234");
		type(forgot, R.id.ett_passWord, "new12345");
		click(forgot, R.id.complete_Button);
		// Unequal passwords are refused by the screen itself: the toast is read without waiting.
		assertEquals(forgot.getString(R.string.reset_pass_notIdentical_info), Phone.toast());
		type(forgot, R.id.ett_passWord, "new1234");
		click(forgot, R.id.complete_Button);
		// wepi_update_pwd → the login screen with the phone
		assertTrue(waitForNext(LOGIN));
		assertEquals(forgot.getString(R.string.myinfo_pwd_change_ok), Phone.toast());
		assertNull(Phone.dialog());
		Activity back = Phone.next();
		assertEquals(phone, text(back, R.id.user_text_etcv));
		assertTrue(backend.checkPassword(phone, "new1234"));
		// Each call opens a new LoginActivity; the old password must now be refused by the
		// backend.
		login(phone, "old1234");
		assertTrue(waitForToast("您输入的密码错误,请重新输入!"));
		login(phone, "new1234");
		assertTrue(waitForNext(HOME));
	}

	@Test
	public void termsPageLoadsTheClauseUrl() {
		RegistrationPhoeActivity reg = Phone.start(RegistrationPhoeActivity.class);
		click(reg, R.id.registrationPage_clause_privacy2_tv);
		Activity terms = Phone.next();
		assertTrue(terms instanceof ClausePrivacyActivity);
		WebView web = (WebView) terms.findViewById(R.id.clausePrivacy_wv);
		// The clause URL is built from the backend's base URL, and the WebView must have loaded
		// exactly that.
		assertEquals(backend.baseUrl() + "/wepi/xieyi/terms.html", Config.REQUEST_CLAUSE_URL);
		assertEquals(Config.REQUEST_CLAUSE_URL, shadowOf(web).getLastLoadedUrl());
	}
}
