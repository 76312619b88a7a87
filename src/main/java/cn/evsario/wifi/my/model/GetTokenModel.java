/*
 * Token and graphic-server URL decoded from the token response. Gson fills the private fields by
 * reflection; the accessors and the two-argument constructor serve other callers.
 */
package cn.evsario.wifi.my.model;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class GetTokenModel extends BaseModel {

	private static final long serialVersionUID = -7065084111238632440L;
	
	private String token;
	private String graphicServerUrl;
	
	public GetTokenModel() {
	}

	public GetTokenModel(String token, String graphicServerUrl) {
		this.token = token;
		this.graphicServerUrl = graphicServerUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getGraphicServerUrl() {
		return graphicServerUrl;
	}

	public void setGraphicServerUrl(String graphicServerUrl) {
		this.graphicServerUrl = graphicServerUrl;
	}

	@Override
	public String toString() {
		// Ends with two newline characters, so logged instances are followed by a blank line.
		return "GetTokenModel [token=" + token + ", graphicServerUrl="
				+ graphicServerUrl + "]\n\n";
	}
}
