/*
 * Declares chained setup of scenes from a config file, then lookup and removal of scenes by name,
 * and adding, one-time adding, one-time disabling and removal of named interceptors for scenes
 * given by a match string.
 */
package cn.evsario.core.network;

import android.content.Context;

public interface NetworkSceneProvider {

	NetworkSceneProvider init(Context context, String cfgFile);
	
	NetworkSceneProvider configure();

	NetworkScene loadScene(String name);

	boolean removeScene(String name);

	boolean addInterceptor(String matchScene, String name);
	
	boolean addInterceptorOnce(String matchScene, String name);
	
	boolean disableInterceptorOnce(String matchScene, String name);

	boolean removeMathedInterceptor(String matchScene, String name);
}
