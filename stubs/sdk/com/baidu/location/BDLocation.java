/*
 * Stand-in for the Baidu LBS location SDK (com.baidu.location.BDLocation), which no registry
 * serves. Only the members the app calls are here.
 */
package com.baidu.location;

import android.location.Location;

/**
 * 定位结果：由 Android LocationManager 已知的位置生成；省份和城市无从得知，为 null
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	/**
	 * Always null in this stub; the Baidu SDK can fill these.
	 */
	private String province;
	private String city;

	BDLocation(Location location) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
