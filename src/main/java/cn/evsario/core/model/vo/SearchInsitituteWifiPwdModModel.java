/*
 * Request body for changing a campus WiFi password; its package-private fields are filled through
 * setters after the no-argument constructor.
 */
package cn.evsario.core.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 校园WiFi修改密码的请求参数
 */
public class SearchInsitituteWifiPwdModModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	String userId;
	String newPwd;

	public SearchInsitituteWifiPwdModModel() {
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
}
