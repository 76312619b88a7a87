/*
 * Shows the state of a charged WiFi session: time left, expiry date, and buttons to recharge, give
 * feedback, complete company info and go offline. `onCreate` reads the user and company ids from
 * global preferences. `onViewCreated` binds the views and attaches the click handlers. The host
 * then pushes state through `updateValidTips`, `showRemainTimes` and `shownOfflineButton`. The
 * last two dereference bound views without checks, so they must come after `onViewCreated`.
 * Recharging opens a web page keyed by user id, SSID and BSSID. Confirming offline hides the
 * button, clears a preference flag and posts an offline event on EventBus.
 */
package cn.evsario.wifi.connection.component;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.core.component.BannerWebViewActivity;
import cn.evsario.core.component.BaseFragment;
import cn.evsario.ui.common.ConfirmDialog;
import cn.evsario.ui.common.WepiBtnOKListener;
import cn.evsario.utils.DateUtils;
import cn.evsario.utils.NetworkUtilities;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.connection.model.WiFiWCLOfflineEvent;
import cn.evsario.wifi.connection.model.WifiAuthState;
import cn.evsario.wifi.my.FeedbackActivity;

import de.greenrobot.event.EventBus;

public class ChargedInfoFragment extends BaseFragment {

    private static final String TAG = "ChargedInfoFragment";

    private TextView mLeftTime;
    private TextView mExpiredDate;
    private TextView mBtnFeedback;
    private Button mBtnRecharge;
    private Button mBtnImproveInfo;
    private LinearLayout mRemainTimeRow;
    private LinearLayout mExpiredDateRow;
    private Button mOfflineButton;
    private String mUserId;
    private String mCompanyId;//只是用来做判断是否要显示完善企业信息的按钮
    private boolean isTmpLoginEnable;
    private View splitLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids default to an empty string when nothing is stored.
        mUserId = getGlobalSp().getString(SPConfig.LOG_USER_ID, "");
        mCompanyId = getGlobalSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi_charged_info_view,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLeftTime = (TextView) view.findViewById(R.id.wifi_left_time);
        mExpiredDate = (TextView) view.findViewById(R.id.wifi_expired_date);
        mBtnRecharge = (Button) view.findViewById(R.id.wifi_btn_recharge);
        mBtnRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recharge runs through `requestTmpWifiLogin`, which calls the action at once on
                // the click thread.
                requestTmpWifiLogin(new Runnable() {

                    @Override
                    public void run() {
                        launchChargeActivity();
                    }
                });
            }
        });
        mBtnFeedback = (TextView) view.findViewById(R.id.wifi_btn_feedback);
        mBtnFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchFeedbackActivity();
            }
        });

        mBtnImproveInfo = (Button) view.findViewById(R.id.wifi_btn_improve_info);
        // The improve-info button shows only while no company id is stored.
        mBtnImproveInfo.setVisibility(StringUtils.isEmpty(mCompanyId)?View.VISIBLE:View.GONE);
        mBtnImproveInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchJoinCompanyActivity();
            }
        });
        mRemainTimeRow = (LinearLayout)view.findViewById(R.id.wifi_row_remain_times);
        splitLine = view.findViewById(R.id.wifi_expired_date_split);
        mExpiredDateRow = (LinearLayout)view.findViewById(R.id.wifi_row_expired_date);
        mOfflineButton = (Button)view.findViewById(R.id.wifi_btn_offline);
        mOfflineButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showConfirmOfflineDialog();
            }
        });
    }
    
    private void showConfirmOfflineDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提示",
                "确定暂停使用微WiFi吗？", true);
        dialog.setOKListener(new WepiBtnOKListener() {

            @Override
            public void onResult() {
                // On confirm, the button is hidden first, then the `FREE_WIFI_WCL_LOGIN` flag is
                // stored as false. Last, subscribers get a `WiFiWCLOfflineEvent` carrying the
                // current time.
                mOfflineButton.setVisibility(View.GONE);
                getGlobalSp().setBoolean("FREE_WIFI_WCL_LOGIN", false);
                EventBus.getDefault().post(new WiFiWCLOfflineEvent(System.currentTimeMillis(), "示例厂WiFi下线"));
            }

        });

        dialog.show();
    }

    private void launchJoinCompanyActivity() {
    }

    private void launchFeedbackActivity() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }
    
    public void shownOfflineButton(boolean isShown) {
        this.mOfflineButton.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }
    
    public void showRemainTimes(boolean isShown) {
        this.mRemainTimeRow.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    private void launchChargeActivity() {
        
        Intent launchIntent = new Intent(getActivity(), BannerWebViewActivity.class);        

        // The user id is read again here rather than taken from `mUserId`.
        String userId = getGlobalSp().getString(SPConfig.LOG_USER_ID, "");
        String ssid = "";
        String bssid = "";
        try {
            // Any failure while querying the connection resets SSID and BSSID to empty, so the
            // page URL is still built.
            WifiInfo wif = NetworkUtilities.queryConnectedWifiInfo();
            if(wif != null){
                ssid = NetworkUtilities.purifySSID(wif);
            }
            if(wif != null){
                bssid = StringUtils.trimDoubleQuote(wif.getBSSID());
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
            ssid = "";
            bssid = "";
        }

        bssid = StringUtils.optValue(bssid, "");
        // Example: a BSSID of `aa:bb:cc:dd:ee:ff` becomes `AABBCCDDEEFF`.
        bssid = bssid.replaceAll(":", "");
        bssid = bssid.toUpperCase();
        // Each value is passed through `Uri.encode`, so spaces or `&` in an SSID cannot break the
        // query string.
        String webUrl = String.format("http://203.0.113.10/WePi/mobilePayment/orderDetails?userId=%s&ssid=%s&mac=%s",
                Uri.encode(userId), Uri.encode(ssid), Uri.encode(bssid));
        // `BannerWebViewActivity` reads these extras by these exact key names.
        launchIntent.putExtra("webTitle", getString(R.string.wifi_entry_title));
        launchIntent.putExtra("enableShare", 0);
        launchIntent.putExtra("enableBack", 0);
        launchIntent.putExtra("webUrl", webUrl);
        startActivity(launchIntent);

    }

    void requestTmpWifiLogin(Runnable finishAction) {
        getGlobalSp().getString(SPConfig.LOG_USER_NAME, "");
        finishAction.run();
    }

    public void updateValidTips(WifiAuthState wifiAuthState) {
        if (mLeftTime != null) {
            // `validTime` is compared with wall-clock milliseconds. Example: 90 minutes ahead
            // gives 5,400,000 ms for `formatDurationText`.
            long duration = wifiAuthState.validTime
                    - System.currentTimeMillis();
            String leftTimeText;
            if (duration > 0) {
                leftTimeText = DateUtils.formatDurationText(Math.abs(duration), false);
            } else {
                // A past or current expiry shows a fixed zero-days, zero-hours, zero-minutes text
                // instead of a negative duration.
                leftTimeText = "0天0时0分";
            }
            mLeftTime.setText(leftTimeText);
        }

        // The field null checks make calls before `onViewCreated` do nothing; the expiry row and
        // split line are bound together with `mExpiredDate`.
        if (mExpiredDate != null) {
            String expiredDataDesc = DateUtils.formatDate(wifiAuthState.validTime, "yyyy/M/d HH:mm");
            mExpiredDate.setText(expiredDataDesc);
            // A `validTime` of 0 hides the expiry row and its divider, though the formatted text
            // is still set.
            if (wifiAuthState.validTime == 0) {
                mExpiredDateRow.setVisibility(View.GONE);
                splitLine.setVisibility(View.GONE);
            } else {
                mExpiredDateRow.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void disableTmpLogin() {
        this.isTmpLoginEnable = false;
    }
    
    public void enableTmpLogin() {
        this.isTmpLoginEnable = true;
    }
}
