/*
 * Binds the launcher activity's five layout views to its fields by resource id and routes clicks
 * on the operation button to the activity's click handler. reset clears the same five fields.
 */
package cn.evsario.wifi.core.component;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evsario.wifi.R;

public class WifiLauncherActivity$$ViewInjector {
  /**
   * findRequiredView fails when the id is absent from source, so this must run after the layout is
   * in place. The quoted description names the field or method in that failure message.
   */
  public static void inject(ButterKnife.Finder finder, final WifiLauncherActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_wifi_signal, "field 'signalLevelImageView'");
    target.signalLevelImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tx_wifi_ap_desc, "field 'tvWifiApDesc'");
    target.tvWifiApDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.tx_wifi_online_tips, "field 'tvOnlineTips'");
    target.tvOnlineTips = (TextView) view;
    view = finder.findRequiredView(source, R.id.tx_wifi_none_ap, "field 'tvNoneAp'");
    target.tvNoneAp = (TextView) view;
    view = finder.findRequiredView(source, R.id.tx_wifi_operation, "field 'btnWifiOperation' and method 'onWifiOperationButtonClick'");
    target.btnWifiOperation = (Button) view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onWifiOperationButtonClick(p0);
        }
      });
  }
  /**
   * Drops the view references. The click listener set in inject stays on the button.
   */
  public static void reset(WifiLauncherActivity target) {
    target.signalLevelImageView = null;
    target.tvWifiApDesc = null;
    target.tvOnlineTips = null;
    target.tvNoneAp = null;
    target.btnWifiOperation = null;
  }
}
