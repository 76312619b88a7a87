/*
 * Holds one scene's raw settings as parsed, with defaults for omitted fields.
 * NetworkSceneProviderImpl turns it into a SceneConfig and an interceptor chain.
 */
package cn.evsario.core.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SceneMeta {

	public String sceneName;
	public String serverUrl;
	public String serverId;
	public String serverName;
	public String serveAction = "0";
	public String requestEncode = "1";
    public String responseDecode = "0";
    public String requestModel;
    public String responseModel;

    public String extendStack;
    public List<String> interceptors = new ArrayList<String>();
	public String syncFlag = "1";
	
	/**
	 * Appends in argument order with no duplicate check.
	 */
	public void addInterceptors(String ...interceptorClz) {
	    interceptors.addAll(Arrays.asList(interceptorClz));
	}

}
