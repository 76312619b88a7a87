/*
 * Splash screen that decides where the app goes after launch. initView registers a connectivity
 * receiver. Offline, it shows a settings dialog; online, it schedules initData, which after 2 s
 * calls sceneProcessing. Without a network, sceneProcessing sends the user to the guide or the
 * login screen depending on the first-run flag. With a network, login either starts a background
 * auto-login whose result is handled in onEvent, or picks a screen directly. Delayed jumps share
 * the targetActivity field and go through doDelayActivity.
 */
package cn.evsario.wifi.bootstrap.component;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.annotation.Inject;
import cn.evsario.core.network.NetworkScene;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.Task;
import cn.evsario.core.tool.ThreadWorker;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.common.ConfirmDialog;
import cn.evsario.ui.common.WepiBtnOKListener;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.utils.AndroidDeviceUtils;
import cn.evsario.utils.NetSceneUtils;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.component.LoginActivity;
import cn.evsario.wifi.account.model.WepiLoginEvent;
import cn.evsario.wifi.account.utils.ConfigVariable;
import cn.evsario.wifi.home.HomeTabActivity;

import java.util.HashMap;
import java.util.Map;

import net.youmi.android.spot.SplashView;
import net.youmi.android.spot.SpotDialogListener;
import net.youmi.android.spot.SpotManager;

public class BootstrapActivity extends BaseActivity {
	/**
	 * Action of the system connectivity broadcast that MyReceiver listens for.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private boolean finishedLoad = true;
	@Inject
	SSIDConfigurator cfg;
	private MyReceiver myReceiver;
	private boolean logoSuccess = false;
	private static final long SHOW_TIMES = 3000;
	private WePiPrefs gpf;
	/** 调取有米广告的界面 **/
	SplashView splashView;
	/** 广告栏 **/
	View splash;
	/** 为了控制广告展示时间,加一个 **/
	RelativeLayout splashLayout;
	private Handler handler;
	private static final String TAG = "BootstrapActivity";
	// 延时跳转的目标界面
	Class targetActivity = null;
	/**
	 * Created in initView; doDelayActivity posts to it, so initView must run before any delayed
	 * jump.
	 */
	private Handler mHandler;
	/**
	 * Kept in a field so MyReceiver can dismiss the no-network dialog once the connection returns.
	 */
	private ConfirmDialog dlg;
	/**
	 * Set by sceneProcessing to whether the network was available; login uses it to choose the
	 * fallback screen.
	 */
	private boolean showYouMi = false;
	@Override
	@Nullable
	public ActionMode onWindowStartingActionMode(
			android.view.ActionMode.Callback callback) {
		return super.onWindowStartingActionMode(callback);

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void initView() {

		mHandler = new Handler();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or Android throws because content
		// is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);
		// The receiver drives the startup flow and is unregistered in onDestroy.
		registerDateTransReceiver();
		hideSoftkeyboard();
		// 全局参数
		gpf = WePiPrefs.getGlobalInstance();
	}

	/**
	 * 注册网络状态说听者
	 */
	private void registerDateTransReceiver() {
		myReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		registerReceiver(myReceiver, filter);
	}

	/**
	 * 调取网络,判断动作
	 */
	private void initData() {
		// Rechecks the network 2000 ms later rather than trusting the broadcast, then passes the
		// result to sceneProcessing; each online broadcast posts its own check.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!AndroidDeviceUtils.isNetworkAvailable(BootstrapActivity.this)) {
					sceneProcessing(false);
				}else{
					sceneProcessing(true);
				}
			}
		}, 2000);
	}

	/**
	 * 优米广告代码
	 */
	private void youMeiAdAccess() {
		// SplashView takes targetActivity as its jump target, so targetActivity must be set before
		// this runs.
		splashView = new SplashView(this, targetActivity);
		// 默认为gone 需要显示
		splashView.setShowReciprocal(true);
		// 隐藏关闭按钮
		splashView.hideCloseBtn(true);
		// 不展示时执行跳转
		splashView.setIsJumpTargetWhenFail(true);
		splash = splashView.getSplashView();
		splashLayout = (RelativeLayout) findViewById(R.id.splashview);
		// The ad container stays hidden until onShowSuccess makes it visible with a fade-in.
		splashLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The ad is laid out above R.id.cutline, leaving the area below it uncovered.
		rl.addRule(RelativeLayout.ABOVE, R.id.cutline);
		splashLayout.addView(splash, rl);
		SpotManager.getInstance(this).showSplashSpotAds(BootstrapActivity.this,
				splashView, new SpotDialogListener() {

					@Override
					public void onShowSuccess() {
						splashLayout.setVisibility(View.VISIBLE);
						splashLayout.startAnimation(AnimationUtils
								.loadAnimation(BootstrapActivity.this,
										R.anim.pic_enter_anim_alpha));
						Log.d("youmisdk", "展示成功");
					}

					@Override
					public void onShowFailed() {
						Log.d("youmisdk", "展示失败");
					}

					@Override
					public void onSpotClosed() {
						Log.d("youmisdk", "展示关闭");
					}

					@Override
					public void onSpotClick() {
						// 插屏类型广告,点击后将要打开新的界面。
						Log.i("YoumiAdDemo", "插屏点击");
					}
				});
	}

	/**
	 * 跳转帮助指南界面
	 */
	private void goHelpPage() {
		Intent i = new Intent(BootstrapActivity.this, HelpActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * 跳到登录界面
	 */
	private void goLogoPage() {
		Intent i = new Intent(BootstrapActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * 执行场景
	 */
	private void sceneProcessing(boolean isOk) {
		showYouMi = isOk;
		// Example: offline on first launch, the flag defaults to true, so the guide opens; after
		// HelpActivity clears the flag, offline launches go to login.
		if (!isOk && gpf.getBoolean(ConfigVariable.FIRST_SHOW_GUIDE_PAGE, true)) {
			goHelpPage();
		} else if (!isOk
				&& !gpf.getBoolean(ConfigVariable.FIRST_SHOW_GUIDE_PAGE, true)) {
			goLogoPage();
		} else{
			login();
		}
	}

	private String phone;
	private String pwd;

	/**
	 * 判断各种转态登录执行操作
	 */
	public void login() {
		phone = gpf.getString(ConfigVariable.LOG_USER_PHONE, "");
		pwd = gpf.getString(ConfigVariable.LOG_USER_PASSWORD, "");
		// Auto-login needs both saved values to be non-empty; otherwise a screen is chosen from
		// showYouMi and the first-run flag.
		if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(pwd)) {
			//自动登录
			ThreadWorker.execute(false, new Task(this) {

				@Override
				public void doInBackground() {
					// Runs the wepi_login scene with the saved credentials and then the Wi-Fi
					// logout scene; doInUI is empty, so navigation after auto-login depends on
					// onEvent.
					NetworkSceneProvider ncp = WePiApplication.getNetworkSceneProvider();
					NetworkScene scene = ncp.loadScene("wepi_login");
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("username", phone);
					params.put("password", pwd);

					scene.execute(params);
					NetSceneUtils.executeWifiLogoutScene(ncp);

				}

				@Override
				public void doInUI(Object result, Integer what) {

				}

			});
		} else {
			//有广告
			if (showYouMi && gpf.getBoolean(ConfigVariable.FIRST_SHOW_GUIDE_PAGE, true)) {
				targetActivity = HelpActivity.class;
				doDelayActivity();
			} 
			//不用显示广告 且 非第一次启动
			else if (!showYouMi && !gpf.getBoolean(ConfigVariable.FIRST_SHOW_GUIDE_PAGE, true)) {
				goLogoPage();
			}
			//其他情况
			else {
				targetActivity = LoginActivity.class;
				doDelayActivity();
			}
		}
	}

	/**
	 * 登录结果的eventbus回调
	 * 
	 * @param recEvent
	 */
	public void onEvent(final WepiLoginEvent recEvent) {
		// Posted to the UI thread so the toast and the handler post run there, whatever thread
		// delivers the event.
		BootstrapActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(BootstrapActivity.class.getSimpleName(), "登录成功"
						+ recEvent.isLoginSuccess);
				try {
					// Success leads to HomeTabActivity; failure shows the message and falls back
					// to LoginActivity, both after the 1500 ms delay.
					if (recEvent.isLoginSuccess) {
						targetActivity = HomeTabActivity.class;
						doDelayActivity();
					} else {
						
							targetActivity = LoginActivity.class;
							WepiToastUtil.showShort(BootstrapActivity.this, recEvent.msg);
							doDelayActivity();
					}
				} catch (Exception e) {
					targetActivity = LoginActivity.class;
					doDelayActivity();
					Log.w(BootstrapActivity.class.getSimpleName(),
							"刷新信号强度出现异常", e);
				}
			}

		});
	}

	/**
	 * 延时跳转到目标界面
	 */
	private void doDelayActivity() {
		// targetActivity is read when this runnable runs, not when it is posted, so the last
		// assignment within the 1500 ms decides the destination.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(BootstrapActivity.this, targetActivity);
				startActivity(intent);
				finish();
			}
		}, 1500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 关闭启动状态
		if (resultCode == 10045) {
			Intent gotoMain = new Intent(this, LoginActivity.class);
			startActivity(gotoMain);
			finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 弹出设置 网络的界面
	 */
	private void showSettingAPNNetDialog() {
		// This local dialog hides the dlg field, so MyReceiver does not dismiss it; cancel only
		// dismisses, while OK opens the system APN settings.
		final ConfirmDialog dlg = new ConfirmDialog(
				BootstrapActivity.this,
				getString(R.string.common_setting_net),
				"您现在使用的是代理网络(CTWAP)，使用过程中会出现数据错误,微派领航建议您改用CTNET",
				true, "去设置", null);
		dlg.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
			@Override
			public void onResult() {
				dlg.dismiss();
			}
		});
		dlg.setOKListener(new WepiBtnOKListener() {
			@Override
			public void onResult() {
				startActivity(new Intent("android.settings.APN_SETTINGS"));
			}
		});
		dlg.setCancelable(false);
		dlg.setCodeBackBool(false);
		dlg.show();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in registerDateTransReceiver; the receiver holds this
		// activity as its context.
		unregisterReceiver(myReceiver);

	}

	/**
	 * 跳转设置网络界面
	 */
	@SuppressLint("NewApi") private void showSettingNetDialog() {
		dlg = new ConfirmDialog(this, getString(R.string.common_setting_net),
				getString(R.string.common_open_net), true);
		dlg.setCancelListener(new ConfirmDialog.ButtonCancelListener() {
			@Override
			public void onResult() {
				// Declining network setup closes the splash screen entirely.
				finish();
			}
		});
		dlg.setOKListener(new WepiBtnOKListener() {
			@Override
			public void onResult() {
				// API levels above 10 open the general settings screen; older ones open the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		dlg.setCancelable(false);
		dlg.setCodeBackBool(false);
		dlg.show();
	}

	/**
	 * 广播类
	 */
	public class MyReceiver extends BroadcastReceiver {
		private Context mContext;

		public MyReceiver(Context context) {
			mContext = context;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Offline shows the settings dialog; online starts the delayed scene check and closes
			// the settings dialog if it is still shown.
			if (TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION)) {
				//网络无连接的情况
				if (!AndroidDeviceUtils.isNetworkAvailable(mContext)) {
					showSettingNetDialog();
				}else{
					//有网络执行工程
					initData();
					if(dlg!=null){
						dlg.dismiss();
					}
				}
			}
		}
	}

}
