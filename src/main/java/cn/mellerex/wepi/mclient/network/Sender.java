/*
 * Abstract request sender whose sync and async calls take a URI, headers, a body and a timeout and
 * return a Response or throw NetworkException. getInstance lazily creates one shared SocketSender
 * under the class lock, so every caller, such as the keep-alive loop, uses the same instance.
 */
package cn.mellerex.wepi.mclient.network;

import cn.mellerex.wepi.mclient.network.base.Response;
import cn.mellerex.wepi.mclient.network.exception.NetworkException;
import cn.mellerex.wepi.mclient.network.impl.SocketSender;

import java.util.Map;

public abstract class Sender {
	private static Sender sender;
	
	public static Sender getInstance(){
		if(sender == null){
			synchronized (Sender.class) {
				if(sender == null){
					sender = new SocketSender();
				}
			}
		}
		return sender;
	}
	
	public abstract Response sync(String uri,Map<String, String> headers,String body,int timeout) throws NetworkException;
	public abstract Response async(String uri,Map<String, String> headers,String body,int timeout) throws NetworkException;
}
