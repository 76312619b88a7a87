/*
 * Handles the response to a request for the list of SSIDs allowed online. On result code "0" it
 * parses a FetchSSIDResult and compares its version with the one stored under
 * WIFI_SSID_CURRENT_VERSION, which defaults to "0". When the two differ and the list is non-empty,
 * it asks the registered SSIDConfigurator to swap in and reload its config file. Any other result
 * code only shows a long toast. Every path returns true.
 */
package cn.evsario.wifi.core.interceptor;

import android.util.Log;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.Ioc;
import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.core.tool.SSIDConfigurator;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.common.WepiToastUtil;
import cn.evsario.wifi.core.model.FetchSSIDResult;

import java.util.List;
import java.util.Map;

/**
 * 抓取充许上网的AP列表，返回结果处理接口器
 */
public class FetchSSIDProcesserInterceptor extends DefaultSceneInterceptor {
	
	private static final String TAG = FetchSSIDProcesserInterceptor.class.getSimpleName();
	
	/**
	 * Compared as "0".equals(resultcode), so a null result code takes the failure branch instead
	 * of throwing.
	 */
	private static final String RESULT_CODE_SUCCESS = "0";

	@Override
	public boolean onResponsedWePiMessage(Map<String, Object> context, SceneConfig.WePiDataHeader dataHeader, SceneConfig.WePiResponseBody dataBody) {

		WePiPrefs pf = WePiPrefs.getGlobalInstance();
		
		if ( RESULT_CODE_SUCCESS.equals(dataBody.resultcode) ) {
			FetchSSIDResult result = dataBody.getParsedModel(FetchSSIDResult.class);
			String curVer = pf.getString("WIFI_SSID_CURRENT_VERSION", "0");
			// Example: stored "0", server "3" with two SSIDs, so the list is reconfigured. A
			// matching version, or a null or empty list, only logs that nothing changed.
			if (!(curVer.equals(result.wifiSsidVer)) && result.wifiSsidList != null && result.wifiSsidList.size() > 0 ){
				// The versions are saved only once the new list is in place, so a failed
				// reconfiguring is retried at the next sync.
				if (reconfigSSID(result.wifiSsidList)) {
					pf.setString("WIFI_SSID_AHEAD_VERSION", result.wifiSsidVer);
					pf.setString("WIFI_SSID_CURRENT_VERSION", result.wifiSsidVer);
				}
				Log.d(TAG, String.format("ssid文件版本已经更新，%s -> %s", curVer, result.wifiSsidVer) );
			}
			else{
				Log.d(TAG, "ssid文件版本未更新");
			}
		}
		else{
			// Nothing is written to preferences here, so the stored versions stay as they were.
			WepiToastUtil.showLong(WePiApplication.getInstance(), "同步SSID列表失败！");
		}
		
		return true;
	}

	/**
	 * The calls short-circuit in order: the file is reloaded only after the swap reports success,
	 * and true means both steps succeeded.
	 */
	private boolean reconfigSSID(List<String> wifiSsidList){
		SSIDConfigurator cfg =  Ioc.get(SSIDConfigurator.class);
		// With no SSIDConfigurator registered, the new list is not applied.
		return cfg != null && cfg.swapCfgFile(wifiSsidList) && cfg.loadCfgFile();
	}

}
