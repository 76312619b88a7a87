/*
 * Shows the about screen: the version label, an underlined privacy link that opens
 * ClausePrivacyActivity, and a row that asks CheckVersionService to check for updates. initView
 * inflates the layout first, because initUI looks up views in it and initData then attaches
 * listeners to those views. Tapping the version label several times writes a flipped diagnosis
 * flag to the global preferences; Config.DIAGNOSED itself is not changed here.
 */
package cn.evsario.wifi.my;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.utils.SystemUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.account.component.ClausePrivacyActivity;
import cn.evsario.wifi.my.service.CheckVersionService;

/**
 * 
 * name: AboutActivity
 *
 * description: 关于页面
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvAboutVer;
	private TextView clauseTvA;// 隐私条款
	private TextView check_version_tv;
	private RelativeLayout check_version_layout;

	@Override
	public void initView() {
		setContentView(R.layout.activity_about);
		initTitle();
		initUI();
		initData();
	}

	private void initTitle() {
		setActionBarTitle(R.string.home_about_info);
	}

	private void initUI() {
		tvAboutVer = (TextView) findViewById(R.id.tv_about_ver);

		clauseTvA = (TextView) findViewById(R.id.tv_usagepolicy);
		TextPaint clausePaint = clauseTvA.getPaint();
		// setFlags replaces all paint flags with the underline flag, so anti-aliasing has to be
		// switched back on in the next line.
		clausePaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		clausePaint.setAntiAlias(true);
		
		//检查更新
		check_version_tv = (TextView) findViewById(R.id.check_version);
		check_version_layout = (RelativeLayout) findViewById(R.id.check_version_layout);
	}

	private void initData() {
		intListeners();
		tvAboutVer.setText(String.format(getString(R.string.about_ver),
				SystemUtils.getCurrentVersionName(this)));
		
		// 连续点击版本号切换诊断模式，重启应用后生效
		tvAboutVer.setOnClickListener(new View.OnClickListener() {
			// Counter for this listener only: clicks one to five raise it to 5, and the sixth
			// click toggles and resets it to 0, so each toggle takes six taps.
			private byte clickedCount = 0;
			@Override
			public void onClick(View v) {
				if(clickedCount == 5){
					if (Config.DIAGNOSED) {
						showToastShort("重启应用退出诊断模式！！！");
					}else{
						showToastShort("重启应用进入诊断模式！！！");
					}
					// Writes the inverse of the value loaded at startup. Config.DIAGNOSED is not
					// updated here, so later toggles in the same session write that same value
					// again.
					getGlobalSp().setBoolean("FLAG_DIAGNOSED", !Config.DIAGNOSED);
					clickedCount = 0;
				}else{
					++ clickedCount;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the two views registered in intListeners reach this switch; the version label has
		// its own listener.
		switch (v.getId()) {
		case R.id.check_version_layout:
			// 检查版本更新
			CheckVersionService.getInstance().checkVersionCode(AboutActivity.this,
					true);
			break;
		case R.id.tv_usagepolicy:
			Intent in=new Intent(AboutActivity.this,ClausePrivacyActivity.class);
			startActivity(in);
			break;
		}
	}

	private void intListeners() {
		clauseTvA.setOnClickListener(this);
		check_version_layout.setOnClickListener(this);
	}

	private int getUnReadNotice() {
		return 0;
	}

	public int[] getMessageTypes() {
		return new int[] {};
	}
}
