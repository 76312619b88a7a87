/*
 * Shows the signed-in account's name, account string and a coloured initial, and starts two flows
 * from its buttons. The password button requests an SMS code, and a successful SmsCodeEvent opens
 * WifiVerifySmsActivity. The exit button shows a confirm popup that either logs out directly or
 * first re-runs a login with stored credentials. WepiLoginEvent then opens SettingPassword or
 * falls through to the logout, and a successful LoginOutEvent relaunches WifiLauncherActivity.
 * Each network call runs in a ThreadWorker task with an empty doInUI, so every follow-up step
 * lives in the matching onEvent handler.
 */
package cn.evsario.wifi.account.component;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.ExitPopupWindow;
import cn.evsario.utils.NetSceneUtils;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.LoginOutEvent;
import cn.evsario.wifi.account.model.SmsCodeEvent;
import cn.evsario.wifi.account.model.WepiLoginEvent;
import cn.evsario.wifi.config.SPConfig;

import java.util.HashMap;
import java.util.Map;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    // 用户
    private TextView myInfoIconTV;// 头像
    private TextView userNameTV; // 姓名
    private TextView userAccountTV;// 账号
    private LinearLayout settingPawLLyt;// 设置wepi登录密码
    private LinearLayout exitLLyt;// 退出当前帐号
    // 用户账号信息
    private String userAccount;
    private String userName;
    private String userId;

    /**
     * Read from preferences with a default of -1; only a value above zero adds the warning text to
     * the exit popup.
     */
    private long lastLoginTime;
    // 退出登录提醒

    private ExitPopupWindow exitPopupWindow;

    @Override
    public void initView() {
        // The layout must be set before initUI looks up views, and initUI must run before
        // initListener and initData, which use those views.
        setContentView(R.layout.activity_my_account);

        initUI();
        initTitle();
        initListener();
        initData();
    }

    private void initUI() {
        myInfoIconTV = (TextView) findViewById(R.id.iv_myinfo_photo);
        userNameTV = (TextView) findViewById(R.id.myinfo_nickname_tv);
        userAccountTV = (TextView) findViewById(R.id.tvIsManager);
        settingPawLLyt = (LinearLayout) findViewById(R.id.setting_paw);
        exitLLyt = (LinearLayout) findViewById(R.id.exit);
    }

    private void initTitle() {
        setTitle("我的账号");
        setRightBtn(0, null, true);
    }

    private void initListener() {
        exitLLyt.setOnClickListener(this);
        settingPawLLyt.setOnClickListener(this);
    }

    private void initData() {
        // Empty-string defaults keep the later setText and substring calls off null when nothing
        // is stored.
        userAccount = getGlobalSp().getString(SPConfig.LOG_USER_NAME, "");
        userName = getGlobalSp().getString("LOG_USER_REALNAME", "");
        userId = getGlobalSp().getString(SPConfig.LOG_USER_ID, "");
        // The background colour comes from the account string's last digit, set before the text is
        // filled in.
        MyAccountActivity.setUserColor(userAccount, myInfoIconTV);// 设置头像颜色
        userNameTV.setText(userName);
        userAccountTV.setText(userAccount);
        // 头像显示姓名的最后一个字
        myInfoIconTV.setText(userName.isEmpty() ? "" : userName.substring(userName.length() - 1));
        // The WiFi login and logout scenes write this value to the global preferences.
        lastLoginTime = getGlobalSp().getLong("FREE_WIFI_LOGIN_TIME",
                -1);

    }

    /**
     * Only the two registered layouts are handled; clicks from any other view fall through the
     * switch without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_paw:// 设置Wepi密码
                getSmsCodeSubmit();
                break;

            case R.id.exit:// 退出
                showExitConfirmDialog();
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCodeSubmit() {
        // The SMS request is sent with the account string as the mobile number; doInUI is empty,
        // so the next screen is opened from onEvent(SmsCodeEvent).
        ThreadWorker.execute(false, new Task(this) {
            @Override
            public void doInBackground() {
                NetworkScene scene = WePiApplication.getNetworkSceneProvider()
                        .loadScene("get_smscode");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", userAccount);
                scene.execute(params);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }
        });
    }

    /**
     * May run off the UI thread, so all view and navigation work is posted through runOnUiThread;
     * any exception is logged, not rethrown.
     */
    public void onEvent(final SmsCodeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(WifiVerifyActivity.class.getSimpleName(), "获取验证码"
                        + event.isSuccess + "--------------" + event.msg);
                try {
                    if (event.isSuccess) {
                        goVerifyWaySmsPage();
                    } else {
                        WepiToastUtil.showShort(MyAccountActivity.this,
                                event.msg);
                    }
                } catch (Exception ex) {
                    Log.w(WifiVerifyActivity.class.getSimpleName(),
                            "获取验证码出现异常", ex);
                }
            }
        });
    }

    /**
     * 跳转到短信验证码设置页面
     */
    private void goVerifyWaySmsPage() {
        // Passes the account and this class's simple name so the SMS page knows who is verifying
        // and where it was opened from; finish() removes this screen from the back stack.
        Intent i = new Intent(MyAccountActivity.this,
                WifiVerifySmsActivity.class);
        i.putExtra("wifiVerifyUserAccount", userAccount);
        i.putExtra("inPageMark", getClass().getSimpleName());
        startActivity(i);
        finish();
    }

    /**
     * 显示退出登录确认框
     */
    private void showExitConfirmDialog() {
        // An empty string is passed when lastLoginTime is -1 or 0, so the warning text is added
        // only after a recorded WiFi login.
        String infoContent = "";
        if (lastLoginTime > 0) {
            infoContent = getString(R.string.myinfo_wifi_exit_warn);
        }
        exitPopupWindow = new ExitPopupWindow(
                MyAccountActivity.this,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The popup is dismissed for every button it reports, and only btn_exit
                        // goes on to loginSubmit.
                        exitPopupWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.btn_exit:// 退出
                                loginSubmit();
                                break;
                        }
                    }
                }, infoContent);
        // Anchored to the exit row's view and placed at the bottom centre of the window with no
        // offset.
        exitPopupWindow.showAtLocation((View) findViewById(R.id.exit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);
    }

    /**
     * wepi退出处理
     */
    private void wepiExit() {
        // Logs out of the WiFi scene first, then sends the account logout with the stored userId;
        // both run in order on the same background task.
        ThreadWorker.execute(false, new Task(this) {
            @Override
            public void doInBackground() {
                NetworkSceneProvider ncp = WePiApplication.getInstance()
                        .getNetworkSceneProvider();
                NetSceneUtils.executeWifiLogoutScene(ncp);
                NetworkScene scene = ncp.loadScene("wepi_loginout");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                scene.execute(params);
            }

            @Override
            public void doInUI(Object obj, Integer what) {

            }
        });
    }

    /**
     * A failed logout only shows the server message and leaves this screen open; success hands off
     * to otherDataProcess.
     */
    public void onEvent(final LoginOutEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(WifiVerifyActivity.class.getSimpleName(), "wepi退出"
                        + event.isSuccess + "--------------" + event.msg);
                try {
                    if (event.isSuccess) {
                        otherDataProcess();
                    } else {
                        WepiToastUtil.showShort(MyAccountActivity.this,
                                event.msg);
                    }
                } catch (Exception ex) {
                    Log.w(WifiVerifyActivity.class.getSimpleName(),
                            "wepi退出出现异常", ex);
                }
            }
        });
    }

    /**
     * 执行登录提交
     */
    private void loginSubmit() {
        // When the SMS_CODE_LOGIN_WEPI flag is false or absent, logout happens at once; otherwise
        // a login with the saved user name and password is sent first, and onEvent(WepiLoginEvent)
        // decides what follows.
        if (!getGlobalSp().getBoolean("SMS_CODE_LOGIN_WEPI", false)) {
            wepiExit();
        } else {
            ThreadWorker.execute(false, new Task(this) {
                @Override
                public void doInBackground() {
                    // 用户名
                    String phone = getGlobalSp().getString(
                            "USER_NAME_KEY", "");
                    // 密码
                    String pas = getGlobalSp().getString(
                            "USER_PASSWORD_KEY", "");
                    // The stored credentials are read inside the background task, so they reflect
                    // preferences at the moment the task runs.
                    NetworkScene scene = WePiApplication.getNetworkSceneProvider()
                            .loadScene("wepi_login");
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("username", phone);
                    params.put("password", pas);
                    scene.execute(params);
                }

                @Override
                public void doInUI(Object obj, Integer what) {

                }
            });
        }
    }

    /**
     * Only a successful login with pwdChangeCount equal to 0 opens SettingPassword; a failed
     * login, or any other count such as 1, continues with wepiExit so the exit the user confirmed
     * still happens.
     */
    public void onEvent(final WepiLoginEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (event.isLoginSuccess && event.pwdChangeCount == 0) {
                        Intent i = new Intent(MyAccountActivity.this,
                                SettingPassword.class);
                        i.putExtra("inPageMake", "MyAccountActivity");
                        startActivity(i);
                        finish();
                    } else {
                        wepiExit();
                    }
                } catch (Exception ex) {
                    Log.w(MyAccountActivity.class.getSimpleName(),
                            "刷新信号强度出现异常", ex);
                }
            }
        });
    }


    /**
     * 其它页面数据处理
     */
    @SuppressLint("InlinedApi")
    private void otherDataProcess() {
        // The launcher is addressed by class name within this package rather than by class
        // reference.
        Intent startWifiVerifyIntent = new Intent();
        startWifiVerifyIntent.setClassName(getPackageName(),
                "cn.evsario.wifi.core.component.WifiLauncherActivity");
        // SINGLE_TOP lets an existing launcher instance on top receive the relogin extra instead
        // of stacking a new one.
        startWifiVerifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startWifiVerifyIntent.putExtra("relogin", true);
        startActivity(startWifiVerifyIntent);
        finish();
    }

    /**
     * 设置头像颜色
     */
    public static void setUserColor(String userPhone, TextView iconTv) {
        // Empty or non-numeric input gets bg_radius_3, the same background as digits 3 and 4.
        if (StringUtils.isEmpty(userPhone) || !StringUtils.isNum(userPhone)) {
            iconTv.setBackgroundResource(R.drawable.bg_radius_3);
        } else {
            // Only the final character is parsed; for "1234" that is 4, which selects bg_radius_3.
            int lastNumber = Integer.parseInt(userPhone.substring(
                    userPhone.length() - 1, userPhone.length()));
            // Digits map in pairs: 0 to bg_radius_0, 1 and 2 to bg_radius_1, 3 and 4 to
            // bg_radius_3, 5 and 6 to bg_radius_5, 7 and 8 to bg_radius_7, and 9 alone to
            // bg_radius_9.
            switch (lastNumber) {
                case 0:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_0);
                    break;
                case 1:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_1);
                    break;
                case 2:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_1);
                    break;
                case 3:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_3);
                    break;
                case 4:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_3);
                    break;
                case 5:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_5);
                    break;
                case 6:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_5);
                    break;
                case 7:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_7);
                    break;
                case 8:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_7);
                    break;
                case 9:
                    iconTv.setBackgroundResource(R.drawable.bg_radius_9);
                    break;
            }
        }
    }

}
