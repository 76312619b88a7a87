/*
 * One server-supplied WiFi entry; no constructor takes the field values, and the security type is
 * the only field with a setter, so it can be normalised after parsing.
 */
package cn.evsario.core.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 服务器下发的一条公共WiFi：SSID、AP的MAC、密码和加密类型（WEP/PSK/EAP/Open）。
 */
public class WifiCommonSsidResult extends BaseModel {

	private static final long serialVersionUID = 1L;

	String ssid;
	String mac;
	String password;
	String securityType;

	public WifiCommonSsidResult() {
	}

	public String getSsid() {
		return ssid;
	}

	public String getMac() {
		return mac;
	}

	public String getPassword() {
		return password;
	}

	public String getSecurityType() {
		return securityType;
	}

	public void setSecurityType(String securityType) {
		this.securityType = securityType;
	}
}
