/*
 * Hosts the three-tab home screen, where a TabHost serves only as the tab strip and a
 * JazzyViewPager shows the three fragments. initView builds the layout, action bar, tab indicators
 * and pager, then starts a version check and a background company request. Tabs and pages drive
 * each other: a tab change moves the pager and swaps the indicator layers held in tabViews, while
 * a swipe posts an event for the shown fragment and switches the tab. A tip mask covers the screen
 * until its button is tapped, and that choice is kept in global preferences.
 */
package cn.evsario.wifi.home;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.InjectView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.BaseFragment;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.annotation.Inject;
import cn.evsario.core.model.RPCRequestEvent;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.ui.view.jazzyview.JazzyViewPager;
import cn.evsario.wifi.R;
import cn.evsario.wifi.my.service.CheckVersionService;

import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTabActivity extends BaseActivity {

    private final static String TAG = HomeTabActivity.class.getSimpleName();
    private JazzyViewPager jazzyPager;
    /**
     * Tab labels by position; the length is the tab count given to setTabSelectedState, and the
     * entries also become the action bar titles.
     */
    private static String[] tabNames = {"首页", "发现", "我的"};

    /**
     * Static, so one list is shared by every instance and replaced by each initData; its order
     * must match tabNames, because tab indices and pager positions are used interchangeably.
     */
    private static ArrayList<BaseFragment> fragmentList;
    private HomeFragment homeFragment;
    private DiscoverFragment discoverFragment;
    private MyFragment myFragment;
    public TabHost tabHost;
    private TextView tv_bar_title;
    private TextView tv_left_bar_title;
    /**
     * One map per tab holding its "normal" and "selected" indicator layers; index i must be tab i,
     * which holds because createTab appends in call order.
     */
    List<Map<String, View>> tabViews = new ArrayList<Map<String, View>>();

    /**
     * Both view fields are filled by HomeTabActivity$$ViewInjector.inject and set to null by its
     * reset.
     */
    @InjectView(R.id.wifi_tips_mask)
    RelativeLayout mTipsMask;

    @InjectView(R.id.wifi_btn_hide_mask)
    Button mBtnHideMask;

    @Inject
    private SSIDConfigurator mSSIDConfigurator;

    /**
     * Page titles read by the adapter's getPageTitle; initData appends three entries each time it
     * runs.
     */
    ArrayList<String> titleList = new ArrayList<String>();

    @Override
    public void initView() {
        // Order matters: initUI must find jazzyPager and tabHost before initData adds tabs and
        // attaches the pager adapter.
        setContentView(R.layout.activity_home_tab);
        initUI();
        initData();

        getAllMyCompany();
    }

    private void initUI() {

        jazzyPager = (JazzyViewPager) findViewById(R.id.jazzyPager);
        // With three pages, a limit of 3 keeps every fragment attached, so switching tabs never
        // tears a page down.
        jazzyPager.setOffscreenPageLimit(3);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        initCustomActionBar();
        // 初始化页面遮罩状态
        initTipsMaskShow();
    }

    private void initTipsMaskShow() {
        // The flag defaults to false, so the mask shows until the hide button has been tapped
        // once; nothing here sets it back.
        boolean isHideMask = getGlobalSp().getBoolean("WIFI_TIPS_MASK_HIDEN", false);
        if (!isHideMask) {
            mTipsMask.setVisibility(View.VISIBLE);
            mBtnHideMask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saved first so later launches skip the mask; the null check covers a tap
                    // before initData has created homeFragment.
                    getGlobalSp().setBoolean("WIFI_TIPS_MASK_HIDEN", true);
                    mTipsMask.setVisibility(View.GONE);

                    // WiFi 变迁
                    if (homeFragment != null) {
                        homeFragment.startWiFiStateTransitIfEnsure();
                    }
                }
            });
        } else {
            mTipsMask.setVisibility(View.GONE);
        }
    }

    /**
     * ActionBar的View初始化
     *
     */
    private void initCustomActionBar() {
        // Title, logo-as-home and up indicator are turned off in favour of a custom view, and the
        // up indicator is set to an empty BitmapDrawable.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);//left icon
        getSupportActionBar().setHomeAsUpIndicator(new BitmapDrawable(getResources()));//back icon

        //customActionBar布局配置
        View actionBarCustomView = getLayoutInflater().inflate(R.layout.layout_custom_actionbar, null);
        // The custom view wraps its width, fills the bar's height and sits at the left.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        tv_bar_title = (TextView) actionBarCustomView.findViewById(R.id.tv_bar_title);
        tv_left_bar_title = (TextView) actionBarCustomView.findViewById(R.id.tv_left_bar_title);
        getSupportActionBar().setCustomView(actionBarCustomView, layoutParams);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        // The bar is hidden right after setup, though setCustomActionBarTitle still updates its
        // two title views on every selection.
        getSupportActionBar().hide();

    }

    //设置ActionBar的标题
    private void setCustomActionBarTitle(int position) {
        // position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        tv_left_bar_title.setText(tabNames[position]);
        tv_bar_title.setText(tabNames[position]);
    }

    /*
    init数据
     */
    private void initData() {

        // setup is needed before addTab on a TabHost found by id. Each tab's id is its index as a
        // string, which onTabChanged parses back into an int.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator(createTab(0)).setContent(android.R.id.tabcontent));
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator(createTab(1)).setContent(android.R.id.tabcontent));
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator(createTab(2)).setContent(android.R.id.tabcontent));
        // Tab changes update the indicators and title and move the pager without animation; the
        // initial selected look comes from onResume's call to setTabSelectedState.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                int positon = Integer.parseInt(tabId);
                setTabSelectedState(positon, tabNames.length);
                tabHost.getTabContentView().setVisibility(View.GONE); // 隐藏tab内容，页面由pager显示
            }
        });
        tabHost.setCurrentTab(0);

        homeFragment = new HomeFragment();
        discoverFragment = new DiscoverFragment();
        myFragment = new MyFragment();

        // Built before initJazzyPager, because the adapter's getCount and getItem read this list.
        fragmentList = new ArrayList<BaseFragment>();
        fragmentList.add(homeFragment);
        fragmentList.add(discoverFragment);
        fragmentList.add(myFragment);

        // 填充pager标题
        titleList.add("1");
        titleList.add("2");
        titleList.add("3");

        // The adapter is attached only after fragmentList and titleList are filled.
        initJazzyPager(JazzyViewPager.TransitionEffect.Standard);

        checkVersion();
    }

    /**
     * 创建tab
     *
     * @param tabIndex
     * @return
     */
    private View createTab(int tabIndex) {

        // Called once per tab in order 0, 1, 2, which is what keeps tabViews aligned with tab
        // indices.
        String tabLabelText = tabNames[tabIndex];
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.layout_main_tabwidget, null);
        TextView tv_normal_tab = (TextView) tabIndicator.findViewById(R.id.tv_normal_tab);
        TextView tv_selected_tab = (TextView) tabIndicator.findViewById(R.id.tv_selected_tab);
        tv_normal_tab.setText(tabLabelText);
        tv_selected_tab.setText(tabLabelText);

        ImageView iv_normal_icon = (ImageView) tabIndicator.findViewById(R.id.iv_normal_icon);
        ImageView iv_selected_icon = (ImageView) tabIndicator.findViewById(R.id.iv_selected_icon);
        switch (tabIndex) {
            case 0:
                iv_normal_icon.setImageResource(R.drawable.icon_home_default);
                iv_selected_icon.setImageResource(R.drawable.icon_home_selected);
                break;
            case 1:
                iv_normal_icon.setImageResource(R.drawable.icon_find_default);
                iv_selected_icon.setImageResource(R.drawable.icon_find_selected);
                break;
            case 2:
                iv_normal_icon.setImageResource(R.drawable.icon_mine_default);
                iv_selected_icon.setImageResource(R.drawable.icon_mine_selected);
                break;
            default:
                break;
        }

        // Both layers start as normal-visible and selected-hidden; selection is shown only through
        // alpha, which lets the slide callback blend them.
        View normalLayout = tabIndicator.findViewById(R.id.normalLayout); // 普通图标
        normalLayout.setAlpha(1.0f);
        View selectedLayout = tabIndicator.findViewById(R.id.selectedLayout); // 选中图标
        selectedLayout.setAlpha(0.0f);

        Map<String, View> map = new HashMap<String, View>();
        map.put("normal", normalLayout);
        map.put("selected", selectedLayout);

        tabViews.add(map);

        return tabIndicator;
    }

    /**
     * Shows the selected layer of one tab and the normal layer of all others, retitles the action
     * bar, then jumps the pager. Example: indexSelected 1 with tabCount 3 leaves tabs 0 and 2 at
     * normal 1, selected 0, sets tab 1 to normal 0, selected 1, then calls setCurrentItem(1,
     * false).
     */
    private void setTabSelectedState(int indexSelected, int tabCount) {
        for (int i = 0; i < tabCount; i++) {
            if (i == indexSelected) {
                tabViews.get(i).get("normal").setAlpha(0.0f);
                tabViews.get(i).get("selected").setAlpha(1.0f);
                setCustomActionBarTitle(indexSelected);

            } else {
                tabViews.get(i).get("normal").setAlpha(1.0f);
                tabViews.get(i).get("selected").setAlpha(0.0f);
            }
        }

        // smoothScroll false switches the page at once instead of scrolling through the pages in
        // between.
        jazzyPager.setCurrentItem(indexSelected, false);
    }

    /**
     * 切换到指定的tab
     * @param tabIndex
     */
    public void chooseWhichTabInFront(int tabIndex) {
        // Requests that arrive after finish has begun are ignored.
        if (isFinishing()) {
            return;
        }

        if (tabIndex >= 0 && tabIndex <= fragmentList.size()) {
            setTabSelectedState(tabIndex, tabNames.length);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideSoftkeyboard();
        // Reapplies the indicator alphas, title and pager position for the current tab whenever
        // the activity comes to the foreground.
        setTabSelectedState(tabHost.getCurrentTab(), tabNames.length);

        // 重新读取SSID配置
        mSSIDConfigurator.readFromServer();
    }

    private boolean isFirstResume = true;

    private void checkVersion() {
        // 检查新版本
        try {
            // Any exception from the check is logged and swallowed, so a failed check does not
            // stop the home screen from building.
            CheckVersionService.getInstance().checkVersionCode(this, false);
        } catch (Exception e) {
            Log.e(TAG, "检查新版本异常：" + e.getMessage());
        }
        Log.e(TAG, "正在检查新版本");
    }

    // 处理返回事件，只是返回至手机桌面而已
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task behind other apps instead of finishing this activity, and
        // returns true to consume the key; other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 退出到手机桌面
                moveTaskToBack(true);
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Also called from onConfigurationChanged, so each call installs a new adapter and new
     * listeners over the same fragmentList.
     */
    private void initJazzyPager(JazzyViewPager.TransitionEffect effect) {
        // Resets the tab strip to tab 0 so it matches the first page of the adapter installed
        // below.
        tabHost.setCurrentTab(0);
        jazzyPager.setTransitionEffect(effect);
        jazzyPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        jazzyPager.setPageMargin(0);
        jazzyPager.setFadeEnabled(false);
        jazzyPager.setPagingEnabled(true);

        jazzyPager.setSlideCallBack(new JazzyViewPager.SlideCallback() {

            @Override
            public void callBack(int position, float positionOffset) {
                // Sets the selected layer's alpha to positionOffset and the normal layer's to the
                // rest of 1; for example, 0.25 gives selected 0.25 and normal 0.75. Only the tab
                // at position changes here, and position must index into tabViews.
                Map<String, View> map = tabViews.get(position);
                ViewHelper.setAlpha(map.get("selected"), positionOffset);
                ViewHelper.setAlpha(map.get("normal"), 1.0f - positionOffset);
            }
        });
        jazzyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                BaseFragment fragment = fragmentList.get(position);
                if (fragment != null) {
                    // Posts an RPCRequestEvent on the default EventBus carrying this activity's
                    // name, the shown fragment's class name and "onPageSelected"; what happens
                    // next is up to its subscribers.
                    EventBus.getDefault().post(new RPCRequestEvent(HomeTabActivity.class.getSimpleName(), fragment.getClass().getSimpleName(), "onPageSelected", null));
                }

                // Keeps the tab strip in step with a swipe; through onTabChanged this also updates
                // the indicators and title.
                tabHost.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves fragmentList by position and hands each fragment to the JazzyViewPager for its
     * position as pages are built.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Registers the fragment before FragmentPagerAdapter attaches or reuses it, so the
            // pager has an object for every position it builds.
            jazzyPager.setObjectForPosition(fragmentList.get(position), position);
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager has no fragment for
            // the position yet; it returns the instances created in initData.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When a configuration change reaches the activity instead of recreating it, the pager is
        // rebuilt with a fresh adapter and listeners.
        initJazzyPager(JazzyViewPager.TransitionEffect.Standard);
    }

    /**
     * 根据 手机号码 和 登录密码 得到当前用户下所有公司
     */
    private void getAllMyCompany() {
        // On a background task, reads the stored phone and password from global preferences, using
        // empty strings if absent, and runs the "wepi_all_company" scene with them; doInUI does
        // nothing with the response.
        ThreadWorker.execute(false, new Task(this) {

            @Override
            public void doInBackground() {

                String mobile = getGlobalSp().getString("LOG_USER_PHONE", "");
                String pwd = getGlobalSp().getString("LOG_USER_PASSWORD", "");// md5

                NetworkScene scene = WePiApplication.getNetworkSceneProvider().loadScene("wepi_all_company");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", mobile);
                params.put("pwd", pwd);

                scene.execute(params);
            }

            @Override
            public void doInUI(Object respObj, Integer requestType) {
            }
        });
    }
}
