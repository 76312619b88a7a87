/*
 * Stand-in for the Youmi ads SDK (net.youmi.android.spot.SpotDialogListener), which no registry
 * serves. Only the members the app calls are here.
 */
package net.youmi.android.spot;

/**
 * 广告展示回调
 */
public interface SpotDialogListener {

	void onShowSuccess();

	void onShowFailed();

	void onSpotClosed();

	void onSpotClick();
}
