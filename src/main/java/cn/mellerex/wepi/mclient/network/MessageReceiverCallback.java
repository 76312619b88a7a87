package cn.mellerex.wepi.mclient.network;

/**
 * Callbacks run on the daemon keep-alive thread.
 */
public interface MessageReceiverCallback {
	/**
	 * 应用调用回调
	 * 接收长连接的消息，具体处理业务
	 * @param message
	 */
	void receiver(String message);
	
	/**
	 * 重新登录
	 * 用户断开长连接时重连接前，可以调用回调做一次重新登录
	 * 可根据实际业务选择实现此接口
	 */
	void reLogin();
}
