/*
 * Runs the login screen and its links to password recovery and registration. login validates the
 * inputs, shows a waiting dialog and, on a worker thread, hashes the password with MD5, lowercases
 * it and sends "wepi_login". The result arrives in onEventMainThread as a WepiLoginEvent. On
 * success it starts the "fetch_ssid" request, saves the phone and hashed password to global prefs,
 * opens HomeTabActivity and finishes. On failure it toasts the message. onResume prefills the
 * fields from the "phone" and "pwd" intent extras.
 */
package cn.evsario.wifi.account.component;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.WepiLoginEvent;
import cn.evsario.wifi.home.HomeTabActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = "LoginActivity";

	/** 登陆成功 **/
	private static final int RESULT_SUCCESS = 0;

	/** (用来判断是否正在登录) */
	public static boolean loginProcessIn = false;

	/** 忘记密码 */
	private TextView fogetPasTv;

	/** 登陆按钮 */
	private Button loginBtn;

	/** 用户名编辑框 */
	private EditTextControlView userEt;

	/** 密码编辑框 */
	private EditTextControlView pasEt;

	/** 注册按钮 */
	private TextView registerTv;

	/** 电话 */
	private String user;

	/** 密码 */
	private String pas;

	@Override
	public void initView()
	{
		// The layout must be set before initUI, because findViewById needs it.
		setContentView(R.layout.activity_login);

		// 初始化控件
		initUI();

		// 设置标题栏
		initTitle();

		// 绑定动作
		initListener();
	}

	private void initUI()
	{
		loginBtn = (Button) findViewById(R.id.loginButton);
		fogetPasTv = (TextView) findViewById(R.id.fogetPassword);
		userEt = (EditTextControlView) findViewById(R.id.user_text_etcv);
		pasEt = (EditTextControlView) findViewById(R.id.pas_text_etcv);
		registerTv = (TextView) findViewById(R.id.registerTv);
		// The keyboard is raised on the user field as soon as the views are bound.
		showSoftkeyboard(userEt.getEditText());
	}

	private void initTitle()
	{
		setActionBarTitle("登录");
		setActionBarBack(false);
		setRightBtn(0, null, true);
	}

	/**
	 * PageBack 页面返回
	 * 
	 */
	private void onPageBack()
	{
		// The back key is routed here, so back simply closes the login screen.
		finish();
	}

	private void initListener()
	{
		// 忘记密码
		fogetPasTv.setOnClickListener(this);
		// 改变颜色
		fogetPasTv.setOnTouchListener(this);
		// 登陆
		loginBtn.setOnClickListener(this);
		// 注册
		registerTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.loginButton: // 登陆
		{
			login();
			break;
		}
		case R.id.fogetPassword: // 打开忘记密码页面
		{
			Intent fpIntent = new Intent(this, ForgotPwdActivity.class);
			startActivity(fpIntent);
			// Finishing here removes login from the back stack; the same applies to the register
			// branch below.
			finish();
			break;
		}
		case R.id.registerTv: // 打开注册页面
		{
			Intent i = new Intent(LoginActivity.this, RegistrationPhoeActivity.class);
			// Passes inRegPageMark with value "login" to the registration page.
			i.putExtra("inRegPageMark", "login");
			startActivity(i);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
		case R.id.fogetPassword: // 忘记密码
		{
			// Touch only recolors the link; onTouch returns false, so the click still reaches
			// onClick.
			if (event.getAction() == MotionEvent.ACTION_DOWN) // 按下时为灰色
			{
				fogetPasTv.setTextColor(getResources().getColor(R.color.shallow_green_byte_alpha));
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) // 松开还原
			{
				fogetPasTv.setTextColor(getResources().getColor(R.color.shallow_green_byte));
			}
			break;
		}
		default:
			break;
		}
		return false;
	}

	protected void onResume()
	{
		super.onResume();
		// 读取传入的手机号和密码
		String user = getIntent().getStringExtra("phone");
		String pwd = getIntent().getStringExtra("pwd");

		if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(pwd))
		{
			userEt.setText(user);
			pasEt.setText(pwd);
		}
		else
		{
			if (!StringUtils.isEmpty(user))
			{
				userEt.setText(user);
			}
		}
	}

	protected void onPause()
	{
		super.onPause();
		// 读取输入的账号
		user = userEt.getText().trim();

		if (!StringUtils.isEmpty(user))
		{
		}

		// The keyboard is hidden whenever the screen loses the foreground.
		hideSoftkeyboard();
	}

	// 验证参数数据
	private boolean verificationParameter()
	{
		// Checks run in order: empty user, user shorter than 11 characters, empty password; the
		// first failure toasts and returns false. Values are not trimmed here.
		pas = pasEt.getText().toString();
		user = userEt.getText().toString();
		if (StringUtils.isEmpty(user))
		{
			WepiToastUtil.showShort(this, "请输入用户名");
		}
		else if (user.length() < 11)
		{
			WepiToastUtil.showShort(this, "账号不存在");
		}
		else if (StringUtils.isEmpty(pas))
		{
			WepiToastUtil.showShort(this, "请输入用户密码");
		}
		else
		{
			return true;
		}
		return false;
	}

	private void login()
	{
		hideSoftkeyboard();

		if (verificationParameter())
		{
			// Any earlier waiting dialog is dismissed first, so only one is ever shown.
			dismissWaitingDialog();
			showWaitingDialog("正在登录...");
			ThreadWorker.execute(false, new Task(this)
			{
				public void doInBackground()
				{
					try
					{
						// pas is overwritten with the hash, and onEventMainThread later stores it.
						// A retry rereads pas from the field in verificationParameter, so the hash
						// is never hashed twice.
						pas = MD5.encryptMD5(pas).toLowerCase();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene(
							"wepi_login");
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("username", user);// 用户名
					params.put("password", pas);// 密码
					scene.execute(params);
				}
			});
		}
	}

	public void onEventMainThread(WepiLoginEvent event)
	{
		// The SSID fetch is queued before the dialog closes and before navigation, using the
		// stored version.
		if (event.isLoginSuccess)
		{
			// 根据登陆状态获取wifiSSID
			fetchSSID();
		}
		dismissWaitingDialog();

		Log.d(TAG, "登录成功" + event.isLoginSuccess);
		// Exceptions while saving prefs or starting the home screen are logged, and the user stays
		// on this page.
		try
		{
			if (event.isLoginSuccess)
			{
				WePiPrefs gpf = WePiPrefs.getGlobalInstance();
				// The phone is saved trimmed, although the request sent the untrimmed user.
				gpf.setString("LOG_USER_PHONE", userEt.getText().trim());
				gpf.setString("LOG_USER_PASSWORD", pas);// md5, as sent

				startActivity(new Intent(this, HomeTabActivity.class));
				finish();
			}
			else
			{
				WepiToastUtil.showShort(this, event.msg);
			}
		}
		catch (Exception ex)
		{
			Log.w(TAG, "跳转到首页出现异常", ex);
		}
	}

	/**
	 * 拉去wifi的ssidVer版本 wifiSsidVer 列表 fetch 获取
	 * 
	 */
	private void fetchSSID()
	{
		ThreadWorker.execute(false, new Task(this)
		{
			public void doInBackground()
			{
				NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene(
						"fetch_ssid");
				Map<String, Object> params = new HashMap<String, Object>();
				WePiPrefs gpf = WePiPrefs.getGlobalInstance();
				// Sends an empty string when no SSID version has been stored yet.
				String curVer = gpf.getString("WIFI_SSID_CURRENT_VERSION", "");
				params.put("wifiSsidVer", curVer);
				scene.execute(params);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and closes the activity; all other keys get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			onPageBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取手机型号和系统版本号
	 * 
	 * @return
	 */
	private String getHandSetInfo()
	{
		// Produces e.g. "手机型号:<MODEL>,系统版本:<RELEASE>" from the platform's Build values.
		return "手机型号:" + Build.MODEL + ",系统版本:" + Build.VERSION.RELEASE;
	}

}
