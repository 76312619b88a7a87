/*
 * Result of the token request for EventBus subscribers. getTokenModel is null whenever the
 * response content was empty.
 */
package cn.evsario.wifi.my.model;

public class GetTokenEvent {
	public boolean isSuccess;
	public int resultCode;
	public String msg;
	public GetTokenModel getTokenModel;
	
	public GetTokenEvent(boolean isSuccess, int resultCode, String msg,
			GetTokenModel getTokenModel) {
		super();
		this.isSuccess = isSuccess;
		this.resultCode = resultCode;
		this.msg = msg;
		this.getTokenModel = getTokenModel;
	}
	
}
