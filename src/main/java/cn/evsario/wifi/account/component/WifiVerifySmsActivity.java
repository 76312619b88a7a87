/*
 * Runs the SMS-code check screen for the account passed in the launching intent. Setup wires the
 * views and listeners, attaches the code box to SmsReceiverObserver and starts a 60-second resend
 * countdown. The countdown is driven by mHandler and runnable through the shared
 * countDownTimeValue field. The Done button posts a hashed code to the "check_smscode" scene on a
 * worker thread. The onEvent callbacks then move the outcome onto the UI thread. inPageMark, read
 * once from the intent, decides where success and back navigation lead.
 */
package cn.evsario.wifi.account.component;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.common.WepiTextWatcher;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.SmsReceiverObserver;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.interceptor.ProcessCheckSmsCodeInterceptor;
import cn.evsario.wifi.account.interceptor.VerifyLoginResultInterceptor;
import cn.evsario.wifi.account.model.SmsCodeEvent;
import cn.evsario.wifi.account.model.WepiLoginEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机短信验证页
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class WifiVerifySmsActivity extends BaseActivity implements OnClickListener, WepiTextWatcher,OnTouchListener {
    private EditTextControlView codeEt; //验证码输入框
    private String code;//验证码
    private Intent backIntent = null;
    private TextView codeInfo;
    private TextView codeTime;
    private Button againCodeBtn;  //重新获取验证码按钮
    private String account;//登录账号
    private static final int CODE_LENGHT = 6;
    // Holds the number shown on the next tick. showAuthCode and a successful resend reset it to
    // maxCountDownTimeValue before the first tick.
    private int countDownTimeValue = 10;  // 倒计时剩余秒数
    private int maxCountDownTimeValue = 60; 
    // The simple class name of the screen that opened this one. goWifiLauncherPage and onBacks
    // compare it against WifiVerifyActivity and MyAccountActivity.
    private String inPageMark;//页面前id
    private final int SERVER_SUCESS = 0;
    // Delay in milliseconds between countdown ticks.
    private static final int RUNNABLE_TIME_O = 1000;
    // Lower bound of the countdown: the handler stops rescheduling once the value is no longer
    // above it.
    private static final int CODE_SMALL_TIME = 0;
    // Message code that the runnable sends and mHandler handles for each countdown tick.
    private static final int TIME_ONLOAD = 100;
    private int titleNumber = 2;
    
    @Override
    public void initView() {
        // initUI must run first, because the listener, data and countdown steps all use the views
        // it looks up.
        setContentView(R.layout.activity_wifi_verify_sms);
        initUI();
        setTitle();
        initListener();
        initData();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    protected void onResume() {
        super.onResume();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message. This stops the countdown, so no
        // tick touches views after destruction.
        mHandler.removeCallbacksAndMessages(null); // 停止倒计时
        if(codeEt != null){
            // Pairs with the attach in initData, so the observer no longer holds this screen's
            // input box.
            SmsReceiverObserver.getInstance().detach(codeEt);
        }
    }
    
    // 初始化控件
    private void initUI() {
        codeInfo = (TextView) findViewById(R.id.auth_code_info_tv);
        codeEt = (EditTextControlView) findViewById(R.id.auth_code_ex);
        codeTime = (TextView) findViewById(R.id.registrationauthcode_newcode_tv);
        againCodeBtn = (Button) findViewById(R.id.registrationauthcode_newcode_btn);
        
        //输入框获取焦点并弹出软键盘
        codeEt.requestFocus();
        showSoftkeyboard(codeEt.getEditText());
    }
    
    // 初始化数据
    private void initData() {

        if(codeEt != null){
            // Registers the code box with the shared SMS observer. It is detached again in
            // onDestroy.
            SmsReceiverObserver.getInstance().attach(codeEt);
        }
        account = getIntent().getStringExtra("wifiVerifyUserAccount");
        inPageMark = getIntent().getStringExtra("inPageMark");
        // Hides the resend button and shows the countdown text, because the countdown starts right
        // away.
        againCodeBtnDis();
        //首次进入此界面展示验证码倒计时
        showAuthCode();
    }
    
    private void initListener(){
        againCodeBtn.setOnClickListener(this);
        codeEt.setWepiTextWatcher(this);
        againCodeBtn.setOnTouchListener(this);//触摸事件
    }
    
    // 设置actionbar
    private void setTitle() {
        setActionBarTitle("安全验证");
        setRightBtn(R.string.myinfo_changepwd_finish, new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftkeyboard();
                checkSmsCodeSubmit();
            }
        }, true);

        setActionBarBackListener(new OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                hideSoftkeyboard();
                onBacks();
            }
        });
        // Done stays disabled until the input holds exactly CODE_LENGHT characters.
        setRightBtnEnabled(false);
    }
    
    /**
     * 验证短信验证码
     */
    private void checkSmsCodeSubmit() {
        ThreadWorker.execute(false,new Task(WifiVerifySmsActivity.this) {
            @Override
            public void doInBackground() {
                code = codeEt.getText().toString();
                String codeStr = "";
                try {
                    // MD5 of the typed code, lowercased. If hashing throws, authCode keeps the
                    // initial empty string.
                    codeStr = MD5.encryptMD5(code).toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 验证码登录：本次校验由登录拦截器处理结果
                NetworkSceneProvider provider = WePiApplication.getNetworkSceneProvider();
                // For this one request, the usual check-code interceptor is disabled and the
                // login-result interceptor is added. Both changes are keyed to the same scene name
                // and made before loadScene. The outcome is then expected through
                // onEvent(WepiLoginEvent) rather than a result in doInUI, which is empty.
                provider.disableInterceptorOnce("check_smscode", ProcessCheckSmsCodeInterceptor.class.getName());
                provider.addInterceptorOnce("check_smscode", VerifyLoginResultInterceptor.class.getName());
                NetworkScene scene = provider.loadScene("check_smscode");
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("mobile", account);
                params.put("authCode", codeStr);
                scene.execute(params);
            }
            @Override
            public void doInUI(Object res, Integer errCode) {
            }
        });
    }
    
    // Handles results of both the check and resend requests; recEvent.method tells them apart. The
    // work is posted to the UI thread because it changes views and navigates.
    public void onEvent(final SmsCodeEvent recEvent){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(WifiVerifySmsActivity.class.getSimpleName(),"验证验证码成功"+recEvent.isSuccess+"========="+recEvent.msg);
                try {
                    if(recEvent.isSuccess){
                        if("checkSmsCode".equals(recEvent.method)){ // 验证验证码成功
                            goWifiLauncherPage();
                        } else if("getSmsCode".equals(recEvent.method)){ // 获取验证码成功
                            // A new code was sent: the old input is cleared and Done disabled. The
                            // countdown restarts from 60: the text shows 60, the value becomes 59
                            // and the first tick is due in 1000 ms.
                            codeEt.setText("");
                            setRightBtnEnabled(false);
                            countDownTimeValue = maxCountDownTimeValue;
                            codeTime.setText(String.format(getResources().getString(R.string.registrationauthcode_newcode_text), countDownTimeValue));
                            countDownTimeValue -- ;
                            mHandler.postDelayed(runnable, RUNNABLE_TIME_O);
                        }
                    } else {
                        // On failure only the server message is toasted; the countdown and input
                        // are left as they are.
                        WepiToastUtil.showShort(WifiVerifySmsActivity.this, recEvent.msg);
                    }
                } catch(Exception ex){
                    Log.w(WifiVerifySmsActivity.class.getSimpleName(),"验证验证码出现异常", ex);
                }
            }
        });
    }

    public void onEvent(final WepiLoginEvent recEvent){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(recEvent.isLoginSuccess){
                        // Records in global preferences that login happened by SMS code before
                        // leaving the screen.
                        getGlobalSp().setBoolean("SMS_CODE_LOGIN_WEPI", true);  // 验证码登录成功
                        goWifiLauncherPage();
                    } else {
                        WepiToastUtil.showShort(WifiVerifySmsActivity.this, recEvent.msg);
                    }
                } catch(Exception ex){
                    Log.w(WifiVerifySmsActivity.class.getSimpleName(),"验证验证码出现异常", ex);
                }
            }
        });
    }
    
    private void goWifiLauncherPage(){
        // Coming from WifiVerifyActivity, success reopens the launcher with relogin set. It also
        // passes this class name under SHOW_LOGIN_RESULT_TOAST. FLAG_ACTIVITY_SINGLE_TOP reuses
        // the launcher if it is already on top.
        if (WifiVerifyActivity.class.getSimpleName().equals(inPageMark)) {
            Intent startWifiVerifyIntent = new Intent();
            startWifiVerifyIntent.setClassName(WifiVerifySmsActivity.this.getPackageName(),
                        "cn.evsario.wifi.core.component.WifiLauncherActivity");
            startWifiVerifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startWifiVerifyIntent.putExtra("relogin", true);
            startWifiVerifyIntent.putExtra("SHOW_LOGIN_RESULT_TOAST", WifiVerifySmsActivity.class.getName());
            startActivity(startWifiVerifyIntent);
        } else if(MyAccountActivity.class.getSimpleName().equals(inPageMark)){// change password
            // Coming from MyAccountActivity, success leads to setting a new password for the same
            // account.
            Intent settingIntent = new Intent(this, SettingPassword.class);
            settingIntent.putExtra("wifiVerifyUserAccount", account);
            startActivity(settingIntent);
        }
        // Runs on every path. With any other inPageMark the screen just closes.
        finish();
    }
    
    // 展示验证码
    public void showAuthCode() {
        // The account is placed into the HTML-formatted hint string, so it can be shown with
        // markup.
        CharSequence msg = Html.fromHtml(String.format(getResources().getString(R.string.fogetpsw_input_code), account));
        countDownTimeValue = maxCountDownTimeValue;
        codeInfo.setText(msg);
        codeTime.setText(String.format(getResources().getString(R.string.registrationauthcode_newcode_text), countDownTimeValue));
        countDownTimeValue -- ;
        // Starts the first tick. Traced from 60: ticks show 59, 58 … 1 and keep rescheduling. The
        // tick that shows 0 fails the greater-than-zero test and reveals the resend button, about
        // 60 seconds after entry.
        mHandler.postDelayed(runnable, RUNNABLE_TIME_O);
    }
    
    Runnable runnable = new Runnable() {
        public void run() {
            // Hands each tick to mHandler as a TIME_ONLOAD message rather than updating views
            // directly.
            mHandler.sendEmptyMessage(TIME_ONLOAD);
        }
    };

    // 重新发送按钮被点击
    private void getAutoCode() {
        ThreadWorker.execute(false,new Task(WifiVerifySmsActivity.this) {
            @Override
            public void doInBackground() {
                // Only the mobile number is sent. The countdown restarts when the matching
                // SmsCodeEvent with method "getSmsCode" reports success.
                NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene("get_smscode");
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("mobile", account);
                scene.execute(params);
            }
            @Override
            public void doInUI(Object res, Integer errCode) {
            }
        });
    }
    
    // 重新获取验证码按钮 可点击
    private void againCodeBtnNor() {
        codeTime.setVisibility(View.GONE);
        againCodeBtn.setVisibility(View.VISIBLE);
    }

    // 重新获取验证码按钮 不可点击
    private void againCodeBtnDis() {
        codeTime.setVisibility(View.VISIBLE);
        againCodeBtn.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 重新发送按钮事件
        case R.id.registrationauthcode_newcode_btn:
            getAutoCode();
            break;
        }
    }
    
    private void onBacks() {
        if (WifiVerifyActivity.class.getSimpleName().equals(inPageMark)) {
            backIntent = new Intent(this, WifiVerifyActivity.class);
            backIntent.putExtra("wifiVerifyUserAccount", account);
            backIntent.putExtra("backPageMark", this.getClass().getSimpleName());
        } else if (MyAccountActivity.class.getSimpleName().equals(inPageMark)) {
            backIntent = new Intent(this, MyAccountActivity.class);
        }
        // backIntent is only built for the two known source screens.
        startActivity(backIntent);
        finish();
    }
    
    
    // 是否可以设置右按钮 可点击
    private void isRightBtnEnabled() {
        code = codeEt.getText().toString();
        // Done is enabled only at exactly CODE_LENGHT characters. Five or seven characters both
        // disable it.
        if (CODE_LENGHT == code.length()) {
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
        setTitleRightBtn();
    }
    
    /**
     * 控制titledbar  右按钮的变化
     */
    public void setTitleRightBtn(){
        // Trims before counting, so surrounding spaces do not count toward the six characters.
        code = codeEt.getText().trim();
        
        if(code.length() == CODE_LENGHT){
            setRightBtnEnabled(true);
        }
        else{
            setRightBtnEnabled(false);
        }
    }
    
    /**
     * 清空短信验证码框
     */
    public void setEditTextEmpty(){
        codeEt.setText("");
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.registrationauthcode_newcode_btn:
            // Swaps in the pressed drawable and colour on touch down and restores the defaults on
            // touch up.
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                againCodeBtn.setTextColor(getResources().getColor(R.color.primary_black_alpha));
                againCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_96_pressed));
            }
            else if (event.getAction()==MotionEvent.ACTION_UP) {
                againCodeBtn.setBackgroundResource(R.drawable.btn_orange_96_default);
                againCodeBtn.setTextColor(getResources().getColor(R.color.primary_black));
            }
        default:
            break;
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBacks();
            // Consumes the back key, so only onBacks handles navigation and the default back
            // behaviour does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_ONLOAD:
                    codeTime.setText(String.format(getResources().getString(R.string.registrationauthcode_newcode_text), countDownTimeValue));
                    // Keeps ticking while the value is in (0, 60]: it hides the resend button,
                    // decrements the value and schedules the next tick. At 0 the countdown ends
                    // and the resend button is shown.
                    if (countDownTimeValue <= maxCountDownTimeValue && countDownTimeValue > CODE_SMALL_TIME) {
                        againCodeBtnDis();
                        countDownTimeValue -- ;
                        mHandler.postDelayed(runnable, RUNNABLE_TIME_O);
                    }
                    else {
                        againCodeBtnNor();
                    }
                    break;
            } 
        }
    };
}
