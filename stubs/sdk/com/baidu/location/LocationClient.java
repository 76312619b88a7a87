/*
 * Stand-in for the Baidu LBS location SDK (com.baidu.location.LocationClient), which no registry
 * serves. Only the members the app calls are here. Instead of Baidu's positioning service it hands
 * the registered listeners the position that Android's LocationManager already knows
 * (getLastKnownLocation of the GPS, then the network provider); under Robolectric a run sets it
 * through ShadowLocationManager.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端
 */
public class LocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		this.mContext = context;
	}

	/**
	 * This stub stores the option but never reads it, unlike the Baidu SDK.
	 */
	public void setLocOption(LocationClientOption option) {
		this.mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * This stub starts no positioning; the Baidu SDK delivers results after start.
	 */
	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	/**
	 * 请求一次定位：取 LocationManager 已知的最近位置，在主线程交给已注册的监听器；没有已知位置时不回调
	 */
	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return;
		}
		final BDLocation bdLocation = new BDLocation(location);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(bdLocation);
				}
			}
		});
	}
}
