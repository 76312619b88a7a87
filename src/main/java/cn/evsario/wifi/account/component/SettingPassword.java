/*
 * Lets the user choose a new password of 6 to 16 characters, typed twice, and submits it. Text
 * watchers enable the title's confirm button only while both fields are within that length.
 * Tapping the button checks the lengths again and checks that the two entries match. A background
 * task then sends the stored mobile number, the stored old password and the MD5 of the new one
 * through the "wepi_updatapsw" network scene. The result arrives later in onEvent(BaseEvent): when
 * the page was opened from MyAccountActivity, success logs the user out and restarts the launcher;
 * otherwise it stores the new password and shows the account page.
 */
package cn.evsario.wifi.account.component;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.common.ConfirmDialog;
import cn.evsario.ui.common.WepiBtnOKListener;
import cn.evsario.ui.common.WepiTextWatcher;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.ui.composite.ExitPopupWindow;
import cn.evsario.utils.NetSceneUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.BaseEvent;
import cn.evsario.wifi.account.model.LoginOutEvent;
import cn.evsario.wifi.config.SPConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置微派密码
 */
public class SettingPassword extends BaseActivity {
	private EditTextControlView confirmNewPwdEt;
	private EditTextControlView confirmAgainNewPwdEt;
	private TextView info;
	private String inPageMake;
	private ExitPopupWindow exitPopupWindow;

	/**
	 * Inclusive upper bound on trimmed length: 16 characters pass, 17 are rejected.
	 */
	private int PASSWORD_B_LEN = 16;
	/**
	 * Inclusive lower bound on trimmed length: 6 characters pass, 5 are rejected.
	 */
	private int PASSWORD_M_LEN = 6;
	/**
	 * Written by the background task in updatePasswordSumbit and read later by onEvent to store it
	 * after success, so it carries the submitted value across threads.
	 */
	private String newPwd;

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting_password);

		// initUI must run first, because initListener and initData use the view fields it fills.
		initUI();
		initTitle();
		initListener();
		initData();
	}

	private void initUI() {
		confirmNewPwdEt = (EditTextControlView) findViewById(R.id.pwd_newpwd);
		confirmAgainNewPwdEt = (EditTextControlView) findViewById(R.id.again_pwd_newpwd);
		info = (TextView) findViewById(R.id.info);
	}

	private void initTitle() {
		setActionBarTitle("修改密码");
		setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPass();
				hideSoftkeyboard();
			}
		});
		setActionBarBackListener(new OnActionBarBackListener() {

			@Override
			public void onBack(MenuItem item) {
				onBacks();
			}
		});

		// Starts disabled, and only checkPassLen turns it on once both lengths are in range.
		setRightBtnEnabled(false);
	}

	private void initListener() {
		confirmNewPwdEt.setWepiTextWatcher(new WepiMultipleTextWatcher(confirmNewPwdEt));
		confirmAgainNewPwdEt.setWepiTextWatcher(new WepiMultipleTextWatcher(confirmNewPwdEt));
	}

	private void initData() {
		// Caller tag that onEvent checks again to choose between logging out and going back to the
		// account page.
		inPageMake = getIntent().getStringExtra("inPageMake");
		
		if ("MyAccountActivity".equals(inPageMake)) {
			setActionBarTitle("设置微派密码");

			info.setVisibility(View.VISIBLE);
		}else{
			info.setVisibility(View.GONE);
		}
	}

	/**
	 * Lengths are measured on trimmed text, but the match is checked on untrimmed text, so "abc123
	 * " and "abc123" both pass the length check (6 each) yet count as different.
	 */
	public void checkPass() {


		int cPwdL = confirmNewPwdEt.getText().toString().trim().length();
		int cPwdaL = confirmAgainNewPwdEt.getText().toString().trim().length();

		if (cPwdL < PASSWORD_M_LEN || cPwdL > PASSWORD_B_LEN || cPwdaL < PASSWORD_M_LEN || cPwdaL > PASSWORD_B_LEN) {
			WepiToastUtil.showLong(this, "密码长度最低不少于" + PASSWORD_M_LEN + "位最高不多于" + PASSWORD_B_LEN + "位，请重新输入");
		} else {
			if (!confirmNewPwdEt.getText().toString().equals(confirmAgainNewPwdEt.getText().toString())) {
				WepiToastUtil.showLong(this, "两次输入的新密码不一致，请重新输入");
			} else {
				updatePasswordSumbit();
			}
		}

	}

	/**
	 * Same bounds as checkPass without the match test: a first field of 8 characters and a second
	 * of 3 keeps the button disabled.
	 */
	private void checkPassLen() {
		
		int cPwdL = confirmNewPwdEt.getText().toString().trim().length();
		int cPwdaL = confirmAgainNewPwdEt.getText().toString().trim().length();

		if (cPwdL < PASSWORD_M_LEN || cPwdL > PASSWORD_B_LEN || cPwdaL < PASSWORD_M_LEN
				|| cPwdaL > PASSWORD_B_LEN) {
			setRightBtnEnabled(false);
		} else {
			setRightBtnEnabled(true);
		}
	}

	private void updatePasswordSumbit() {
		ThreadWorker.execute(false, new Task(this) {

			@Override
			public void doInBackground() {
				newPwd =confirmNewPwdEt.getText().toString();
				
				try {
					// The value sent as newPwd, and later stored, is the lowercased result of
					// MD5.encryptMD5.
					newPwd = MD5.encryptMD5(newPwd).toLowerCase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				String mobile = getGlobalSp().getString("USER_NAME_KEY", "");
				// The old password comes from the global preferences, not from user input; onEvent
				// later stores the new value under this key, so the next change sends that value
				// as oldPwd.
				String oldPwd = getGlobalSp().getString("USER_PASSWORD_KEY", "");
				
				NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene("wepi_updatapsw");
				Map<String, Object> params = new HashMap<>();
				params.put("mobile", mobile);
				params.put("oldPwd", oldPwd);
				params.put("newPwd", newPwd);
				// Nothing is returned here and doInUI is empty; the outcome comes back as a
				// BaseEvent to onEvent.
				scene.execute(params);
				
			}

			@Override
			public void doInUI(Object param, Integer flag) {
			}
		});
	}
	
	
	/**
	 * Moves result handling onto the UI thread; any exception inside is dropped without a message.
	 */
	public void onEvent(final BaseEvent recEvent) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (recEvent.isSuccess) {
						
						if ("MyAccountActivity".equals(inPageMake)) {
							
							// Opened from the account page: success starts a full logout, which
							// finishes in onEvent(LoginOutEvent).
							wepiExit();
						} else {
							
							// Overwrites the stored password with the value sent, so later
							// requests use it as oldPwd.
							getGlobalSp().setString("USER_PASSWORD_KEY", newPwd);
							WepiToastUtil.showShort(SettingPassword.this, recEvent.msg);
							Intent i = new Intent(SettingPassword.this,MyAccountActivity.class);
							startActivity(i);
							finish();
						
						}
						
					} else {
						WepiToastUtil.showShort(SettingPassword.this, recEvent.msg);
					}
				} catch (Exception ex) {
				}
			}
		});
	}
	
	
	/**
	 * 退出登录
	 */
	private void wepiExit() {
		// Runs the wifi logout scene and then "wepi_loginout" with the userId read from
		// LOG_USER_NAME; the result arrives through onEvent(LoginOutEvent).
		ThreadWorker.execute(false, new Task(this) {

			@Override
			public void doInBackground() {
				NetworkSceneProvider ncp = WePiApplication.getNetworkSceneProvider();
				// wifi退出
				NetSceneUtils.executeWifiLogoutScene(ncp);
				// 微派退出
				NetworkScene logoutScene = ncp.loadScene("wepi_loginout");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", getGlobalSp().getString(SPConfig.LOG_USER_NAME, ""));
				logoutScene.execute(params);
			}

			@Override
			public void doInUI(Object param, Integer flag) {
			}
		});
	}

	
	
	/**
	 * Reached only after wepiExit: success restarts the launcher, and failure shows the server
	 * message and stays on this page.
	 */
	@SuppressWarnings("unused")
	public void onEvent(final LoginOutEvent recEvent) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(WifiVerifyActivity.class.getSimpleName(), "wepi退出" + recEvent.isSuccess + "--------------"
						+ recEvent.msg);
				try {
					if (recEvent.isSuccess) {
						otherDataProcess();
					} else {
						WepiToastUtil.showShort(SettingPassword.this, recEvent.msg);
					}
				} catch (Exception ex) {
					Log.w(WifiVerifyActivity.class.getSimpleName(), "wepi退出出现异常", ex);
				}
			}
		});
	}

	
	@SuppressLint("InlinedApi")
	private void otherDataProcess() {
		Intent startWifiVerifyIntent = new Intent();
		// Starts the launcher by class name; SINGLE_TOP reuses an instance already on top, and
		// "relogin" tells it to log in again.
		startWifiVerifyIntent.setClassName(getPackageName(), "cn.evsario.wifi.core.component.WifiLauncherActivity");
		startWifiVerifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startWifiVerifyIntent.putExtra("relogin", true);
		startActivity(startWifiVerifyIntent);
		finish();
	}

	/**
	 * Confirming always opens MyAccountActivity and finishes, whatever page opened this one;
	 * cancelling stays here.
	 */
	private void onBacks() {
		hideSoftkeyboard();

		ConfirmDialog dialog = new ConfirmDialog(SettingPassword.this, getResources().getString(R.string.common_info),
				"确定要退出本次修改密码吗？", true);
		dialog.setOKListener(new WepiBtnOKListener() {

			@Override
			public void onResult() {
				
				Intent i = new Intent(SettingPassword.this,MyAccountActivity.class);
				startActivity(i);
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBacks();
			// Consuming the back key sends it through the same confirmation as the action bar's
			// back button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class WepiMultipleTextWatcher implements WepiTextWatcher {
		private EditTextControlView et;

		public WepiMultipleTextWatcher(EditTextControlView newPas) {
			et = newPas;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both ids run the same check, so an edit in either field re-evaluates both lengths.
			switch (et.getId()) {
			case R.id.pwd_newpwd:
				checkPassLen();
				break;

			case R.id.again_pwd_newpwd:
				checkPassLen();
				break;
			}
		}



		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

}
