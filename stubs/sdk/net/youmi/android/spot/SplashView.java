/*
 * Stand-in for the Youmi ads SDK (net.youmi.android.spot.SplashView), which no registry serves.
 * Only the members the app calls are here; its view stays empty because no ad is shown.
 */
package net.youmi.android.spot;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 开屏广告视图
 */
public class SplashView {

	final Context context;
	final Class<?> target;
	boolean showReciprocal;
	boolean hideCloseBtn;
	boolean jumpTargetWhenFail;
	private final View splashView;

	public SplashView(Context context, Class<?> target) {
		this.context = context;
		this.target = target;
		this.splashView = new RelativeLayout(context);
	}

	public void setShowReciprocal(boolean showReciprocal) {
		this.showReciprocal = showReciprocal;
	}

	public void hideCloseBtn(boolean hide) {
		this.hideCloseBtn = hide;
	}

	public void setIsJumpTargetWhenFail(boolean jump) {
		this.jumpTargetWhenFail = jump;
	}

	public View getSplashView() {
		return splashView;
	}
}
