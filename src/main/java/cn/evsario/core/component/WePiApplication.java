/*
 * Sets up process-wide services once, from onCreate, in a fixed order: logging, screen size, SMS
 * observer, HTTP client and network scene provider, IoC bindings, SSID config, crash handler,
 * image pipeline, service facade and current version code. Shared objects live in static fields of
 * the nested GlobalInstHolder and are handed out by static getters. getInstance and
 * getOkHttpClient return null until onCreate has run. The EventBus is built lazily on first
 * request.
 */
package cn.evsario.core.component;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import butterknife.ButterKnife;

import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.evsario.core.Constants;
import cn.evsario.core.container.Instance;
import cn.evsario.core.container.Ioc;
import cn.evsario.core.network.NetworkSceneProvider;
import cn.evsario.core.network.NetworkSceneProviderImpl;
import cn.evsario.core.service.ModuleDefine;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.core.tool.CrashHandler;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.SSIDConfiguratorImpl;
import cn.evsario.core.tool.logger.FilePathGenerator;
import cn.evsario.core.tool.logger.Log;
import cn.evsario.core.tool.logger.LogFilter;
import cn.evsario.core.tool.logger.LogFormatter;
import cn.evsario.utils.SmsReceiverObserver;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.connection.controller.WiFiConnectionManager;
import cn.evsario.wifi.connection.controller.WiFiStatusManager;
import cn.evsario.wifi.connection.controller.WifiLaunchController2;
import cn.evsario.wifi.core.controller.WifiLaunchController;
import cn.evsario.wifi.my.service.CheckVersionService;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class WePiApplication extends Application {

	private static final String TAG = "WePiApplication";
	/**
	 * Created on the first getEventBus call and reused after that.
	 */
	private EventBus mEventBus;
	//获取网络请求服务类
	public static OkHttpClient getOkHttpClient(){
		// Returns null before onCreate has run initGlobalInst, because the client is only created
		// there.
		return GlobalInstHolder.sOkHttpClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before every other step, so logging is already configured when they run.
		initDiagnoseLogger();
		queryScreenMetrics();
		SmsReceiverObserver.init(this);
		initGlobalInst();
		ButterKnife.setDebug(Config.DEBUG);
		// Must come before initSSID, which fetches SSIDConfigurator from the bindings made here.
		initIoc();
		initSSID();
		initCrashHandler();
		initFresco();
		initWePiSvc();
        runUpgradeAction();
	}
	private void initGlobalInst() {
		GlobalInstHolder.AppInst = this;
		// The provider exists from class load; here it gets this context and the default network
		// config path, and then configure() is called on what init returns.
		GlobalInstHolder.networkSceneProvider.init(this,Constants.DEAULT_PATH_NET_CFG).configure();
		// config net
		GlobalInstHolder.sOkHttpClient = new OkHttpClient();
		// set timeout unit is seconds
		GlobalInstHolder.sOkHttpClient.setWriteTimeout(Config.HTTP_TIMEOUT, TimeUnit.SECONDS);
		GlobalInstHolder.sOkHttpClient.setReadTimeout(Config.HTTP_TIMEOUT, TimeUnit.SECONDS);
		// Connect timeout is half of HTTP_TIMEOUT by integer division: 30 gives 15 seconds, and 31
		// also gives 15.
		GlobalInstHolder.sOkHttpClient.setConnectTimeout(Config.HTTP_TIMEOUT / 2, TimeUnit.SECONDS);
	}

	private void initSSID() {
		SSIDConfigurator scf = Ioc.get(SSIDConfigurator.class);
		scf.loadCfgFile();
	}

	private void initWePiSvc() {
		ServiceFacade.App.init(ModuleDefine.FREE_WIFI_MODULE, ModuleDefine.FREE_WIFI_MODULE_SERVICE_CLASS_NAME);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	/**
	 * AppInst and sOkHttpClient are assigned in initGlobalInst, while networkSceneProvider is
	 * created when this class loads.
	 */
	private static final class GlobalInstHolder {
		public static WePiApplication AppInst;
		public static OkHttpClient sOkHttpClient;
		public static NetworkSceneProvider networkSceneProvider = new NetworkSceneProviderImpl();
	}

	public static WePiApplication getInstance() {
		return GlobalInstHolder.AppInst;
	}

	public static NetworkSceneProvider getNetworkSceneProvider() {
		return GlobalInstHolder.networkSceneProvider;
	}

	

	/**
	 * Each binding pairs an implementation with the type or name it is looked up by, plus a
	 * prototype or singleton scope; the last one names its classes as strings.
	 */
	protected void initIoc() {
		Ioc.initApplication(this);

		Ioc.bind(DialogImpl.class).to(IDialog.class).scope(Instance.InstanceScope.SCOPE_PROTOTYPE);

		Ioc.bind(WifiLaunchController.class).to(WifiLaunchController.class).name("WiFiLaunchController").scope(Instance.InstanceScope.SCOPE_PROTOTYPE);

		Ioc.bind(WiFiConnectionManager.class).name("WiFiConnectionManager").scope(Instance.InstanceScope.SCOPE_SINGLETON);
		Ioc.bind(WiFiStatusManager.class).name("WiFiStatusManager").scope(Instance.InstanceScope.SCOPE_SINGLETON);
		Ioc.bind(SSIDConfiguratorImpl.class).to(SSIDConfigurator.class).name("SSIDConfigurator").scope(Instance.InstanceScope.SCOPE_SINGLETON);
		Ioc.bind(WifiLaunchController2.class).name("WifiLaunchController2").scope(Instance.InstanceScope.SCOPE_PROTOTYPE);

		Ioc.bind("cn.evsario.wifi.my.service.UMShareImpl", "cn.evsario.wifi.my.service.SocietyShareService", "UMShareImpl", Instance.InstanceScope.SCOPE_SINGLETON);
	}

	private void initFresco() {
		File cacheDir = new File(Config.CACHE_IMG_DIR);
		// Creates the cache directory before Fresco is pointed at its fresco_cached subfolder.
		cacheDir.mkdirs();
		DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder().setBaseDirectoryPath(cacheDir).setBaseDirectoryName("fresco_cached").build();
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setMainDiskCacheConfig(diskCacheConfig).build();
		Fresco.initialize(this, config);

		if (Config.DEBUG) {
			FLog.setMinimumLoggingLevel(android.util.Log.DEBUG);
		}
	}

	/**
	 * 获取屏幕宽高
	 */
	private void queryScreenMetrics() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// 获取屏幕的宽和高
		Config.DEV_WIDTH = metrics.widthPixels;
		// Copies the default display's pixel size into static Config fields.
		Config.DEV_HEIGHT = metrics.heightPixels;
	}

	/**
	 *　初始化捕获运行时异常类
	 */
	private void initCrashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	public EventBus getEventBus() {
		if (mEventBus == null) {
			// Builds the bus and installs it as the library default, so EventBus.getDefault()
			// returns this instance; installing throws if a default already exists. Subscriber
			// exceptions are not rethrown.
			mEventBus = EventBus.builder().sendNoSubscriberEvent(Config.DEBUG).logNoSubscriberMessages(Config.DEBUG).logSubscriberExceptions(Config.DEBUG).throwSubscriberException(false).eventInheritance(true)
					.installDefaultEventBus();
		}
		return mEventBus;
	}

	private void runUpgradeAction() {
		// 获取版本升级相关信息
		try {
			// Passes this package's versionCode to CheckVersionService; any failure is printed and
			// swallowed, so startup still completes.
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			int currentVersion = packInfo.versionCode;
			// 设置当前版本号
			CheckVersionService.getInstance().setCurrentVersionCode(currentVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static EventBus exportEventBus(){
		// Returns null if called before onCreate has set AppInst.
		return GlobalInstHolder.AppInst !=null ? GlobalInstHolder.AppInst.getEventBus() : null;
	}
	
	private void initDiagnoseLogger() {
		// When the key is absent, the flag falls back to Config.DEBUG.
		Config.DIAGNOSED = BaseSharedPreferences.getInstance(this).getBoolean("FLAG_DIAGNOSED", Config.DEBUG);
		Log.setLogFormatter(new LogFormatter.IDEAFormatter());

		Log.setLog2ConsoleEnabled(true);
		// When diagnosing, DEBUG and above also go to date-named .log files under Config.LOG_DIR;
		// otherwise only INFO and above pass.
		if (Config.DIAGNOSED) {
			Log.setFilePathGenerator(new FilePathGenerator.DateFilePathGenerator(Config.LOG_DIR, "diagnoses", ".log"));
			Log.addLogFilter(new LogFilter.LevelFilter(Log.LEVEL.DEBUG));
			Log.setLog2FileEnabled(true);
		} else {
			Log.addLogFilter(new LogFilter.LevelFilter(Log.LEVEL.INFO));
		}
	}
	
}
