/*
 * Binds the two tip-mask views of HomeTabActivity: inject looks up each required view by id in the
 * source and casts it into the target's field, and reset sets both fields back to null.
 */
package cn.evsario.wifi.home;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.evsario.wifi.R;

public class HomeTabActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.evsario.wifi.home.HomeTabActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wifi_tips_mask, "field 'mTipsMask'");
    target.mTipsMask = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.wifi_btn_hide_mask, "field 'mBtnHideMask'");
    target.mBtnHideMask = (Button) view;
  }

  public static void reset(cn.evsario.wifi.home.HomeTabActivity target) {
    target.mTipsMask = null;
    target.mBtnHideMask = null;
  }
}
