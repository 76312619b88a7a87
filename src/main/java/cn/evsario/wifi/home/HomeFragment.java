/*
 * Shows the WiFi connection status screen, drawing its state from a WiFiConnViewModel held by
 * WiFiStatusManager. onCreate reuses or creates that view model; onStart builds the pull-down
 * gesture handler, the arc background and the button listeners; onResume may start the status
 * transitions and then redraws. Each WiFiStatusViewChangedEvent calls updateView, which copies
 * text, visibility, the GIF animation and the bottom panel state from the view model onto the
 * views. Pull gestures write drag positions into the view model, forward the touch to the manager,
 * fade the visible panels and grow the arc. animResId tracks the GIF on screen and is restored
 * after recreation.
 */
package cn.evsario.wifi.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.InjectViews;

import cn.evsario.core.component.BannerWebViewActivity;
import cn.evsario.core.component.BaseFragment;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.annotation.Inject;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.utils.NetworkUtilities;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.connection.component.CtrlArcDrawable;
import cn.evsario.wifi.connection.component.PullDownHandler;
import cn.evsario.wifi.connection.controller.WiFiConnectionManager;
import cn.evsario.wifi.connection.controller.WiFiStatusManager;
import cn.evsario.wifi.connection.model.WiFiConnViewModel;
import cn.evsario.wifi.connection.model.event.WiFiStatusViewChangedEvent;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends BaseFragment {
    /**
     * Serves both as the log tag and as the argument key used by newInstance.
     */
    public static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * onCreate dereferences this without a null check, so injection has to be complete before
     * onCreate runs.
     */
    @Inject
    private WiFiStatusManager wsm;

    /**
     * Shared with wsm: created here only when the manager has none, and handed back to the manager
     * in onPause.
     */
    private WiFiConnViewModel vm;
    private View view;
    // 动画gif展示控件
    @InjectView(R.id.wifi_anim_view)
    GifImageView mAnimView;
    @InjectView(R.id.wifi_status_body)   LinearLayout mStatusBodyLayout;
    @InjectView(R.id.wifi_pull_down_bg)  View mPullDownBgView;
    @InjectView(R.id.wifi_status_desc)   TextView mStatusDesc;
    @InjectView(R.id.icon_pulldown)      View mPullDown;
    @InjectView(R.id.wifi_ssid)          TextView mSecondTitleView;
    @InjectView(R.id.wifi_top_alert)     TextView mTopTips;
    @InjectView(R.id.wifi_tips_ssid)     TextView mSSIDView;
    @InjectView(R.id.wifi_pull_down_line)    FrameLayout mPullDownLineView;
    @InjectView(R.id.wifi_online_op_pause)   Button mWifiPauseOp;
    @InjectView(R.id.wifi_online_op_recharge) Button mWifiRechargeOp;
    @InjectView(R.id.wifi_online_recharge_immediately) Button mWifiSingleRecharge;
    @InjectView(R.id.wifi_online_remaining_time) TextView mRemainingTime;
    @InjectView(R.id.wifi_online_expired_time)   TextView mExpiredTime;

    @InjectViews({R.id.wifi_bottom_text, R.id.wifi_found_ap_info, R.id.wifi_bottom_buttons, R.id.wifi_online_info})
    View[] btmPanels;
    /**
     * Resource id of the GIF currently on screen; -1 means none, and onViewCreated only reloads it
     * when the value is positive.
     */
    private int animResId = -1;

    @Inject
    private WiFiConnectionManager wcm;

    /**
     * Read by the pull-down listener, which is registered before this drawable is created in
     * initUI; the listener only runs on touch events after initUI returns.
     */
    private CtrlArcDrawable mCtrlBg;

    public static HomeFragment newInstance(String param) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(TAG, param);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // Uses the same key that onSaveInstanceState writes.
        if( savedInstanceState != null ){
            animResId = savedInstanceState.getInt("animResId");
        }

        if( wcm != null ){
            wcm.initWiFiActionExecutor();
        }

        // Reusing the manager's view model keeps status across fragment recreation; a new one is
        // built on the application context and the manager then defines its status.
        vm = wsm.getViewModel();
        if( vm == null ){
            vm = new WiFiConnViewModel(WePiApplication.getInstance().getApplicationContext());
            wsm.setViewModel(vm);
            wsm.defineStatus();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reloads the last GIF after recreation; on IOException the stack trace is printed and the
        // view keeps its layout drawable.
        if( animResId > 0 ){
            try {
                mAnimView.setImageDrawable(new GifDrawable(getResources(), animResId));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the gesture handler, arc drawable and click listeners are
        // rebuilt each time the fragment becomes visible.
        initUI();
        initData();
        initListeners();
    }

    private void initUI(){
        // One pixel distance bounds the pull handler, the scaled background and the arc drawable
        // alike.
        final int maxDist = getResources().getDimensionPixelOffset(R.dimen.dip_spacing_11);

        mPullDownHandler = new PullDownHandler(getActivity(), mStatusBodyLayout, maxDist);

        mPullDownHandler.attachScaleView(mPullDownBgView, maxDist);

        mPullDownHandler.setPullDownActionListener(
            new PullDownHandler.PullDownActionListener() {
                // Starts at 0, and the check below skips the delta while it is 0, so the first
                // move event of the listener produces dy = 0.
                private float lastY = 0;
                @Override
                public void onPullDown(View v, MotionEvent e, float y1, float y2) {
                    vm.setDragStartY(y1);
                    vm.setDragEndY(y2);

                    wsm.handlePullDownAction(e, v);

                    float dy = 0;
                    if( lastY > 0 ){
                        dy = y2 - lastY;
                    }

                    // Only downward motion grows the arc; upward motion leaves it until release
                    // resets it.
                    if( dy > 0 ){
                        mCtrlBg.incTop(dy);
                        Log.d(TAG, "lastY = "+lastY);
                    }

                    lastY = y2;

                    Log.d(TAG, String.format("y1 = %f, y2 = %f, dy=%f", y2, y1, dy));

                    // Alpha is (maxDist - (y2 - y1)) / maxDist: with maxDist 100 and a 40 px drag,
                    // visible panels fade to 0.6; a full 100 px drag reaches 0.
                    int sz = btmPanels.length;
                    for( int i = 0; i < sz; i++ ){
                        if( btmPanels[i].getVisibility() == View.VISIBLE )
                            btmPanels[i].setAlpha( (maxDist - y2 + y1)/maxDist );
                    }
                }

                @Override
                public void onRelease(View v, MotionEvent e, float y1, float y2) {
                    // The manager handles the release first; then the arc is reset and visible
                    // panels return to full opacity.
                    wsm.handlePullReleaseAction(e, v);

                    mCtrlBg.resetTop();

                    float alpha = (maxDist - y2 + y1)/maxDist;
                    int sz = btmPanels.length;
                    for( int i = 0; i < sz; i++ ){
                        if( btmPanels[i].getVisibility() == View.VISIBLE )
                            btmPanels[i].setAlpha( 1f );
                    }
                }
            }
        );


        // The arc is drawn in shallow green over white, sized by the same maxDist.
        mCtrlBg = new CtrlArcDrawable(getResources().getColor(R.color.shallow_green_byte),
                getResources().getColor(R.color.white), maxDist);

        // View.setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            mPullDownLineView.setBackground(mCtrlBg);
        }else{
            mPullDownLineView.setBackgroundDrawable(mCtrlBg);
        }
    }

    /**
     * Animates from the view's current alpha to toAlpha over 500 ms; fillAfter keeps the end value
     * after the animation stops.
     */
    private void playFadeInAnim(View v, float toAlpha){
        v.clearAnimation();
        float fromAlpha = v.getAlpha();

        AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnim.setDuration(500);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        alphaAnim.setFillAfter(true);

        v.startAnimation(alphaAnim);
    }

    private void initListeners(){
        mWifiPauseOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no view model yet, a toast asks the user to wait instead of clearing the
                // authorization.
                if( vm != null )
                    vm.cleanAuth();
                else
                    WepiToastUtil.showShort(getActivity(), "WiFi初始化中,请稍候!");
            }
        });

        // Both recharge buttons share one listener that opens the payment page.
        View.OnClickListener rechargeAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchChargeActivity();
            }
        };

        mWifiRechargeOp.setOnClickListener(rechargeAction);
        mWifiSingleRecharge.setOnClickListener(rechargeAction);
    }

    private void initData() {}


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the GIF resource so onCreate and onViewStateRestored can bring it back.
        outState.putInt("animResId", this.animResId);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if( savedInstanceState != null ){
            this.animResId = savedInstanceState.getInt("animResId");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The manager's reset is followed by reattaching the view model, so the next onResume or
        // onCreate finds the same state.
        wsm.reset();
        wsm.setViewModel(vm);
    }

    @Override
    public void onResume() {
        super.onResume();

        startWiFiStateTransitIfEnsure();
        updateView();
    }

    /**
     * Transitions begin only once the "WIFI_TIPS_MASK_HIDEN" flag in the global preferences is
     * true; the manager enters "InitialStatus", subscribes to WiFi events, then applies the
     * status.
     */
    public void startWiFiStateTransitIfEnsure(){
        boolean hasMask = getGlobalSp().getBoolean("WIFI_TIPS_MASK_HIDEN", false);
        if( hasMask ) {
            wsm.startTransit("InitialStatus");
            wsm.attachWiFiEvent();
            wsm.applyStatus();
        }
    }

    /**
     * Touches views, so it must run on the main thread; each event triggers a full redraw.
     */
    public void onEventMainThread(WiFiStatusViewChangedEvent e){
        Log.d(TAG, "状态视图改变事件"+e);

        updateView();
    }

    private void updateView(){
        // With a short time such as 2000, the short description shows first and the full one
        // replaces it 2000 ms later; the time is cleared only when a full description exists.
        if( vm.getShowShortTime() > 0 ){
            mStatusDesc.setText(vm.getShortStatusDesc());

            if( vm.getStatusDesc() != null ){
                mStatusDesc.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStatusDesc.setText(vm.getStatusDesc());
                    }
                }, vm.getShowShortTime());

                vm.cleanShowShortTime();
            }

        }else {
            // Spannable text is set with BufferType.SPANNABLE so its spans stay on the TextView.
            if (vm.getStatusDesc() instanceof Spannable) {
                mStatusDesc.setText(vm.getStatusDesc(), TextView.BufferType.SPANNABLE);
            } else {
                mStatusDesc.setText(vm.getStatusDesc());
            }
        }

        // INVISIBLE keeps the view's layout space, unlike the GONE used for bottom panels.
        if( vm.isShownPullDown() ) {
            mPullDown.setVisibility(View.VISIBLE);
        }else{
            mPullDown.setVisibility(View.INVISIBLE);
        }

        if( vm.isShownSecondTitle() ) {
            mSecondTitleView.setVisibility(View.VISIBLE);
            mSecondTitleView.setText( vm.getSecondTitle() );
        }else {
            mSecondTitleView.setVisibility(View.INVISIBLE);
        }

        if( vm.isShownTopTips() ) {
            mTopTips.setVisibility(View.VISIBLE);
            mTopTips.setText(vm.getTopTips());
        }else {
            mTopTips.setVisibility(View.INVISIBLE);
        }

        buildStatusAnim();

        showBottomPanel();
    }

    /**
     *  构建下拉按钮动画
     */
    private void buildStatusAnim(){
        // Animation data is consumed once: clearing it in the view model keeps later updateView
        // calls from restarting the same animation.
        if( vm.getAnimData() != null ) {
            mConnAnimData = vm.getAnimData();
            vm.setAnimData(null);

            try {
                GifDrawable gd = null;
                if( mAnimView.getDrawable() instanceof GifDrawable)
                    gd = (GifDrawable) mAnimView.getDrawable();

                // Stopping the old GIF and removing both listeners keeps a completing old
                // animation from swapping the image.
                if( gd != null ) {
                    gd.stop();
                    gd.removeAnimationListener(triggerFinishListener);
                    gd.removeAnimationListener(finalFrameListener);
                }

                if( mConnAnimData.isShownTriggerAnim ) {
                    GifDrawable tgd = new GifDrawable(getResources(), R.drawable.wifi_first_trigger);
                    mAnimView.setImageDrawable(tgd);
                    animResId = R.drawable.wifi_first_trigger;
                }

                // Adds the listener to whichever GIF is now shown (the trigger or the previous
                // one), so the looping loading GIF follows when it completes.
                if( mAnimView.getDrawable() instanceof GifDrawable && mConnAnimData.isShownLoadingAnim ) {
                    GifDrawable lgd = (GifDrawable) mAnimView.getDrawable();
                    lgd.addAnimationListener( triggerFinishListener );
                }

                if( mConnAnimData.isShownFinalAnim ){
                    // Resource is found by name, e.g. finalType 2 gives "wifi_third_status_2";
                    // getIdentifier returns 0 when no such drawable exists.
                    int resId = getResources().getIdentifier( "wifi_third_status_"
                            +mConnAnimData.finalType , "drawable", getActivity().getPackageName() );
                    GifDrawable fgd = new GifDrawable(getResources(), resId);
                    animResId = resId;

                    fgd.addAnimationListener( finalFrameListener );

                    mAnimView.setImageDrawable(fgd);
                }
            } catch (IOException e) {
                Log.d(TAG, "设置动画gif出现异常", e);
            }

            // Whatever GIF ended up in the view is restarted from its first frame.
            Drawable drawable = mAnimView.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (gifDrawable.isRunning())
                    gifDrawable.stop();

                gifDrawable.start();
            }
        }
    }

    /**
     * Kept after consumption because finalFrameListener reads finalType when the final GIF
     * completes.
     */
    private WiFiConnViewModel.ConnAnimData mConnAnimData;

    private PullDownHandler mPullDownHandler;

    /**
     * 触发效果动画结束
     */
    private AnimationListener triggerFinishListener = new AnimationListener() {
        public void onAnimationCompleted(int loopNumber) {
            try {
                GifDrawable gd = new GifDrawable(getResources(), R.drawable.wifi_second_loading);
                gd.setLoopCount(0);// 0 为无限循环播放
                mAnimView.setImageDrawable(gd);
                animResId = R.drawable.wifi_second_loading;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 最终帧结束
     */
    private AnimationListener finalFrameListener = new AnimationListener(){
        public void onAnimationCompleted(int loopNumber) {
            try {
                int resId = getResources().getIdentifier("wifi_single_third_status_" + mConnAnimData.finalType + "_s4",
                        "drawable", getActivity().getPackageName());
                GifDrawable fgd = new GifDrawable(getResources(), resId);

                mAnimView.setImageDrawable(fgd);
                animResId = resId;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private void showBottomPanel(){
        // statuses[i] drives btmPanels[i], so the view model must supply no more flags than the
        // four panels.
        boolean[] statuses = vm.getBtmPanelShownStatus();

        for( int i = 0; i < statuses.length; i++ ){
            View c = btmPanels[i];
            boolean hasPlayAnim = (c.getVisibility() == View.VISIBLE ? true : false);

            c.setVisibility( (statuses[i] ? View.VISIBLE : View.GONE) );

            c.clearAnimation();
            // Animates only on a visibility change: a visible panel whose flag turns false is set
            // GONE and plays the slide-out.
            if ( hasPlayAnim != statuses[i]) {
                playPanelAnim(statuses[i], c);
            }
        }

        // A null SSID leaves the previous text in place; the same holds for remaining time and
        // expiry below.
        if( vm.getFoundSSID() != null )
            mSSIDView.setText(getString(R.string.wifi_found_ssid_tips, vm.getFoundSSID()));

        if( vm.isShowPauseBtnInPanel() )
            mWifiPauseOp.setVisibility(View.VISIBLE);
        else
            mWifiPauseOp.setVisibility(View.GONE);

        if( vm.isShowRechargeBtnInPanel() )
            mWifiRechargeOp.setVisibility(View.VISIBLE);
        else
            mWifiRechargeOp.setVisibility(View.GONE);


        if( vm.getRemainingTimeStr() != null )
            mRemainingTime.setText(String.format((String)mRemainingTime.getTag(), vm.getRemainingTimeStr()));

        if( vm.getVailDateStr() != null )
            mExpiredTime.setText(String.format((String)mExpiredTime.getTag(), vm.getVailDateStr()));

        // The panel button colour is a drawable resource id; the red selector also turns the
        // remaining-time text red, any other value turns it green.
        mWifiSingleRecharge.setBackgroundResource(vm.getPanelBtnColor());

        if( R.drawable.btn_red_selector == vm.getPanelBtnColor() ){
            mRemainingTime.setTextColor( getResources().getColor(R.color.primary_red) );
        }else{
            mRemainingTime.setTextColor( getResources().getColor(R.color.shallow_green_byte) );
        }
    }

    /**
     * 播放底部控件动画
     */
    private void playPanelAnim(boolean isShown, View c){
        // Full opacity first, since a pull gesture may have left the panel faded.
        c.setAlpha(1.0F);

        // Offsets are fractions of the view's own height: showing slides from one height below up
        // to place, hiding slides down by one height.
        float[] ys = null;
        if( isShown )
            ys = new float[]{ 1f, 0f };
        else
            ys = new float[]{ 0f, 1f };

        TranslateAnimation transAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, ys[0],
                Animation.RELATIVE_TO_SELF, ys[1]);
        transAnim.setDuration(isShown ? 800 : 500);
        transAnim.setInterpolator(isShown ? new BounceInterpolator() : new AccelerateInterpolator());

        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(transAnim);

        AlphaAnimation fadeAnim = null;
        if( isShown ) {
            fadeAnim = new AlphaAnimation(0.5F, 1.0F);
            fadeAnim.setInterpolator(new AccelerateInterpolator());
            fadeAnim.setDuration(1500);
        }else{
            fadeAnim = new AlphaAnimation(1.0F, 0.25F);
            fadeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnim.setDuration(500);
        }

        set.addAnimation(fadeAnim);

        c.startAnimation(set);
    }

    private void launchChargeActivity(){
        Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
        // The stored user id is sent in the page's userId parameter; an empty string is used when
        // none is stored.
        String token = getGlobalSp().getString(SPConfig.LOG_USER_ID, "");

        String ssid = "", net = "";
        // Any failure reading the connected network leaves both SSID and BSSID empty.
        try {
            WifiInfo wif = NetworkUtilities.queryConnectedWifiInfo();
            ssid = ( wif != null ? NetworkUtilities.purifySSID(wif) : ""  );
            net = (wif != null ? StringUtils.trimDoubleQuote(wif.getBSSID()) : "");
        }catch(Exception e){
            Log.w(TAG, "", e);
            ssid = "";
            net = "";
        }

        // The BSSID loses its colons and is uppercased, e.g. "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF".
        net = StringUtils.optValue(net, "").replaceAll(":", "");
        net = net.toUpperCase();

        // User id and SSID are URI-encoded; the cleaned BSSID is inserted as it is.
        String url = String.format("http://203.0.113.10/WePi/mobilePayment/orderDetails?userId=%s&ssid=%s&mac=%s",
                Uri.encode(token), Uri.encode(ssid), net);
        intent.putExtra("webTitle", getString(R.string.wifi_entry_title));
        // Share and back are both passed as 0 to the web page activity.
        intent.putExtra("enableShare", 0);
        intent.putExtra("enableBack", 0);
        intent.putExtra("webUrl", url);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Calls the same executor initialization that onCreate performs, when the connection
        // manager was injected.
        if( wcm != null ){
            wcm.initWiFiActionExecutor();
        }
    }
}
