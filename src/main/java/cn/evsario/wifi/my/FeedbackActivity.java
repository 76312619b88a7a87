/*
 * Collects feedback text and sends it, with the stored user and company ids, as a "wepi_feedback"
 * network request from a background task. onEvent(BaseEvent) handles the result by closing the
 * progress dialog, showing the message and finishing on success. The title's save button stays
 * disabled until the text field holds at least one character. A separate row lets the user call
 * the number shown in phone_tv.
 */
package cn.evsario.wifi.my;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.ui.view.dialog.WePiProgressDialog;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.model.BaseEvent;
import cn.evsario.wifi.config.SPConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * name: FeedbackActivity
 *
 * description: 意见反馈 Activity
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = FeedbackActivity.class.getSimpleName();

	private EditText et_feedback;
	private LinearLayout ll_call_phone;
	private TextView phone_tv;

	@Override
	public void initView() {
		setContentView(R.layout.activity_feedback);
		setActionBarTitle(R.string.home_feedback_info);
		initTitle();
		initUI();
		initData();
	}

	/**
	 * Focus and the keyboard are requested on every resume and the keyboard is hidden on pause, so
	 * returning from the dialer brings the keyboard back.
	 */
	protected void onResume() {
		super.onResume();
		et_feedback.requestFocus();
		showSoftkeyboard(et_feedback);
	}

	protected void onPause() {
		super.onPause();
		hideSoftkeyboard();
	}

	/**
	 * 初始化Title
	 */
	private void initTitle() {
		setRightBtn(R.string.save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftkeyboard();
				// The empty check repeats the watcher's rule as a guard, and a new progress dialog
				// is created for each submission.
				if (!TextUtils.isEmpty(et_feedback.getText().toString())) {
					wePiProgressDialog = new WePiProgressDialog(FeedbackActivity.this, R.string.loading_save);
					wePiProgressDialog.show();
					sumbitFeedback();
				}
			}
		});
		// Starts disabled because the field is empty when the screen opens; afterTextChanged
		// switches it on and off from then on.
		setRightBtnEnabled(false);
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		ll_call_phone = (LinearLayout) findViewById(R.id.ll_call_phone);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		ll_call_phone.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		setTextChangedListener();
	}

	private WePiProgressDialog wePiProgressDialog;

	/**
	 * 提交建议
	 */
	private void sumbitFeedback() {
		ThreadWorker.execute(false, new Task(this) {

			@Override
			public void doInUI(Object owner, Integer taskId) {

			}

			@Override
			public void doInBackground() {

				// The tag prefix is added to the typed text before sending, and the text is read
				// inside the background task.
				String suggestion = "【WiFi客户端】" + et_feedback.getText().toString();
					   String userId = getGlobalSp().getString(SPConfig.LOG_USER_ID,"");
					   String companyId = getGlobalSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
						NetworkScene networkScene = WePiApplication
								.getNetworkSceneProvider().loadScene(
										"wepi_feedback");

						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("userId", userId);
						dataMap.put("suggestion", suggestion);
						dataMap.put("companyId", companyId);
						networkScene.execute(dataMap);
					
			}
		});
	}
	public void onEvent(final BaseEvent recEvent) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// If an event arrives before any save press, the dialog is still null; the
					// resulting exception is caught and ignored, so the toast is skipped as well.
					wePiProgressDialog.cancel();
					WepiToastUtil.showShort(FeedbackActivity.this, recEvent.msg);
					if (recEvent.isSuccess) {
						FeedbackActivity.this.finish();
					}
				} catch (Exception e) {
					
				}
			}
		});
	};

	/**
	 * 设置Title保存按钮是否可选
	 */
	private void setTextChangedListener() {
		et_feedback.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() == 0) {
					setRightBtnEnabled(false);
				} else {
					setRightBtnEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_call_phone:
			hideSoftkeyboard();
			Uri uri = Uri.parse("tel:" + phone_tv.getText());
			// ACTION_CALL places the call without a dialer confirmation step, which on Android
			// requires the CALL_PHONE permission.
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			startActivity(it);
			break;
		}
	}
}
