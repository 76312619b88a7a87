/*
 * Holds the screen state for a Wi-Fi connect-and-authenticate flow and drives the platform
 * WifiManager and a connection manager taken from Ioc. Results go out as greenrobot EventBus
 * events, mostly sticky, so subscribers that register later still receive the latest one. A usual
 * path is searchAP (which posts WiFiSearchCompletedEvent), then matchSSID to pick foundSSID, then
 * connectAP, then doAuth, with cleanAuth to go offline. The various show*View methods rewrite the
 * shared text fields, flags and panel array that the view reads through the getters. foundSSID is
 * the field most of these steps share, and several of them need it set first.
 */
package cn.evsario.wifi.connection.model;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.Ioc;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.logger.Log;
import cn.evsario.utils.DateUtils;
import cn.evsario.utils.NetworkUtilities;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.connection.component.WiFiScanner;
import cn.evsario.wifi.connection.controller.WiFiConnectionManager;
import cn.evsario.wifi.connection.model.event.ConnectedOtherWiFiEvent;
import cn.evsario.wifi.connection.model.event.WiFiAuthRejectedEvent;
import cn.evsario.wifi.connection.model.event.WiFiAuthStartedEvent;
import cn.evsario.wifi.connection.model.event.WiFiConnectSepcSSIDEvent;
import cn.evsario.wifi.connection.model.event.WiFiFailConnectedEvent;
import cn.evsario.wifi.connection.model.event.WiFiLogoutEvent;
import cn.evsario.wifi.connection.model.event.WiFiNotFoundEvent;
import cn.evsario.wifi.connection.model.event.WiFiNotMatchedEvent;
import cn.evsario.wifi.connection.model.event.WiFiNotReadyEvent;
import cn.evsario.wifi.connection.model.event.WiFiReadyEvent;
import cn.evsario.wifi.connection.model.event.WiFiSSIDConnectedEvent;
import cn.evsario.wifi.connection.model.event.WiFiSearchCompletedEvent;
import cn.evsario.wifi.connection.model.event.WiFiSearchStartedEvent;
import cn.evsario.wifi.connection.model.event.WiFiStatusEvent;
import cn.evsario.wifi.connection.model.event.WiFiUnAuthFailureEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * <p/>
 * WiFi联网流程的viewModel
 */
@SuppressWarnings("unused")
public class WiFiConnViewModel {

    private static final String TAG = "WiFiAction";
    /**
     * Panel indexes into mBtmShownPanels; PANEL_NONE matches no index, so showPanel(PANEL_NONE)
     * hides every panel.
     */
    public static final int PANEL_NONE = -1;
    public static final int PANEL_DEFAULT = 0;
    public static final int PANEL_FOUND_AP = 1;
    public static final int PANEL_ONLINE_OP = 2;
    public static final int PANEL_ONLINE_INFO = 3;

    private Context mContext;
    /**
     * Temporary status text set by showShortStatusDesc; it is cleared together with showShortTime.
     */
    private CharSequence shortStatusDesc;
    private CharSequence statusDesc;
    private CharSequence secondTitle;
    private CharSequence topTips;
    /**
     * The SSID the flow targets, set by matchSSID, checkConnectedWePiWiFi or setFoundSSID;
     * connectAP only acts when it holds a plain String.
     */
    private CharSequence foundSSID;
    private ConnAnimData animData;
    /**
     * Holds -1 after cleanShowShortTime; otherwise it holds the duration passed to
     * showShortStatusDesc.
     */
    private long showShortTime;
    private SSIDConfigurator mSSIDConfig;
    /**
     * One flag per PANEL_* index (length 4 for indexes 0 to 3); showPanel keeps at most one of
     * them true.
     */
    private boolean mBtmShownPanels[];
    private int mPanelBtnColor;
    private String mVailDateStr;
    private String mRemainingTimeStr;
    private boolean isShowPauseBtnInPanel;
    private boolean isShowRechargeBtnInPanel;
    /**
     * Only set through setLastAuthState; redirectToConnectedView sends it inside the logout event.
     */
    private WifiAuthState lastAuthState;

    private boolean isShownPullDown, shownSecondTitle, shownTopTips, isShownFoundSSID;
    private float dragStartY, dragEndY;
    private float secondTitleAlpha;

    public void openWiFi(){
        Log.d(TAG,"openWiFi");
        getWifiManager().setWifiEnabled(true);
    }

    public void connectAP() {
        // A Spanned value, such as the one showSSIDInSecondTitle builds, fails this check, so
        // nothing is connected and no event is posted.
        if (foundSSID instanceof String) {
            String purifySSID = NetworkUtilities.purifySSID((String) foundSSID);
            if (connectAP(purifySSID)) {
                postConnectingEvent();
            }else{
                postFailConnectedEvent();
            }
        }
    }

    private void postFailConnectedEvent() {
        // The event takes an empty string rather than null when no SSID has been found.
        WiFiFailConnectedEvent failConnectedEvent = new WiFiFailConnectedEvent(foundSSID!=null? foundSSID.toString():"");
        EventBus.getDefault().postSticky(failConnectedEvent);
    }

    private void postConnectingEvent() {
        WiFiConnectSepcSSIDEvent connectSepcSSIDEvent = new WiFiConnectSepcSSIDEvent();
        EventBus.getDefault().postSticky(connectSepcSSIDEvent);
    }

    public void checkConnectedFoundSSID(WiFiSSIDConnectedEvent triggerEvent){
        // A null foundSSID counts as a different network, so any connection then posts
        // ConnectedOtherWiFiEvent.
        if(foundSSID==null || !foundSSID.toString().equals(triggerEvent.getSSID())){
            ConnectedOtherWiFiEvent otherWiFiEvent = new ConnectedOtherWiFiEvent(triggerEvent.getSSID());
            EventBus.getDefault().postSticky(otherWiFiEvent);
        }
    }

    /**
     * Returns the current SSID only when Wi-Fi is connected and the SSID matches the configurator
     * or equals Config.WIFI_SPEC_SSID; in that case it also stores it in foundSSID and posts a
     * sticky connected event, otherwise it returns null.
     */
    public String checkConnectedWePiWiFi(){
        String connectedWePiSSID = null;
        WifiManager localWifiMgr = getWifiManager();
        boolean isWifiConnected = NetworkUtilities.isWifiConnected();
        if(isWifiConnected){
            WifiInfo wifiInfo = localWifiMgr.getConnectionInfo();
            connectedWePiSSID = NetworkUtilities.purifySSID(wifiInfo);
        }
        // When Wi-Fi is off, connectedWePiSSID is still null here, so the fixed-SSID branch cannot
        // match it.
        if((mSSIDConfig!=null && mSSIDConfig.match(connectedWePiSSID))||Config.WIFI_SPEC_SSID.equals(connectedWePiSSID)){
            foundSSID = connectedWePiSSID;
            EventBus.getDefault().postSticky(new WiFiSSIDConnectedEvent(connectedWePiSSID));
        }else{
            connectedWePiSSID = null;
        }
        return connectedWePiSSID;
    }

    public void showSSIDInSecondTitle(){
        Context applicationContext = WePiApplication.getInstance().getApplicationContext();
        // foundSSID must be non-null, because its length is read for the span range that colours
        // the whole SSID yellow.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(foundSSID);
        TextAppearanceSpan yellowTextSpan = new TextAppearanceSpan(applicationContext, R.style.text_color_yellow);
        stringBuilder.setSpan(yellowTextSpan, 0, foundSSID.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        setSecondTitle(stringBuilder);
        setShownSecondTitle(true);
    }

    /**
     * 显示短的，临时的状态描述
     * @param shortStatusDesc
     * @param showShortTime
     */
    public void showShortStatusDesc(CharSequence shortStatusDesc,long showShortTime){
        this.shortStatusDesc = shortStatusDesc;
        this.showShortTime = showShortTime;
    }


    public long getShowShortTime() {
        return showShortTime;
    }

    public CharSequence getShortStatusDesc() {
        return shortStatusDesc;
    }

    public void cleanShowShortTime(){
        // -1 marks that no short status is pending; callers can read it through getShowShortTime.
        this.showShortTime = -1;
        this.shortStatusDesc = null;
    }

    public void showWCLTrialView(WifiAuthState authStatus){
        setShownTopTips(true);
        setTopTips("*此为星河电子专属WiFi（每天免费3小时）\n点击“暂停使用”可关闭WiFi，节省上网时长");
        // The pause button shows only when the trial state is both a trial and valid; the recharge
        // button always shows in this view.
        isShowPauseBtnInPanel = (authStatus.isTrial && authStatus.isValid);
        isShowRechargeBtnInPanel = true;
        setStatusDesc("正在使用以下云帆畅联WiFi");
        showSSIDInSecondTitle();
        setShownPullDown(false);
        showPanel(PANEL_ONLINE_OP);
    }

    /**
     * 显示长期有效试用的情况
     * @param authStatus
     */
    public void showValidTrialView(WifiAuthState authStatus){
        // The green button drawable marks a still-valid period, while the invalid views below use
        // the red one.
        mPanelBtnColor = R.drawable.btn_green_70_selector;
        setupVailInfo(authStatus);
        statusDesc = "正在使用以下云帆畅联WiFi";
        showSSIDInSecondTitle();
        // No pause button in this view: setupVailInfo has already turned it off.
        showPanel(PANEL_ONLINE_INFO);
    }

    /**
     * 试用连续登录时，试用过期的状态
     * @param authStatus
     */
    public void showInValidTrialView(WifiAuthState authStatus){
        mPanelBtnColor = R.drawable.btn_red_selector;
        isShowPauseBtnInPanel = false;
        isShowRechargeBtnInPanel = true;
        setupVailInfo(authStatus);
        setStatusDesc("以下云帆畅联WiFi的使用期已到");
        showSSIDInSecondTitle();
        // Writes the field directly, with the same effect as setShownPullDown(false).
        isShownPullDown = false;
        showPanel(PANEL_ONLINE_INFO);
    }

    /**
     * 显示已购买时，连续登录成功的情况
     * @param authStatus
     */
    public void showValidOrderView(WifiAuthState authStatus){
        // Unlike the other views, this one leaves statusDesc and the second title as they were and
        // only refreshes the validity info and the panel.
        mPanelBtnColor = R.drawable.btn_green_70_selector;
        setupVailInfo(authStatus);
        showPanel(PANEL_ONLINE_INFO);
    }

    /**
     * 显示已购买，但过期的情况
     * @param authStatus
     */
    public void showInValidOrderView(WifiAuthState authStatus){
        mPanelBtnColor = R.drawable.btn_red_selector;
        setupVailInfo(authStatus);
        setStatusDesc("以下云帆畅联WiFi的使用期已到");
        showSSIDInSecondTitle();
        isShownPullDown = false;
        showPanel(PANEL_ONLINE_INFO);
    }

    /**
     * Fills the expiry text and the remaining-time text from authStatus.validTime, an epoch time
     * in milliseconds, and resets the panel buttons to recharge-only.
     */
    private void setupVailInfo(WifiAuthState authStatus) {
        isShowPauseBtnInPanel = false;
        isShowRechargeBtnInPanel = true;
        mVailDateStr = DateUtils.formatDate(authStatus.validTime,"yyyy/M/dd HH:mm");
        // For example, a validTime two hours ahead gives 7,200,000 ms, which is passed to
        // formatDurationText; a time at or before now gives the fixed zero-duration text.
        long remainingTime = authStatus.validTime - System.currentTimeMillis();
        mRemainingTimeStr = remainingTime>0?DateUtils.formatDurationText(Math.abs(remainingTime), true):"0天0时0分";
    }

    public void redirectToConnectedView(){
        setShownTopTips(false);
        setShownPullDown(true);
        showSSIDInSecondTitle();
        setShownFoundSSID(true);
        // Posts a sticky logout event carrying lastAuthState, which may be null if
        // setLastAuthState was never called.
        postLogoutEvent();
    }

    private void postLogoutEvent() {
        WiFiLogoutEvent logoutEvent = new WiFiLogoutEvent(lastAuthState);
        EventBus.getDefault().postSticky(logoutEvent);
    }

    public void showWCLTrialInVailView(WifiAuthState authStatus){
        showWCLTrialView(authStatus);
        // Must follow showWCLTrialView, because that call sets its own status text and this one
        // replaces it.
        setStatusDesc("以下云帆畅联WiFi的使用期已到");
    }

    public ConnAnimData getAnimData() {
        return animData;
    }

    public void setAnimData(ConnAnimData animData) {
        this.animData = animData;
    }

    /**
     * 构造函数
     * @param context
     */
    public WiFiConnViewModel(Context context) {
        this.mContext = context;
        // Sized to match PANEL_DEFAULT through PANEL_ONLINE_INFO, with the default panel shown at
        // start.
        this.mBtmShownPanels = new boolean[4];
        mBtmShownPanels[PANEL_DEFAULT] = true;
        mSSIDConfig = Ioc.get(SSIDConfigurator.class);
    }

    /**
     * 搜索WiFi接入点
     */
    public void searchAP() {

        Log.d(TAG, "查找WiFi接入点");

        // The start and result events here use plain post, not postSticky, so only subscribers
        // registered at that moment receive them.
        EventBus.getDefault().post(new WiFiSearchStartedEvent());

        WiFiScanner wfs = new WiFiScanner(WePiApplication.getInstance(), new WiFiScanner.SearchWifiListener() {
            @Override
            public void onSearchWifiFailed(WiFiScanner.ErrorType errorType) {
                EventBus.getDefault().post(new WiFiNotFoundEvent());
            }

            @Override
            public void onSearchWifiSuccess(List<String> scanSSIDList) {
                EventBus.getDefault().post(new WiFiSearchCompletedEvent(scanSSIDList));
            }
        });
        wfs.search();
    }

    /**
     * 连接wifi网络
     * @param ssid
     */
    public boolean connectAP(String ssid) {
        Log.d(TAG, "connectAP: " + ssid);

        WifiManager wm = getWifiManager();

        List<WifiConfiguration> wcs = wm.getConfiguredNetworks();
        WifiConfiguration gainCfg = null;
        String foundSSID = null;

        // With WiFi off the system may return no list; a new configuration is then added below.
        for (WifiConfiguration cfg : wcs != null ? wcs : Collections.<WifiConfiguration>emptyList()) {
            // Saved SSIDs carry surrounding quotes, so "\"Cafe\"" becomes "Cafe" before the
            // comparison; a saved SSID without quotes stays unchanged.
            foundSSID = cfg.SSID != null ? cfg.SSID.replaceAll("^\"|\"$", "") : null;

            // Saved networks with a disabled status are skipped, so a disabled match gets a fresh
            // configuration added below.
            boolean enabled = WifiConfiguration.Status.ENABLED == cfg.status;
            if (enabled && foundSSID != null && foundSSID.equals(ssid)) {
                gainCfg = cfg;
                break;
            }
        }
        int networkId = gainCfg != null ? gainCfg.networkId : addSpecWifiCfg(wm,ssid);
        // The second argument true asks the platform to disable all other networks so that this
        // one is chosen.
        return wm.enableNetwork(networkId,true);
    }

    private WifiManager getWifiManager() {
        return (WifiManager)WePiApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static int addSpecWifiCfg(WifiManager localWifiMgr,String specSSID) {
        int addNetwork;
        if(localWifiMgr == null){
            // -1 is the same value addNetwork returns when adding fails, so callers see both cases
            // alike.
            addNetwork=-1;
        }else{
            WifiConfiguration wfc = createDefaultOpenWifi(specSSID);
            addNetwork = localWifiMgr.addNetwork(wfc);

        }
        return addNetwork;
    }

    /**
     *  使用硬编码构造开放型WiFi连接
     *
     * @return wifi连接配置信息
     */
    private static WifiConfiguration createDefaultOpenWifi(String specSSID) {

        WifiConfiguration wfc = new WifiConfiguration();

        // The platform expects an SSID wrapped in double quotes, so "abc" becomes "\"abc\""; a
        // null SSID falls back to Config.WIFI_SPEC_SSID.
        wfc.SSID = "\"".concat(specSSID==null?Config.WIFI_SPEC_SSID:specSSID).concat("\"");
        wfc.status = WifiConfiguration.Status.DISABLED;
        wfc.priority = 1;
        // KeyMgmt.NONE makes this an open network with no password; the protocol and cipher bits
        // set below go with it into the saved configuration.
        wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        // Clears any authentication algorithms so that none is set on the new configuration.
        wfc.allowedAuthAlgorithms.clear();

        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        return wfc;
    }

    private void postAuthStartedEvent(){
        WiFiAuthStartedEvent authStartedEvent = new WiFiAuthStartedEvent();
        EventBus.getDefault().postSticky(authStartedEvent);
    }
    private void postAuthRejectedEvent() {
        // The rejection carries null, so subscribers get no detail about why it was rejected.
        WiFiAuthRejectedEvent rejectedEvent = new WiFiAuthRejectedEvent(null);
        EventBus.getDefault().postSticky(rejectedEvent);
    }

    /**
     * 认证接入认证
     */
    public boolean doAuth() {
        return doAuth(false,false);
    }

    /**
     * When isForce is false and the manager reports a disabled SSID, no auth is attempted; it then
     * posts a rejection only if isDisableSSIDSensitive is true, and returns false either way.
     */
    public boolean doAuth(boolean isForce,boolean isDisableSSIDSensitive) {
        Log.d(TAG, "doAuth开始");

        boolean isSuccess = false;

        WiFiConnectionManager wcm = Ioc.get(WiFiConnectionManager.class);
        if(wcm==null){
            postAuthRejectedEvent();
        }else{
            if(!(isForce || !wcm.isConnectedDisableSSID())){
                if(isDisableSSIDSensitive){
                    postAuthRejectedEvent();
                }
            }else{
                // The executor is set up and user info reset before the online action starts, so
                // each attempt begins from fresh state.
                wcm.initWiFiActionExecutor();
                wcm.resetUserInfo();
                boolean isStarted = wcm.executeWiFiOnlineAction();
                if(isStarted){
                    postAuthStartedEvent();
                    // true only means the online action started; the outcome comes later from the
                    // manager.
                    isSuccess = true;
                }else{
                    postAuthRejectedEvent();
                }
            }
        }
        return isSuccess;
    }

    private void postUnAuthFailureEvent() {
        WiFiUnAuthFailureEvent unAuthFailureEvent = new WiFiUnAuthFailureEvent();
        // Both the failure and logout events in this pair use non-sticky post, unlike the
        // auth-start events.
        EventBus.getDefault().post(unAuthFailureEvent);
    }
    private void postUnAuthStartedEvent() {
        WiFiLogoutEvent unAuthStartedEvent = new WiFiLogoutEvent();
        EventBus.getDefault().post(unAuthStartedEvent);
    }

    /**
     * 禁止认证
     */
    public void disableAuth() {
        Log.d(TAG, "disableAuth开始");

    }

    /**
     * Runs the manager's offline action after resetting user info; a missing manager gives a
     * sticky auth rejection, while the start or failure of the offline action goes out as a
     * non-sticky event.
     */
    public void cleanAuth() {
        Log.d(TAG, "cleanAuth开始");
        WiFiConnectionManager wcm = Ioc.get(WiFiConnectionManager.class);
        if(wcm==null){
            postAuthRejectedEvent();
        }else {
            wcm.resetUserInfo();
            boolean isStarted = wcm.executeWiFiOfflineAction();
            if(isStarted){
                postUnAuthStartedEvent();
            }else{
                postUnAuthFailureEvent();
            }
        }
    }

    public void notifyWifiReadyEvent() {
        WiFiReadyEvent readyEvent = new WiFiReadyEvent();
        // isSuccess is set to true only here; checkWiFiReadySync posts a ready event without
        // setting it.
        readyEvent.isSuccess = true;
        EventBus.getDefault().postSticky(readyEvent);
    }

    public void notifyWiFiNotReadyEvent() {
        WiFiNotReadyEvent notReadyEvent = new WiFiNotReadyEvent();
        EventBus.getDefault().postSticky(notReadyEvent);
    }

    /**
     * 检测wifi是否准备好，非阻塞方法
     *
     * @return
     */
    public boolean checkWiFiReadySync(){
        return checkWiFiReadySync(false);
    }

    /**
     * Reports whether the Wi-Fi radio is enabled, which is not the same as being connected; it
     * posts a sticky ready event only when postIfReady is true and the radio is on.
     */
    public boolean checkWiFiReadySync(boolean postIfReady) {
        WifiManager wm = getWifiManager();
        boolean isReady = wm.isWifiEnabled();
        if(postIfReady && isReady){
            EventBus.getDefault().postSticky(new WiFiReadyEvent());
        }
        return isReady;
    }

    public boolean isShownPullDown() {
        return isShownPullDown;
    }

    public void setShownPullDown(boolean isShownPullDown) {
        this.isShownPullDown = isShownPullDown;
    }

    public void setDragStartY(float dragStartY) {
        this.dragStartY = dragStartY;
    }

    public float getDragStartY() {
        return dragStartY;
    }

    public void setDragEndY(float dragEndY) {
        this.dragEndY = dragEndY;
    }

    public float getDragEndY() {
        return dragEndY;
    }

    public void setSecondTitleAlpha(float secondTitleAlpha) {
        this.secondTitleAlpha = secondTitleAlpha;
    }

    public float getSecondTitleAlpha() {
        return secondTitleAlpha;
    }

    public void setSecondTitle(CharSequence secondTitle) {
        this.secondTitle = secondTitle;
    }

    public CharSequence getSecondTitle() {
        return secondTitle;
    }

    public void setShownSecondTitle(boolean shownSecondTitle) {
        this.shownSecondTitle = shownSecondTitle;
    }

    public boolean isShownSecondTitle() {
        return shownSecondTitle;
    }

    public void setShownTopTips(boolean shownTopTips) {
        this.shownTopTips = shownTopTips;
    }

    public boolean isShownTopTips() {
        return shownTopTips;
    }

    public void setTopTips(CharSequence topTips) {
        this.topTips = topTips;
    }

    public CharSequence getTopTips() {
        return topTips;
    }

    /**
     * 匹配ssid配置
     */
    public boolean matchSSID(WiFiStatusEvent triggerEvent) {
        boolean isFound = false;

        if (!(triggerEvent instanceof WiFiSearchCompletedEvent)) {
            return false;
        }

        // Looked up by name here, while the constructor and checkConnectedWePiWiFi get the
        // configurator by class.
        SSIDConfigurator scf = (SSIDConfigurator) Ioc.get("SSIDConfigurator");
        if (scf == null) {
            // A missing configurator is only logged: no event is posted and the method returns
            // false.
            Log.d(TAG, "无法找到ssid配置");
        } else {
            WiFiSearchCompletedEvent e = (WiFiSearchCompletedEvent) triggerEvent;

            List<String> foundSSIDs = scf.matcheList(e.ssids);

            isFound = foundSSIDs != null && !foundSSIDs.isEmpty();
            if (isFound) {
                // When several SSIDs match, the first in the list returned by matcheList is used.
                this.foundSSID = foundSSIDs.get(0);
            } else {
                EventBus.getDefault().post(new WiFiNotMatchedEvent());
            }
        }

        return isFound;
    }

    /**
     * 将找到的目标赋值给视图副标题
     */
    public void setSecondTitleToMatchedSSID() {
        // foundSSID must be non-null here; the second title is shown only when its text is
        // non-empty.
        setSecondTitle(foundSSID.toString());
        setShownSecondTitle(!StringUtils.isEmpty(foundSSID.toString()));
    }

    public void showPanel(int panelIndex){
        for(int i=0;i<mBtmShownPanels.length;i++){
            // Makes the chosen index the only shown panel; an index outside 0 to 3 hides all of
            // them.
            mBtmShownPanels[i] = i == panelIndex;
        }
    }

    public boolean isShownFoundSSID() {
        return isShownFoundSSID;
    }

    public void setShownFoundSSID(boolean isShowFoundSSID) {
        this.isShownFoundSSID = isShowFoundSSID;
    }

    public boolean[] getBtmPanelShownStatus() {
        // Returns a copy, so callers cannot change the panel state without going through
        // showPanel.
        return Arrays.copyOf(mBtmShownPanels, mBtmShownPanels.length);
    }

    public CharSequence getFoundSSID() {
        return foundSSID;
    }

    public void setFoundSSID(CharSequence foundSSID) {
        this.foundSSID = foundSSID;
    }

    public CharSequence getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(CharSequence statusDesc) {
        this.statusDesc = statusDesc;
    }

    /**
     * WiFi连接处于关闭状态时的视图
     */
    public void showWCLOfflineView() {
        setShownTopTips(true);
        // Shows the tips and pull-down prompt without the second title, and switches to the
        // found-access-point panel.
        setTopTips("*此为星河电子专属WiFi（每天免费3小时）\n点击“暂停使用”，可关闭云帆WiFi，节省上网时长");
        setShownPullDown(true);
        setShownSecondTitle(false);
        setStatusDesc("下拉继续使用");
        setShownFoundSSID(true);
        showPanel(PANEL_FOUND_AP);
    }

    /**
     * Immutable set of animation flags for the connect screen; it does not override equals, so the
     * view model's equals compares it by reference.
     */
    public static final class ConnAnimData{
        public final boolean isShownTriggerAnim;
        public final boolean isShownLoadingAnim;
        public final boolean isShownFinalAnim;
        public final String finalType;

        public ConnAnimData(boolean isShownTriggerAnim,boolean isShownLoadingAnim,boolean isShownFinalAnim,String finalType){
            this.isShownTriggerAnim = isShownTriggerAnim;
            this.isShownLoadingAnim = isShownLoadingAnim;
            this.isShownFinalAnim = isShownFinalAnim;
            this.finalType = finalType;
        }
    }

    public int getPanelBtnColor() {
        return mPanelBtnColor;
    }

    public boolean isShowPauseBtnInPanel() {
        return isShowPauseBtnInPanel;
    }

    public boolean isShowRechargeBtnInPanel() {
        return isShowRechargeBtnInPanel;
    }

    public String getVailDateStr() {
        return mVailDateStr;
    }

    public String getRemainingTimeStr() {
        return mRemainingTimeStr;
    }


    public WifiAuthState getLastAuthState() {
        return lastAuthState;
    }

    public void setLastAuthState(WifiAuthState lastAuthState) {
        this.lastAuthState = lastAuthState;
    }

    /**
     * Compares the display state field by field; mContext, mSSIDConfig, lastAuthState and the
     * panel array are not part of it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WiFiConnViewModel)) return false;

        WiFiConnViewModel that = (WiFiConnViewModel) o;

        if (isShownPullDown != that.isShownPullDown) return false;
        if (shownSecondTitle != that.shownSecondTitle) return false;
        if (shownTopTips != that.shownTopTips) return false;
        if (isShownFoundSSID != that.isShownFoundSSID) return false;
        // Float.compare treats -0.0f and +0.0f as different and NaN as equal to itself, unlike ==.
        if (Float.compare(that.dragStartY, dragStartY) != 0) return false;
        if (Float.compare(that.dragEndY, dragEndY) != 0) return false;
        if (Float.compare(that.secondTitleAlpha, secondTitleAlpha) != 0) return false;
        if (showShortTime != that.showShortTime) return false;
        if (mPanelBtnColor != that.mPanelBtnColor) return false;
        if (isShowPauseBtnInPanel != that.isShowPauseBtnInPanel) return false;
        if (isShowRechargeBtnInPanel != that.isShowRechargeBtnInPanel) return false;
        if (statusDesc != null ? !statusDesc.equals(that.statusDesc) : that.statusDesc != null) return false;
        if (secondTitle != null ? !secondTitle.equals(that.secondTitle) : that.secondTitle != null) return false;
        if (topTips != null ? !topTips.equals(that.topTips) : that.topTips != null) return false;
        if (foundSSID != null ? !foundSSID.equals(that.foundSSID) : that.foundSSID != null) return false;
        if (animData != null ? !animData.equals(that.animData) : that.animData != null) return false;
        if (shortStatusDesc != null ? !shortStatusDesc.equals(that.shortStatusDesc) : that.shortStatusDesc != null)
            return false;
        if (mVailDateStr != null ? !mVailDateStr.equals(that.mVailDateStr) : that.mVailDateStr != null) return false;
        return !(mRemainingTimeStr != null ? !mRemainingTimeStr.equals(that.mRemainingTimeStr) : that.mRemainingTimeStr != null);

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals uses with the usual multiply-by-31 pattern, so
        // equal objects get equal hashes.
        int result = statusDesc != null ? statusDesc.hashCode() : 0;
        result = 31 * result + (isShownPullDown ? 1 : 0);
        result = 31 * result + (secondTitle != null ? secondTitle.hashCode() : 0);
        result = 31 * result + (shownSecondTitle ? 1 : 0);
        result = 31 * result + (shownTopTips ? 1 : 0);
        result = 31 * result + (topTips != null ? topTips.hashCode() : 0);
        result = 31 * result + (foundSSID != null ? foundSSID.hashCode() : 0);
        result = 31 * result + (isShownFoundSSID ? 1 : 0);
        result = 31 * result + (animData != null ? animData.hashCode() : 0);
        // +0.0f, and -0.0f since it compares equal to it, contributes 0; any other value
        // contributes its raw bits.
        result = 31 * result + (dragStartY != +0.0f ? Float.floatToIntBits(dragStartY) : 0);
        result = 31 * result + (dragEndY != +0.0f ? Float.floatToIntBits(dragEndY) : 0);
        result = 31 * result + (secondTitleAlpha != +0.0f ? Float.floatToIntBits(secondTitleAlpha) : 0);
        // Folds the 64-bit long into 32 bits by XOR-ing its high half into its low half.
        result = 31 * result + (int) (showShortTime ^ (showShortTime >>> 32));
        result = 31 * result + (shortStatusDesc != null ? shortStatusDesc.hashCode() : 0);
        result = 31 * result + mPanelBtnColor;
        result = 31 * result + (isShowPauseBtnInPanel ? 1 : 0);
        result = 31 * result + (isShowRechargeBtnInPanel ? 1 : 0);
        result = 31 * result + (mVailDateStr != null ? mVailDateStr.hashCode() : 0);
        result = 31 * result + (mRemainingTimeStr != null ? mRemainingTimeStr.hashCode() : 0);
        return result;
    }
}
