/*
 * Holds a parsed SSID-list response: a version string and an SSID list, which stays empty with the
 * no-argument constructor.
 */
package cn.evsario.wifi.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 抓取充许上网的AP列表，返回消息的实体类
 */
public class FetchSSIDResult {
	
	public String wifiSsidVer;
	
	public List<String> wifiSsidList = new ArrayList<String>();
	
	public FetchSSIDResult(){}

	public FetchSSIDResult(String wifiSsidVer, List<String> wifiSsidList) {
		this.wifiSsidVer = wifiSsidVer;
		this.wifiSsidList = wifiSsidList;
	}

	
}
