/*
 * Holds the assets path of the network scene configuration file.
 */
package cn.evsario.core;

/**
 * 核心常量
 */
public final class Constants {

	/** 网络场景配置文件（assets 中的路径） */
	public static final String DEAULT_PATH_NET_CFG = "cfg/net_scene.cfg";

	private Constants() {
	}
}
