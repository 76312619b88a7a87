/*
 * Message posted on the EventBus to report how a news-list request ended.
 */
package cn.evsario.wifi.discover.model;

public class NewsEvent {
	/** 作为返回结果的内容 */
	public NewsResponeModle model;
	/** 针对该操作的简单提示信息 */
	public String msg;
	/** 操作是否成功 */
	public boolean isSuccess;
	/**
	 * method值
	 * 
	 * */
	public String modelMethod;

	/**
	 * resultCode is not stored in any field.
	 */
	public NewsEvent(boolean isSuccess, int resultCode, String msg,
			String modelMethod, NewsResponeModle model) {
		this.isSuccess = isSuccess;
		this.modelMethod = modelMethod;
		this.msg = msg;
		this.model = model;
	}

}
