/*
 * Holds plain and common SSID lists with their version from a reply. Plain SSIDs can be appended
 * one at a time, and the list is created on first use.
 */
package cn.evsario.core.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class WifiSsidResult extends BaseModel {
	
	List<WifiCommonSsidResult> commonWifiSsidList;
	List<String> wifiSsidList;
	String wifiSsidVer;

	public List<WifiCommonSsidResult> getCommonWifiSsidList() {
		return commonWifiSsidList;
	}

	public void setCommonWifiSsidList(List<WifiCommonSsidResult> commonWifiSsidList) {
		this.commonWifiSsidList = commonWifiSsidList;
	}
	
	public List<String> getWifiSsidList() {
		return wifiSsidList;
	}

	public void setWifiSsidList(List<String> wifiSsidList) {
		this.wifiSsidList = wifiSsidList;
	}

	public String getWifiSsidVer() {
		return wifiSsidVer;
	}

	public void setWifiSsidVer(String wifiSsidVer) {
		this.wifiSsidVer = wifiSsidVer;
	}

	/**
	 * This is the only constructor, so a version must be given when creating the object.
	 */
	public WifiSsidResult(String wifiSsidVer) {
		this.wifiSsidVer = wifiSsidVer;
	}
	
	/**
	 * The list stays null until the first add or set. Duplicates and null entries are appended as
	 * given, with no check.
	 */
	public void addSsid(String ssid) {
		if(wifiSsidList == null) {
			wifiSsidList = new ArrayList<>();
		}
		wifiSsidList.add(ssid);
	}

}
