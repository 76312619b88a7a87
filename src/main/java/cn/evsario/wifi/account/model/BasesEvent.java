/*
 * Event from BaseEvent that also carries a method name string.
 */
package cn.evsario.wifi.account.model;

public class BasesEvent extends BaseEvent{
	public String method;
	public BasesEvent(boolean isSuccess,int resultCode,String msg,String method) {
		super(isSuccess,resultCode,msg);
		this.method = method;
		
	}

}
