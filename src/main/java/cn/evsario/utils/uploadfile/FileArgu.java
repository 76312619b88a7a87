/*
 * Serializable holder for one upload's token and server address; UpLoadFileUtil saves it in
 * preferences as "token,graphicServerUrl" and rebuilds it with splitStr.
 */
package cn.evsario.utils.uploadfile;

import java.io.Serializable;

/**
 * record upload file config <br>
 */
public class FileArgu implements Serializable{
	public String token;
	public String graphicServerUrl;
	public String getToken() {
		return token;
	}
	/**
	 * Both fields stay null until a setter or a direct field write fills them.
	 */
	public FileArgu(){}
	public FileArgu(String token, String graphicServerUrl){
		this.token=token;
		this.graphicServerUrl=graphicServerUrl;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getGraphicServerUrl() {
		return graphicServerUrl;
	}
	public void setGraphicServerUrl(String graphicServerUrl) {
		this.graphicServerUrl = graphicServerUrl;
	}
}
