/*
 * Stand-in for the Youmi ads SDK (net.youmi.android.spot.SpotManager), which no registry serves.
 * Only the members the app calls are here. It shows no ad: every request reports onShowFailed.
 */
package net.youmi.android.spot;

import android.content.Context;

/**
 * 广告管理
 */
public class SpotManager {

	private static SpotManager sInstance;

	private SpotManager() {
	}

	public static synchronized SpotManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SpotManager();
		}
		return sInstance;
	}

	/**
	 * The context and splashView arguments go unused here, while Youmi draws its ad into
	 * splashView.
	 */
	public void showSplashSpotAds(Context context, SplashView splashView, SpotDialogListener listener) {
		if (listener != null) {
			listener.onShowFailed();
		}
	}
}
