package cn.evsario.core.tool;

import cn.evsario.core.model.vo.WifiCommonSsidResult;

import java.io.File;
import java.util.List;

/**
 * Operations for the local SSID configuration file: create it, sync it, load it, check expiry and
 * match networks against it.
 */
public interface SSIDConfigurator {
	
	public abstract boolean initCfgFile();
	
	/**
	 * Sync configure file
	 * @return file, null if operation fails; 
	 */
	public abstract File syncCfgFile();
	
	public abstract boolean loadCfgFile();
	
	public abstract boolean isExpired();
	
	/**
	 * <ul>
	 * <li><code>String block</code>(optional) - current block of SSID. When it's null, then looking up the matched SSID in all blocks, else just in the specific one block, or null returning if no block matched.
	 * Because the result <code>WifiCommonSsidResult.block</code> will be multi when match a entire list of SSIDs.</li></ul>
	 */
	public abstract WifiCommonSsidResult matchCommonwifiByMacOrSsid(String ssid, String block);
	
	/**
	 * Takes SSIDs and returns a list of strings.
	 */
	public abstract List<String> matcheList(List<String> ssids);
	
	public abstract void reloadForExpired();
	
	public abstract void readFromServer();
	
	/**
	 * swap old configure file for latest version
	 * @param existSSID
	 * @return true if swap new file, else false
	 */
	public abstract boolean swapCfgFile(List<String> existSSID);
	
	/**
	 * @param ssid
	 * @return true if ssid belong to service group
	 */
	public boolean match(String ssid);
	
	/**
	 * @param ssid
	 * @return true if any ssid belong to service group
	 */
	public boolean match(List<String> ssid);
	
	/**
	 * Returns nothing, so callers get no signal whether anything was changed.
	 */
	public void fixMissingDefaultWiFiCfg();
}
