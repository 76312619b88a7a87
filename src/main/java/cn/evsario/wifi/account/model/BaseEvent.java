/*
 * Plain result object with public mutable fields; the constructor sets all three at once, and the
 * success flag is stored apart from the result code rather than derived from it.
 */
package cn.evsario.wifi.account.model;

/**
 * 通用的EVENTBUS结果对象（反馈、修改资料、修改密码等）
 */
public class BaseEvent {
	/** 操作是否成功 */
	public boolean isSuccess;
	/** 服务端返回的结果码 */
	public int resultCode;
	/** 针对该操作的简单提示信息 */
	public String msg;

	public BaseEvent(boolean isSuccess, int resultCode, String msg) {
		this.isSuccess = isSuccess;
		this.resultCode = resultCode;
		this.msg = msg;
	}
}
