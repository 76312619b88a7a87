package cn.evsario.core.model;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.Arrays;

/** 
* 登录成功, 返回实体
*/
public class LoginResultModel extends BaseModel {

	/**
	 * Keep this value; if it changes, previously serialized instances no longer deserialize.
	 */
	private static final long serialVersionUID = -7165084110238632540L;
	// 用户 ID
	public String userId;	
		
	// 拨号密码 
	public String passWord;
	
	// 客户端用户 sessionId
	public String sessionId;
	
	// 最后一次登录是否是同一帐号 (1是 0否)
	public String isSameLastTime;
	
	// 返回：1成功	 	 0失败
	public String postaction;
	
	// 接入服务器名称
	public String accessSeverName;
	
	// 接入服务器IP
	public String accessSeverIp;
	
	// 接入服务器端口
	public String accessSeverPort;
	
	// 公司用户级别
	public String userLevel;
	
	// 是否为企业管理员	0 == 不是	 或	 1 == 是
	public String isCompanyManager;
	
	// 企业ID
	public String companyId;
	
	// 企业名称
	public String companyName;
	
	// 通讯录最新版本号
	public String contactsUpdatetime;
	
	// 用户真实姓名
	public String realName;
	
	// 是否为体验账号
	public String isExperienceAccount;
	
	// 用户在服务器端配置的头像
	public String logo;
	
	// 企业自定义背景图片地址
	public String companyCustomImageUrl;
	
	// 企业LOGO图片地址	
	public String companyLogoUrl;   
	
	// 企业别名	
	public String companyNickname;
	
	// 企业LOGO图片
	private byte[] logoData;
	
	// 企业自定义背景图片
	private byte[] customData;
	
	// 更换背景图片
	private byte[] backData;
	
	// 密码修改状态 0表示没有修改过 1表示修改过
	public String pwdChangeCount;

	/**
	 * @return the pwdChangeCount
	 */
	public String getPwdChangeCount() {
		// Getters and setters do no checks or conversion. The public fields can also be assigned
		// directly, which bypasses them.
		return pwdChangeCount;
	}

	/**
	 * @param pwdChangeCount the pwdChangeCount to set
	 */
	public void setPwdChangeCount(String pwdChangeCount) {
		this.pwdChangeCount = pwdChangeCount;
	}

	/**
	 * @return the backData
	 */
	public byte[] getBackData() {
		// Returns the stored array itself, not a copy, so a caller writing into it changes this
		// model. getLogoData and getCustomData behave the same way.
		return backData;
	}

	/**
	 * @param backData the backData to set
	 */
	public void setBackData(byte[] backData) {
		// Keeps the caller's array by reference, so later changes to that array show up here. The
		// same holds for setLogoData and setCustomData.
		this.backData = backData;
	}

	/**
	 * @return the logoData
	 */
	public byte[] getLogoData() {
		return logoData;
	}

	/**
	 * @param logoData the logoData to set
	 */
	public void setLogoData(byte[] logoData) {
		this.logoData = logoData;
	}
	
	/**
	 * @return the customData
	 */
	public byte[] getCustomData() {
		return customData;
	}

	/**
	 * @param customData the customData to set
	 */
	public void setCustomData(byte[] customData) {
		this.customData = customData;
	}

	/**
	 * @return the companyCustomImageUrl
	 */
	public String getCompanyCustomImageUrl() {
		return companyCustomImageUrl;
	}

	/**
	 * @param companyCustomImageUrl the companyCustomImageUrl to set
	 */
	public void setCompanyCustomImageUrl(String companyCustomImageUrl) {
		this.companyCustomImageUrl = companyCustomImageUrl;
	}

	/**
	 * @return the companyLogoUrl
	 */
	public String getCompanyLogoUrl() {
		return companyLogoUrl;
	}

	/**
	 * @param companyLogoUrl the companyLogoUrl to set
	 */
	public void setCompanyLogoUrl(String companyLogoUrl) {
		this.companyLogoUrl = companyLogoUrl;
	}

	/**
	 * @return the companyNickname
	 */
	public String getCompanyNickname() {
		return companyNickname;
	}

	/**
	 * @param companyNickname the companyNickname to set
	 */
	public void setCompanyNickname(String companyNickname) {
		this.companyNickname = companyNickname;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the postaction
	 */
	public String getPostaction() {
		return postaction;
	}

	/**
	 * @param postaction the postaction to set
	 */
	public void setPostaction(String postaction) {
		this.postaction = postaction;
	}

	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * @return the accessSeverName
	 */
	public String getAccessSeverName() {
		return accessSeverName;
	}
	/**
	 * @param accessSeverName the accessSeverName to set
	 */
	public void setAccessSeverName(String accessSeverName) {
		this.accessSeverName = accessSeverName;
	}
	/**
	 * @return the accessSeverIp
	 */
	public String getAccessSeverIp() {
		return accessSeverIp;
	}
	/**
	 * @param accessSeverIp the accessSeverIp to set
	 */
	public void setAccessSeverIp(String accessSeverIp) {
		this.accessSeverIp = accessSeverIp;
	}
	/**
	 * @return the accessSeverPort
	 */
	public String getAccessSeverPort() {
		// The port arrives as text. Integer.parseInt throws NumberFormatException when it is null,
		// empty or not numeric.
		return accessSeverPort;
	}
	/**
	 * @param accessSeverPort the accessSeverPort to set
	 */
	public void setAccessSeverPort(String accessSeverPort) {
		this.accessSeverPort = accessSeverPort;
	}

	/**
	 * @return the userLevel
	 */
	public String getUserLevel() {
		return userLevel;
	}
	/**
	 * @param userLevel the userLevel to set
	 */
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	/**
	 * @return the isCompanyManager
	 */
	public String getIsCompanyManager() {
		// Flags such as this one, isSameLastTime and postaction are the strings "1" or "0" per the
		// field comments. Comparing with "1".equals(...) makes a null field read as false.
		return isCompanyManager;
	}
	/**
	 * @param isCompanyManager the isCompanyManager to set
	 */
	public void setIsCompanyManager(String isCompanyManager) {
		this.isCompanyManager = isCompanyManager;
	}
	/**
	 * @return the isSameLastTime
	 */
	public String getIsSameLastTime() {
		return isSameLastTime;
	}
	/**
	 * @param isSameLastTime the isSameLastTime to set
	 */
	public void setIsSameLastTime(String isSameLastTime) {
		this.isSameLastTime = isSameLastTime;
	}

	/**
	 * @return the companyId
	 */
	public String getCompanyId() {
		return companyId;
	}

	/**
	 * @param companyId the companyId to set
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * @param companyName the companyName to set
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * @return the contactsUpdatetime
	 */
	public String getContactsUpdatetime() {
		return contactsUpdatetime;
	}

	/**
	 * @param contactsUpdatetime the contactsUpdatetime to set
	 */
	public void setContactsUpdatetime(String contactsUpdatetime) {
		this.contactsUpdatetime = contactsUpdatetime;
	}

	/**
	 * @return the realName
	 */
	public String getRealName() {
		return realName;
	}

	/**
	 * @param realName the realName to set
	 */
	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * @return the isExperienceAccount
	 */
	public String getIsExperienceAccount() {
		return isExperienceAccount;
	}

	/**
	 * @param isExperienceAccount the isExperienceAccount to set
	 */
	public void setIsExperienceAccount(String isExperienceAccount) {
		this.isExperienceAccount = isExperienceAccount;
	}
	
	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	
	@Override
	public String toString() {
		// passWord and pwdChangeCount are not printed. Each %s takes the argument in the same
		// position, so a new field needs its placeholder and its argument added at matching
		// places. Arrays.toString prints every byte and prints "null" for unset arrays, so loaded
		// images make this string very long.
		return String.format("LoginResultModel [userId=%s, postaction=%s, sessionId=%s, accessSeverName=%s, "
				+ "accessSeverIp=%s, accessSeverPort=%s, userLevel=%s, isCompanyManager=%s, isSameLastTime=%s, "
				+ "companyId=%s, companyName=%s, contactsUpdatetime=%s, realName=%s, isExperienceAccount=%s, "
				+ "logo=%s, companyCustomImageUrl=%s, companyLogoUrl=%s, companyNickname=%s, logoData=%s, "
				+ "customData=%s, backData=%s]",
				userId, postaction, sessionId, accessSeverName, accessSeverIp, accessSeverPort, 
				userLevel, isCompanyManager, isSameLastTime, companyId, companyName, contactsUpdatetime, 
				realName, isExperienceAccount, logo, companyCustomImageUrl, companyLogoUrl, companyNickname,
				Arrays.toString(logoData), Arrays.toString(customData), Arrays.toString(backData));
	}

	
	
}
