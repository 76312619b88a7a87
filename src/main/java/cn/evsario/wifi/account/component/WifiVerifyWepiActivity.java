/*
 * Password login screen for the account in the launching intent; it closes at once if none is
 * given. Done becomes enabled only for 6 to 16 characters. Tapping it hashes the password and runs
 * the "wepi_login" scene on a worker thread. The WepiLoginEvent that follows is handled on the UI
 * thread: the launcher opens on success, and otherwise the server message is toasted. Both the
 * action-bar back and the hardware back key return to WifiVerifyActivity with the account.
 */
package cn.evsario.wifi.account.component;

import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.common.WepiTextWatcher;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.WepiLoginEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 原先的密码登录
 *
 */
public class WifiVerifyWepiActivity extends BaseActivity implements WepiTextWatcher{
    private EditTextControlView pasEt;//密码输入框
    private String pas;//密码
    private String account;//登录账号
    public static boolean loginProcessIn = false;//用户是否在登录流程中
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = this.getClass().getSimpleName();
    
    @Override
    public void initView() {
        setContentView(R.layout.activity_wifi_verify_wepi);
        initUI();
        initTitle();
        initListener();
        initData();
    }
    
    private void initListener(){
        pasEt.setWepiTextWatcher(this);
    }
    
    // 初始化数据
    private void initData() {
        // The keyboard is shown before the account check, so it is requested even when the screen
        // then finishes.
        showSoftkeyboard(pasEt.getEditText());
        account = getIntent().getStringExtra("wifiVerifyUserAccount");
        // Without an account there is nothing to log in with, so the screen closes. initView has
        // already built the UI by this point.
        if (StringUtils.isEmpty(account)) {
            finish();
        }
    }
    
    private void initUI() {
        pasEt = (EditTextControlView) findViewById(R.id.pas_text_etcv);
        
    }
    
    /**
     * 设置标题栏
     */
    private void initTitle() {
        setActionBarTitle("安全验证");
        setRightBtn(R.string.myinfo_changepwd_finish, new OnClickListener() {// 完成
            @Override
            public void onClick(View v) {
                hideSoftkeyboard();
                loginSubmit();
            }
        }, true);

        setActionBarBackListener(new OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                onBacks();
            }
        });
        // Stays disabled until isRightBtnEnabled sees a valid length.
        setRightBtnEnabled(false);  // 标题右侧按钮不可点击
    }
    
    /**
     * 用户登录操作
     */
    private void loginSubmit() {
        ThreadWorker.execute(false,new Task(WifiVerifyWepiActivity.this) {
            @Override
            public void doInBackground() {
                 pas = pasEt.getText().toString();
                try {
                    // The password is replaced by its lowercased MD5. If hashing throws, the raw
                    // text is left in pas and sent as is.
                    pas = MD5.encryptMD5(pas).toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene("wepi_login");
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("username", account);
                params.put("password", pas);
                // The result is not used in doInUI. It comes back as a WepiLoginEvent handled by
                // onEvent.
                scene.execute(params);
            }
            @Override
            public void doInUI(Object res, Integer errCode) {
            }
        });
    }
    
    public void onEvent(final WepiLoginEvent recEvent){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"登录成功"+recEvent.isLoginSuccess);
                try {
                    if(recEvent.isLoginSuccess){
                        Intent startWifiVerifyIntent = new Intent();
                        // The launcher is addressed by class name. relogin is set, and this class
                        // name is passed under SHOW_LOGIN_RESULT_TOAST. FLAG_ACTIVITY_SINGLE_TOP
                        // reuses the launcher if it is already on top.
                        startWifiVerifyIntent.setClassName(WifiVerifyWepiActivity.this.getPackageName(), "cn.evsario.wifi.core.component.WifiLauncherActivity");
                        startWifiVerifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startWifiVerifyIntent.putExtra("relogin", true);
                        startWifiVerifyIntent.putExtra("SHOW_LOGIN_RESULT_TOAST", WifiVerifyWepiActivity.class.getName());
                        startActivity(startWifiVerifyIntent);
                        // Finishes only on success. On failure the user stays to retry.
                        finish();
                    } else {
                        
                        WepiToastUtil.showShort(WifiVerifyWepiActivity.this, recEvent.msg);
                    }
                } catch(Exception ex){
                    Log.w(TAG,"刷新信号强度出现异常", ex);
                }
            }
        });
    }
    
    // 返回事件
    private void onBacks() {
        Intent backIntent = new Intent(this, WifiVerifyActivity.class);
        backIntent.putExtra("wifiVerifyUserAccount", account);
        // backPageMark tells WifiVerifyActivity which screen the user came back from.
        backIntent.putExtra("backPageMark", this.getClass().getSimpleName());
        startActivity(backIntent);
        finish();
    }
    
    // 标题右侧按钮
    private void isRightBtnEnabled() {
        pas = pasEt.getText().toString();
        int len = pas.length();
        // Accepts lengths 6 to 16 inclusive. For example, 5 or 17 characters keep Done disabled.
        if (6 <= len && len <= 16) {
            setRightBtnEnabled(true);
        } else {
            setRightBtnEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        isRightBtnEnabled();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBacks();
            // Consumes the back key so navigation always goes through onBacks.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
