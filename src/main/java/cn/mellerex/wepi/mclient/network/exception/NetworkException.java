/*
 * Checked exception that only wraps an underlying cause.
 */
package cn.mellerex.wepi.mclient.network.exception;

/**
 * 网络发送失败时 Sender 抛出的异常
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
