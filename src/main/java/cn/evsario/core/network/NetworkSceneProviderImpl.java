/*
 * Turns a parsed scene configuration into runnable NetworkScene objects. init stores the config
 * file path, configure parses it into cfgMeta, and loadScene then looks up one scene, resolves its
 * server URL and builds its interceptor chain. The chain is a base stack, then the scene's own
 * classes, minus classes disabled once, plus classes enabled once. The one-shot lists are emptied
 * after each load. configure must run before any method that reads cfgMeta.
 */
package cn.evsario.core.network;

import android.content.Context;
import android.util.Log;

import cn.evsario.core.network.interceptor.SceneInterceptor;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.utils.StringUtils;
import cn.evsario.wifi.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkSceneProviderImpl implements NetworkSceneProvider {

	private static final String TAG = "NetworkSceneProvider";
	
	private NetSceneParser netSceneParser;
	private SceneCfgMetaSet cfgMeta;
	/**
	 * Scene name to class names removed from only the next chain built for that scene; the list is
	 * cleared once applied.
	 */
	private Map<String, List<String>> disableOnceInpClzes;
	/**
	 * Scene name to class names appended to only the next chain built for that scene; the list is
	 * cleared once applied.
	 */
	private Map<String, List<String>> enableOnceInpClzes;
	
	private Context context;
	private String defCfgFile;
	
	/**
	 * Built on first use by getURLVarPattern and then reused.
	 */
	private Pattern mURLVarPattern;
	
	public NetworkSceneProviderImpl() {
		netSceneParser = new NetSceneParserImpl();
		disableOnceInpClzes = new HashMap<String, List<String>>();
		enableOnceInpClzes = new HashMap<String, List<String>>();
	}

	@Override
	public NetworkScene loadScene(String name) {
	    WePiPrefs.getGlobalInstance();
		// The name must be a configured scene key, because the returned meta is dereferenced with
		// no null check.
		SceneMeta meta = cfgMeta.getNamedScene().get(name);
		// Writes the lookup key back into the shared meta so the one-shot maps, keyed by
		// sceneName, match in constructInterceptors.
		if (StringUtils.isEmpty(meta.sceneName)) meta.sceneName = name;
		
		SceneConfig scCfg = parseSceneMeta(meta);
		
		List<SceneInterceptor> interceptors = constructInterceptors(meta);
		
		return new NetworkScene(scCfg, interceptors);
	}
	
	/**
	 * Example: stack [A,B] plus scene list [C] gives [A,B,C]; disabled [B] leaves [A,C]; enabled
	 * [D] gives [A,C,D]. Duplicates are kept, so an enabled class already present appears twice.
	 */
	private List<SceneInterceptor> constructInterceptors(SceneMeta meta) {
		List<String> cfgClzList = new LinkedList<String>();
		List<String> defaultInterceptors = new LinkedList<String>();
		
		String stackName = cfgMeta.defaultStack;
		// A scene's extendStack replaces the default stack, and a stack name with no entry
		// contributes nothing.
		if (!StringUtils.isEmpty(meta.extendStack)) stackName = meta.extendStack;
		List<String> definedInterceptors = cfgMeta.interceptorsStacks.get(stackName);
		if (definedInterceptors != null) {
			defaultInterceptors.addAll(definedInterceptors);
		}
		
		cfgClzList.addAll(defaultInterceptors);
		
		cfgClzList.addAll(meta.interceptors);
		
		List<String> disableClzList = disableOnceInpClzes.containsKey(meta.sceneName)?disableOnceInpClzes.get(meta.sceneName):null;
		List<String> enableClzList = enableOnceInpClzes.containsKey(meta.sceneName)?enableOnceInpClzes.get(meta.sceneName):null;
		
		if (cfgClzList != null && disableClzList != null) {
			// removeAll drops every occurrence of each disabled name, whether it came from the
			// stack or from the scene.
			cfgClzList.removeAll(disableClzList);
            // Clearing makes the disable apply to this one load only; the empty list stays in the
            // map.
            disableClzList.clear();
		}
		
		if (enableClzList != null && enableClzList != null) {
		    cfgClzList.addAll(enableClzList);
		    // Cleared for the same reason, so the enabled class is not added again on the next
		    // load.
		    enableClzList.clear();
		}
		
		 
		return initialIntercepters(cfgClzList);
	}
	
	/**
	 * Each name is loaded by reflection through its no-arg constructor, in list order. Any failure
	 * is logged and that entry is skipped, for example a missing class or one that is not a
	 * SceneInterceptor. The result can therefore be shorter than the input.
	 */
	private List<SceneInterceptor> initialIntercepters(List<String> clzList) {
		List<SceneInterceptor> interceptors = new ArrayList<SceneInterceptor>();
		for(String clzName : clzList){
			try {
				Class<?> clzInst = Class.forName(clzName);
				SceneInterceptor instance = (SceneInterceptor) clzInst.newInstance();
				interceptors.add(instance);
			} catch (Exception e) {
				Log.w(TAG, "实例化拦截器出错:"+clzName, e);
			}
		}
		return interceptors;
	}
	
	/**
	 * URL precedence is an explicit serverUrl used as written without placeholder substitution,
	 * then the serverId mapping, then accessURL. A missing serverName becomes "S" plus the id, so
	 * id 3 gives "S3".
	 */
	private SceneConfig parseSceneMeta(SceneMeta meta) {
		SceneConfig cfg = new SceneConfig();
		cfg.setAction(meta.serveAction);
		
		boolean isCfgURL = !StringUtils.isEmpty(meta.serverUrl);
		String definedURL = meta.serverUrl;
		if (!isCfgURL) {
		    definedURL = findSpecServeURL(meta);
		    // findSpecServeURL already falls back to accessURL, so this branch only runs when that
		    // result is empty.
		    if (StringUtils.isEmpty(definedURL)) {
                definedURL = parseAccessURL(); // 解析公共地址
            }
		}
		cfg.setDataUrl(definedURL);
		
		cfg.setServerId(meta.serverId);
		cfg.setServerName(StringUtils.isEmpty(meta.serverName)?("S"+meta.serverId):meta.serverName);
		cfg.setSyncFlag(meta.syncFlag);
		cfg.setRequestEncode(meta.requestEncode);
		cfg.setResponseDecode(meta.responseDecode);
		cfg.setRequestModel(meta.requestModel);
		cfg.setResponseModel(meta.responseModel);
		
		return cfg;
	}
	
	private String findSpecServeURL(SceneMeta meta) {
		// A serverId with no mapping falls back to the shared accessURL template.
		String definedURL = cfgMeta.serveURLsMapping.containsKey(meta.serverId)?
		        cfgMeta.serveURLsMapping.get(meta.serverId):
		        cfgMeta.accessURL;

		return parseURLVars(definedURL);
	}

	private String parseAccessURL() {
	    String definedURL = cfgMeta.accessURL;
	    
	    definedURL = parseURLVars(definedURL);
	    
		return definedURL;
	}
	
	/**
	 * Replaces each ${name} token. loginURL and accessURL are themselves resolved recursively, and
	 * any other name is read from global preferences, with "" when absent. For example,
	 * "${host}/api" with the preference host="h" becomes "h/api".
	 */
	private String parseURLVars(String definedURL) {
		Pattern pattern = getURLVarPattern();
		Matcher matcher = pattern.matcher(definedURL);
		
		while(matcher.find()) {
			// group(0) is the whole token, such as "${host}", and group(1) is the bare name "host"
			// used as the preference key.
			String definedVar = matcher.group(0);
			String definedVal;
			if ("${loginURL}".equals(definedVar)) {
				definedVal = parseURLVars(cfgMeta.loginURL);
			} else if ("${accessURL}".equals(definedVar)) {
				definedVal = parseURLVars(cfgMeta.accessURL);
			} else {
				definedVal = WePiPrefs.getGlobalInstance().getString(matcher.group(1), "");
			}
			// replace swaps every copy of the token at once; the matcher keeps scanning the
			// original text, so inserted values are not searched again.
			definedURL = definedURL.replace(definedVar, definedVal);
			if (Config.DEBUG) Log.d(TAG, String.format("替换变量%s -> %s", definedVar, definedVal));
		}
		
		if (Config.DEBUG) Log.d(TAG, String.format("最终服务地址为: %s", definedURL));
		return definedURL;
	}
	
	private Pattern getURLVarPattern() {
		if (mURLVarPattern != null) return mURLVarPattern;
		
		mURLVarPattern = Pattern.compile("\\$\\{([a-zA-Z0-9_]+)\\}");
		return mURLVarPattern;
	}

	@Override
	public boolean removeScene(String name) {
		// Always reports failure and changes nothing.
		return false;
	}

	@Override
	public boolean addInterceptorOnce(String name, String fullyQualifiedName) {
		// Affects only the next loadScene of this scene; returns false if the class is already
		// queued.
		return addInterceptorIfAbsent(enableOnceInpClzes, name, fullyQualifiedName);
	}
	
	/**
	 * Creates the scene's list on first use and adds the class only if absent. It returns true
	 * only when the list actually grew.
	 */
	private boolean addInterceptorIfAbsent(Map<String, List<String>> InptClzMapping, String name, String fullyQualifiedName) {
		List<String> modifyIntpClzs = InptClzMapping.get(name);
		if (modifyIntpClzs == null) {
			modifyIntpClzs = new ArrayList<String>();
			InptClzMapping.put(name, modifyIntpClzs);
		}
		int count = modifyIntpClzs.size();
		if (!modifyIntpClzs.contains(fullyQualifiedName)) {
		    modifyIntpClzs.add(fullyQualifiedName);
		}
		return modifyIntpClzs.size() > count;
	}
	
	@Override
	public boolean addInterceptor(String name, String fullyQualifiedName) {
        boolean result = false;
        SceneMeta namedScene = cfgMeta.getNamedScene().get(name);
        if (namedScene != null) {
            namedScene.addInterceptors(fullyQualifiedName);
            result = true;
        }
        return result;
    }

	@Override
	public boolean disableInterceptorOnce(String name, String fullyQualifiedName) {
		return addInterceptorIfAbsent(disableOnceInpClzes, name, fullyQualifiedName);
	}

	@Override
	public boolean removeMathedInterceptor(String name, String regex) {
		Pattern clzPattern = Pattern.compile(regex);
		
		boolean result = false;
		SceneMeta namedScene = cfgMeta.getNamedScene().get(name);
		if (namedScene != null && namedScene.interceptors != null) {
			List<String> penddingRemoveClzs = new ArrayList<String>();
			for (String clz : namedScene.interceptors) {
				if (clzPattern.matcher(clz).matches()) penddingRemoveClzs.add(clz);
			}
			result = namedScene.interceptors.removeAll(penddingRemoveClzs);
		}
		
		return result;
	}
	
	@Override
	public NetworkSceneProvider init(Context ctx, String defCfgFile) {
		this.context = ctx;
		this.defCfgFile = defCfgFile;
		return this;
	}

	@Override
	public NetworkSceneProvider configure() {

		netSceneParser.parseCfg(defCfgFile);
		
		cfgMeta = netSceneParser.getParsedCfgMeta();
		
		return this;
	}
	
}
