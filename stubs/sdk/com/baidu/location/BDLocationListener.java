/*
 * Stand-in for the Baidu LBS location SDK (com.baidu.location.BDLocationListener), which no
 * registry serves. Only the members the app calls are here.
 */
package com.baidu.location;

/**
 * 定位结果回调
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	/**
	 * Never called by this stub's LocationClient.
	 */
	void onReceivePoi(BDLocation poiLocation);
}
