/*
 * Wraps one Baidu LocationClient in a lazily created singleton and turns each fix it reports into
 * a local broadcast. getInstance builds the instance once, configures the client and registers the
 * inner listener; location() starts the client if needed and asks for a fix. The listener packs
 * province, city, longitude and latitude into an ACTION_LOCATED intent. In disposable mode it then
 * stops the client and calls destroy(), which clears the shared instance so the next getInstance
 * starts over.
 */
package cn.evsario.core.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位接口，单例模式
 */
public class BdLocationService {

	private static final String TAG = "BdLocationService";
	// 定位请求类
	private LocationClient mLocClient;
	/**
	 * Created with the instance and bound to it as an inner class, so its callbacks read this
	 * instance's mLocClient, mIsDisposable and broadcast manager; destroy() unregisters this same
	 * object.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	// 唯一实例
	private static volatile BdLocationService sBdLocationService;
	// 实例化工具
	private Context context;
	// 是否定位完成终止服务
	private boolean mIsDisposable = false;
	// 消息服务
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Receivers must register for exactly this string, the class name plus ".ACTION_LOCATED", with
	 * the LocalBroadcastManager, because the intent is sent only through that in-process manager.
	 */
	public final static String ACTION_LOCATED = BdLocationService.class.getName() + ".ACTION_LOCATED";
	private Handler handler;

	// 私有构造函数
	private BdLocationService(Context context, boolean isDisposable) {
		this.context = context;
		this.mIsDisposable = isDisposable;
		this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * 获取唯一实例方法
	 * 
	 * @param context
	 *            上下文
	 * @param isDisposable
	 *            是否定位一次后即终止服务
	 * @return {@link BdLocationService}
	 */
	public static BdLocationService getInstance(Context context, boolean isDisposable) {
		// The volatile field plus the recheck under the class lock lets only one caller construct
		// the service; context and isDisposable come from the call that wins, and later arguments
		// are ignored until destroy() clears the instance.
		if (sBdLocationService == null) {
			synchronized (BdLocationService.class) {
				if (sBdLocationService == null) {
					BdLocationService service = new BdLocationService(context, isDisposable);
					// The client and its listener are set up once per instance, here and nowhere
					// else, before the instance is published.
					service.initBaiduLocation();
					sBdLocationService = service;
				}
			}
		}
		return sBdLocationService;
	}

	/**
	 * 销毁定位服务
	 */
	public synchronized void destroy() {
		if (sBdLocationService != null) {
			synchronized (BdLocationService.class) {
				if (sBdLocationService != null) {
					sBdLocationService.mLocClient.unRegisterLocationListener(myListener);
					sBdLocationService.mLocClient.stop();
					sBdLocationService.mLocClient = null;
					sBdLocationService.mLocalBroadcastManager = null;
					sBdLocationService = null;
				}
			}
		}
	}

	/**
	 * 发起百度定位请求
	 */
	public void location() {
		// After destroy() has nulled mLocClient this does nothing; start and request failures are
		// only logged, so the caller gets neither a fix nor an error.
		if (mLocClient != null) {
			try {
				if (!mLocClient.isStarted()) {
					mLocClient.start();
				}
				mLocClient.requestLocation();
			} catch (Exception e) {
				Log.d(TAG, "请求百度定位出现异常", e);
			}
		}
	}

	/**
	 * 百度定位初始配置
	 */
	private void initBaiduLocation() {

		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
	}

	/**
	 * 定位回调监听器
	 * 
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if (mLocClient != null && mIsDisposable) {
					mLocClient.stop();
				}

				Bundle data = new Bundle();
				data.putString("province", location.getProvince());
				data.putString("city", location.getCity());
				data.putDouble("geox", location.getLongitude());
				data.putDouble("geoy", location.getLatitude());
				if (mLocalBroadcastManager != null) {
					Intent bcsIntent = new Intent(BdLocationService.ACTION_LOCATED);
					bcsIntent.putExtras(data);
					mLocalBroadcastManager.sendBroadcast(bcsIntent);
				}

				if (mIsDisposable) {
					destroy();
				}
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
			System.out.println("baidu ... poi");
		}
	}

	/**
	 * 地图配置文件
	 * 
	 * 
	 */
	class Config {
		int returnType = 2;
		String locType = "wepi";
		boolean autoRun = true;
	}
}
