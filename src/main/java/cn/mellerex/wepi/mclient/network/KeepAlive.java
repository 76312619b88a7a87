/*
 * Runs a long-poll loop against one URL on a daemon thread and hands each non-empty reply body to
 * a MessageReceiverCallback. init creates the single shared instance once, getInstance returns it,
 * and start(sessionId) launches the loop, which stop ends by setting a volatile flag and
 * interrupting the thread. Each poll sends the session id, keepAliveTime 120 and the last
 * requestKey seen, and replies whose key is among recent keys are dropped as repeats. On any
 * exception the loop waits 3 seconds, calls reLogin and polls again.
 */
package cn.mellerex.wepi.mclient.network;

import cn.mellerex.wepi.mclient.network.base.Response;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class KeepAlive {

	/**
	 * Recent requestKeys, oldest at the head; used only from the poll thread through
	 * requestKeyValidate.
	 */
	private Queue<String> requestKeyQueue;
	private String url;
	/**
	 * Volatile, so a stop from another thread is seen at the loop's next check.
	 */
	private volatile boolean mDone;
	private KeepAliveHandler keepAliveHandler;
	private MessageReceiverCallback mrCallback;
	private static KeepAlive keepAlive;
	private String sessionId;
	
	protected KeepAlive(String url,MessageReceiverCallback mrCallback){
		requestKeyQueue = new LinkedList<String>();
		this.url = url;
		this.mrCallback = mrCallback;
	}
	
	public static void init(String url,MessageReceiverCallback mrCallback){
		// Only the first init creates the instance; later url or callback values are ignored, and
		// getInstance returns null until init runs.
		if(keepAlive == null){
			keepAlive = new KeepAlive(url, mrCallback);
		}
	}
	
	public static KeepAlive getInstance(){
		return keepAlive;
	}
	
	public void start(String sessionId) throws Exception{
		if(sessionId == null || sessionId.trim().equals("")){
			throw new Exception("sessionId can not be null!");
		}
		// Cleared so that start after stop runs a fresh loop.
		this.mDone = false;
		this.sessionId = sessionId;
		MyLog.info(KeepAlive.class, "start keepalive connect!");
		keepAliveHandler = new KeepAliveHandler();
		// Daemon, so the poll thread does not keep the process alive on exit.
		keepAliveHandler.setDaemon(true);
		keepAliveHandler.start();
	}
	
	public void stop(){
		this.mDone = true;
		MyLog.info(KeepAlive.class, "stop keepalive connect!");
		if(keepAliveHandler != null){
			// The loop ends on mDone; the interrupt cuts short its wait before a retry.
			keepAliveHandler.interrupt();
		}
	}
	
	private class KeepAliveHandler extends Thread{

		/**
		 * Starts empty, so the first poll sends no requestKey header; a reply without the header
		 * leaves the old key in place.
		 */
		String requestKey = "";
		@Override
		public void run() {
			while(!(mDone)){
				System.err.println("run");
				try {
					Map<String, String> headers = new HashMap<String, String>();
					if(!(requestKey == null || requestKey.trim().equals(""))){
						headers.put("requestKey", requestKey);
					}
					headers.put("sessionId", sessionId);
					headers.put("keepAliveTime", "120");
					
					
					// Blocking call through the shared Sender, with 130 as its timeout; a null or
					// blank reply starts the next poll at once.
					Response resp = Sender.getInstance().sync(url, headers,null,130);
					if(resp == null || resp.getBody().trim().equals("")){
						continue;
					}
					
					List<String> requestKeys = resp.getHeaders().get("requestKey");
					// Only a single requestKey value is used; none or several skip the repeat
					// filter and deliver the body.
					if(requestKeys != null && requestKeys.size() == 1){
						requestKey = requestKeys.get(0);
						if(!(requestKeyValidate(requestKey))){//收到同一条消息，过滤
							MyLog.info(KeepAlive.class, "received the same key["+requestKey+requestKey+"]");
							continue;
						}
					}

					MyLog.debug(KeepAlive.class, "receive message ["+requestKey+requestKey+"]");
					//接受消息
					mrCallback.receiver(resp.getBody());
					
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					// Runs after the pause even when the pause was interrupted, for example by
					// stop.
					mrCallback.reLogin();
				}
			}
		}
	}
	
	/**
	 * 
	 * @Description 消息键值验证，验证失败则放弃接受该消息
	 * @param requestKey
	 * @return
	 */
	private boolean requestKeyValidate(String requestKey){
		// A key already in the window means a repeat of a delivered message.
		if(requestKeyQueue.contains(requestKey)){
			return false;
		}
		// At 21 keys the oldest is dropped before adding, so the window holds at most 21: size 21
		// goes to 20, then back to 21.
		if(requestKeyQueue.size() > 20){
			requestKeyQueue.remove();
		}
		requestKeyQueue.add(requestKey);
		return true;
	}
}
