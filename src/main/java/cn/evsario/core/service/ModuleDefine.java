/*
 * Declares a registry of numeric module ids, most of them paired with a String holding the fully
 * qualified name of a service class, all as public static fields with no methods or instance
 * state. Every id is a multiple of ten from 100 to 640. Some ids, such as 310, 320 and 350, have
 * no class-name constant. The declaration order does not follow the numbers.
 */
package cn.evsario.core.service;

public class ModuleDefine {

	// josnID
	public static final int PUSHMESSAGE_MODULE = 100;
	/**
	 * The class is named only inside a string literal, so the compiler does not tie it to any
	 * class. Renaming or moving PushMsgLogicServiceImpl means editing this text by hand.
	 */
	public static final String PUSHMESSAGE_MODULE_CLASS_NAME = "cn.evsario.core.service.PushMsgLogicServiceImpl";

	// 登录自动登录
	public static final int LOGIN_MODULE = 200;
	public static final String LOGIN_MODULE_CLASS_NAME = "cn.evsario.core.service.LoginLogicServiceImpl";

	// 注册
	public static final int REGISTER_MODULE = 210;
	public static final String REGISTER_MODULE_CLASS_NAME = "cn.evsario.core.service.RegistrationServiceImpl";

	// 找回密码 验证码
	public static final int VERITY_CODE_MODULE = 220;
	public static final String VERITY_CODE_MODULE_CLASS_NAME = "cn.evsario.core.service.AutoCodeServiceImpl";

	// 找回密码
	public static final int FORGOT_PWD_MODULE = 230;
	public static final String FORGOT_PWD_MODULE_CLASS_NAME = "cn.evsario.core.service.ForgotPwdServiceImpl";

	// 权限校验
	public static final int PRIVILEGE_MODULE = 240;
	public static final String PRIVILEGE_MODULE_CLASS_NAME = "cn.evsario.core.service.PurviewLogicServiceImpl";

	// 个人信息
	public static final int USER_INFO_MODULE = 250;
	public static final String USER_INFO_DETAIL_CLASS_NAME = "cn.evsario.core.service.MyInfoDetailCodeServiceImpl";

	// 联系人
	public static final int CONTACT_MODULE = 260;
	public static final String CONTACT_MODULE_CLASS_NAME = "cn.evsario.core.service.ContactLogicServiceImpl";

	// 弹出框中的联系人
	public static final int POP_CONTACT_MODULE = 270;
	public static final String POP_CONTACT_MODULE_CLASS_NAME = "cn.evsario.core.service.PopContactLogicServiceImpl";

	// 公告
	public static final int ANNOUNCEMENT_MODULE = 280;
	public static final String ANNOUNCEMENT_MODULE_CLASS_NAME = "cn.evsario.core.service.AnnouncementLogicServiceImpl";

	// 时事信息
	public static final int NOTICE_MODULE = 290;
	public static final String NOTICE_MODULE_CLASS_NAME = "cn.evsario.core.service.NoticeLogicServiceImpl";

	// weMail团队信息
	public static final int WEPI_TEAM_MODULE = 300;
	/**
	 * Although it sits next to the team id 300, this string names the feedback implementation. The
	 * feedback id 310 just below has no class-name constant of its own.
	 */
	public static final String FEED_BACK_CLASS_NAME = "cn.evsario.core.service.FeedBackServiceImpl";

	// 反馈
	public static final int FEEDBACK_MODULE = 310;

	// 版本信息
	public static final int VERSION_INFO_MODULE = 320;

	// 应用夹
	public static final int APP_LIST_MODULE = 330;
	public static final String APP_LIST_MODULE_CLASS_NAME = "cn.evsario.core.service.AppLogicServiceImpl";

	// 部门新闻
	public static final int COMPANY_NEWS_MODULE = 340;
	public static final String COMPANY_NEWS_MODULE_CLASS_NAME = "cn.evsario.core.service.CompanyNewsLogicServiceImpl";

	// 用户信息
	public static final int USER_INFO = 350;
	
	/**
	 * From here the labels stop, so each constant's name is the only hint of its module. Each id
	 * and its class name are declared as adjacent lines.
	 */
	public static final int USER_UPDATE_CHANGNICKNAME = 360;
	public static final String USER_UPDATE_CHANGNICKNAME_CLASS_NAME = "cn.evsario.core.service.ChangeNicknameService";
	
	public static final int USER_UPDATE_PASSWORD = 370;
	public static final String USER_UPDATE_PASSWORD_CLASS_NAME = "cn.evsario.core.service.ChangePassWordService";
	
	public static final int ADD_MEMO = 380;
	public static final String ADD_MEMO_CALSS_NAME = "cn.evsario.core.service.AddMemoService";
	
	public static final int UPDATE_MEMO = 390;
	public static final String UPDATE_MEMO_CLASS_NAME = "cn.evsario.core.service.UpdateMemoService";
	
	public static final int DELETE_MEMO = 400;
	public static final String DELETE_MEMO_CLASS_NAME = "cn.evsario.core.service.DeleteMemoService";
	
	/**
	 * This is declared before 410 although it is the larger id. Source order carries no meaning
	 * here; only the values do.
	 */
	public static final int OUT_LOGIN = 420;
	public static final String OUT_LOGIN_CALSS_NAME = "cn.evsario.core.service.LoginOutService";
	
	public static final int MODULE_FILE_UPLOAD = 410;
	public static final String MODULE_FILE_UPLOAD_SERVICE_CLASS_NAME = "cn.evsario.core.service.UploadLoginServiceImpl";
	
	public static final int MODULE_SI = 430;
	/**
	 * Unlike every other class name in this registry, this one lies outside the
	 * cn.evsario.core.service package.
	 */
	public static final String MODULE_SI_SERVICE_CLASS_NAME = "cn.mellerex.wepi.mclient.si.service.SILogicService";
	
	
	//快捷连接
	public static final int MODULE_SHORTCUT = 440;
	public static final String MODULE_SHORTCUT_SERVICE_CLASS_NAME = "cn.evsario.core.service.ShortcutLogicServiceImpl";
	
	public static final int LOAD_MEMO = 450;
	public static final String LOAD_MEMO_CLASS_NAME ="cn.evsario.core.service.LoadMemoService";
	
	//任务管理对象
	public static final String TASK_OPERATION_CLASS_NAME = "cn.evsario.core.service.TaskOperationServiceImpl";
	/**
	 * In this pair and several below, the class name is declared before its id. Read each pair by
	 * its shared name prefix, not by position.
	 */
	public static final int TASK_OPERATION = 460;
	
	//协同办公
	public static final String DOTOGETHER_MODULE_SERVICE_CLASS_NAME = "cn.evsario.core.service.DoTogetherServiceImpl";
	public static final int DOTOGETHER_MODULE = 470;
	
	// 天翼空间
	public static final int TIANYI_MODULE = 480;
	public static final String TIANYI_MODULE_SERVICE_CLASS_NAME = "cn.evsario.core.service.TianyiServiceImpl";
	// 主页运营维护
	public static final int HOMEPAGE_OPERATION_MODULE = 490;
	public static final String HOMEPAGE_OPERATION_CLASS_NAME = "cn.evsario.core.service.HomepageLogicServiceImpl";

	// 189邮箱
	public static final int MAIL189_MODULE = 500;
	public static final String MAIL189_MODULE_CLASS_NAME = "cn.evsario.core.service.Mail189ServiceImpl";
	
	// 问卷调查
	public static final int SURVEY_MODULE = 520;
	public static final String SURVEY_MODULE_SERVICE_CLASS_NAME = "cn.evsario.core.service.SurveyService";
	
	public static final String SMS_MODULE_SERVICE_CLASS_NAME ="cn.evsario.core.service.SMSServiceImpl";
	public static final int SMS_MODULE = 530;
	
	public static final String FREE_WIFI_MODULE_SERVICE_CLASS_NAME = "cn.evsario.core.service.FreeWifiService";
	public static final int FREE_WIFI_MODULE = 540;
	
	public static final int QQ_MODDULE = 550;
	public static final String QQ_SERVICE_CLASS_NAME = "cn.evsario.core.service.ChangeQQServiceImpl";
	
	public static final int WEIXIN_MODDULE = 550;
	public static final String WEIXIN_SERVICE_CLASS_NAME = "cn.evsario.core.service.ChangeWeixinServiceImpl";
	
	public static final int EMAIL_MODDULE = 570;
	public static final String EMAIL_SERVICE_CLASS_NAME = "cn.evsario.core.service.ChangeEmailServiceImpl";
	
	public static final int SEX_MODDULE = 580;
	public static final String SEX_SERVICE_CLASS_NAME = "cn.evsario.core.service.ChangeSexServiceImpl";
	
	public static final int WEATHER_MODULE = 590;
	public static final String WEATHER_SERVICE_CLASS_NAME = "cn.evsario.core.service.WeatherServiceImpl";
	
	public static final int NEWS_MODULE =600;
	public static final String NEWS_SERVICE_CLASS_NAME ="cn.evsario.core.service.NewsServiceImpl";
	
	//轮播图与星级通讯录模块
	public static final int SHARE_ADDRESSLIST_MODULE = 610;
	/**
	 * This constant and the three class-name constants after WEPIS end in _NEW rather than
	 * _CLASS_NAME. Searching by the usual suffix will not find them.
	 */
	public static final String SHARE_ADDRESSLIST_SERVICE_CLASS_NEW = "cn.evsario.core.service.ShareAddresslistServiceImpl";
	
	//平台学习
	public static final int WEPIS = 630;
	public static final String WEPIS_MODULE_SERVICE_CLASS_NEW = "cn.evsario.core.service.WepiServiceImpl";
	
	// 公司页面
		public static final int COMPANY_MODULE = 640;
		public static final String COMPANY_MODULE_SERVICE_CLASS_NEW = "cn.evsario.core.service.CompanyServiceImpl";
		// 行业新闻
		public static final int ENTNEWS_MODULE = 620;
		public static final String ENTNEWS_MODULE_SERVICE_CLASS_NEW = "cn.evsario.core.service.EntNewsServiceImpl";
		//轮播图
		public static int BANNER_MODULE = 510;
		public static final String BANNER_SERVICE_CLASS_NAME = "cn.evsario.core.service.BannerServiceImpl";
}
