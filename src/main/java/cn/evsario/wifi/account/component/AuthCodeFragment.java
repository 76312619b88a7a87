/*
 * Second step of the password-reset flow: it shows the phone number, requests an SMS code for it
 * through the "get_smscode" scene, counts down before a resend is allowed, and sends the MD5 hash
 * of the entered code to the "check_smscode" scene. The owning ForgotPwdActivity must call
 * setContext before showAuthCodePage or onEvent runs, because both use that context. Both requests
 * run through ThreadWorker with empty UI callbacks, and their outcomes arrive as SmsCodeEvent
 * objects in onEvent. onEvent either moves the activity on to the password page or starts the
 * countdown. The countdown is a Runnable that posts itself again, driving mHandler once a second
 * through the shared countDownTimeValue.
 */
package cn.evsario.wifi.account.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.evsario.core.component.BaseFragment;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.common.WepiTextWatcher;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.SmsReceiverObserver;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.SmsCodeEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码输入界面
 * 
 */
public class AuthCodeFragment extends BaseFragment implements View.OnClickListener,
		WepiTextWatcher, View.OnTouchListener {
	/**
	 * Seconds left on the resend countdown. The starting 10 is replaced by maxCountDownTimeValue
	 * before any countdown starts, either in setSimulationView or on a successful getSmsCode
	 * event.
	 */
	private int countDownTimeValue = 10;
	private TextView codeInfo;
	private EditTextControlView codeEt;
	private Button againCodeBtn;
	private Button nextBtn;
	public Context context;
	private String code;
	private String phone;
	/**
	 * Set only by onEvent: true after a successful checkSmsCode event, false after a failed one.
	 */
	private boolean checkPhoneSucess = false;
	private static final int SERVER_SUCESS = 0;
	private static final int TIME_ONLOAD = 100;
	private static final int RUNNABLE_TIME_O = 1000;
	private static final int CODE_LENGHT = 6;
	/**
	 * Set by the activity just before the first code request, and cleared on that request's first
	 * success so the button label is reset to the full countdown only once.
	 */
	public boolean firstGetSmsCode = false;
	/**
	 * Length of a countdown in seconds, and the upper bound that handleMessage checks before
	 * ticking.
	 */
	private int maxCountDownTimeValue = 60;

	private static final int CODE_SMALL_TIME = 0;

	public void setContext(Context context) {
		this.context = context;
	}

	//runnable是给线程再次调用底下的handle
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each tick of the countdown comes back to the UI thread as a TIME_ONLOAD message on
			// mHandler.
			mHandler.sendEmptyMessage(TIME_ONLOAD);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_auth_code, container, false);
		initUI(view);
		initListener();
		return view;
	}


	private void initUI(View view) {
		codeInfo = (TextView) view.findViewById(R.id.auth_code_info_tv);
		codeEt = (EditTextControlView) view.findViewById(R.id.auth_code_ex);

		againCodeBtn = (Button) view.findViewById(R.id.registrationauthcode_newcode_btn);
		nextBtn = (Button) view.findViewById(R.id.next_Button);
		// The next button starts disabled with the pressed background; setTitleRightBtn enables it
		// once six characters are entered.
		nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_pressed));
		nextBtn.setEnabled(false);

	}

	private void initListener() {
		againCodeBtn.setOnClickListener(this);
		againCodeBtn.setOnTouchListener(this);
		codeEt.setWepiTextWatcher(this);
		nextBtn.setOnClickListener(this);
		if (codeEt != null) {
			// Registers the code field with the shared SMS observer; onDestroy detaches it so the
			// singleton does not keep holding this view.
			SmsReceiverObserver.getInstance().attach(codeEt);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (codeEt != null) {
			SmsReceiverObserver.getInstance().detach(codeEt);
		}
	}
	public EditTextControlView getEditText(){
		if(codeEt!=null){
			return codeEt;
		}else{
			return null;
		}
		
	}
	public void showAuthCodePage(String phone) {
		this.phone = phone;
		// The resource string is formatted with the phone number and parsed as HTML, so markup in
		// the string is rendered in the info text.
		Spanned msg = Html.fromHtml(String.format(
				context.getResources().getString(R.string.fogetpsw_input_code),
				phone));
		codeInfo.setText(msg);
		againCodeBtn
				.setText(String.format(
						getResources()
								.getString(
										R.string.registrationauthcode_retrycode_button),
						maxCountDownTimeValue));
	}

	/**
	 * 检验短信校验码是否正确
	 */
	public boolean checkSmsCodeSubmit() {
		
		// Runs off the UI thread. The result is not handled here but arrives later as a
		// checkSmsCode event in onEvent.
		ThreadWorker.execute(false, new Task(getActivity()) {
			@Override
			public void doInBackground() {
				String md5Code = "";
				code = codeEt.getText().toString();
				try {
					// The code is sent as a lowercase MD5 hex digest. If hashing throws, the empty
					// default is sent instead.
					md5Code = MD5.encryptMD5(code).toLowerCase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				NetworkScene scene = WePiApplication.getNetworkSceneProvider()
						.loadScene("check_smscode");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", phone);
				params.put("authCode", md5Code);
				params.put("os", "android");
				scene.execute(params);
			}

			@Override
			public void doInUI(Object object, Integer status) {

			}
		});
		// The request is still running at this point, so this returns the flag as left by an
		// earlier checkSmsCode event. The caller in onClick ignores it.
		return checkPhoneSucess;
	}

	/**
	 * 获取短信验证码
	 */
	public void getSmsCodeSubmit() {
		// Sends only the stored phone number. A successful getSmsCode event in onEvent then clears
		// the field and starts the countdown.
		ThreadWorker.execute(false, new Task(getActivity()) {

			@Override
			public void doInBackground() {
				NetworkScene scene = WePiApplication.getNetworkSceneProvider()
						.loadScene("get_smscode");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", phone);
				scene.execute(params);
			}

			@Override
			public void doInUI(Object object, Integer status) {

			}

		});
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Ticks may still arrive after the fragment is detached, and getResources would then
			// throw, so such messages are dropped.
			if(!isAdded()){
				return;
			}
			switch (msg.what) {
			case TIME_ONLOAD:
				// 刷新按钮上的倒计时
				againCodeBtn.setText(String.format(getResources().getString(
						R.string.registrationauthcode_retrycode_button),
						countDownTimeValue));
				// Trace from a successful request: the value is set to 60, then 59 before the
				// first post. The tick shows 59, disables the button, stores 58 and reposts. This
				// repeats down to the tick that shows 0, which fails the check and restores the
				// resend button with its normal label.
				if (countDownTimeValue <= maxCountDownTimeValue
						&& countDownTimeValue > CODE_SMALL_TIME) {
					againCodeBtnDis();
					countDownTimeValue = countDownTimeValue - 1;
					// Schedules the next tick one second later via runnable, which sends
					// TIME_ONLOAD back here.
					mHandler.postDelayed(runnable, RUNNABLE_TIME_O);
				} else {
					// 倒计时结束，按钮恢复为重新获取验证码
					againCodeBtnNor();
				}
				break;
			}
		}
	};


	/**
	 * Handles both request results on the activity's UI thread, so context must be the
	 * ForgotPwdActivity. Any exception inside is logged and swallowed.
	 */
	public void onEvent(final SmsCodeEvent event) {
		((ForgotPwdActivity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (event.isSuccess) {
						if ("checkSmsCode".equals(event.method)) {
							((ForgotPwdActivity) context)
									.forgotPwdAuthCode();
							((ForgotPwdActivity) context).setCurrPageNumber(2);
							// On success the activity has already switched to the password
							// fragment, and page number 2 tells its back-key handling where the
							// user is.
							checkPhoneSucess = true;
						} else if ("getSmsCode".equals(event.method)) {
							codeEt.setText("");
							againCodeBtnDis();
							if (firstGetSmsCode) {
								firstGetSmsCode = false;
								againCodeBtn.setText(String
										.format(getResources()
												.getString(
														R.string.registrationauthcode_retrycode_button),
												maxCountDownTimeValue));
							}
							// Resets to the full 60 and takes one second off immediately, because
							// the button already shows 60 when the first tick is posted.
							countDownTimeValue = maxCountDownTimeValue;
							countDownTimeValue = countDownTimeValue - 1;
							mHandler.postDelayed(runnable, RUNNABLE_TIME_O);
							
						}
					} else {
						if ("getSmsCode".equals(event.method)) {
							againCodeBtnNor();
						} else if ("checkSmsCode".equals(event.method)) {
							checkPhoneSucess = false;
						}
						// On failure the server message is shown as a toast. A failed code request
						// also re-enables the resend button at once.
						WepiToastUtil.showShort(getActivity(), event.msg);
					}
				} catch (Exception e) {
					Log.w(WifiVerifySmsActivity.class.getSimpleName(),
							"验证处理出现异常", e);
				}
			}
		});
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
		setTitleRightBtn();
	}

	public void setTitleRightBtn() {
		code = codeEt.getText().trim();
		// Trims before counting, so the button turns on only when exactly six non-blank-bounded
		// characters are present. Fewer or more keeps it disabled.
		if (code.length() == CODE_LENGHT) {
			nextBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_green_default));
			nextBtn.setEnabled(true);
		} else {
			nextBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_green_pressed));
			nextBtn.setEnabled(false);
		}
	}
	/**
	 * 复位验证码
	 */
	public void setSimulationView(){
		againCodeBtnDis();
		// Disables resend and rearms the counter without posting a tick; the countdown only starts
		// from onEvent.
		countDownTimeValue = maxCountDownTimeValue;
	}
	public void setEditTextEmpty(){
		codeEt.setText("");
	}
	private void againCodeBtnDis() {
		againCodeBtn.setEnabled(false);
		againCodeBtn.setVisibility(Button.VISIBLE);
	}

	private void againCodeBtnNor() {
		againCodeBtn.setEnabled(true);
		againCodeBtn.setTextColor(getResources().getColor(R.color.pure_white));
		againCodeBtn.setText(getResources().getText(R.string.registrationauthcode_newcode_button));
		againCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_96_default));
		againCodeBtn.setVisibility(Button.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.registrationauthcode_newcode_btn:
			getSmsCodeSubmit();
			break;
		case R.id.next_Button:
			checkSmsCodeSubmit();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.registrationauthcode_newcode_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				againCodeBtn.setTextColor(getResources().getColor(R.color.primary_black_alpha));
				againCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_96_pressed));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				againCodeBtn.setBackgroundResource(R.drawable.btn_orange_96_default);
				againCodeBtn.setTextColor(getResources().getColor(R.color.primary_black));
			}
			break;
		}
		// Returning false lets the touch continue to the click listener, so the colour change on
		// press and the resend request both happen.
		return false;
	}

}
