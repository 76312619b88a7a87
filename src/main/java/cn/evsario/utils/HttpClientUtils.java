/*
 * Builds Apache HttpClient clients and requests, and fetches URLs as text or bytes. getHttpClinet
 * creates a new DefaultHttpClient on every call, sets its timeouts, optionally attaches the shared
 * retry handler, and stores it in a static field that shutdown() later closes. doGet and
 * getHttpEntity send GETs through such clients. doGetContinue first tries a custom URL with
 * HttpURLConnection and falls back to doGet for the standard URL. The byte readers drain response
 * entities into arrays, and the remaining helpers log request headers or build JSON POST requests
 * with sync and sessionId headers.
 */
package cn.evsario.utils;

import android.util.Log;

import cn.evsario.core.tool.MyLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {
	private static final String TAG = "HttpConnection";
	/**
	 * All three timeouts are 60 000 ms; the clients built below apply DEFAULT_POST_REQUEST_TIMEOUT
	 * to both connect and socket timeouts, GETs included.
	 */
	public static final Integer DEFAULT_GET_REQUEST_TIMEOUT = 60 * 1000;
	public static final Integer DEFAULT_POST_REQUEST_TIMEOUT = 60 * 1000;
	public static final int HTTP_TIMEOUT = 60 * 1000;

	// 超时重试次数
	public static final int RETRIED_TIME = 3;
	/**
	 * Holds only the most recent client made by getHttpClinet; each call overwrites it, so
	 * shutdown() reaches just that last one.
	 */
	private static DefaultHttpClient httpClient = null;

	/**
	 * Read buffer of 10 240 bytes, used when the content length is unknown.
	 */
	private final static int MAX_BYTE = 10 * 1024;

	/**
	 * Shared by every client built with needRetry true.
	 */
	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		// 自定义的恢复策略
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			boolean retry = false;// 是否重试

			// The count passed in starts at 1, so retries are allowed at counts 1 and 2 and
			// refused from 3 on.
			if (executionCount < RETRIED_TIME) {// 如果超过最大重试次数,那么就不要继续了
				if (exception instanceof NoHttpResponseException) { // 如果服务器断掉了连接，那么我们就重试
					retry = true;
				} else if (exception instanceof SSLHandshakeException) { // 不要重试SSL握手异常
					retry = false;
				} else {
					// 看Request是否为幂等的，如果是，则进行重试
					HttpRequest request = (HttpRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST);
					// Requests that carry a body, such as HttpPost, count as non-idempotent and
					// are not retried on generic IO errors; HttpGet is.
					boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
					if (idempotent) {
						retry = true;
					}
				}
			}
			return retry;
		}
	};

	public static void printGetRequestHeader(HttpGet getMethod) {
		Header[] header = getMethod.getAllHeaders();
		for (int i = 0; i < header.length; i++) {
			MyLog.info(HttpClientUtils.class, "HttpConnection Get Request:"+ header[i].getName() + " :  " + header[i].getValue());
		}
	}

	public static void printPostRequestHeader(HttpPost postMethod) {
		URI url;
		url = postMethod.getURI();
		// Logs the target URI before the headers; unlike the GET variant, this goes straight to
		// Log.v instead of MyLog.
		Log.v("HttpConnetion","URL="+url);
		Header[] h = postMethod.getAllHeaders();
		for (int i = 0; i < h.length; i++) {
			Log.v("HttpConnection Post Request", h[i].getName() + " :  " + h[i].getValue());
		}
	}

	/**
	 * Uses a new client with 60 s connect and socket timeouts and reads the whole body; a
	 * SocketTimeoutException goes up to the caller.
	 */
	public static byte[] getImageResource(HttpGet getMethod)
			throws IllegalStateException, IOException {
		byte[] bytes;
		try {
			HttpConnectionParams.setConnectionTimeout(new BasicHttpParams(),
					HTTP_TIMEOUT);
			HttpClient client = new DefaultHttpClient(new BasicHttpParams());
			client.getParams().setIntParameter("http.connection.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			client.getParams().setIntParameter("http.socket.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			HttpResponse response = client.execute(getMethod);

			bytes = ImageInputStream(response.getEntity());

		} catch (SocketTimeoutException e) {
			throw e;
		} finally {
			// Aborting in finally releases the connection even when execute or reading throws.
			getMethod.abort();
		}
		return bytes;
	}

	/**
	 * Returns the contents of an <code>InputStream</code> as a byte[].
	 * 
	 * @param entity
	 *            The <code>HttpEntity</code> to retrieve the
	 *            <code>InputStream</code> from to retrieve the byte[] from.
	 * @return Returns a byte[] representation of the given entity.
	 */
	public static byte[] retrieveInputStream(HttpEntity entity) {
		// Returns null when the content length is 0 or when reading fails early.
		byte[] imgbyte = null;
		int length = 0;
		try {
			InputStream in = entity.getContent();
			// A length of -1 (unknown) gives a 10 240-byte buffer; a known length such as 500
			// gives a 500-byte buffer, and the loop still repeats until end of stream.
			length = (int) entity.getContentLength();

			if (length != 0) {
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				// 长度未知时（-1）使用固定大小的缓冲区
				byte[] buffer = new byte[length > 0 ? length : MAX_BYTE];
				int count = -1;

				while ((count = in.read(buffer)) != -1) {
					bytestream.write(buffer, 0, count);
				}
				imgbyte = bytestream.toByteArray();
				in.close();
				bytestream.close();
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
			return imgbyte;
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getMessage());
			return imgbyte;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return imgbyte;
		}
		return imgbyte;
	}

	/**
	 * Always reads in 10 240-byte chunks whatever the content length; errors are printed and null
	 * is returned if they occur before the array is built.
	 */
	protected static byte[] ImageInputStream(HttpEntity entity)

	{
		byte[] imgbyte = null;
		InputStream in = null;
		try {
			in = entity.getContent();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			StringBuffer text = new StringBuffer();
			byte[] buffer = new byte[MAX_BYTE];
			int count = -1;
			while ((count = in.read(buffer)) != -1) {
				bytestream.write(buffer, 0, count);
			}

			imgbyte = bytestream.toByteArray();
			bytestream.close();
			in.close();
		} catch (IOException e)

		{
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgbyte;
	}

	/**
	 * Sets the JSON content type; sync true also sends sync 1 and Connection close, and a null or
	 * empty session is sent as an empty sessionId header.
	 */
	public static HttpPost getHttpPost(String sessionUrl, boolean sync, String session) {
		HttpPost mPostMethod = new HttpPost(sessionUrl);
		mPostMethod.addHeader("Content-Type","application/json; charset=utf-8");	//增加头文件
		mPostMethod.addHeader("sync", sync ? "1":"0");
		if(sync){
			mPostMethod.addHeader("Connection", "close");
		}
		mPostMethod.addHeader("sessionId", StringUtils.isEmpty(session) ? "" : session);
		return mPostMethod;
   	}

	/**
	 * 尝试走定制化的JSON的code，如果没有获取到，走标准的JSON
	 */
	static public  String doGetContinue(String urlStr,String customUrl) {
		// Returns null on any exception and on any status other than 200 or 404.
		StringBuilder sb = null;
		BufferedReader br=null;
		InputStream inputStream = null;
		try {
			MyLog.info(HttpClientUtils.class, "定制的JSON：" + customUrl);
			URL url = new URL(customUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();
				br=new BufferedReader(new InputStreamReader(inputStream));
				sb=new StringBuilder();
				String line = null;
				// readLine drops line breaks, so the lines are joined with no separators.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				String strResult=sb.toString();
				// A 200 reply whose body is an HTML 404 page means the custom JSON is missing, so
				// the standard URL is fetched instead.
				if (strResult != null && strResult.startsWith("<!DOCTYPE HTML PUBLIC") && strResult.contains("<title>404</title>")) {
					MyLog.info(HttpClientUtils.class, "未获取到定制的，获取标准的JSON：" + urlStr);
					strResult=HttpClientUtils.doGet(urlStr);
				} else {
					strResult = sb.toString();
				}
				return strResult;
			}else if(conn.getResponseCode()==404){
				MyLog.info(HttpClientUtils.class, "标准的JSON：" + urlStr);
				return HttpClientUtils.doGet(urlStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * get请求
	 */
	public static String doGet(String url) {

		// Returns null on a non-200 status or an IO error, and an empty string when a 200 body is
		// an HTML 404 page.
		String strResult = null;
		HttpClient mClient = null;
		HttpGet httpRequest = null;
		try {
			httpRequest = new HttpGet(url);
			mClient = HttpClientUtils.getHttpClinet();
			HttpResponse httpResponse = mClient.execute(httpRequest);

			int sc = httpResponse.getStatusLine().getStatusCode();
			if (sc == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						"utf-8");
				// 判断JSON是否不存在
				if (  strResult != null && strResult.startsWith("<!DOCTYPE HTML PUBLIC") && strResult.contains("<title>404</title>")) {
					strResult = "";
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpRequest != null) {
				httpRequest.abort();
			}
			// Each call uses its own client, so shutting it down here does not touch clients held
			// by other callers.
			HttpClientUtils.shutdownHttpClient(mClient);
		}
		return strResult;
	}

	public static HttpClient getHttpClinet() {
		return getHttpClinet(-1, true);
	}

	/**
	 * A timeout of -1 selects the 60 s defaults; any other value, such as 15000, is used for both
	 * the connect and socket timeouts.
	 */
	public static HttpClient getHttpClinet(int timeout, boolean needRetry) {
		HttpParams httpParameters = new BasicHttpParams();
		httpClient = new DefaultHttpClient(httpParameters);
		if (needRetry)
			httpClient.setHttpRequestRetryHandler(requestRetryHandler);
		if (timeout == -1) {
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					HTTP_TIMEOUT);
			httpClient.getParams().setIntParameter(
					"http.connection.timeout",
					DEFAULT_POST_REQUEST_TIMEOUT);
			httpClient.getParams()
					.setIntParameter(
							"http.socket.timeout",
							DEFAULT_POST_REQUEST_TIMEOUT);
		} else {
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			httpClient.getParams().setIntParameter("http.connection.timeout",
					timeout);
			httpClient.getParams().setIntParameter("http.socket.timeout",
					timeout);
		}

		return httpClient;
	}

	/**
	 * Synchronized so that two callers cannot both shut down the stored client and null it.
	 */
	public synchronized static void shutdown() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	public static HttpEntity getHttpEntity(String url) throws Exception {
		return getHttpEntity(url, -1, true);
	}

	/**
	 * Returns the entity only for status 200, otherwise null. The client is left open so the
	 * entity can still be read, and only shutdown() reaches it, and only while it is still the
	 * last client created.
	 */
	public static HttpEntity getHttpEntity(String url, int timeout,
			boolean needRetry) throws Exception {
		MyLog.debug(HttpClientUtils.class, "请求URL：" + url
				+ "    timeout:" + timeout + "          retry:" + needRetry);
		HttpGet httpGet = new HttpGet(url);
		HttpClient mHttpClient = getHttpClinet(timeout, needRetry);
		HttpResponse response = mHttpClient.execute(httpGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			return response.getEntity();
		}
		return null;
	}

	/**
	 * Accepts null, and skips clients that have no connection manager.
	 */
	public static void shutdownHttpClient(HttpClient httpClient) {
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
			MyLog.debug(HttpClientUtils.class,
					"--------------------HttpClient close-------------------------");
		}
	}

}
