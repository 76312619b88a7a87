/*
 * Declares loading a scene configuration from an asset file, reloading it and reading the parsed
 * result; both loaders return the parser so calls can be chained.
 */
package cn.evsario.core.network;

public interface NetSceneParser {
	NetSceneParser parseCfg(String assetFileName);
	
	NetSceneParser reloadCfg();
	
	SceneCfgMetaSet getParsedCfgMeta();
}
