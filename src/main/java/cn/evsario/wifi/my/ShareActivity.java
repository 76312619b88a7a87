/*
 * Share screen: it looks up the SocietyShareService registered in Ioc as UMShareImpl, attaches
 * this activity, sets the default share parameters, and opens the share on a button tap. onDestroy
 * calls cancelShare.
 */
package cn.evsario.wifi.my;

import android.view.View;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.container.Ioc;
import cn.evsario.wifi.R;
import cn.evsario.wifi.my.service.SocietyShareService;

/**
 * 分享：通过 Ioc 中名为 UMShareImpl 的 SocietyShareService 分享本应用
 */
public class ShareActivity extends BaseActivity {

	private SocietyShareService shareService;

	@Override
	public void initView() {
		setContentView(R.layout.activity_share);
		setActionBarTitle("分享");

		shareService = (SocietyShareService) Ioc.get("UMShareImpl");
		// attachContext has to come before initDefaultShareParams, which reads the context.
		shareService.attachContext(this);
		shareService.initDefaultShareParams();

		findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareService.showShare();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shareService.cancelShare();
	}
}
