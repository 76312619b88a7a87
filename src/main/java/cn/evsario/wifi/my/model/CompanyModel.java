/*
 * One company as Gson maps it from the list response. Every field is a string, so companyStatus is
 * compared as text with "3".
 */
package cn.evsario.wifi.my.model;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.io.Serializable;

public class CompanyModel extends BaseModel implements Serializable {
	
	private static final long serialVersionUID = -5193168869125606782L;

	public String isCompanyManager;
	
	public String companyStatus;
	
	public String companyId;
	
	public String companyName;
	
	public String companyLogoUrl;
	
}
