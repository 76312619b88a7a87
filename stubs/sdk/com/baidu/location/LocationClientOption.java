/*
 * Stand-in for the Baidu LBS location SDK (com.baidu.location.LocationClientOption), which no
 * registry serves. Only the members the app calls are here.
 */
package com.baidu.location;

/**
 * 定位参数
 */
public class LocationClientOption {

	boolean openGps;
	String addrType;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
