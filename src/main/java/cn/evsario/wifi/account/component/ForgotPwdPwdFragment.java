/*
 * Shows the password step of recovery: two password fields and a complete button enabled only
 * while both entries are 6 to 16 characters long. Each text change refreshes the cached pwd and
 * pwdAgin through checkPwdLen, and updatePwd relies on those cached values. On click, the first
 * entry must pass the letter/digit check and both entries must match. Only then is the password
 * MD5-hashed and lowercased on a worker thread and sent with the activity's phone as
 * "wepi_update_pwd". onEvent dismisses the progress dialog and, on result code 0, calls
 * forgotPwdPwd and sets page 3; otherwise it toasts the server message.
 */
package cn.evsario.wifi.account.component;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.evsario.core.component.BaseFragment;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.MD5;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.common.SimpleProgressDialog;
import cn.evsario.ui.common.WepiTextWatcher;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.composite.EditTextControlView;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.BasesEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码第三个页面密码验证的界面控制Fragment
 */
public class ForgotPwdPwdFragment extends BaseFragment implements View.OnClickListener
{

	/** 服务器请求成功 */
	private final static int SERVER_SUCESS = 0;

	/** 检测这个号码合法性成功标示 */
	private boolean checkPhoneSucess = false;

	/** 两次输入的密码 */
	private String pwd, pwdAgin;

	/** 手机号 */
	private String phone;

	/** 密码输入框 */
	private EditTextControlView pwdEt;

	/** 再次输入密码框 */
	private EditTextControlView pwdAgainEt;

	/** 完成按钮, 当密码合法时, 才可用 */
	private Button completeBtn;

	/** Activity传过来的上下文对象 */
	private Context context;

	/**
	 * Must be set to the ForgotPwdActivity before use; updatePwd and onEvent cast context to it.
	 */
	public void setContext(Context context)
	{
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_forgotpwd_pwd, container, false);
		initUI(view);
		initListener();
		return view;
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initUI(View view)
	{
		pwdEt = (EditTextControlView) view.findViewById(R.id.eto_passWord);
		pwdAgainEt = (EditTextControlView) view.findViewById(R.id.ett_passWord);
		completeBtn = (Button) view.findViewById(R.id.complete_Button);
		// The button starts disabled; setTitleBtn enables it once both lengths are valid.
		completeBtn.setEnabled(false);
		completeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_pressed));
	}

	/**
	 * 初始化动作事件
	 * 
	 */
	private void initListener()
	{
		// Each watcher keeps its own field so onTextChanged can identify the source; both fields
		// end in the same setTitleBtn check.
		pwdEt.setWepiTextWatcher(new MyTextWatcher(pwdEt));
		pwdAgainEt.setWepiTextWatcher(new MyTextWatcher(pwdAgainEt));
		completeBtn.setOnClickListener(this);
	}

	/**
	 * 获取密码输入框
	 * 
	 * @return
	 */
	public EditTextControlView getEditText()
	{
		// Returns null until onCreateView has run initUI.
		if (pwdEt != null)
		{
			return pwdEt;
		}
		return null;
	}

	/**
	 * @Title: checkPwdIdentical
	 * @Description: 判断两次输入的密码是否一致
	 * @return boolean 返回类型
	 */
	private boolean checkPwdIdentical()
	{
		// Compares the cached pwd and pwdAgin from the last checkPwdLen call, not the live fields,
		// and shows the mismatch toast itself.
		boolean checkPwdIdentical = false;
		if (pwd.equals(pwdAgin))
		{
			checkPwdIdentical = true;
		}
		else
		{
			WepiToastUtil.showShort(context, getResources().getString(R.string.reset_pass_notIdentical_info));
			checkPwdIdentical = false;
		}
		return checkPwdIdentical;
	}

	/**
	 * @return boolean
	 * @Title: checkPwdLen
	 * @Description: 判断两次输入的密码长度是否都在6到16位之间
	 */
	private boolean checkPwdLen()
	{
		// Refreshes the cached pwd and pwdAgin on every call. The range is inclusive and
		// untrimmed: lengths 6 and 16 pass, while 5 or 17 in either field fail.
		pwd = pwdEt.getText();
		pwdAgin = pwdAgainEt.getText();
		if (pwd.length() < 6 || pwd.length() > 16 || pwdAgin.length() < 6 || pwdAgin.length() > 16)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public class MyTextWatcher implements WepiTextWatcher
	{
		EditTextControlView et;

		public MyTextWatcher(EditTextControlView et)
		{
			this.et = et;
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
			// Both password ids take the same action, since either edit can change whether both
			// lengths are valid.
			switch (et.getId())
			{
			case R.id.eto_passWord:
			{
				setTitleBtn();
				break;
			}
			case R.id.ett_passWord:
			{
				setTitleBtn();
				break;
			}
			default:
				break;
			}
		}

		/**
		 * @Title: setTitleBtn
		 * @Description: 设置完成按钮是否可用
		 */
		private void setTitleBtn()
		{
			// Example: "abc123" in both fields enables the button, and an empty second field keeps
			// it disabled.
			if (checkPwdLen())
			{
				completeBtn.setEnabled(true);
				completeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_default));
			}
			else
			{
				completeBtn.setEnabled(false);
				completeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_pressed));
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.complete_Button:
		{
			updatePwd();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * @return
	 * @Title: updatePwd
	 * @Description: 密码修改
	 */
	public boolean updatePwd()
	{
		// Runs before the progress dialog is shown, so a failing password returns without a dialog
		// to dismiss; only the first entry is checked here, and the match check later covers the
		// second.
		if (!StringUtils.isLetterDigit(pwd))
		{
			WepiToastUtil.showShort(context, getResources().getString(R.string.registrationdeail_password_error));
			return checkPhoneSucess;
		}
		// 获取该用户的手机号
		phone = ((ForgotPwdActivity) context).getPhone();
		// 弹出等待对话框
		SimpleProgressDialog.show(context);

		// 判断两次输入的密码是否一致
		if (!checkPwdIdentical())
		{
			// 取消等待对话框
			SimpleProgressDialog.dismiss();
		}
		// 两次输入的密码一致
		else
		{
			// 隐藏键盘
			((ForgotPwdActivity) context).hideSoftkeyboard();

			// Reached only when both entries match. The progress dialog shown above stays up until
			// onEvent dismisses it.
			ThreadWorker.execute(false, new Task(getActivity())
			{
				@Override
				public void doInBackground()
				{
					// 加密 (pwd keeps what was typed, for a retry)
					String md5Pwd = pwd;
					try
					{
						// The MD5 digest is lowercased before being sent.
						md5Pwd = MD5.encryptMD5(pwd).toLowerCase();
					}
					catch (Exception e)
					{
					}
					// 网络请求
					NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene(
							"wepi_update_pwd");
					// The mobile comes from the host activity, not from this page's fields.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("mobile", phone);
					params.put("pwd", md5Pwd);
					scene.execute(params);
				}
			});
		}
		// Returns immediately with the flag from the previous onEvent, not this request's outcome.
		return checkPhoneSucess;
	}

	/**
	 * 处理修改新密码请求成功后的效果
	 * 
	 */
	public void onEvent(BasesEvent event)
	{
		// Copied to a final local so the Runnable posted to the UI thread can read it.
		final BasesEvent recEvent = event;
		((ForgotPwdActivity) context).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only replies to "wepi_update_pwd" are handled; other events leave the dialog
				// showing.
				if ("wepi_update_pwd".equals(recEvent.method))
				{
					// Dismissed before branching, so both success and failure close the waiting
					// dialog.
					SimpleProgressDialog.dismiss();
					// SERVER_SUCESS (0) is the only success code; page 3 follows.
					if (recEvent != null && recEvent.resultCode == SERVER_SUCESS)
					{
						((ForgotPwdActivity) context).forgotPwdPwd();
						((ForgotPwdActivity) context).setCurrPageNumber(3);
						WepiToastUtil.showLong(context, getResources().getString(R.string.myinfo_pwd_change_ok));
						// 设置flag为true
						checkPhoneSucess = true;
					}
					else
					{
						// The server's msg is shown as returned.
						WepiToastUtil.showLong(context, recEvent.msg);
						// 设置flag为flase
						checkPhoneSucess = false;
					}
				}
			}
		});
	}

	/**
	 * 设置输入框为空
	 * 
	 */
	public void setEditTextEmpty()
	{
		// The cached pwd and pwdAgin change only when checkPwdLen next runs.
		pwdAgainEt.setText("");
		pwdEt.setText("");
	}
}
