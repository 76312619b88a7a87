/*
 * Mutable holder for one HTTP reply: header names mapped to their value lists, plus the body as a
 * string, both null until set.
 */
package cn.mellerex.wepi.mclient.network.base;

import java.util.List;
import java.util.Map;

/**
 * Sender 返回的HTTP结果：头信息和正文
 */
public class Response {

	private Map<String, List<String>> headers;
	private String body;

	public Response() {
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
