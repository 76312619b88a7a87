/*
 * Holds a Wi-Fi authentication reply. Its flag fields are stored as numbers and read through
 * boolean helpers that count only the value 1 as true, so 0, an unset field or any other value
 * reads as false.
 */
package cn.evsario.core.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class WifiAuthResult extends BaseModel {
	public int errorCode;
	public String password;
	public short needPay;
	public short isValid;

	public long validTime;
	public String loginUrl;
	public String registerUrl;

	public int isTrial;
	public int isDefaultPwd;

	public int wifiType;

	public boolean isTrial() {
		return 1 == isTrial;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isValid() {
		return 1 == isValid;
	}

	public boolean isNeededPay() {
		return 1 == needPay;
	}

	public int getIsDefaultPwd() {
		return isDefaultPwd;
	}

	public void setIsDefaultPwd(int isDefaultPwd) {
		this.isDefaultPwd = isDefaultPwd;
	}

	/**
	 * True only when payment is needed and the result is not valid. For example, needPay 1 with
	 * isValid 0 gives true, and needPay 0 never does.
	 */
	public boolean isNeededRecharge() {
		return needPay == 1 && isValid != 1;
	}

	/**
	 * Any needPay other than 1 counts as free, the exact opposite of isNeededPay.
	 */
	public boolean isFreeCustomer() {
		return needPay != 1;
	}

	public int getWifiType() {
		return wifiType;
	}

	public void setWifiType(int wifiType) {
		this.wifiType = wifiType;
	}

}
