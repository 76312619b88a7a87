/*
 * Carries an SSID list version for a request; the no-argument constructor leaves the version null.
 */
package cn.evsario.core.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class WifiSsidRequest extends BaseModel {
	
	String wifiSsidVer;
	
	public WifiSsidRequest(String wifiSsidVer) {
		this.wifiSsidVer = wifiSsidVer;
	}
	
	public WifiSsidRequest() {
		
	}

	public String getWifiSsidVer() {
		return wifiSsidVer;
	}

	public void setWifiSsidVer(String wifiSsidVer) {
		this.wifiSsidVer = wifiSsidVer;
	}

}
