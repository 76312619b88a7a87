/*
 * Event posted on the bus to call a method by name on a receiver, which is identified by its
 * simple class name; only the receiver and args have getters.
 */
package cn.evsario.core.model;

import java.util.Collections;
import java.util.List;

/**
 * 进程内的“远程调用”事件：发送者、接收者（类的简单名）、方法名和参数。
 */
public class RPCRequestEvent {

	private String sender;
	private String receiver;
	private String method;
	private List<?> args;

	public RPCRequestEvent(String sender, String receiver, String method, List<?> args) {
		this.sender = sender;
		this.receiver = receiver;
		this.method = method;
		// Null args become an empty list, so receivers can iterate without a null check.
		this.args = args != null ? args : Collections.emptyList();
	}

	public String getReceiver() {
		return receiver;
	}

	public List<?> getArgs() {
		return args;
	}
}
