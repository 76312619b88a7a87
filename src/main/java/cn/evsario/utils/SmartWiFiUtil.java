/*
 * Performs plain HTTP GET calls against an authentication server and wraps each outcome in a small
 * text-and-status holder. login builds a token URL from a fixed path plus a query string made by
 * joinParas and sends it through requestByGet. requestByGet reads the body only on status 200 and
 * otherwise returns null. getDoGetURL2 uses the Apache client with automatic redirects disabled,
 * so it can read the Location header itself and follow a single 302 by hand. Failures are logged
 * or printed rather than thrown, so callers detect errors from null text or a -1 code.
 */
package cn.evsario.utils;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SmartWiFiUtil {
	
	private final static String TAG = "SmartWiFiUtil";
	public static final boolean SMART_WIFI_IGNORE_TOKEN = false;
	
	public static final String PATHS_SEPARATOR = "/";
	public static final String PARAMETERS_SEPARATOR = "&";
	public static final String EQUAL_SIGN = "=";
	public static final String URL_AND_PARA_SEPARATOR = "?";
	
	public static final String IP = "http://203.0.113.10:8001/";
	
	/**
	 * The result text is the first response's Location header when one is present, replaced by the
	 * body on status 200. After a 302 the second response's Location is only logged, not returned.
	 * responseCode stays -1 if the request throws before a status arrives. The connection timeout
	 * is 15 s and the socket read timeout 30 s.
	 */
	public static HttpResponse getDoGetURL2(String url, String mobilePhone) throws Exception {

		String responseText = "";
		int responseCode = -1;

		String location = "";

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			params.setParameter("http.protocol.handle-redirects", false); // 执行GET,不要重定向
			// 超时设置
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 30000);

			HttpGet httpGet = new HttpGet();
			httpGet.addHeader("Content-Type", "text/html; charset=utf-8");
			httpGet.setURI(new URI(url));
			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpGet);
			
			if (httpResponse.getFirstHeader("Location") != null
					&& httpResponse.getFirstHeader("Location").getValue() != null) {
				location = httpResponse.getFirstHeader("Location").getValue();
				Log.d(TAG, "-----Location-----" + location);
				responseText = location;
			}

			responseCode = httpResponse.getStatusLine().getStatusCode();

			HttpEntity entity = httpResponse.getEntity();
			if (responseCode == HttpStatus.SC_OK) {
				responseText = EntityUtils.toString(entity);
			} else if (responseCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				// Follows exactly one redirect by reissuing the same GET to the Location target; a
				// further redirect is not followed.
				httpGet.setURI(new URI(httpResponse.getFirstHeader("Location")
						.getValue()));

				httpResponse = httpClient.execute(httpGet);
				Header location302 = httpResponse.getFirstHeader("Location");
				if (location302 != null) {
					location = StringUtils.optValue(location302.getValue(), "!!!empty!!!");
				}
				Log.d(TAG, "-----Location302-----" + location);
			}
			httpClient.getConnectionManager().closeExpiredConnections();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return new HttpResponse(responseText, responseCode);
	}
	
    /**
     * Success is inferred from requestByGet: non-null text gives code 200, and null text (non-200
     * status or IO error) gives -1. Any other exception also gives null text with -1.
     */
    public static HttpResponse login(String authBaseURL, String username, String password, String productSpecId, String gw_address, String gw_port, String gw_id, String autoAuth) {
    	final String BASE_URL = authBaseURL + "/smartwifi/token";

    	Map<String, String> params = new HashMap<String, String>();
    	params.put("username", username);
    	params.put("password", password);
    	params.put("productSpecId", productSpecId);
    	params.put("gw_address", gw_address);
    	params.put("gw_port", gw_port);
    	params.put("gw_id", gw_id);
    	
    	// joinParas iterates a HashMap, so the order of parameters in the URL is not fixed.
    	final String url = BASE_URL + URL_AND_PARA_SEPARATOR + SmartWiFiUtil.joinParas(params);

    	// 只记录不含参数的地址，避免密码写入日志
    	Log.d(TAG, BASE_URL);

    	String responseText;
    	HttpResponse hr;
    	try {
			responseText = requestByGet(url);
			hr = new HttpResponse(responseText, responseText != null ? 200 : -1);
		} catch (Exception e) {
			e.printStackTrace();
			hr = new HttpResponse(null, -1);
		}

        return hr;
    }
	
	/**
	 * Returns the body with a newline after every line, including the last, so a body of lines a
	 * and b gives "a\nb\n". The connect timeout is 5 s and the read timeout 15 s, and the
	 * connection is disconnected in every case.
	 */
	public static String requestByGet(String path) throws Exception {
		String rspMsg = null;
		URL url = null;
		HttpURLConnection urlConn = null;

		BufferedReader input = null;
		StringBuilder result = new StringBuilder();

		try {
			url = new URL(path);
			urlConn = (HttpURLConnection) url.openConnection();

			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(15000);

			urlConn.connect();

			Log.i(TAG, "Get请求===" + urlConn.getResponseCode());
			if (urlConn.getResponseCode() == 200) {
				input = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					result.append(line).append("\n");
				}
				Log.i(TAG, "Get方式请求成功，返回数据如下：");
				Log.i(TAG, result.toString());
				rspMsg = result.toString();
			} else {
				Log.i(TAG, "Get方式请求失败");
			}
		} catch (IOException e) {
			// IO异常只记录，返回null
			Log.w(TAG, "GET URL result in error: " + path.split("\\?")[0], e);
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		
		return rspMsg;
	}
	
	/**
	 * Plain mutable holder for response text and status code; both public fields are set only by
	 * the constructor here.
	 */
	public static class HttpResponse {
		
		public String responseText;
		public int responseCode;
		
		public HttpResponse(String responseText, int responseCode) {
			this.responseText = responseText;
			this.responseCode = responseCode;
		}
		
	}
	
	/**
	 * <param1>=<param1Value>&<param2>=<param2Value>
	 * @param parasMap
	 *            Key: <param1>,<param2> Value: <param1Value>,<param2Value>
	 * @return
	 */
	public static String joinParas(Map<String, String> parasMap) {
		// A null or empty map yields null, not an empty string.
		String paras = null;
		if (parasMap == null || parasMap.size() == 0) {
			return paras;
		}
		StringBuilder sb = new StringBuilder();

		Iterator<Map.Entry<String, String>> ite = parasMap.entrySet().iterator();
		Map.Entry<String, String> entry = null;
		while (ite.hasNext()) {
			entry = ite.next();
			// Only values are percent-encoded and keys are appended as given, e.g. {user: "a b"}
			// gives user=a%20b.
			sb.append(entry.getKey()).append(EQUAL_SIGN).append(Uri.encode(entry.getValue()));
			if (ite.hasNext()) {
				sb.append(PARAMETERS_SEPARATOR);
			}
		}
		paras = sb.toString();

		return paras;
	}
	
}
