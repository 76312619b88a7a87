package cn.evsario.core.config;

/**
 * 网络请求环境配置及URL常量
 * 
 */
public class NetConfig {
	
	//debug
	public static boolean DEBUG = false;
	//当前环境
	public static String env = "prd";
	//请求超时
	public static final int MAX_CONN_TIMEOUT = 15 * 1000;
	//读取超时
	public static final int MAX_READ_TIMEOUT = MAX_CONN_TIMEOUT * 2;
	
	// 消息请求地址
	public static String URL_CODE_ERROR = "http://203.0.113.2:1152/wepi/other/msg.txt";

	// 语音识别同步接口地址根目录
	public static String SI_ROOT = "http://203.0.113.2:1152/wepi/si/";

	// 其它请求链接
	public static String REQUEST_URL = "http://203.0.113.2:1151";

	// 文件服务器地址
	public static String FILE_SERVER = "http://203.0.113.1:1155/";

	// 常见问题URL
	public static String REQUEST_HELPCENTER_URL = "http://203.0.113.1:1152/mobiefaq/";

	// 条款说明链接
	public static String REQUEST_CLAUSE_URL = "http://203.0.113.2:1152/wepi/xieyi/terms.html";

	// 软件更新链接
	public static String VERSION_URL = "http://203.0.113.2:1152/wepi/ver/wepi_wifi_android_update.json";

	// 号码归属地表下载地址
	public static String CODETABLE_URL = "http://203.0.113.2:1152/wepi/other/phonelocation.zip";

	// 黄页模板缓存地址
	public static String NET_IMG_DIC = "http://203.0.113.2:1152/wepi/yellowpage/image/";

	// 语音识别工具
	public static String SI_KEYUNTONG = "https://203.0.113.2:1152/wepi/si/keyuntong/apk/keyuntong.apk";

	// 企业服务公共访问地址
	public static final String ENT_BASE_URL = "http://203.0.113.1/WePi";
	
	// 聚合支付
	public static final String ORDER_PAY_URL =  ENT_BASE_URL + "/mobilePayment/orderDetails?cardType=%d&userId=%s&rnd=%d";

	// 公告“查看详情”
	public static String ANNOUNCEMENT_DATAIL = ENT_BASE_URL + "/entAnnouncement/mobile/view";
	
	// 智能认证登录地址
	public static final String SMART_WIFI_LOGIN_URL = "http://203.0.113.3:8001/";
}
