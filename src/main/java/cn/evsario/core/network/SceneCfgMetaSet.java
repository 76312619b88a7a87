/*
 * Holds the whole parsed scene configuration: shared access and login URL templates, scenes by
 * name, named interceptor stacks with a default stack name, and per-server URL overrides.
 */
package cn.evsario.core.network;

import cn.evsario.core.config.NetConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneCfgMetaSet {

	/**
	 * Both URLs start as NetConfig.REQUEST_URL until the parsed config sets them.
	 */
	public String accessURL = NetConfig.REQUEST_URL;
	public String loginURL = NetConfig.REQUEST_URL;
	private Map<String, SceneMeta> namedScene;
	
	public String defaultStack;
	/**
	 * Stack name to an ordered list of fully qualified interceptor class names.
	 */
	public Map<String, List<String>> interceptorsStacks;
	
	/**
	 * Keyed by serverId; values may hold ${name} placeholders that are resolved at load time.
	 */
	public Map<String, String> serveURLsMapping;
	
	public SceneCfgMetaSet() {
		namedScene = new HashMap<String, SceneMeta>();
		interceptorsStacks = new HashMap<String, List<String>>();
		serveURLsMapping = new HashMap<String, String>();
	}
	
	public String getAccessURL() {
		return accessURL;
	}
	public void setAccessURL(String accessURL) {
		this.accessURL = accessURL;
	}
	public String getLoginURL() {
		return loginURL;
	}
	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}
	public Map<String, SceneMeta> getNamedScene() {
		return namedScene;
	}
	public void setNamedScene(Map<String, SceneMeta> namedScene) {
		this.namedScene = namedScene;
	}

}
