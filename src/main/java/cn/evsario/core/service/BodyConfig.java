/*
 * Holds the string action codes sent in request bodies, grouped by feature under comment headings.
 * The values are small numeric strings reused across groups, so a value alone does not identify an
 * action; it has meaning only together with the service it is sent to.
 */
package cn.evsario.core.service;

public class BodyConfig {
	/**
	 * Equal to AUTHCODE_ACTION, UTF_8, CLIENTMANAGER_ACTION, DOTOGETHER_NEW_ACTION and the other
	 * constants valued "1"; a switch over these strings cannot separate them.
	 */
	public final static String SI_ACTION = "1";
	public final static String AUTHCODE_ACTION = "1";// 请求查询验证码
	public final static String CHECKPHONCODE_ACTION = "2";// 验证验证码请求
	/**
	 * USER_REG and AUTH_REGISTER below are both "3", and their comments give them the same
	 * registration meaning.
	 */
	public final static String USER_REG = "3";// 注册
	public final static String LOGIN_ACTION = "5";
	public final static String UPLOAD_TOKEN = "12";//上传token
	public final static String INVITE_SMS_SEND = "8";//邀请好友发送信息
	public final static String UTF_8 = "1"; // utf-8请求方式
	public final static String AUTH_EXPEACCOUNT_LOGOUT = "16";//取消自动创建并且登录的EA账户服务 

	public final static String APPLIST_ACTION = "2";// 我的应用列表
	public final static String CLIENTMANAGER_ACTION = "1";// 客户经理
	public final static String HOT_APPLIST_ACTION = "3";// 热门应用
	/**
	 * Its value "7" is also AUTH_VAL_MOBILE's.
	 */
	public final static String CHECKPHONEREG_ACTION = "7";	//回话恢复/心跳
	
	public final static String DOTOGETHER_NEW_ACTION = "1";// 创建待办事项
	public final static String DOTOGETHER_QUERY_ACTION = "2";
	public final static String DOTOGETHER_PROCESS_ACTION = "3";// 审核加入
	public final static String DOTOGETHER_ADD_COMMENT_ACTION="4";//待办事项评论接口
	public final static String DOTOGETHER_MARK_READ="6";//待办事项未读状态列表初始化标志位接口
	
	

	public final static String TASK_UPDATE_ACTION = "2";
	
//	你的工作计划 
	public final static String TIME_ADD_MOME="1";//	添加工作备忘信息
	public final static String TIME_DEL_BYID="2";//	删除工作备忘信息
	public final static String TIME_MODIFY_MOME="3";//	修改工作备忘信息
	public final static String TIME_QUERY_BYID="4";//按条件查询工作备忘信息
	public final static String TIME_QUERY_BYDATE="5";//按日期查询工作备忘信息
	
//	手机自动会议
	public final static String PHONE_MEETING_ACTION="2";
	
//	公告
	public final static String ANNOUNCEMENT_ACTION = "6";
	public final static String ANNOUNCEMENT_PUBLISH_ACTION = "7";
	public final static String ANNOUNCEMENT_GETLATEST_ACTION="8";
//	版本反馈
	public final static String FEEDBACK_ACTION = "5";
	public final static String SEND_SMS="4";//查询短信口令
	public final static String SEND_LIST="5";//发送列表
	public final static String SEND_DELETE="6";//删除发送列表
//	身份认证
	public final static String SI_IDENTIFICATION="2";  
	public final static String APPLY_OPERATE_ACTION = "24";// 文本接口
	public final static String UPDATE_NOTICE = "23";
	public final static String APPLY_DEP_AND_ENT = "25";
	public final static String APPLY_ENT = "14";
	
	
	public final static String GET_MY_INMFORM="1";
	/**
	 * Shares "13" with USER_PURVIEW.
	 */
	public final static String GET_SEARCH_LST="13"; 
	
	public final static String FIRST_USE_ACTION="18";//第一次使用微应用
	/**
	 * AUTH_MODIFY_USERINFO_ACTION and AUTH_VAL_CODE are both "2", as are MYINFO_UPDATE_INFO and
	 * CHECKPHONCODE_ACTION, although their comments describe different operations.
	 */
	public final static String AUTH_MODIFY_USERINFO_ACTION="2";//根据新用户id更新用户信息
	public final static String AUTH_MODIFY_PWD_ACTION="11";//修改密码
	/**
	 * AUTH_LOGOUT's "6" equals ANNOUNCEMENT_ACTION, SEND_DELETE and DOTOGETHER_MARK_READ.
	 */
	public final static String AUTH_LOGOUT="6";//注销
	public final static String AUTH_REGISTER="3";//注册
	public final static String AUTH_SEND_VALCODE="1";//发送注册码
	public final static String AUTH_VAL_CODE="2";//校验注册码
	public final static String AUTH_SETPSW="4";//设置密码
	/**
	 * Shares "26" with FREE_WIFI_SEND_TOKEN_ACTION.
	 */
	public final static String UPDATE_EMP_DEP="26";
	public final static String AUTH_VAL_MOBILE = "7";
	
	// 问卷调查
	public final static String SURVEY_QUERY_DETAIL = "8";
	public final static String SURVEY_SUBMIT = "9";
	
	public final static String LOADUSERINFO_ACTION = "1";//获取用户信息
	public final static String MYINFO_UPDATE_INFO = "2";
	public final static String EXPERIENCE_LOGIN_ACTION = "15";//体验用户登陆
	
//	查询企业有权限的功能列表
	public final static String USER_PURVIEW="13";
	
	public final static String YELLOW_PAGE_BY_NAME_ACTION="28";//根据名称搜索黄页(公共号)任务
	public final static String YELLOW_PAGE_BY_ID_ACTION="29";//根据id搜索相关任务
	public final static String YELLOW_PAGE_MINE_ACTION="30";//我的黄页接口
	public final static String YELLOW_PAGE_MODIFY="31";
	public final static String YELLOW_PAGE_RECOM_ACTION="32";
	
//	免费WiFi上网接口
	public final static String FREE_WIFI_ONLINE_ACTION = "21";// 文本接口
	public final static String FREE_WIFI_OFFLINE_ACTION = "22";// 文本接口
	/**
	 * The second online code is "30", the same string as YELLOW_PAGE_MINE_ACTION;
	 * FREE_WIFI_LOGGER_ACTION likewise equals YELLOW_PAGE_MODIFY at "31".
	 */
	public final static String FREE_WIFI_ONLINE_ACTION2 = "30";// 文本接口
	
	public final static String FREE_WIFI_SEND_TOKEN_ACTION = "26";// 上传tokenId
	public final static String FREE_WIFI_LOGGER_ACTION = "31";// wifi日志上报发送接口
	
	
	
//	天翼认证接口
	public final static String TIANYI_TOKEN_NAME="1";
	public final static String TIANYI_TOKEN_IMSI="2";
	
//	分享通讯录接口
	public final static String SHARE_CONTACTS_ORG_ACTION="10";//获取共享通讯录组织结构树
	/**
	 * The "10" above and "50" to "52" here are values that no other constant in this class uses.
	 */
	public final static String SHARE_CONTACTS_ACTION="50";//共享通讯录管理员权限操作接口
	public final static String SHARE_CONTACTS_USER_ACTION = "51";//企业用户校验接口
	public final static String SHARE_CONTACTS_SEARCH_USER_ACTION = "52";//获取共享通讯录企业用户接口
}
