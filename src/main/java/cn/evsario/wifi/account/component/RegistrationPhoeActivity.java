/*
 * Runs phone-number account sign-up: the user enters a phone number, a password and an SMS code,
 * and the screen walks a chain of server requests. Each request runs in the background through
 * ThreadWorker tasks whose doInUI is empty, and each result comes back through one of the onEvent
 * methods, which hops to the UI thread and either starts the next request or shows an error. The
 * get-code path checks whether the number is registered, asks for confirmation, then requests an
 * SMS and starts a 60-second countdown. The register path checks the code, registers the user,
 * logs in and opens the home screen. The field statu records the step reached, so a repeated tap
 * for the same number resumes at a later step.
 */
package cn.evsario.wifi.account.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.common.ConfirmDialog;
import cn.evsario.ui.common.WepiBtnOKListener;
import cn.evsario.ui.common.WepiTextWatcher;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.NetSceneUtils;
import cn.evsario.utils.SmsReceiverObserver;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.BasesEvent;
import cn.evsario.wifi.account.model.SmsCodeEvent;
import cn.evsario.wifi.account.model.WepiLoginEvent;
import cn.evsario.wifi.home.HomeTabActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for both buttons and the clause controls, and as the text watcher for
 * all three inputs, so every keystroke re-runs checkEtValue.
 */
@SuppressLint("DefaultLocale")
public class RegistrationPhoeActivity extends BaseActivity implements
		View.OnClickListener, WepiTextWatcher {

	/**
	 * Compared with the resultCode of the wepi_verification_phone result: this value leads to the
	 * send-SMS confirmation, and CHECK_PHONE_FAIL leads to the already-registered dialog.
	 */
	private final int CHECK_PHONE_OK = 200107;
	private final int SERVER_SUCESS = 0;
	private final int CHECK_PHONE_FAIL = 200106;
	/**
	 * Limits used by checkEtValue: the phone must be exactly 11 characters and the password 6 to
	 * 16 characters, inclusive.
	 */
	private int PHONE_LENTH = 11;
	private int PASSWORD_B_LEN = 16;
	private int PASSWORD_M_LEN = 6;
	/**
	 * A register_user result code equal to this starts the login step.
	 */
	private final int SERVICE_SUCESS = 0;
	private final int REGISTERED_MSG = 200106;
	private EditTextControlView phoneEt;
	private EditTextControlView pwdEt;
	private EditTextControlView codeEt;
	private ImageButton clausePrivacyIbtn;
	/**
	 * Static, so its value is shared by every instance of this activity. It must be true for the
	 * register button to be enabled, and setData clears it when a username is passed in.
	 */
	private static boolean checkboxState = true;
	private TextView clauseTvA;
	private Button getCodeBtn;
	private Button regBtn;
	private CodeTimeCount timecount;
	private String mobile;
	private String phone;
	private String pwd;
	private String code;
	private String authCode;
	/**
	 * Step marker, one of check_smscode, get_smscode, wepi_verification_phone, register_user or
	 * wepi_login. onClick recomputes it, and the result handlers advance it.
	 */
	private String statu = "check_smscode";
	/**
	 * Number for which a code was last requested; onClick compares the current phone with it.
	 */
	private String phoneOld;
	/**
	 * True while the countdown is ticking, which keeps the get-code button disabled.
	 */
	private boolean getCodeing = false;
	private String inPageMark;
	private String verifyCode;
	/**
	 * True when the number differs from phoneOld, meaning the registration check must run before
	 * an SMS is sent.
	 */
	private boolean verPhoneed = true;

	public void initView() {
		// The layout must be set first, because initUI looks up its views by id.
		setContentView(R.layout.activity_registration_phone);

		initUI();
		setTitle();
		setData();
		intListeners();

	}

	private void initUI() {
		// 手机号码
		phoneEt = (EditTextControlView) findViewById(R.id.registrationpage_phonenumber_ex);
		// 密码
		pwdEt = (EditTextControlView) findViewById(R.id.registrationDeail_password_et);
		// 验证码
		codeEt = (EditTextControlView) findViewById(R.id.registrationDeail_code_et);
		// 同意服务条款
		clausePrivacyIbtn = (ImageButton) findViewById(R.id.registrationPage_clause_chk);
		clauseTvA = (TextView) findViewById(R.id.registrationPage_clause_privacy2_tv);

		// Underlines the clause link text.
		TextPaint clausePaint = clauseTvA.getPaint();
		clausePaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		clausePaint.setAntiAlias(true);
		// 获取验证码
		timecount = new CodeTimeCount(60000, 1000);
		getCodeBtn = (Button) findViewById(R.id.getcodeButton);
		regBtn = (Button) findViewById(R.id.registerButton);

	}

	private void setTitle() {
		setActionBarTitle(R.string.register_btn_text);
		// The action-bar back arrow shows the same leave-confirmation dialog as the hardware back
		// key.
		setActionBarBackListener(new OnActionBarBackListener() {
			public void onBack(MenuItem item) {
				backRegDiglog();
			}
		});
	}

	private void intListeners() {
		clauseTvA.setOnClickListener(this);
		clausePrivacyIbtn.setOnClickListener(this);
		phoneEt.setWepiTextWatcher(this);
		pwdEt.setWepiTextWatcher(this);
		codeEt.setWepiTextWatcher(this);

		getCodeBtn.setOnClickListener(this);
		regBtn.setOnClickListener(this);
		// 短信验证码自动填入（与 AuthCodeFragment 相同，onDestroy 中释放）
		SmsReceiverObserver.getInstance().attach(codeEt);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SmsReceiverObserver.getInstance().detach(codeEt);
	}

	private void setData() {
		// A username extra pre-fills the phone field and clears the clause flag, while
		// inRegPageMark decides where backRegDiglog goes.
		String user = getIntent().getStringExtra("username");
		inPageMark = getIntent().getStringExtra("inRegPageMark");
		if (!StringUtils.isEmpty(user)) {
			phoneEt.setText(user);
			phone = user;
			checkboxState = false;
		}
	}

	private void backRegDiglog() {
		hideSoftkeyboard();
		ConfirmDialog dialog = new ConfirmDialog(this, getResources()
				.getString(R.string.common_info), getResources().getString(
				R.string.reg_back_info), true);

		dialog.setOKListener(new WepiBtnOKListener() {

			@Override
			public void onResult() {
				// Coming from login reopens LoginActivity with the typed number under the
				// phoneNumber extra; start and any other mark only finish.
				if ("login".equals(inPageMark)) {
					Intent i = new Intent(RegistrationPhoeActivity.this,
							LoginActivity.class);
					i.putExtra("phoneNumber", phoneEt.getText().toString());
					startActivity(i);
					finish();
				} else if ("start".equals(inPageMark)) {
					finish();
				} else {
					finish();
				}
			}
		});

		dialog.show();
	}

	public void onClick(View v) {

		// If phone matches the number of the last code request, the get-code button goes straight
		// to get_smscode. The register button keeps register_user or wepi_login, so a retry
		// resumes there. For example, after registration succeeded but login failed, statu is
		// wepi_login and another tap calls only login().
		if (phone.equals(phoneOld)) {
			verPhoneed = false;
			statu = v.getId() == R.id.getcodeButton ? "get_smscode"
					: "register_user".equals(statu) || "wepi_login".equals(statu) ? statu
					: "check_smscode";
		} else {
			// A new number always starts over: get code first verifies the number, and register
			// starts at check_smscode.
			verPhoneed = true;
			statu = v.getId() == R.id.getcodeButton ? "wepi_verification_phone"
					: "check_smscode";
		}
		switch (v.getId()) {
		case R.id.getcodeButton:
			// get code
			if (StringUtils.isEmpty(phoneEt.getText())) {
				WepiToastUtil.showShort(this, "手机号不能为空");
				return;
			} else {
				// Recorded before the request, so the next tap treats this number as unchanged.
				phoneOld = phone;
				if (verPhoneed) {
					getMobileCode();
					return;
				} else {
					// For the same number the code is requested again without the confirmation
					// dialog, and the countdown restarts.
					getSmsCodeSubmit();
					timecount.start();
					return;
				}
			}
		case R.id.registerButton:
			// register
			showWaitingDialog("正在加载...");
			if ("check_smscode".equals(statu)) {
				doRegister();
			} else if ("register_user".equals(statu)) {
				registerUser();
			} else if ("wepi_login".equals(statu)) {
				login();
			}
			break;
		case R.id.registrationPage_clause_chk:
			hideSoftkeyboard();
			checkClause();
			break;
		case R.id.registrationPage_clause_privacy2_tv:
			hideSoftkeyboard();
			startActivity(new Intent(RegistrationPhoeActivity.this,
					ClausePrivacyActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * 获取验证码
	 */
	private void getMobileCode() {
		hideSoftkeyboard();
		showWaitingDialog("正在加载...");
		verificationPhone();
	}

	/**
	 * 注册验证码提交
	 */
	private void doRegister() {
		// pwd holds the raw field text copied by checkEtValue. It must pass
		// StringUtils.isLetterDigit, otherwise a toast is shown and no request is sent.
		if (!StringUtils.isLetterDigit(pwd)) {
			WepiToastUtil.showLong(this, getResources().getString(
					R.string.registrationdeail_password_error));
			dismissWaitingDialog();
		} else {
			checkSmsCodeSubmit();
		}

	}

	/**
	 * 验证验证码能否使用
	 */
	private void checkSmsCodeSubmit() {
		// The code is sent as a lowercase MD5 hex string; if hashing throws, codeStr stays empty
		// and the request is still sent. The outcome arrives in onEvent(SmsCodeEvent).
		ThreadWorker.execute(false, new Task(this) {
			@Override
			public void doInBackground() {
				String codeStr = "";
				code = codeEt.getText().toString();
				try {
					codeStr = MD5.encryptMD5(code).toLowerCase();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				NetworkSceneProvider ncp = WePiApplication
						.getNetworkSceneProvider();
				NetworkScene scene = ncp.loadScene("check_smscode");

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", phoneEt.getText());
				params.put("authCode", codeStr);
				params.put("os", "android");
				scene.execute(params);
			}

			@Override
			public void doInUI(Object obj, Integer what) {
			}
		});
	}

	/**
	 * 验证验证码的结果
	 */
	public void onEvent(final SmsCodeEvent recEvent) {
		// Results may arrive off the UI thread, so all view work is posted. On a checkSmsCode
		// success the waiting dialog stays open while registerUser runs, and statu moves to
		// register_user. On a getSmsCode success the code field is cleared.
		this.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(RegistrationPhoeActivity.class.getSimpleName(),
						"验证验证码成功" + recEvent.isSuccess + "========="
								+ recEvent.msg);
				try {
					if (recEvent.isSuccess) {
						if ("checkSmsCode".equals(recEvent.method)) {
							registerUser();
							statu = "register_user";
						} else if ("getSmsCode".equals(recEvent.method)) {
							codeEt.setText("");
						}

					} else {
						dismissWaitingDialog();
						WepiToastUtil.showShort(RegistrationPhoeActivity.this,
								recEvent.msg);
					}
				} catch (Exception ex) {
					Log.w(WifiVerifySmsActivity.class.getSimpleName(),
							"验证处理出现异常", ex);
				}
			}
		});
	}

	/**
	 * 注册用户
	 */
	private void registerUser() {
		// Overwrites pwd with its MD5 hex form. The phone number doubles as realName and nickName
		// is empty. The outcome arrives in onEvent(BasesEvent) with method register_user.
		ThreadWorker.execute(false, new Task(this) {

			@Override
			public void doInBackground() {
				pwd = pwdEt.getText();
				try {
					pwd = MD5.encryptMD5(pwd).toLowerCase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				NetworkScene scene = WePiApplication.getNetworkSceneProvider()
						.loadScene("register_user");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", phoneEt.getText());
				params.put("pwd", pwd);
				params.put("realName", phoneEt.getText());
				params.put("nickName", "");

				scene.execute(params);

			}

			@Override
			public void doInUI(Object obj, Integer what) {
			}
		});
	}

	private void login() {
		hideSoftkeyboard();// login
		ThreadWorker.execute(false, new Task(this) {

			@Override
			public void doInBackground() {
				// pwd is hashed here, and onEvent(WepiLoginEvent) later saves this hashed value.
				pwd = pwdEt.getText().toString();
				phone = phoneEt.getText().toString();
				try {
					pwd = MD5.encryptMD5(pwd).toLowerCase();
				} catch (Exception e) {
					e.printStackTrace();
				}

				NetworkSceneProvider ncp = WePiApplication
						.getNetworkSceneProvider();
				NetworkScene scene = ncp.loadScene("wepi_login");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("username", phone);
				params.put("password", pwd);
				scene.execute(params);
				// 执行网络断开与wifi断开
				NetSceneUtils.executeWifiLogoutScene(ncp);
			}

			@Override
			public void doInUI(Object obj, Integer what) {
			}
		});
	}

	public void onEvent(final WepiLoginEvent recEvent) {
		if (recEvent.isLoginSuccess) {
		}
		this.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog left open by the register chain is closed here on either outcome.
				dismissWaitingDialog();
				Log.d(RegistrationPhoeActivity.class.getSimpleName(), "登录成功"
						+ recEvent.isLoginSuccess);
				try {
					if (recEvent.isLoginSuccess) {
						// On success, the trimmed number and the hashed pwd are saved in the
						// global prefs, then the home tabs open and this screen finishes.
						WePiPrefs gpf = WePiPrefs.getGlobalInstance();
						gpf.setString("LOG_USER_PHONE", phoneEt
								.getText().trim());
						gpf.setString("LOG_USER_PASSWORD", pwd);// md5, as sent
						startActivity(new Intent(RegistrationPhoeActivity.this,
								HomeTabActivity.class));
						finish();
					} else {
						WepiToastUtil.showShort(RegistrationPhoeActivity.this,
								recEvent.msg);
					}
				} catch (Exception ex) {
					Log.w(RegistrationPhoeActivity.class.getSimpleName(),
							"刷新信号强度出现异常", ex);
				}
			}
		});
	}

	/**
	 * 查询手机号是否已经被注册
	 */
	private void verificationPhone() {
		hideSoftkeyboard();// 查询手机号码是否注册过
		ThreadWorker.execute(false, new Task(this) {

			@Override
			public void doInBackground() {
				// The result comes back in onEvent(BasesEvent) with method
				// wepi_verification_phone.
				mobile = phoneEt.getText().toString();
				NetworkScene scene = WePiApplication.getNetworkSceneProvider()
						.loadScene("wepi_verification_phone");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", mobile);
				scene.execute(params);

			}

			@Override
			public void doInUI(Object obj, Integer what) {
			}
		});
	}

	/**
	 * 处理手机号码查询与注册的结果
	 */
	public void onEvent(final BasesEvent recEvent) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if ("wepi_verification_phone".equals(recEvent.method)) {
					// Only the verification branch closes the dialog at once. A register success
					// keeps it open for login and sets statu to wepi_login, so a retry skips
					// registration.
					dismissWaitingDialog();
					if (CHECK_PHONE_OK == recEvent.resultCode) {
						sendSmsDialog();
					} else if (CHECK_PHONE_FAIL == recEvent.resultCode) {
						phoneAlreadyRegDialog();
					} else {
						WepiToastUtil.showShort(RegistrationPhoeActivity.this,
								recEvent.msg);
					}
				} else if ("register_user".equals(recEvent.method)) {
					if (recEvent.resultCode == SERVICE_SUCESS) {
						login();
						statu = "wepi_login";
					} else {
						dismissWaitingDialog();
						WepiToastUtil.showShort(RegistrationPhoeActivity.this,
								recEvent.msg);
					}
				}
			}
		});
	}

	private void phoneAlreadyRegDialog() {
		// The OK button opens LoginActivity and the cancel button opens ForgotPwdActivity; both
		// pass the number under the phone extra and finish this screen.
		ConfirmDialog dialog = new ConfirmDialog(
				this,
				getResources()
						.getString(R.string.registrationgage_phone_ok_title),
				getString(R.string.registrationgage_phone_ok_content), true,
				getString(R.string.registrationgage_phone_ok_btnright),
				getString(R.string.registrationgage_phone_ok_btnlefe));
		dialog.setOKListener(new WepiBtnOKListener() {

			@Override
			public void onResult() {
				Intent i = new Intent(RegistrationPhoeActivity.this,
						LoginActivity.class);
				i.putExtra("phone", phoneEt.getText().toString());
				startActivity(i);
				finish();
			}
		});
		dialog.setCancelListener(new ConfirmDialog.ButtonCancelListener() {

			@Override
			public void onResult() {
				Intent i = new Intent(RegistrationPhoeActivity.this,
						ForgotPwdActivity.class);
				i.putExtra("phone", phoneEt.getText().toString());
				startActivity(i);
				finish();
			}
		});
		dialog.show();
	}

	// 确认发送短信的窗口
	private void sendSmsDialog() {
		// The number is formatted into the message resource, which is parsed as HTML. On OK the
		// countdown starts before the SMS request is sent.
		Spanned msg = Html.fromHtml(String.format(
				getResources().getString(R.string.registrationpage_message),
				phoneEt.getText().toString()));
		ConfirmDialog dialog = new ConfirmDialog(this, getResources()
				.getString(R.string.common_info), msg, true);
		dialog.setOKListener(new WepiBtnOKListener() {
			@Override
			public void onResult() {
				timecount.start();
				getSmsCodeSubmit();
			}
		});

		dialog.show();
	}

	/**
	 * 获取验证码的请求
	 */
	private void getSmsCodeSubmit() {
		ThreadWorker.execute(false, new Task(this) {
			@Override
			public void doInBackground() {
				NetworkSceneProvider ncp = WePiApplication
						.getNetworkSceneProvider();
				NetworkScene scene = ncp.loadScene("get_smscode");

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", phoneEt.getText());
				scene.execute(params);
			}

			@Override
			public void doInUI(Object obj, Integer what) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is consumed by returning true, and the leave-confirmation dialog is shown
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backRegDiglog();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	protected void onResume() {
		super.onResume();
		// Runs only while phone is empty: the phone extra wins, otherwise the SIM line number from
		// TelephonyManager is shown, and that branch does not assign phone here.
		if (phone == null || phone.equals("")) {
			String phoneNumber = getIntent().getStringExtra("phone");
			if(!StringUtils.isEmpty(phoneNumber)){
				phoneEt.setText(phoneNumber);
				phone = phoneNumber;
			} else {
				TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String line1Number = phoneMgr.getLine1Number();
				phoneEt.setText(line1Number);
			}
		}
		phoneEt.requestFocus();
		showSoftkeyboard(phoneEt.getEditText());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		checkEtValue();
	}

	/**
	 * 根据输入内容启用或禁用获取验证码与注册按钮
	 */
	private void checkEtValue() {
		// Copies the field texts into phone, pwd and authCode, which onClick and doRegister read.
		// For example, "13800000000" is 11 characters, so get code is enabled unless the countdown
		// runs. Register also needs the clause flag, a 6 to 16 character password and a code of at
		// least 6 characters. Background alpha 80 dims the disabled button.
		phone = phoneEt.getText().trim();
		pwd = pwdEt.getText();
		authCode = codeEt.getText();
		if (phone.length() == PHONE_LENTH && getCodeing == false) {
			getCodeBtn.setEnabled(true);
		} else {
			getCodeBtn.setEnabled(false);
		}
		if (checkboxState && phone.length() == PHONE_LENTH
				&& pwd.length() >= PASSWORD_M_LEN
				&& pwd.length() <= PASSWORD_B_LEN
				&& !StringUtils.isEmpty(authCode) && authCode.length() >= 6) {
			regBtn.setEnabled(true);
			regBtn.getBackground().setAlpha(255);
		} else {
			regBtn.setEnabled(false);
			regBtn.getBackground().setAlpha(80);
		}
	}

	protected void checkClause() {
		// Toggles the flag and the checkbox drawable, then re-evaluates both buttons.
		if (checkboxState) {
			checkboxState = false;
			clausePrivacyIbtn
					.setBackgroundResource(R.drawable.checkbox_registration_default);
		} else {
			checkboxState = true;
			clausePrivacyIbtn
					.setBackgroundResource(R.drawable.checkbox_registration_pressed);
		}
		checkEtValue();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideSoftkeyboard();
	}

	/**
	 * Inner class, so it drives the outer getCodeBtn and getCodeing directly.
	 */
	class CodeTimeCount extends CountDownTimer {
		public CodeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			getCodeBtn.setText(R.string.registrationauthcode_getcode_button);
			// Clearing the flag and re-running checkEtValue re-enables get code only if the phone
			// is still 11 characters.
			getCodeing = false;
			checkEtValue();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeBtn.setText(String.format(
					getResources().getString(
							R.string.registrationauthcode_retrycode_button),
					millisUntilFinished / 1000));
			// Set on every tick so the text watcher cannot re-enable the button during the
			// countdown.
			getCodeing = true;
			getCodeBtn.setEnabled(false);
		}
	}
}
