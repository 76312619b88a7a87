/*
 * Sends a request body to a URL over a URLConnection and returns the reply as a Response holding
 * its headers and text. sync and async differ only in the "sync" header they add ("1" or "0")
 * before both call send, which does the actual exchange. An IOException from send is logged and
 * rethrown as a NetworkException. send sets the timeouts and headers, writes the body, reads the
 * reply line by line and then closes the connection.
 */
package cn.mellerex.wepi.mclient.network.impl;

import cn.mellerex.wepi.mclient.network.MyLog;
import cn.mellerex.wepi.mclient.network.Sender;
import cn.mellerex.wepi.mclient.network.base.Response;
import cn.mellerex.wepi.mclient.network.exception.NetworkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Socket方式发送
 */
public class SocketSender extends Sender {

	/**
	 * Puts "sync"="1" into the given map, so a caller's own map is changed; a null map is replaced
	 * by a fresh one. The NetworkException wraps the IOException itself.
	 */
	@Override
	public Response sync(String url, Map<String, String> header, String body, int timeout) throws NetworkException {   
		MyLog.debug(SocketSender.class, String.format("sync begin [%s]timeout[%s]", url, timeout));   
		Response resp = null;
		if (header == null) {
			header = new HashMap<String, String>();  
		}
		header.put("sync", "1");
		try {
			resp = send(url, header, body, timeout);  
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.error(SocketSender.class, String.format("sync url [%s]", url), e.getCause());
			throw new NetworkException(e);
		}
		MyLog.debug(SocketSender.class, String.format("sync end [%s]timeout[%s]", url, timeout));  
		
		return resp;
	}

	/**
	 * Same flow as sync but marks the request with "sync"="0"; here the NetworkException is built
	 * from the IOException's cause.
	 */
	@Override
	public Response async(String url, Map<String, String> header, String body, int timeout) throws NetworkException {
		MyLog.debug(SocketSender.class, String.format("async begin [%s]timeout[%s]", url, timeout));   
		Response resp = null;
		if (header == null) {
			header = new HashMap<String, String>();
		}
		header.put("sync", "0");
		try {
			resp = send(url, header, body, timeout);
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.error(SocketSender.class, String.format("sync url [%s]", url), e.getCause());
			throw new NetworkException(e.getCause());
		}
		
		MyLog.debug(SocketSender.class, String.format("sync end[%s]timeout[%s]", url, timeout));
		
		return resp;
	}
	
	private Response send(String urlStr, Map<String, String> header, String content, int timeout) throws IOException {
		Response resp = new Response();
		
		URL url = new URL(urlStr);   
		URLConnection urlConnection = url.openConnection();
		// The connect limit is fixed at 10 s, while timeout is in seconds: timeout 5 gives a read
		// limit of 5000 ms, and 0 lets reads wait without limit.
		urlConnection.setConnectTimeout(1000 * 10);  //连接超时
		urlConnection.setReadTimeout(timeout * 1000);    //读取超时
		urlConnection.setDoOutput(true);    //使用 URL 连接进行输出
		urlConnection.setDoInput(true);     //使用 URL 连接进行输入
		urlConnection.setRequestProperty("Accept-Encoding", "gzip");
		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Caller headers are applied after the defaults, so a caller key such as Content-Type
		// replaces the value set above.
		if (header != null) {
			Iterator<String> iterator = header.keySet().iterator();
			while(iterator.hasNext()) {
				String key = iterator.next();
				String value = header.get(key);
				urlConnection.setRequestProperty(key, value);
			}
		}
		
		urlConnection.connect();   
		OutputStream out = urlConnection.getOutputStream();
		// A null body is sent as zero bytes; text is encoded with the platform default charset.
		out.write((content == null ? "" : content).getBytes());
		out.flush();  
		// The gzip asked for above is not undone by the connection itself, so a gzip body is unpacked here.
		InputStream in = "gzip".equalsIgnoreCase(urlConnection.getContentEncoding())
				? new GZIPInputStream(urlConnection.getInputStream()) : urlConnection.getInputStream();
		// The reader decodes with the platform default charset, matching how the body was encoded.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
		
		// 获得返回结果头信息
		Map<String, List<String>> respHeaders = urlConnection.getHeaderFields();
		resp.setHeaders(respHeaders);
		
		StringBuffer responseBuffer = new StringBuffer();
		
		String line;
		// Each line gets "\r\n" appended, the last one included, so a reply "a\nb" is stored as
		// "a\r\nb\r\n".
		while ((line = bufferedReader.readLine()) != null) {   
		    responseBuffer.append(line).append("\r\n");   
		}

		// Failures while closing are ignored, because the whole body has already been read.
		try {  
			((HttpURLConnection) urlConnection).disconnect();
			out.close();
			in.close();  
		} catch (IOException e) {  
		}
		
		resp.setBody(responseBuffer.toString());
		
		return resp;
	}

}
