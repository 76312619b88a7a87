/*
 * Drives a screen for getting the device online through a specific Wi-Fi network. It shows the
 * current Wi-Fi state as a title, a description, a signal icon and one operation button, and
 * passes user taps and lifecycle steps to an injected launch controller. The button's tag holds a
 * WifiState value. Each show*View method writes that tag, and wifiOperationClicked and the event
 * handlers read it to pick the next step. While the screen is resumed, a HandlerThread polls
 * signal strength every second and posts icon changes to the UI thread. EventBus handlers for
 * search results, Wi-Fi on/off, authentication results and offline notices run on the main thread
 * and move the screen between views.
 */
package cn.evsario.wifi.connection.component;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.core.component.BannerWebViewActivity;
import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.container.annotation.Inject;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.ui.view.URLSpanNoUnderline;
import cn.evsario.utils.ArrayUtils;
import cn.evsario.utils.DateUtils;
import cn.evsario.utils.NetworkUtilities;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.connection.controller.WifiLaunchController2;
import cn.evsario.wifi.connection.model.WiFiWCLOfflineEvent;
import cn.evsario.wifi.connection.model.WifiAuthState;
import cn.evsario.wifi.connection.model.WifiSearchEvent;
import cn.evsario.wifi.connection.model.WifiStateChangedEvent;

import de.greenrobot.event.EventBus;

public class WifiLaunchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Delay between signal polls, used both when the poller retries because it is not yet
     * connected and when it schedules a normal refresh.
     */
    public static final int SIGNAL_REFRESH_INTERVAL_MS = 1000;
    private static final String TAG = "WifiLaunchActivity";
    /**
     * Number of buckets passed to calculateSignalLevel, so levels run from 0 to 4. The refresh
     * maps each level by name to a drawable from pic_wifi0 to pic_wifi4.
     */
    private static final int MAX_SIGNAL_LEVEL = 5;
    /**
     * Label put into the second title when the active connection type is mobile.
     */
    private static final String CONN_TYPE_MOBILE = "手机";
    private static final long PAY_BEFORE_INVALID_TIME = 24 * 60 * 60 * 1000 * 10;//10天
    /**
     * Controller that does the actual Wi-Fi work. initdata copies the logged-in account and user
     * id into it before any action runs.
     */
    @Inject
    private WifiLaunchController2 launchController;

    TextView secondTitle;
    ImageView signalLevelImageView;
    TextView wifiDesc;
    private LinearLayout forgetSearinsitituteWifiPwdLl;
    Button operationBtn;
    ViewGroup cardPaySection;
    TextView wifiDescNoap;
    TextView validTipsView;

    /**
     * 缓存了卡Id对应的背景Rid
     */
    private SparseIntArray CARD_VIEW_ID_TO_BG_RID = new SparseIntArray();
    /**
     * Gate for the poller's icon updates: when false, refreshes leave signalLevelImageView alone.
     * showWlanOpenView clears it so its phone or no-signal icon stays in place. onPause and
     * onDestroy also clear it, and most show*View methods set it back to true.
     */
    private volatile boolean isVisibled = true;
    private boolean isRegisted = false;
    /**
     * Set by the search-result handler when a covered SSID was found. While true, the poller skips
     * its not-connected branch, showRefreshView hides the no-AP hint, and showSwitchView may offer
     * to open WLAN instead.
     */
    private boolean isSsidMatched = false;

    /**
     * Worker thread and handler for the signal poller. initialRefreshActionIfNeed creates them and
     * stopRefreshAction nulls both, so they exist only between onResume and onPause.
     */
    private HandlerThread refreshWorkerThread;
    private Handler refreshSignalHandler;

    private volatile boolean isSmartWifi = false;
    /**
     * validTime of the latest auth event, with 0 replaced by the current time in milliseconds.
     */
    private long mLastValidate;
    /**
     * Runs on the worker thread. It reads the Wi-Fi state, picks an icon and posts the icon change
     * to the UI thread, then reposts itself, so one posting keeps it repeating until the handler
     * is stopped.
     */
    private Runnable refreshSignalLevelAction = new Runnable() {

        @Override
        public void run() {
            // Read once: onPause on the main thread may null the field while this runs.
            final Handler handler = refreshSignalHandler;
            WifiManager wifiMgr = (WifiManager) WifiLaunchActivity.this
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                Log.w(TAG, "wifi管理器实例未获取");
                return;
            }
            int wifiState = wifiMgr.getWifiState();
            // Without a matched search result, a device that is off the target network or has
            // Wi-Fi not enabled gets the no-signal icon and another check one interval later. Once
            // isSsidMatched is set, this branch is skipped and the RSSI is read whatever network
            // is joined.
            if (!isSsidMatched && (!launchController.checkConnectedSpecWifi() || wifiState != WifiManager.WIFI_STATE_ENABLED)) {
                if (handler != null) {
                    handler.postDelayed(refreshSignalLevelAction, SIGNAL_REFRESH_INTERVAL_MS);
                }
                Log.w(TAG, "wifi未启动，延迟1s后再检测");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "刷新wifi无信号");
                        if (isVisibled) {
                            signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
                        }
                    }
                });
                return;
            }
            final WifiInfo curWifiInfo = wifiMgr.getConnectionInfo();
            // A null WifiInfo leaves level at 0, which maps to pic_wifi0.
            int level = 0;
            if (curWifiInfo != null) {
                level = WifiManager.calculateSignalLevel(curWifiInfo.getRssi(),
                        MAX_SIGNAL_LEVEL);
            }
            // Final copy so the UI-thread runnable can capture the computed level.
            final int signalLevelCopy = level;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "刷新wifi信号强度：" + signalLevelCopy);
                    try {
                        // getIdentifier returns 0 when no drawable has that name. The signalResId
                        // > 0 check therefore keeps an unknown level from clearing the icon. For
                        // example, level 3 resolves to pic_wifi3.
                        int signalResId = getResources().getIdentifier(
                                "pic_wifi" + signalLevelCopy, "drawable",
                                getPackageName());
                        if(isVisibled && signalResId > 0) {
                            signalLevelImageView.setImageResource(signalResId);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "刷新信号强度出现异常", e);
                    }
                }
            });
            // Uses the handler copied at the top, so a concurrent onPause cannot cause a null
            // dereference here. After the worker looper has quit, the post is not run.
            if (handler != null && refreshSignalLevelAction!=null) {

                handler.postDelayed(refreshSignalLevelAction,
                        SIGNAL_REFRESH_INTERVAL_MS);
            }
        }

    };
    private ChargedInfoFragment chargedInfoFragment;
    private TextView rechargeTitleView,callHelpLineView;
    /**
     * Read from global preferences in initdata, with "" when absent. Used for per-user login-time
     * lookups and in the payment URL.
     */
    String userId;
    String account;
    /**
     * Extra SSID matcher used alongside Config.WIFI_SPEC_SSID when deciding whether a search
     * result counts as a covered area. onResume asks it to reload when its data has expired.
     */
    @Inject(name = "SSIDConfigurator")
    private SSIDConfigurator ssidCfg;
    private TextView searchInsitituteFailedTipView;


    /**
     * Order matters: initUI calls setContentView and assigns every view field, so nothing may
     * touch those fields before it.
     */
    @Override
    public void initView() {
        initTitle();
        initUI();
        initdata();
    }

    /**
     * Missing values become empty strings. The controller gets the same values, so both sides use
     * one identity.
     */
    private void initdata() {
        account = getGlobalSp().getString(SPConfig.LOG_USER_NAME, "");
        userId = getGlobalSp().getString(SPConfig.LOG_USER_ID, "");
        launchController.account = account;
        launchController.userId = userId;
    }

    private void initTitle() {
        setActionBarTitle("微WiFi");
    }

    /**
     * Binds the views, hides the charged-info fragment until an auth result shows it, and turns
     * the help-line number inside its text into a dialable link.
     */
    private void initUI() {
        setContentView(R.layout.activity_wifi_laucher);
        secondTitle = (TextView) findViewById(R.id.tx_wifi_ap_desc);
        wifiDesc = (TextView) findViewById(R.id.tx_wifi_online_tips);
        wifiDescNoap = (TextView) findViewById(R.id.tx_wifi_none_ap);
        operationBtn = (Button) findViewById(R.id.tx_wifi_operation);
        operationBtn.setOnClickListener(this);
        signalLevelImageView = (ImageView) findViewById(R.id.img_wifi_signal);
        validTipsView = (TextView) findViewById(R.id.tx_wifi_valid_tips);
        chargedInfoFragment = (ChargedInfoFragment) getSupportFragmentManager().findFragmentById(R.id.wifi_charged_info_view);
        hideChargedInfoFragment();

        rechargeTitleView = (TextView) findViewById(R.id.wifi_recharge_title);
        callHelpLineView = (TextView) findViewById(R.id.wifi_call_help_line);
        searchInsitituteFailedTipView = (TextView)findViewById(R.id.tv_search_insititute_connect_failed_tip);
        forgetSearinsitituteWifiPwdLl = (LinearLayout)findViewById(R.id.forget_wifi_pwd);
        // The forget-password row opens the password-change screen for the institute network.
        // validatShowForgetPwd controls when the row is visible.
        forgetSearinsitituteWifiPwdLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WifiLaunchActivity.this,SearchInsitituteWifiModPwdActivity.class);
                startActivity(intent);
            }
        });
        // makeCallableTelphone leaves the text unchanged when the number does not appear in it.
        makeCallableTelphone(callHelpLineView,"400-000-0000");
    }


    /**
     * commitAllowingStateLoss lets this run from event handlers even after the activity state has
     * been saved, where a plain commit would throw.
     */
    void hideChargedInfoFragment() {
        if (chargedInfoFragment == null) {
            Log.d(TAG, "充值信息视图未初始化");
            return;
        }
        FragmentTransaction fmTs = getSupportFragmentManager().beginTransaction();
        fmTs.hide(chargedInfoFragment);
        fmTs.commitAllowingStateLoss();
    }

    /**
     * First resets the fragment to no temporary login with remaining times shown. Then it sets the
     * second title for one of four cases: WCL trial, paid trial in force, paid trial expired, or
     * paid plan expired. A free customer gets no title change. Finally it refreshes the fragment's
     * tips and commits a show transaction.
     */
    void showChargedInfoFragment(WifiAuthState wifiAuthState) {
        if (chargedInfoFragment == null) {
            Log.d(TAG, "充值信息视图未初始化");
            return;
        }
        chargedInfoFragment.disableTmpLogin();
        chargedInfoFragment.showRemainTimes(true);
        if (wifiAuthState.isWCL() && wifiAuthState.isTrial) {
            //WCL试用账号
            chargedInfoFragment.showRemainTimes(!wifiAuthState.isValid);
            if (wifiAuthState.isValid) {
                showWCLNormalText();
            } else {
                showArrivedTimeText();
            }
        } else if (!wifiAuthState.isFreeCustomer && wifiAuthState.isValid && wifiAuthState.isTrial) {
            //试用中
            String secondTitleText = getString(R.string.wifi_trial_hint);
            SpannableString secondTitleSps = new SpannableString(secondTitleText);
            // Styles characters 3 and 4 of the trial hint, so the emphasis depends on how the
            // string resource is laid out.
            secondTitleSps.setSpan(new TextAppearanceSpan(this, R.style.wifi_text_remark_free), 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            secondTitle.setText(secondTitleSps);
        } else if (!wifiAuthState.isFreeCustomer && !wifiAuthState.isValid && wifiAuthState.isTrial) {
            //试用到期
            secondTitle.setText(R.string.wifi_trial_exp_hint);
            chargedInfoFragment.enableTmpLogin();
        } else if (!wifiAuthState.isFreeCustomer && !wifiAuthState.isValid && !wifiAuthState.isTrial) {
            //已到期
            secondTitle.setText(R.string.wifi_expired_message);
            chargedInfoFragment.enableTmpLogin();
        }
        secondTitle.setVisibility(View.VISIBLE);
        FragmentTransaction fmTs = getSupportFragmentManager().beginTransaction();
        chargedInfoFragment.updateValidTips(wifiAuthState);

        // The offline button appears only for a WCL account that is on trial and still valid.
        // Every other combination passes false.
        chargedInfoFragment.shownOfflineButton(!wifiAuthState.isWCL() || !wifiAuthState.isTrial || !wifiAuthState.isValid ? false : true);
        fmTs.show(chargedInfoFragment);
        fmTs.commitAllowingStateLoss();
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        validatShowForgetPwd();

    }

    private void showArrivedTimeText() {
        secondTitle.setText(R.string.wifi_trial_arrived);
        secondTitle.setVisibility(View.VISIBLE);
        wifiDesc.setVisibility(View.GONE);
    }

    /**
     * Finds the first occurrence of the number and attaches a no-underline tel: link with the
     * dashes removed, so "123-45" becomes "tel:12345" over those six characters.
     * LinkMovementMethod makes the span react to taps.
     */
    private void makeCallableTelphone(TextView view, String telphone) {
        String innerText = (String) view.getText();
        if (!StringUtils.isEmpty(innerText)) {
            int phonePos = innerText.indexOf(telphone);
            if (phonePos > -1) {
                URLSpan span = new URLSpanNoUnderline("tel:" + telphone.replace("-", ""));
                SpannableString ssb = new SpannableString(innerText);
                ssb.setSpan(span, phonePos, phonePos + telphone.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                view.setText(ssb);
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Returns early while cardPaySection is null. Otherwise it records each card's background
     * drawable and sets a click listener on every child of the inner container.
     */
    private void attachPayAction() {
        if (cardPaySection == null) {
            Log.d(TAG, "支付视图未初始化");
            return;
        }

        CARD_VIEW_ID_TO_BG_RID.put(R.id.wifi_pay_day_card, R.drawable.wifi_card_1day);
        CARD_VIEW_ID_TO_BG_RID.put(R.id.wifi_pay_month_card, R.drawable.wifi_card_30day);
        CARD_VIEW_ID_TO_BG_RID.put(R.id.wifi_pay_year_card, R.drawable.wifi_card_1year);
        int[] cardTypes = {R.id.wifi_pay_day_card, R.id.wifi_pay_month_card,
                R.id.wifi_pay_year_card};
        ViewGroup internalContainer = (ViewGroup) cardPaySection
                .findViewById(R.id.wifi_card_pay_section_internal);
        final int childCount = internalContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View cardView = internalContainer.getChildAt(i);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Card type is the 1-based position of the tapped view's id in cardTypes: the
                    // day card gives 1, the month card 2 and the year card 3.
                    int cardType = ArrayUtils.indexOf(cardTypes, v.getId(), 0) + 1;
                    launchWebPayActivity(cardType);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_wifi_operation:
                wifiOperationClicked(v);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the button's tag. Each show*View method sets one WifiState, so at most one
     * branch matches. A tag of WIFI_NEED_RECHARGE or WIFI_CONNECTED does nothing.
     */
    private void wifiOperationClicked(View v) {
        Object tag = v.getTag();
        if (tag == WifiState.WIFI_CLOSED) {
            Log.d(TAG, "打开wlan...");
            launchController.openWifi();
        }
        if (tag == WifiState.WIFI_NEED_AUTHENTICATION) {
            // Disabled to block repeated auth taps. The WifiAuthState handler enables it again
            // when the result arrives.
            operationBtn.setEnabled(false);

            // Manual mode, so only a missing WifiInfo or an all-zero BSSID stops the online
            // attempt here.
            if (detectErrorMAC(true)) {
                return;
            }

            launchController.executeWiFiOnlineAction();
        }
        // Shows the switching state first. If WLAN is off it falls back to the open prompt, then
        // either confirms the connection or asks the controller to join the target network.
        if (tag == WifiState.WIFI_SWITCHABLE) {
            showSwitchingView();
            if (!launchController.checkWifiOpenState()) {
                showWlanOpenView();
            }
            if (launchController.checkConnectedSpecWifi()) {
                showConnectSuccessView();
            } else {
                launchController.connectSpecWifi();
            }
        }
        // Refresh shows a spinner-like state. If already on the target network it goes straight to
        // the success view, otherwise it starts a search whose result arrives as a
        // WifiSearchEvent.
        if (tag == WifiState.WIFI_UNCONNECTED) {
            showRefreshingView();

            if (launchController.checkConnectedSpecWifi()) {
                showConnectSuccessView();
            } else {
                launchController.searchWifi();
            }
        }
    }

    /**
     * Per-user FREE_WIFI_LOGIN_TIME of -1 (absent) or 0 counts as not logged in. Except on a
     * common network, that leads to the auth prompt instead of the success view.
     */
    private void showConnectSuccessView() {
        Long loginTime = BaseSharedPreferences.getInstance(this).getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1);
        Log.d(TAG, "登录wifi结果：" + loginTime);
        boolean isCommonWifi = launchController.isConnectedCommonWifi();
        //未登录且非普通wifi
        if ((loginTime == -1 || loginTime == 0) && !isCommonWifi) {
            showUnAuthView();
            return;
        }
        isVisibled = true;
        signalLevelImageView.setImageResource(R.drawable.pic_wifi4);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setVisibility(View.GONE);
        operationBtn.setTag(WifiState.WIFI_CONNECTED);

        // Chooses the description by network. The named SSID gets its own texts. An institute
        // network still on its default password gets a tappable suffix. Anything else gets the
        // normal connected text.
        String ssid = launchController.queryConnectedSSID();
        if ("114 Free".equals(ssid)) {
            secondTitle.setText(R.string.wifi_114free_connected);
            wifiDesc.setText(R.string.wifi_114free_desc_connected);
        } else if (launchController.isConnectedSearchInsitituteWifi() && launchController.connectedSearchInsitituteWifiIsDefaultPwd()) {
            String modPwdTip  = "修改Wifi密码";
            // The clickable span starts where the resource text ends and covers the eight
            // characters of the appended tip. A 20-character prefix, for example, gives a span
            // from 20 to 28.
            int startPos = getString(R.string.wifi_nine_desc_search_insititute).length();
            SpannableStringBuilder spannableStringBuilder  = new SpannableStringBuilder(getString(R.string.wifi_nine_desc_search_insititute)+modPwdTip);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(WifiLaunchActivity.this,SearchInsitituteWifiModPwdActivity.class);
                    startActivity(intent);
                }
            }, startPos, startPos + modPwdTip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            wifiDesc.setText(spannableStringBuilder);
            wifiDesc.setMovementMethod(LinkMovementMethod.getInstance());
            forgetSearinsitituteWifiPwdLl.setVisibility(View.GONE);
        } else {
            showWePiNormalText();
        }
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        validatShowForgetPwd();
    }

    private void showWCLNormalText() {
        secondTitle.setText(R.string.wifi_nine_st_connected);
        wifiDesc.setText(R.string.wifi_wcl_desc_connected);
        secondTitle.setVisibility(View.VISIBLE);
        wifiDesc.setVisibility(View.VISIBLE);
    }


    private void showWePiNormalText() {
        secondTitle.setText(R.string.wifi_nine_st_connected);
        wifiDesc.setText(R.string.wifi_nine_desc_connected);
        secondTitle.setVisibility(View.VISIBLE);
        wifiDesc.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the not-connected title from the connection type. Mobile names the mobile label. An
     * empty or "0x" SSID uses the error title. Any other SSID is named as another network. When
     * the target network is connected, the connected title is used instead.
     */
    private void showRefreshView() {
        isVisibled = true;
        signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
        String title;
        String connType = launchController.queryConnectedType();
        String ssid = launchController.queryConnectedSSID();

        if ("mobile".equalsIgnoreCase(connType)) {
            title = getResources().getString(R.string.wifi_second_title_other,
                    CONN_TYPE_MOBILE);
        } else {
            if (StringUtils.isEmpty(ssid) || "0x".equals(ssid)) {
                title = getResources().getString(R.string.wifi_second_title_error);
            } else {
                title = getResources().getString(R.string.wifi_st_otherwifi, ssid);
            }
        }
        if (launchController.checkConnectedSpecWifi()) {
            secondTitle.setText(R.string.wifi_st_connected);
        } else {
            secondTitle.setText(title);
        }
        wifiDesc.setText(R.string.wifi_nine_desc_refresh2);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setText(R.string.wifi_nine_desc_refresh);
        // The no-AP hint is shown only while no search has found a covered SSID.
        if (!isSsidMatched) {
            wifiDescNoap.setVisibility(View.VISIBLE);
        } else {
            wifiDescNoap.setVisibility(View.GONE);
        }
        operationBtn.setText(R.string.wifi_nine_btn_refresh);
        operationBtn.setVisibility(View.VISIBLE);
        // WIFI_UNCONNECTED makes the next tap run a fresh search.
        operationBtn.setTag(WifiState.WIFI_UNCONNECTED);
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        hideCardSelection();
        validatShowForgetPwd();
    }

    /**
     * Each view is checked for null because cardPaySection is not assigned in initUI. The
     * charged-info fragment is hidden every time.
     */
    private void hideCardSelection() {
        if (validTipsView != null) {
            validTipsView.setVisibility(View.GONE);
        }
        if (cardPaySection != null) {
            cardPaySection.setVisibility(View.GONE);
        }
        hideChargedInfoFragment();
    }

    /**
     * INVISIBLE rather than GONE keeps the description and button space in the layout while the
     * refresh is in progress.
     */
    private void showRefreshingView() {
        isVisibled = true;
        secondTitle.setText(R.string.wifi_nine_st_refreshing);
        wifiDesc.setVisibility(View.INVISIBLE);
        operationBtn.setVisibility(View.INVISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        validatShowForgetPwd();
    }

    /**
     * Same title rules as showAuthErrorView: an empty or "0x" SSID fills the template with "". The
     * button is tagged so the next tap starts authentication.
     */
    private void showAuthView() {
        String title;
        isVisibled = true;
        String ssid = launchController.queryConnectedSSID();
        if ("0x".equals(ssid) || StringUtils.isEmpty(ssid)) {
            title = getResources().getString(R.string.wifi_st_otherwifi, "");
        } else {
            title = getResources().getString(R.string.wifi_st_otherwifi, ssid);
        }
        if (launchController.checkConnectedSpecWifi()) {
            secondTitle.setText(R.string.wifi_st_connected);
        } else {
            secondTitle.setText(title);
        }
        wifiDesc.setText(R.string.wifi_nine_desc_auth);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setText(R.string.wifi_nine_btn_auth);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setTag(WifiState.WIFI_NEED_AUTHENTICATION);
        validateSearchInsititute();
        validatShowForgetPwd();
    }

    /**
     * Differs from showAuthView only in using the unauthorised description. Both recheck the
     * institute-network tip.
     */
    private void showAuthErrorView() {
        String title;
        isVisibled = true;
        String ssid = launchController.queryConnectedSSID();
        if ("0x".equals(ssid) || StringUtils.isEmpty(ssid)) {
            title = getResources().getString(R.string.wifi_st_otherwifi, "");
        } else {
            title = getResources().getString(R.string.wifi_st_otherwifi, ssid);
        }
        if (launchController.checkConnectedSpecWifi()) {
            secondTitle.setText(R.string.wifi_st_connected);
        } else {
            secondTitle.setText(title);
        }
        wifiDesc.setText(R.string.wifi_nine_desc_unauth);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setText(R.string.wifi_nine_btn_auth);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setTag(WifiState.WIFI_NEED_AUTHENTICATION);
        validateSearchInsititute();
        validatShowForgetPwd();
    }

    /**
     * The connection type is lowercased, and null is treated as "". Mobile and Wi-Fi types set
     * their own icon and clear isVisibled so the poller does not overwrite it. Any other type
     * keeps polling with the generic open title.
     */
    private void showWlanOpenView() {
        isVisibled = true;
        String connType = launchController.queryConnectedType();
        if(connType == null){
            connType = "";
        }else {
            connType = connType.toLowerCase();
        }
        if ("mobile".equals(connType)) {
            secondTitle.setText(R.string.wifi_st_open);
            signalLevelImageView.setImageResource(R.drawable.pic_wifi_phone);
            isVisibled = false;
        } else if ("wifi".equals(connType)) {
            secondTitle.setText(R.string.wifi_free_exception);
            signalLevelImageView.setImageResource(R.drawable.pic_wifi_no);
            isVisibled = false;
        } else {
            isVisibled = true;
            secondTitle.setText(R.string.wifi_nine_st_open);
        }
        wifiDesc.setText(R.string.wifi_nine_desc_open);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setText(R.string.wifi_nine_btn_open);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setTag(WifiState.WIFI_CLOSED);
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        validatShowForgetPwd();
    }

    /**
     * Interim state while WLAN turns on. The tag stays WIFI_CLOSED, so a tap now asks the
     * controller to open Wi-Fi again.
     */
    private void showWlanOpeningView() {
        isVisibled = true;
        secondTitle.setText(R.string.wifi_nine_st_refreshing);
        wifiDesc.setVisibility(View.INVISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setVisibility(View.INVISIBLE);
        operationBtn.setTag(WifiState.WIFI_CLOSED);
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        validatShowForgetPwd();
    }

    /**
     * Uses the same title rules as showRefreshView. If a covered SSID was found but WLAN is off,
     * it offers to open WLAN with a level-0 icon. Otherwise it shows a full-strength icon and a
     * switch button tagged WIFI_SWITCHABLE.
     */
    private void showSwitchView() {
        isVisibled = true;
        String title;
        String connType = launchController.queryConnectedType();
        if(connType == null) {
            connType = "";
        }else {
            connType = connType.toLowerCase();
        }
        String ssid = launchController.queryConnectedSSID();
        if ("mobile".equalsIgnoreCase(connType)) {
            title = getResources().getString(R.string.wifi_second_title_other,
                    CONN_TYPE_MOBILE);
        } else {
            if (StringUtils.isEmpty(ssid) || "0x".equals(ssid)) {
                title = getResources().getString(R.string.wifi_second_title_error);
            } else {
                title = getResources().getString(R.string.wifi_st_otherwifi, ssid);
            }
        }
        if (launchController.checkConnectedSpecWifi()) {
            secondTitle.setText(R.string.wifi_st_connected);
        } else {
            secondTitle.setText(title);
        }
        if (isSsidMatched && !launchController.checkWifiOpenState()) {
            signalLevelImageView.setImageResource(R.drawable.pic_wifi0);
            isVisibled = true;
            operationBtn.setText(R.string.wifi_nine_btn_open);
            operationBtn.setVisibility(View.VISIBLE);
            operationBtn.setTag(WifiState.WIFI_CLOSED);
        } else {
            signalLevelImageView.setImageResource(R.drawable.pic_wifi4);
            wifiDesc.setText(R.string.wifi_nine_desc_switch);
            wifiDesc.setVisibility(View.VISIBLE);
            wifiDescNoap.setVisibility(View.GONE);
            operationBtn.setText(R.string.wifi_oper_switch);
            operationBtn.setVisibility(View.VISIBLE);
            operationBtn.setTag(WifiState.WIFI_SWITCHABLE);
            searchInsitituteFailedTipView.setVisibility(View.GONE);
            validatShowForgetPwd();
        }
    }

    /**
     * Transitional view while the controller joins the target network. It leaves the button tag
     * unchanged.
     */
    private void showSwitchingView() {
        isVisibled = true;
        secondTitle.setText(R.string.wifi_nine_st_switching);
        wifiDesc.setVisibility(View.INVISIBLE);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setVisibility(View.INVISIBLE);
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        validatShowForgetPwd();
    }

    /**
     * Leaves the icon and isVisibled as they were. It only sets the texts and tags the button for
     * authentication.
     */
    private void showUnAuthView() {
        Log.d(TAG, "show un auth view...");
        secondTitle.setText(R.string.wifi_nine_st_unauth);
        wifiDesc.setVisibility(View.VISIBLE);
        wifiDesc.setText(R.string.wifi_nine_desc_unauth);
        wifiDescNoap.setVisibility(View.GONE);
        operationBtn.setVisibility(View.VISIBLE);
        operationBtn.setText(R.string.wifi_nine_btn_auth);
        operationBtn.setTag(WifiState.WIFI_NEED_AUTHENTICATION);
        validateSearchInsititute();
        validatShowForgetPwd();
    }

    /**
     * Stops the poller and tells the controller to ignore Wi-Fi changes. onResume calls
     * catchUpWifiChangedAction to process what was missed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisibled = false;
        stopRefreshAction();
        launchController.ignoreWifiChangedAction();
    }

    /**
     * Order matters. The worker thread must exist before the first poll is posted, and the
     * controller's executor is set up before missed changes and the online attempt run. The state
     * view is drawn last from the current conditions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isVisibled = true;
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        launchController.cleanSearchInsitituteWifiCache();
        initialRefreshActionIfNeed();
        // postAtFrontOfQueue makes the first poll run ahead of anything already queued, so the
        // icon updates right away.
        refreshSignalHandler.postAtFrontOfQueue(refreshSignalLevelAction);
        launchController.initWiFiActionExecutor();
        launchController.catchUpWifiChangedAction();
        triggerWifiOnlineAction();
        updateStateView();
        ssidCfg.reloadForExpired();//主界面每次显示的时候看看时间是否过期，如果过期则重新加载
    }

    /**
     * Tries to go online automatically, but not on a common network, with a bad BSSID, or on the
     * disabled network. The login time defaults to 0 here, so a user with no stored value still
     * passes the lastLoginTime > -1 check. Only a stored -1 blocks it.
     */
    private void triggerWifiOnlineAction() {
        if (!launchController.isConnectedCommonWifi()) {
            long lastLoginTime = BaseSharedPreferences.getInstance(this).getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", 0);
            if(detectErrorMAC(false)){
                return;
            }
            boolean connectArewiSpecWifi = launchController.isConnectedDisableSSID();
            if(connectArewiSpecWifi){
                return;
            }
            boolean connected = launchController.checkConnectedSpecWifi();
            if (connected && lastLoginTime > -1) {
                launchController.executeWiFiOnlineAction();
            }
        }
    }

    /**
     * Returns true when going online should stop. A missing WifiInfo or an all-zero BSSID also
     * shows a toast. In automatic mode, a BSSID equal to the stored FREE_WIFI_DISABLE_SSID
     * (ignoring case) also returns true. For example, "AA:BB:…" matches a stored "aa:bb:…".
     */
    private boolean detectErrorMAC(boolean isManual){
        boolean isErrorMAC = true;
        WifiInfo info = NetworkUtilities.queryConnectedWifiInfo();
        if(info == null || "00:00:00:00:00:00".equals(info.getBSSID())){
            showToastLong("连接手机WiFi异常，请手动关闭WiFi后重新开启。");
        }else{
            String disableSSID = getGlobalSp().getString("FREE_WIFI_DISABLE_SSID","");
            if(isManual || info.getBSSID()== null || !disableSSID.equalsIgnoreCase(info.getBSSID())){
                isErrorMAC = false;
            }
        }
        return isErrorMAC;
    }
    /**
     * Picks the screen from current conditions. With Wi-Fi off it only asks the controller to open
     * it. On the target network, a recorded login or a common network shows success. A positive
     * FREE_WIFI_NEED_PAY flag shows the recharge view, and anything else shows the auth prompt.
     * Off the target network it searches and shows the refresh view.
     */
    private void updateStateView() {
        hideCardSelection();
        //WIFI是否打开？
        if (!launchController.checkWifiOpenState()) {
            launchController.openWifi();
            //WIFI是否连接指定SSID？
        } else if (launchController.checkConnectedSpecWifi()) {
            Long loginTime = BaseSharedPreferences.getInstance(this).getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1);
            Log.d(TAG, "登录wifi结果：" + loginTime);
            boolean isCommonWifi = launchController.isConnectedCommonWifi();
            if (loginTime != -1 && loginTime != 0 || isCommonWifi) {
                showConnectSuccessView();
            } else {
                int needPayFlag = getGlobalSp().getInt("FREE_WIFI_NEED_PAY", 0);
                if (needPayFlag > 0) {
                    // Builds a stand-alone auth state from the stored flag: validTime = flag - 1,
                    // so a flag of 1 gives validTime 0. showRechargeView then makes the recharge
                    // title visible.
                    WifiAuthState fakeAuthEvent = new WifiAuthState();
                    fakeAuthEvent.validTime = needPayFlag - 1;
                    showRechargeView(fakeAuthEvent);
                }else {
                    showUnAuthView();
                }
            }
        } else {
            //未连接指定wifi时，重新搜索并刷新界面
            launchController.searchWifi();
            showRefreshView();
        }
    }

    /**
     * 初始化刷新wifi信号的动作
     */
    private void initialRefreshActionIfNeed() {
        // Rebuilds the worker when it is missing, has died, or has lost its handler. Any old
        // thread's looper is quit first so two pollers never run side by side.
        if ((refreshWorkerThread == null || !refreshWorkerThread.isAlive()
                || refreshSignalHandler == null)) {
            if (refreshWorkerThread != null) {
                refreshWorkerThread.quit();
                refreshWorkerThread = null;
            }
            refreshWorkerThread = new HandlerThread("refresh_signal_thread");
            refreshWorkerThread.start();
            refreshSignalHandler = new Handler(refreshWorkerThread.getLooper());
        }
    }

    /**
     * 停止刷新wifi信号的动作
     */
    private void stopRefreshAction() {
        // Quits the looper and removes pending polls, then nulls both fields so the next onResume
        // builds a new thread. A poll already running keeps its own handler copy.
        if (refreshWorkerThread != null) {
            refreshWorkerThread.quit();
        }
        if (refreshSignalHandler != null) {
            refreshSignalHandler.removeCallbacks(refreshSignalLevelAction);
        }
        refreshWorkerThread = null;
        refreshSignalHandler = null;

    }

    /**
     * A result counts as a covered area if it contains the fixed SSID or the configurator matches
     * it. The view changes only while the button tag is unconnected, closed or unknown, so a late
     * search result cannot replace a connected, auth or recharge view.
     */
    public void onEventMainThread(WifiSearchEvent event) {
        Log.d(TAG, "wifi search result...");
        hideCardSelection();

        boolean isCoverArea = false;
        if (event.ssids.contains(Config.WIFI_SPEC_SSID) || (ssidCfg!= null && ssidCfg.match(event.ssids))) {
            isCoverArea = true;
        }
        Object currentState = operationBtn.getTag();
        boolean isUnconnected = WifiState.WIFI_UNCONNECTED == currentState
                || WifiState.WIFI_CLOSED == currentState
                || WifiState.WIFI_UNKNOWN == currentState;
        if (isUnconnected) {
            if (isCoverArea) {
                Log.d(TAG, "搜索到wifi");
                isSsidMatched = true;
                showSwitchView();
            } else {
                //未搜索到
                Log.d(TAG, "未搜索到wifi");
                isSsidMatched = false;
                showRefreshView();
            }
        }
    }

    private void toLogin() {
    }

    /**
     * Values stored as the operation button's tag. They are compared by identity in the click and
     * event handlers.
     */
    enum WifiState {
        WIFI_UNKNOWN, WIFI_CLOSED, WIFI_UNCONNECTED, WIFI_CONNECTED, WIFI_NEED_RECHARGE, WIFI_NEED_AUTHENTICATION, WIFI_AUTHORIZATION, WIFI_SWITCHABLE
    }

    /**
     * Stops the poller, unregisters from EventBus and releases the controller, in that order. The
     * null check covers an injection that never happened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisibled = false;
        stopRefreshAction();
        isRegisted = false;
        EventBus.getDefault().unregister(this);
        if (launchController != null) {
            launchController.destroy();
        }
    }

    /**
     * The valid-tips line is shown only for a paying user whose plan is not valid. The button is
     * enabled again after the earlier auth tap disabled it. On success, paying users and trial
     * users also get the recharge view and validity tips.
     */
    public void onEventMainThread(WifiAuthState event) {

        validTipsView.setVisibility(event.isFreeCustomer || event.isValid ? View.GONE : View.VISIBLE);
        operationBtn.setEnabled(true);
        mLastValidate = event.validTime;
        mLastValidate = mLastValidate == 0 ? System.currentTimeMillis() : mLastValidate;
        if (event.isAuth) {
            //认证成功
            showConnectSuccessView();
            if (!event.isFreeCustomer || event.isTrial) {
                showRechargeView(event);
                showValidateTips(event);
            }
        } else {
            Object tag = operationBtn.getTag();
            // Equivalent to isFreeCustomer || isValid. These users get the auth error view. The
            // toast appears only if the failure follows an auth tap and the device is not on a
            // common network, and it uses the event's message when one is present.
            if (event.isFreeCustomer || (!event.isFreeCustomer && event.isValid)) {
                //免费用户或仍在有效期内
                showAuthErrorView();
                if (tag == WifiState.WIFI_NEED_AUTHENTICATION && !launchController.isConnectedCommonWifi()) {
                    if (StringUtils.isEmpty(event.message)) {
                        showToastLong("连接失败。请您在\"微派团队\"里反馈问题，我们将尽快为您解决！");
                    } else {
                        showToastLong(event.message);
                    }
                }
            } else {
                //已到期，需要用户充值
                showRechargeView(event);
                showValidateTips(event);
            }
        }
    }

    /**
     * Returns early for free customers and for expired plans. For a valid paid plan, it hides the
     * description, puts the days-left text into the recharge title and shows the charged-info
     * fragment.
     */
    private void showValidateTips(WifiAuthState event) {
        if (event.isFreeCustomer || !event.isValid) {
            validTipsView.setVisibility(View.GONE);
            return;
        }
        if (!event.isFreeCustomer && event.isValid) {
            validTipsView.setVisibility(View.GONE); //隐藏页面有效期信息
        }
        wifiDesc.setVisibility(View.GONE);
        SpannableString validTipsContent = genInValidNearlySpan(event);
        if (validTipsContent != null) {
            rechargeTitleView.setText(validTipsContent);
            rechargeTitleView.setVisibility(View.VISIBLE);
            showChargedInfoFragment(event);
        }
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        validatShowForgetPwd();
    }

    /**
     * Formats the expiry date into the tips template. Text up to and including the last ASCII
     * colon gets the prefix style, and text from two characters after it to the end gets the date
     * style. With the colon at index 5, the prefix covers 0 to 6 and the date starts at 7.
     */
    private SpannableString genLastValidateSpan(WifiAuthState event) {
        String lastValidDate = DateUtils.formatDate(
                event.validTime, "yyyy/MM/dd 24时");
        lastValidDate = getResources().getString(R.string.wifi_valid_tips,
                lastValidDate);
        SpannableString lastValidDateContent = new SpannableString(
                lastValidDate);
        lastValidDateContent.setSpan(new TextAppearanceSpan(this,
                        R.style.wifi_text_remark_date), lastValidDate.lastIndexOf(":") + 2,
                lastValidDate.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        lastValidDateContent.setSpan(new TextAppearanceSpan(this,
                        R.style.wifi_text_remark_prefix), 0,
                lastValidDate.lastIndexOf(":") + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return lastValidDateContent;
    }

    /**
     * Returns null unless the plan is valid, and callers skip the update on null. Otherwise the
     * days-left text is styled from index 2 through the first "天". With "天" at index 4, the span
     * covers 2 to 5.
     */
    private SpannableString genInValidNearlySpan(WifiAuthState event) {
        SpannableString rechargeClickContent = null;
        if (event.isValid) {
            int invalidDayNearly = DateUtils.diffDay(event.validTime, System.currentTimeMillis());
            String invalidDateNearly = getResources().getString(R.string.wifi_invalid_nearly_tips, invalidDayNearly);
            rechargeClickContent = new SpannableString(
                    invalidDateNearly);
            rechargeClickContent.setSpan(new TextAppearanceSpan(this,
                            R.style.wifi_text_clickable_remark), 2,
                    invalidDateNearly.indexOf("天") + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return rechargeClickContent;
    }

    /**
     * Request code 6 is shared with the web payment screen. onActivityResult hides the card
     * selection for either one.
     */
    private void launchBuyWifiCardActivity() {
        Intent launchIntent = new Intent(this, BuyDurationCardActivity.class);
        startActivityForResult(launchIntent, 6);
    }

    /**
     * The order URL carries the card type, the user id and the current time in milliseconds, so
     * each request URL is distinct.
     */
    private void launchWebPayActivity(int cardType) {
        Intent launchIntent = new Intent(this, BannerWebViewActivity.class);
        launchIntent.putExtra("webUrl", String.format("http://203.0.113.10/WePi/mobilePayment/orderDetails?cardType=%d&userId=%s&rnd=%d", cardType, userId, System.currentTimeMillis()));
        launchIntent.putExtra("webTitle", getString(R.string.wifi_pay_web_title));
        startActivityForResult(launchIntent, 6);
    }

    /**
     * WIFI_NEED_RECHARGE has no branch in wifiOperationClicked, and the button is hidden. The
     * recharge title is shown only when validTime is 0.
     */
    private void showRechargeView(WifiAuthState event) {
        operationBtn.setTag(WifiState.WIFI_NEED_RECHARGE);
        operationBtn.setVisibility(View.GONE);
        wifiDesc.setVisibility(View.GONE);
        showChargedInfoFragment(event);
        validTipsView.setVisibility(View.GONE);
        rechargeTitleView.setVisibility(event.validTime == 0 ? View.VISIBLE : View.GONE);
        searchInsitituteFailedTipView.setVisibility(View.GONE);
        validatShowForgetPwd();
    }

    /**
     * On Wi-Fi on, a closed tag first gets the open view. Then the success view or the refresh
     * view replaces the title, button and tag, depending on whether the target network is
     * connected. On Wi-Fi off, the open prompt is shown.
     */
    public void onEventMainThread(WifiStateChangedEvent event) {
        Log.d(TAG, "wifi state :" + event.wifiOpened);
        hideCardSelection();
        if (event.wifiOpened) {//打开
            if (this.operationBtn.getTag() == WifiState.WIFI_CLOSED) {
                showWlanOpenView();
            }
            if (launchController.checkConnectedSpecWifi()) {
                showConnectSuccessView();
            } else {
                showRefreshView();
            }
        } else {
            showWlanOpenView();
        }
    }

    /**
     * Takes the account offline through the controller, hides the charged info and asks the user
     * to authenticate again.
     */
    public void onEventMainThread(WiFiWCLOfflineEvent event) {
        launchController.executeWiFiOfflineAction();
        hideChargedInfoFragment();
        showAuthErrorView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both payment screens use request code 6. Coming back from either clears the card
        // selection and charged info, whatever the result code.
        if (requestCode == 6) {
            hideCardSelection();
        }
    }

    /**
     * On the institute network, shows the failure tip with its last eight characters made
     * clickable to open the password-change screen, and hides the forget-password row. On any
     * other network it hides the tip.
     */
    private void validateSearchInsititute(){
        if(launchController.isConnectedSearchInsitituteWifi()){
            searchInsitituteFailedTipView.setVisibility(View.VISIBLE);
            String tip = getString(R.string.wifi_nine_search_insititute_fail_tip);
            SpannableStringBuilder ssb  = new SpannableStringBuilder(tip);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(WifiLaunchActivity.this,SearchInsitituteWifiModPwdActivity.class);
                    startActivity(intent);
                }
            },tip.length()-8,tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchInsitituteFailedTipView.setText(ssb);
            searchInsitituteFailedTipView.setMovementMethod(LinkMovementMethod.getInstance());
            forgetSearinsitituteWifiPwdLl.setVisibility(View.GONE);
        }else{
            searchInsitituteFailedTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Callers run this after validateSearchInsititute, so the forget-password row's final
     * visibility follows this check alone.
     */
    private void validatShowForgetPwd(){
        if(launchController.isConnectedSearchInsitituteWifi()){
            forgetSearinsitituteWifiPwdLl.setVisibility(View.VISIBLE);
        }else{
            forgetSearinsitituteWifiPwdLl.setVisibility(View.GONE);
        }
    }

}
