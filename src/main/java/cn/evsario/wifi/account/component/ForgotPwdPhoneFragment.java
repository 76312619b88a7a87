/*
 * Shows the first step of password recovery: a phone-number field and a button that stays disabled
 * until the trimmed input is exactly 11 characters long. Pressing the button runs the
 * "wepi_verification_phone" scene on a worker thread with the typed number, and the answer reaches
 * onEvent as a BasesEvent that is handled on the UI thread. Code 200107 stores the phone in the
 * host activity, offers registration through a dialog and sets page 1. Code 200106 stores the
 * phone, calls forgotPwdPhoneOk and sets page 2, and any other code toasts the server message.
 * setContext must be given the ForgotPwdActivity before the view is created, because later steps
 * cast context to it.
 */
package cn.evsario.wifi.account.component;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.evsario.core.component.BaseFragment;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.common.ConfirmDialog;
import cn.evsario.ui.common.SimpleProgressDialog;
import cn.evsario.ui.common.WepiBtnOKListener;
import cn.evsario.ui.common.WepiTextWatcher;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.BasesEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码第一个页面手机号码输入框界面控制Fragment
 */
public class ForgotPwdPhoneFragment extends BaseFragment implements WepiTextWatcher, View.OnClickListener
{
	/** 服务器请求成功 */
	private final static int SERVER_SUCESS = 0;

	/** 检测到该号码未注册 */
	private final static int CHECK_PHONE_UNREG_OK = 200107;

	/** 检测这个号码合法性成功标示 */
	private boolean checkPhoneSucess = false;

	/** 手机号码输入框 */
	private EditTextControlView phoneEt;

	/**
	 * 下一步按钮, 当手机号正确时, 下一步按钮才可用
	 */
	private Button getSmsCodeBtn;

	/** 手机号码长度 */
	private final int PHONE_LENGTH = 11;

	/** 获取输入的手机号码 */
	private String phone;

	/** Activity传过来的上下文对象, 引用管理传递 */
	private Context context;

	/**
	 * Must be called before onCreateView: initData, onResume, verificationPhone, onEvent and
	 * regMethod all cast this context to ForgotPwdActivity, so any other Context type throws
	 * ClassCastException.
	 */
	public void setContext(Context context)
	{
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_forgotpwd_phone, container, false);

		// initUI must run first, since initListener and initData both dereference phoneEt and
		// getSmsCodeBtn.
		initUI(view);

		initListener();

		initData();

		return view;
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initUI(View view)
	{
		phoneEt = (EditTextControlView) view.findViewById(R.id.photo_tv);
		getSmsCodeBtn = (Button) view.findViewById(R.id.getSmsCodeButton);
		// The button starts disabled with the pressed drawable; setTitleRightBtn always switches
		// drawable and enabled state together.
		getSmsCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_pressed));
		getSmsCodeBtn.setEnabled(false);
	}

	/**
	 * 初始化数据
	 */
	public void initData()
	{
		// 获取activity传过来的手机号码
		phone = ((ForgotPwdActivity) context).getPhone();
		// 设置手机号
		if (phone != null && phone != "")
		{
			// Prefills the field with the number the host activity currently holds.
			phoneEt.setText(phone);
		}
	}

	/**
	 * 获取手机号码输入框
	 * 
	 * @return
	 */
	public EditTextControlView getEditText()
	{
		// Returns null until onCreateView has run initUI.
		if (phoneEt != null)
		{
			return phoneEt;
		}
		return null;
	}

	/**
	 * 初始化事件
	 */
	private void initListener()
	{
		phoneEt.setWepiTextWatcher(this);
		getSmsCodeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Only the next-step button is handled; other views fall through to default.
		switch (v.getId())
		{
		case R.id.getSmsCodeButton:
		{
			verificationPhone();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// 得到焦点
		phoneEt.setFocusable(true);
		phoneEt.setFocusableInTouchMode(true);
		phoneEt.requestFocus();
		phoneEt.requestFocusFromTouch();
		// 打开软键盘
		((ForgotPwdActivity) context).showSoftkeyboard(phoneEt.getEditText());
		// 未传入手机号码时获取本机号码
		if (StringUtils.isEmpty(phone))
		{
			// With no number from the activity (null or empty), the SIM line number from
			// TelephonyManager is offered instead; on Android this call needs the phone-state
			// permission.
			TelephonyManager phoneMgr = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
			String phoneNumber = phoneMgr.getLine1Number();
			phoneEt.setText(phoneNumber);
		}
	}

	/**
	 * @Title: checkPhone
	 * @Description: 判断用户输入的手机号码是否合法
	 * @return boolean 返回类型
	 */
	private boolean checkPhone()
	{
		// Trims, then checks only the length against PHONE_LENGTH, e.g. " 13800000000 " trims to
		// 11 characters and passes, while 10 characters fail. It also updates phone and
		// checkPhoneSucess as side effects.
		phone = phoneEt.getText().trim();

		if (phone.length() == PHONE_LENGTH)
		{
			checkPhoneSucess = true;
		}
		else
		{
			checkPhoneSucess = false;
		}
		return checkPhoneSucess;
	}

	/**
	 * @Title: verificationPhone
	 * @Description: 发起验证手机号码是否已经注册, 如果未注册, 则提示用户注册, 已注册时, 会进入第二个页面
	 * @return boolean 返回类型
	 */
	public boolean verificationPhone()
	{
		// 隐藏键盘
		((ForgotPwdActivity) context).hideSoftkeyboard();
		// The request is only queued here, so the returned checkPhoneSucess reflects the last
		// checkPhone or onEvent result, not this request.
		ThreadWorker.execute(false, new Task(getActivity())
		{
			public void doInBackground()
			{
				// 获取该用户的手机号
				phone = phoneEt.getText().toString();

				// The scene name must match the method string onEvent compares against, or the
				// reply is ignored.
				NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene(
						"wepi_verification_phone");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", phone);
				scene.execute(params);
			}
		});
		return checkPhoneSucess;
	}

	/**
	 * 处理验证手机号码是否注册成功后的信息
	 * 
	 */
	public void onEvent(BasesEvent event)
	{
		// onEvent may arrive on a non-UI thread, so the event is copied to a final local and all
		// view work is posted through runOnUiThread.
		final BasesEvent recEvent = event;
		((ForgotPwdActivity) context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Events for any other method are ignored, including their progress dialog.
				if ("wepi_verification_phone".equals(recEvent.method))
				{
					// 取消等待对话框
					SimpleProgressDialog.dismiss();
					// 200107 means the number is not registered: the user is sent toward
					// registration instead of the next recovery page.
					if (recEvent.resultCode == CHECK_PHONE_UNREG_OK)
					{
						SimpleProgressDialog.dismiss();
						((ForgotPwdActivity) context).setPhone(phone);
						regMethod();
						// Reset so a later verificationPhone call does not report success from
						// this unregistered number.
						checkPhoneSucess = false;
						((ForgotPwdActivity) context).setCurrPageNumber(1);
					}
					// 检测到该号码已经被注册, 可以进入下一个页面
					else if (recEvent.resultCode == 200106)
					{

						((ForgotPwdActivity) context).setPhone(phone);
						((ForgotPwdActivity) context).forgotPwdPhoneOk();
						((ForgotPwdActivity) context).setCurrPageNumber(2);
						// 200106 means the number is registered; the activity advances to page 2.
						checkPhoneSucess = true;
					}
					else
					{
						SimpleProgressDialog.dismiss();
						// Any other result code, including failures, keeps the user on this page.
						checkPhoneSucess = false;
						// 并提示用户
						WepiToastUtil.showShort(context, recEvent.msg);
					}
				}
			}
		});
	}

	/**
	 * 该号码未注册过, 提示用户重新注册
	 * 
	 */

	private void regMethod()
	{
		// 隐藏键盘
		((ForgotPwdActivity) context).hideSoftkeyboard();
		// Arguments are title, message, a true flag, the register-button text and the cancel text;
		// only OK has a listener, so cancel leaves the user here.
		ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.common_info),
				context.getString(R.string.reset_pass_reg_info), true,
				context.getString(R.string.register_btn_text), context.getString(R.string.common_cancle));
		dialog.setOKListener(new WepiBtnOKListener()
		{
			@Override
			public void onResult()
			{
				((ForgotPwdActivity) context).goRegPage();
			}

		});
		dialog.show();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Each keystroke re-runs the length check so the button tracks the current input.
		setTitleRightBtn();
	}

	/**
	 * 改变手机号码输入时, 下一步按钮状态改变, 当号码合法时, 它可用
	 * 
	 */
	public void setTitleRightBtn()
	{
		// Example: typing the eleventh character enables the button and switches to
		// btn_green_default; deleting one disables it again.
		if (checkPhone())
		{
			getSmsCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_default));
			getSmsCodeBtn.setEnabled(true);
		}
		else
		{
			getSmsCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_pressed));
			getSmsCodeBtn.setEnabled(false);
		}
	}
}
