/*
 * Event posted with the outcome of the company-list request: the success flag, the authentication
 * decision, a message and the parsed companies.
 */
package cn.evsario.wifi.my.model;

import java.util.List;

public class AllCompanyEvent {
	private static final String TAG = AllCompanyEvent.class.getSimpleName();
	
	public boolean isSuccess;
	/**
	 * True when a company with status "3" was seen and the listed companyId was not met.
	 */
	public boolean isAuthenticate;
	public String msg;
	/**
	 * An empty list, not null, when the response had no content.
	 */
	public List<CompanyModel> companyModels;
	
	public AllCompanyEvent(boolean isSuccess, boolean isAuthenticate, String msg, List<CompanyModel> companyModels) {
		super();
		this.isSuccess = isSuccess;
		this.isAuthenticate = isAuthenticate;
		this.msg = msg;
		this.companyModels = companyModels;
	}
}
