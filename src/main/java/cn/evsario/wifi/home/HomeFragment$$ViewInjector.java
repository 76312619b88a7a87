/*
 * Binds the view fields of a HomeFragment to views found in a layout source, and clears those
 * fields again. inject looks up each id through the Finder, casts the result to the field's
 * declared type, and stores it on the target; four panel ids are also gathered into one array.
 * reset sets to null every field that inject assigns, so the fragment stops referring to views
 * from a torn-down layout.
 */
package cn.evsario.wifi.home;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.evsario.wifi.R;

import pl.droidsonroids.gif.GifImageView;

// Generated code from Butter Knife. Do not modify!
public class HomeFragment$$ViewInjector {
  /**
   * Each lookup passes a label naming the target field, which findRequiredView uses in its error
   * when the layout has no view with that id, so a missing id fails here rather than later as a
   * null field.
   */
  public static void inject(ButterKnife.Finder finder, final cn.evsario.wifi.home.HomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wifi_anim_view, "field 'mAnimView'");
    // The cast fails with ClassCastException if the layout declares a different widget type for
    // this id than the field expects.
    target.mAnimView = (GifImageView) view;
    view = finder.findRequiredView(source, R.id.wifi_status_body, "field 'mStatusBodyLayout'");
    target.mStatusBodyLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.wifi_pull_down_bg, "field 'mPullDownBgView'");
    target.mPullDownBgView = view;
    view = finder.findRequiredView(source, R.id.wifi_status_desc, "field 'mStatusDesc'");
    target.mStatusDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon_pulldown, "field 'mPullDown'");
    target.mPullDown = view;
    view = finder.findRequiredView(source, R.id.wifi_ssid, "field 'mSecondTitleView'");
    target.mSecondTitleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.wifi_top_alert, "field 'mTopTips'");
    target.mTopTips = (TextView) view;
    view = finder.findRequiredView(source, R.id.wifi_tips_ssid, "field 'mSSIDView'");
    target.mSSIDView = (TextView) view;
    view = finder.findRequiredView(source, R.id.wifi_pull_down_line, "field 'mPullDownLineView'");
    target.mPullDownLineView = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.wifi_online_op_pause, "field 'mWifiPauseOp'");
    target.mWifiPauseOp = (Button) view;
    view = finder.findRequiredView(source, R.id.wifi_online_op_recharge, "field 'mWifiRechargeOp'");
    target.mWifiRechargeOp = (Button) view;
    view = finder.findRequiredView(source, R.id.wifi_online_recharge_immediately, "field 'mWifiSingleRecharge'");
    target.mWifiSingleRecharge = (Button) view;
    view = finder.findRequiredView(source, R.id.wifi_online_remaining_time, "field 'mRemainingTime'");
    target.mRemainingTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.wifi_online_expired_time, "field 'mExpiredTime'");
    target.mExpiredTime = (TextView) view;
    // The array order (bottom text, found-AP info, bottom buttons, online info) fixes the indexes
    // that HomeFragment.showBottomPanel pairs with the view model's panel status flags.
    target.btmPanels = ButterKnife.Finder.arrayOf(finder.findRequiredView(source, R.id.wifi_bottom_text, "btmPanels"), finder.findRequiredView(source, R.id.wifi_found_ap_info, "btmPanels"), finder.findRequiredView(source, R.id.wifi_bottom_buttons, "btmPanels"), finder.findRequiredView(source, R.id.wifi_online_info, "btmPanels"));
  }

  /**
   * Clears the same fields that inject sets, including the panel array.
   */
  public static void reset(cn.evsario.wifi.home.HomeFragment target) {
    target.mAnimView = null;
    target.mStatusBodyLayout = null;
    target.mPullDownBgView = null;
    target.mStatusDesc = null;
    target.mPullDown = null;
    target.mSecondTitleView = null;
    target.mTopTips = null;
    target.mSSIDView = null;
    target.mPullDownLineView = null;
    target.mWifiPauseOp = null;
    target.mWifiRechargeOp = null;
    target.mWifiSingleRecharge = null;
    target.mRemainingTime = null;
    target.mExpiredTime = null;
    target.btmPanels = null;
  }
}
