/*
 * Shares one lazily built Apache HttpClient with a thread-safe connection pool across static
 * helpers for GET, HEAD and streaming POST uploads. getHttpClient builds it on first call with
 * HTTP 1.1, UTF-8 and http/https schemes, so timeouts given later have no effect. The GET helpers
 * hand back the entity only on status 200 and otherwise drain it and return null, so callers must
 * check for null. post uploads a file stream from a byte offset and throws unless the server
 * answers 200.
 */
package cn.mellerex.wepi.mclient.network;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	/**
	 * Caps the whole pool managed by ThreadSafeClientConnManager.
	 */
	public static final int MAX_TOTAL_CONNECTIONS = 100;  //连接池的最大连接数
	/**
	 * 30*60*1000 = 1,800,000 ms, thirty minutes without data before a read times out, used when no
	 * positive timeout is given.
	 */
	public static final int SOCKET_TIMEOUT = 30 * 60 * 1000;  //默认的等待数据的超时时间
	/**
	 * 30*1000 = 30,000 ms to open a connection, used when no positive timeout is given.
	 */
	public static final int CONNECT_TIMEOUT = 30 * 1000;   //默认的与服务器建立连接的超时时间
	public static final long CONN_MANAGER_TIMEOUT = 60 * 1000;
	/**
	 * Shared by every helper once built; post reassigns it with the same instance.
	 */
	private static HttpClient httpClient;

	private HttpClientUtil(){
		
	}
	/**
	 * 
	 * @param timeout 建立连接及等待数据的超时时间，毫秒为单位，不大于0时使用默认值；仅在首次创建时生效
	 * @return
	 */
	public static HttpClient getHttpClient(int timeout){
		// The unlocked test avoids locking once the client exists; the locked test stops two
		// threads that both saw null from building two clients.
		if(httpClient == null){
			synchronized (HttpClientUtil.class) {
				if(httpClient == null){
					HttpParams params = new BasicHttpParams();
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					// With expect-continue the client sends the headers first and waits for the
					// server's 100 Continue before streaming a body.
					HttpProtocolParams.setUseExpectContinue(params, true);
					// Waits at most 1000 ms for a free pooled connection.
					ConnManagerParams.setTimeout(params, 1000L);
					// Example: timeout 5000 sets both limits to 5000 ms; 0 or -1 falls back to
					// 30,000 ms to connect and 1,800,000 ms to read.
					HttpConnectionParams.setConnectionTimeout(params, (timeout>0)?timeout:CONNECT_TIMEOUT);
					HttpConnectionParams.setSoTimeout(params, (timeout>0)?timeout:SOCKET_TIMEOUT);
					ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
					HttpProtocolParams.setContentCharset(params, "UTF-8");
					
					// 设置我们的HttpClient支持HTTP和HTTPS两种模式  
		            SchemeRegistry schReg = new SchemeRegistry();  
		            // Plain sockets on default port 80, TLS sockets on 443, so both URL schemes
		            // resolve.
		            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
		            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
		              
		            // 使用线程安全的连接管理来创建HttpClient  
		            ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);  
		            // The thread-safe manager lets concurrent callers share this one client, each
		            // request leasing a pooled connection.
		            httpClient = new DefaultHttpClient(conManager, params); 
				}
			}
		}
		return httpClient;
	}
	
	/**
	 * 
	 * @Description 根据请求地址，通过Post方式上传文件
	 * @param uri 请求地址
	 * @param headers 请求头部信息
	 * @param file 需要上传的文件输入流
	 * @param start 开始上传位置
	 * @throws Exception
	 */
	public static void post(String uri,Map<String, String> headers,FileInputStream file,long start) throws Exception{
		httpClient = getHttpClient(-1);
		// Skipping start bytes resumes the upload at that offset; start 1024 sends from the 1025th
		// byte on.
		file.skip(start);
		InputStreamEntity reqEntity = new InputStreamEntity(file, file.available());  
		// Chunked transfer encoding sends the body in pieces instead of with a fixed
		// Content-Length.
		reqEntity.setChunked(true);
		reqEntity.setContentType("binary/octet-stream");  
		HttpPost httpPost = new HttpPost(uri);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				httpPost.addHeader(header.getKey(), header.getValue());
			}
		}
		httpPost.setEntity(reqEntity);
		
		HttpResponse respon = httpClient.execute(httpPost);
		// Draining the reply returns the leased connection to the pool before the status is
		// judged.
		if (respon.getEntity() != null) {
			respon.getEntity().consumeContent();
		}
		// Only 200 counts as success; any other status, even another 2xx, throws.
		if(respon.getStatusLine().getStatusCode() == 200){
			MyLog.info(HttpClientUtil.class, "文件上传成功！");
		}else{
			throw new Exception("文件上传失败");
		}
	}
	
	public static Header[] head(String uri) throws Exception{
		HttpHead head = new HttpHead(uri);
		return getHttpClient(-1).execute(head).getAllHeaders();
	}
	public static String getFileContent(String uri, int timeout) throws Exception{
		MyLog.debug(HttpClientUtil.class, "[getFileContent(String,int)]请求URL："+uri+"    timeout:"+timeout);
		
		HttpEntity httpEntity = getHttpEntity(uri, timeout);
		// Reads the whole body as UTF-8, which also frees the connection; null when the status was
		// not 200.
		return (httpEntity != null)?EntityUtils.toString(httpEntity, "utf-8"):null;
	}
	public static String getFileContent(String uri) throws Exception{
		return getFileContent(uri, -1);
	}
	
	public static InputStream getFileStream(String fileUrl) throws Exception{
		HttpEntity httpEntity = getHttpEntity(fileUrl);
		// The caller owns the stream; its pooled connection stays leased until the stream is read
		// to the end or closed.
		return (httpEntity != null)?httpEntity.getContent():null;
	}
	
	public static HttpEntity getHttpEntity(String uri) throws Exception{
		return getHttpEntity(uri, -1);
	}
	
		public static HttpEntity getHttpEntity(String uri, int timeout) throws Exception{
		MyLog.debug(HttpClientUtil.class, "[getHttpEntity(String,int)]请求URL："+uri+"  timeout:"+timeout);
		HttpGet httpGet = new HttpGet(uri);
		HttpClient mHttpClient = getHttpClient(-1);
		HttpResponse response = mHttpClient.execute(httpGet);
		// For non-200 replies the entity is consumed, releasing the connection, before returning null.
		if(response.getStatusLine().getStatusCode() == 200){
			
			// Returned unread, so the caller must consume it to free the connection.
			return response.getEntity();
		}else{
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			return null;
		}
	}
	/**
	 * Manual check that prints every header of a HEAD request to a public site.
	 */
	public static void main(String[] args) throws Exception {
		
		Header[] hs = head("http://www.baidu.com");
		for(Header h : hs){
			System.out.println(h.getName()+" -> "+h.getValue());
		}
	}
}
