package cn.evsario.utils;

import cn.evsario.core.config.NetConfig;

/**
 * 文件服务器地址工具类
 */
public final class FileUtil {

	/** 文件服务器上按 token 下载文件的路径 */
	private static final String DOWNLOAD_PATH = "file/download?token=";

	private FileUtil() {
	}

	/**
	 * 图片 token 对应的下载地址（文件服务器 NetConfig.FILE_SERVER）
	 */
	public static String getWepiImageDownloadUrl(String imageToken) {
		// imageToken is appended as given, with no encoding.
		return NetConfig.FILE_SERVER + DOWNLOAD_PATH + imageToken;
	}
}
