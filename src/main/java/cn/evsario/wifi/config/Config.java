package cn.evsario.wifi.config;

import android.os.Environment;

import cn.evsario.core.config.NetConfig;

import java.nio.charset.Charset;

/**
 * 应用配置和运行时全局值。
 * 请求地址取自 NetConfig，不是 final：测试/启动代码可以在 Application 创建前改成别的地址。
 */
public final class Config {

	// debug
	public static boolean DEBUG = NetConfig.DEBUG;

	// 诊断日志开关（偏好 FLAG_DIAGNOSED，默认 DEBUG）
	public static boolean DIAGNOSED = DEBUG;

	// 出错时是否写日志文件（MyLog.error）
	public static boolean WRITE_LOG_FILE = true;

	// 日志 tag
	public static final String WEPI = "WePi";

	// 登录及其它请求地址
	public static String REQUEST_URL = NetConfig.REQUEST_URL;

	// 错误码消息表地址
	public static String URL_CODE_ERROR = NetConfig.URL_CODE_ERROR;

	// 条款说明链接
	public static String REQUEST_CLAUSE_URL = NetConfig.REQUEST_CLAUSE_URL;

	// 软件更新链接
	public static String VERSION_URL = NetConfig.VERSION_URL;

	// 网络超时，单位秒
	public static int HTTP_TIMEOUT = 30;

	// 服务器返回的成功状态码
	public static final int WEPI_HTTP_STATUS = 0;

	// 客户端系统类型
	public static final String OS = "0";

	// 运营方自己的 WiFi SSID
	public static final String WIFI_SPEC_SSID = "Mellerex";

	// 3DES 密钥（24字节）
	public static final byte[] DES_KEY = "wepi2015evsario!desede24".getBytes(Charset.forName("UTF-8"));

	// SSID 列表版本
	public static int WIFI_SSID_VER = 0;

	// 屏幕宽高（像素），启动时获取
	public static int DEV_WIDTH;
	/**
	 * Both stay 0 until startup code fills them, so code running before that sees a zero screen
	 * size and must not divide by it.
	 */
	public static int DEV_HEIGHT;

	// 外部存储根目录
	public static final String SD_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

	// 应用根目录
	private static final String APP_DIR = SD_ROOT_DIR + "/wepi/";

	// 图片目录
	public static final String IMAGE_FLODER = APP_DIR + "image/";

	// 图片缓存目录
	public static final String CACHE_IMG_DIR = APP_DIR + "cache/image/";

	// 日志目录
	public static final String LOG_DIR = APP_DIR + "log/";

	/**
	 * Holds only static values and is never instantiated. Non-final fields are mutable state
	 * shared by the whole process.
	 */
	private Config() {
	}
}
