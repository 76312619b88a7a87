/*
 * Defines the integer codes that label requests, grouped by feature. Most groups have one large
 * code, a multiple of 10000 between 100000 and 640000, followed by the small operation numbers for
 * that group's actions. Operation numbers repeat freely across groups (1 appears in most of them),
 * so an operation number picks out an action only when paired with its group code. The class has
 * no methods and no instance state, and every declared member is a public static final int that
 * other code reads directly.
 */
package cn.evsario.core.service;

/**
 * Initializers built only from literals and other constants here are compile-time constants. The
 * Java compiler copies their values into every class that reads them, so after changing a number,
 * those classes must be recompiled or they keep the old value.
 */
public class ServiceCodes {
    /**
     * No group header places this value. The number 10 is the only one missing between
     * APP_FREE_ORDER (9) and APP_CATEGORY_REQUEST (11) in the 330000 operation run further down.
     */
    public final static int APP_BY_NO= 10;
    /******************************用户登录*******************************************************/
    //登录业务类型
    public final static int LOING_SERVICE_CODE = 200000;

    //请求登录
    public final static int LOGIN_LOGIN_REQUEST =1;
    //员工登录
    public final static int LOGIN_LOGIN_REQUEST_STAFF =19;
    //员工登录校验
    public final static int LOGIN_LOGIN_VERIFY_STAFF=20;

    //查询用户所属机构
    public final static int LOGIN_GET_USER_COMPANY_ALL=28;
    //游客登录
    public final static int LOGIN_LOGIN_TOURIST =27;
    /*******************************注册**********************************************************/
    //注册MODULE业务类型
    public final static int REGISTER_SERVICE_CODE = 210000;

    //注册提交
    public final static int REGISTER_COMMIT = 1;
    //校验手机号
    public final static int REGISTER_CHECK_PHONE = 2;
    /*******************************验证码**********************************************************/
    //验证码业务类型
    public final static int VERITY_CODE_SERVICE_CODE = 220000;

    //验证码请求
    public final static int VERITY_CODE_REQUEST =1;
    //验证码校验
    public final static int VERITY_CODE_CHECK_AUTOCODE =2;


    //用户申请类型
    public final static int USER_APPLY_TYPE =2;

    /*******************************忘记密码*********************************************************/
    //忘记密码业务类型
    public final static int FORGOTPWD_SERVICE_CODE = 230000;

    //输入手机验证
    public final static int FORGOTPWD_PHONE_CHECK =1;
    //密码修改
    public final static int FORGOTPWD_PWD_UPDATE =2;
    /*******************************特权申请模块*********************************************************/

    //特权申请模块业务类型
    public final static int PRIVILEGE_SERVICE_CODE = 240000;

    //提交特权申请
    public final static int PRIVILEGE_REQUEST =1;

    //查询申请流程
    public final static int PRIVILEGE_QUERY =2;

    /*******************************用户，个人模块*********************************************************/
    //用户模块业务类型
    public final static int USER_INFO_SERVICE_CODE = 250000;
    //业务代码
    public final static int USER_INFO_DETAIL_CODE = 1;
    //用户详情请求
    public final static int USER_INFO_REQUEST =USER_INFO_DETAIL_CODE;

    //用户基本信息查询
    public final static int USER_INFO_QUERY =2;

    //修改用户基本信息
    public final static int USER_INFO_UPDATE_INFO =3;

    /*******************************智慧校园团队*********************************************************/
    //智慧校园团队业务类型
    public final static int WEPI_TEAM_SERVICE_CODE = 300000;

    //团队资料查询
    public final static int WEPI_TEAM_DATA_QUERY =1;

    /*****************************意见反馈*********************************************************************/
    //意见反馈业务类型
    public final static int FEEDBACK_SERVICE_CODE = 310000;

    //业务代码
    public final static int FEEDBACK_COMMIT =1;


/*****************************基本功能更新***************************************************************/
    //基本功能更新业务类型
    public final static int APP_LIST_SERVICE_CODE = 330000;

    //获取列表
    public final static int APP_LIST_GETLIST =1;

    //体验登录服务
    public final static int APP_LIST_EXPE_LOGIN =2;


    //体验登出
    public final static int APP_LIST_EXPE_LOGINOUT =3;

    //体验下单
    public final static int APP_LIST_EXPE_DOWNDUI =4;

    //热门应用
    public final static int APP_LIST_HOTAPP =5;

    //退出体验账号登录
    public final static int APP_LIST_EXPE_EXPACCOUNT_LOGINOUT =6;

    //推广应用列表
    public final static int APP_LIST_PROMOTE =7;

    //提交试用申请
    public final static int APP_TRIAL_APPLY =8;

    //免费订购
    public final static int APP_FREE_ORDER =9;

    //应用分类请求
    public final static int APP_CATEGORY_REQUEST =11;

    //应用模糊搜索
    public final static int APP_FUZZY_SEARCH =12;

    /*****************************版本信息***************************************************************/
    //版本信息更新业务类型
    public final static int VERSION_INFO_SERVICE_CODE = 320000;

    //获取版本信息
    public final static int VERIOSN_INFO_REQUEST =1;



    /**************************联系人模块*******************************************************************/
    public final static int CONTACT_SERVICE_CODE = 260000;

    //从本地数据库获取联系人
    public final static int CONTACT_GET_LOCAL_FROM_MY_DB =1;

    //添加并读取本地联系人
    public final static int CONTACT_ADD_LOCAL_CONTACT_AND_READ =2;

    //获取私有常用联系人
    public final static int CONTACT_GET_CONST_USER =3;
    //删除私有常用联系人
    public final static int CONTACT_DELETE_CONST_USER =5;
    //增加私有常用联系人
    public final static int CONTACT_ADD_CONST_USER =4;
    //检查此环信用户是否可以加为常用联系人
    public final static int CONTACT_CHECK_IS_CONST_USER =6;
    //从服务器获取企业信息
    public final static int CONTACT_ENT_INFORM=7;
    //保存从服务器获取的企业信息
    public final static int CONTACT_ENT_ADD_INFORM=8;

    //拉取推荐联系人
    public final static int CONTACT_GET_RECOMAND_USER=9;
    //向服务器添加本地联系人
    public final static int CONTACT_ADD_LOCAL_CONTACT=10;
    //拉取各个部门人员接口(暂时不用环信解析接口)
    public final static int CONTACT_GET_ENT_DEP_COUNT=11;
    //第一次拉取个人所在的公司的信息
    public final static int CONTACT_FIRST_IN_CONTACT=12;
    //自己的私有常用联系人组成的逻辑
    public final static int CONTACT_CONST_CONTACT_LOGIC=13;
    //公司通讯录逻辑
    public final static int CONTACT_COMPANY_LOGIC=14;
    //组织机构逻辑
    public final static int CONTACT_ORG_LOGIC=15;
    //选择组织逻辑
    public final static int CONTACT_SELECT_ORG_LOGIC=16;
    //选人逻辑
    public final static int CONTACT_SELECT_USER_LOGIC=17;
    //返回上一层级
    public final static int CONTACT_SELECT_PRE_ORG=18;
    //进入通讯录
    public final static int CONTACT_ENTRY_CONTACT=19;
    //查找员工ID
    public final static int CONTACT_QUERY_USER_POS=20;
    //查找企业信息,根据企业名称
    public final static int CONTACT_SEARCH_ENT=21;
    //增加企业
    public final static int CONTACT_ADD_ENT=22;
    //根据人员的ID去服务器请求个人的相关信息
    public final static int CONTACT_REQUEST_ENT_INFO_BUY_USER=23;
    //根据其他信息查询人员，如手机号等去请求服务器
    public final static int CONTACT_SEARCH_USER=24;
    //检测是否已经存在了一个公司
    public final static int CONTACT_CHECK_USER_COM=25;
    //由另一个用户进入，将另一个用户个人的信息补充完整
    public final static int CONTACT_ADDITION_UPDATE=27;

    //选择企业全部人员
    public final static int CONTACT_SELECT_ALL_ENT_USER=26;
    //修改企业名称
    public final static int CONTACT_CHANGE_COMPAY=29;
    //退出公司
    public final static int CONTACT_EXIT_COMPANY=28;
    //获取权限列表
    public final static int CONTACT_GET_PERMISSION=30;
    //选择组织子节点
    public final static int SELECT_ORG_FUN_CHILD_NODE=31;


    /**************************后置的操作****************************************************************/
    //后置通知服务
    public final static int POP_CONTACT_SERVICE_CODE = 270000;

    //完成通知工作
    public final static int NOTICE_JOIN_COMPANY =2;

    //完成通知工作
    public final static int NOTICE_REMOVER_COMPANY =3;

    //完成通知工作
    public final static int NOTICE_COMPANY_JOIN =1;
    //公司更改信息，通讯录增加的操作
    public final static int NOTICE_CONTACTS_UPDATA =4;

    /******************************通知*********************************************************/
    //通知业务类型
    public final static int NOTICE_SERVICE_CODE = 290000;

    //新建公告请求
    public final static int ANNOUNCEMENT_NEW_REQUEST =1;

    /**
     * This group code of 500000 is declared between the notice group and the announcement group,
     * and its two operations follow on the next lines.
     */
    public final static int MAIL189_SERVICE_CODE = 500000;
    /**
     * The values 1 and 2 here are the same as operation values in other groups, and only the
     * 500000 group code tells them apart.
     */
    public final static int MAIL189_CREATE = 1;
    public final static int MAIL189_INBOX = 2;
    /**
     * The only operation for this group is EMAIL_UPDATE, with value 1, declared much further down
     * beside the sex group, so the pairing is by value and not by position.
     */
    public final static int EMAIL_SERVICE_CODE = 570000;



    //公告业务类型
    public final static int ANNOUNCEMENT_SERVICE_CODE = 280000;
    //分页请求列表
    public final static int ANNOUNCEMENT_REQUEST =2;
    //保存清单
    public final static int ANNOUNCEMENT_SAVE =3;
    //查询清单
    public final static int ANNOUNCEMENT_QUERY =4;

    //发布清单
    public final static int ANNOUNCEMENT_PUBLISH =5;

    //天翼模块
    public final static int TIANYI_OPERATION_CODE=480000;
    /**
     * These are the two operations of the 480000 group declared just above, numbered 1 and 2.
     */
    public final static int TIANYI_GET_TOKEN_IMSI=1;
    public final static int TIANYI_GET_TOKEN_NAME=2;

    //主页业务操作
    public final static int HOMEPAGE_OPERATION_CODE=490000;
    /**
     * The value 99 is also used by FREE_WIFI_SEARCH_INSITITUTE_LOGIN, so the 490000 group code is
     * what separates the two.
     */
    public final static int HOME_META_QUERY=99;
    //轮播业务类型
    public final static int BANNER_SERVICE_CODE = ModuleDefine.BANNER_MODULE*1000;
    //获取轮播
    public final static int BANNER_GET =1;


    //获取首页轮播信息
    public final static int WEPIS_MAIN=630000;
    /**
     * The operations of group 630000 start at 20 rather than 1 and run 20, 21, 22.
     */
    public final static int WEPIS_GETMAIN=20;
    public final static int WEPIS_GET_ACTIVITY=21;
    public final static int WEPIS_GET_PRESENT=22;

    //协同待办业务类型
    public final static int DOTOGETHER_ANNOUNCEMENT_SERVICE_CODE = 470000;
    //新建待办
    public final static int DOTOGETHER_NEW =1;
    //请求待办
    public final static int DOTOGETHER_QUERY =2;
    /**
     * This constant is declared out of numeric order, between 2 and 3. Across the group, each
     * value from 1 to 6 is still used exactly once.
     */
    public final static int DOTOGETHER_QUERY_1 =4;
    //处理待办
    public final static int DOTOGETHER_PROCESS =3;
    //回复评论
    public final static int DOTOGETHER_POST_COMMENT =5;
    //标记为已读
    public final static int DOTOGETHER_MARK_READ =6;


    //新闻业务类型
    public final static int NEWS_CODE = 600000;
    //新闻列表接口
    public final static int NEWS_LIST_CODE =5;


    //企业新闻业务类型
    public final static int ENTNEWS_CODE = 620000;
    //新闻首页接口
    public final static int LOAD_ENTNEWS_TITLE =1;
    //新闻列表接口
    public final static int LOAD_ENTNEWS_TITLE_NEWS =2;

    //企业资讯业务类型
    public final static int COMPANY_NEWS_SERVICE_CODE = 340000;
    /**
     * The operations of group 340000 are numbered consecutively from 1 to 5 with no gaps.
     */
    public final static int COMPANY_NEWS_RECOM_REQUEST = 1;
    public final static int COMPANY_NEWS_SEARCH_REQUEST = 2;
    public final static int COMPANY_NEWS_MY_REQUEST = 3;
    public final static int COMPANY_NEWS_DETIAL = 4;
    public final static int COMPANY_NEWS_EDITOR = 5;

    //机构业务类型
    public final static int COMPANY_CODE = 640000;
    /**
     * The operations of group 640000 are not consecutive: 40, then 57 and 58.
     */
    public final static int COMPANY_CODE_EXIT = 40;
    public final static int COMPANY_CODE_JOIN = 57;
    public final static int COMPANY_CODE_CREATE = 58;

    /**
     * This run of NEW_TASK values has no group code of its own. Its values 11 to 19 do not overlap
     * the 40, 57 and 58 declared just above.
     */
    public final static int NEW_TASK_CREATE = 11;

    /**
     * The value 12 sits between create (11) and list (13) in the NEW_TASK run.
     */
    public final static int NEW_TASK_PROCESS = 12;

    /**
     * The value 13 is followed by 14 to 19 below, and no value in the run is repeated.
     */
    public final static int NEW_TASK_GET_LIST = 13;

    //获取详情
    public final static int NEW_TASK_GET_DETAILS = 14;

    //回复待办
    public final static int NEW_TASK_REPLY = 15;

    //标记已读
    public final static int NEW_TASK_MASK_READ = 16;


    //创建清单
    public final static int NEW_TASK_CATALOG_CREATE = 17;

    //删除清单
    public final static int NEW_TASK_CATALOG_DELETE = 18;

    //清单汇总
    public final static int NEW_TASK_CATALOG_LIST = 19;


    /**
     * The TASK operations listed below belong with this 460000 code, and they are numbered 1 to 5.
     */
    public final static int TASK_OPERATION_CODE = 460000;
    //分页获取任务列表
    public final static int TASK_PAGINATION = 1;

    //查询任务详情
    public final static int TASK_QUERY_DETAILS = 2;

    /**
     * This holds 3, the same int as TASK_CHANGE_STATUS below, so code that receives only the
     * number cannot tell which of the two names was used.
     */
    public final static int TASK_COMPELETION = 3;

    /**
     * Unlike the operation numbers around it, this is a full value. The compiler folds 430000 + 2
     * into the constant 430002, which sits next to SI_ADDMEMO (430001) in the 430000 range rather
     * than under 460000.
     */
    public final static int SI_VAL_HTML5_NATIVEAPP = 430000 + 2;

    /**
     * This equals TASK_COMPELETION above, and both are 3.
     */
    public final static int TASK_CHANGE_STATUS = 3;

    /**
     * The value 4 continues the TASK run after the repeated 3.
     */
    public final static int TASK_CREATION = 4;

    //同步内部任务
    public final static int TASK_SYNC_REMOTE = 5;

    //快捷方式模块
    public final static int SHORTCUT_SERVICE_CODE = 440000;
    /**
     * This is the only operation declared for group 440000.
     */
    public final static int SHORTCUT_GETSHORTCUTLIST = 1;

    /**短信模块**/
    public final static int SMS_SERVICE_CODE = 530000;
    /**
     * The SMS operations are numbered 1 to 3. INVITE_SMS_SEND continues the sequence at 4 below
     * the separator line.
     */
    public final static int SMS_SEND = 1;
    public final static int SMS_LIST = 2;
    public final static int SMS_DELETE = 3;

    /***********************************************************/
    //邀请短信
    public final static int INVITE_SMS_SEND = 4;
    //调查问卷
    public final static int SURVEY_SERVICE_CODE = 520000;
    //查询
    public final static int SURVEY_QUERY = 1;
    //按ID查询
    public final static int SURVEY_QUERY_ID = 2;
    //提交问卷
    public final static int SURVEY_SUBMIT = 3;

    /***********************************************************/
    //免费WiFi模块
    public final static int FREE_WIFI_CODE = 540000;
    //用户登陆
    public final static int FREE_WIFI_ONLINE = 1;
    /**
     * This second online operation uses 30, above every other value in the 540000 group except the
     * 99 used by FREE_WIFI_SEARCH_INSITITUTE_LOGIN.
     */
    public final static int FREE_WIFI_ONLINE2 = 30;
    //用户登出
    public final static int FREE_WIFI_OFFLINE = 2;
    //用户认证
    public final static int FREE_WIFI_AUTH = 3;
    //用户探测
    public final static int FREE_WIFI_DETECT_ACCESS = 4;
    //校验是否需要交费
    public final static int FREE_WIFI_USER_PAY_CONFIRM = 5;
    //购买时长
    public final static int FREE_WIFI_BUY_DURATION_CARD = 6;
    //日志上报
    public final static int FREE_WIFI_LOGGER = 7;
    //收费界面的获取SSID
    public final static int FREE_WIFI_SSID_FETCH = 25;
    //智能认证
    public final static int FREE_WIFI_SMART_AUTH = 26;
    //搜索机构密码验证
    public final static int FREE_WIFI_SEARCH_INSITITUTE_PWD_MOD = 29;
    //搜索机构登录
    public final static int FREE_WIFI_SEARCH_INSITITUTE_LOGIN = 99;


    /**********************************系统事件上传****************************/
    //添加备忘录事件
    public final static int SI_ADDMEMO=430001;

    /*******************************电子档案***************************************************************/

    //电子档案列表
    public final static int LOAD_SHARE_COMPANY = 1;

    //电子档案机构
    public final static int LOAD_SHARE_COMPANY_ORG = 2;

    //电子档案机构人员
    public final static int LOAD_SHARE_COMPANY_ORG_USER= 3;

    //电子档案搜索人员
    public final static int LOAD_SHARE_SEARCH_USER= 4;

    /*******************************NEWS_TASK***************************************************************/
    public final static int  LOAD_LOCATION_DB=1;

     /********************************退出登录***************************************************************/
    //退出登录
    public final static int OUT_LONGIN_CODE=420000;
    /**
     * This is the only operation for group 420000.
     */
    public final static int OUT_LOGIN = 1;


    /********************************共享通讯录***************************************************************/
    //共享通讯录
    public final static int SHARE_ADDRESSLIST_CODE=610000;


    /********************************备忘录***************************************************************/
    //保存备忘录
    public final static int ADD_MEMO_CODE=380000;
    /**
     * Each memo action has its own group code (380000 add, 390000 update, 400000 delete, 450000
     * load), and each uses operation 1, so the group code alone distinguishes them.
     */
    public final static int ADD_MEMO = 1;
    //更新备忘录
    public final static int UPDATE_MEMO_CODE=390000;
    /**
     * Operation 1 here is under 390000, and the same number also serves add, delete and load in
     * their own groups.
     */
    public final static int UPDATE_MEMO = 1;
    //删除备忘录
    public final static int DELETE_MEMO_CODE=400000;
    /**
     * This value is paired with the 400000 group code declared just above.
     */
    public final static int DELETE_MEMO = 1;
    //加载备忘录
    public final static int LOAD_MEMO_CODE=450000;
    /**
     * The load group code, 450000, is out of sequence with the other memo codes, which run 380000
     * to 400000.
     */
    public final static int LOAD_MEMO = 1;

    /********************************个人基本信息***************************************************************/
    //修改密码
    public final static int USER_INFO_CODE=350000;
    /**
     * This password operation belongs to group 350000. That group is separate from
     * USER_INFO_SERVICE_CODE (250000) and from USER_UPDATE_PASSWORD_CODE (370000), and the latter
     * has no operation declared for it.
     */
    public final static int USER_UPDAE_PASSWORD = 1;
    //修改个人信息昵称
    public final static int USER_UPDATE_CHANGNICKNAME_CODE=360000;
    /**
     * This is the only operation in group 360000.
     */
    public final static int USER_UPDATE_CHANGNICKNAME = 1;
    //添加文件上传图片
    public final static int FILE_UPLOAD = 410000;
    /**
     * This is operation 1 of the 410000 upload group.
     */
    public final static int FILE_UPLOAD_REUQSET = 1;
    /********************************修改密码***************************************************************/
    //修改密码
    public final static int USER_UPDATE_PASSWORD_CODE=370000;


    /**************************************消息推送****************************************************************/
    //消息推送
    public final static int PUSHMESSAGE_MODULE= 100000;

    /***********************天气查询*************************************/
    //天气模块
    public final static int WEATHER_CODE= 590000;
    /**
     * The weather operations start at 5 and 6, with no lower values declared in group 590000.
     */
    public final static int WEATHER_QUERY_CITY = 5;//常住地查询
    public final static int WEATHER_QUERY_INFO = 6;//信息查询

    /***********************性别更新模块*************************************/
    //性别模块
    public final static int SEX_SERVICE_CODE= 580000;
    /**
     * This is the only operation declared for group 580000.
     */
    public final static int SEX_UPDATE = 1;//性别更新

    /*******************************邮箱更新模块************************************************************************/
    public final static int EMAIL_UPDATE = 1;//邮箱更新

    /*******************************天翼微信更新模块************************************************************************/
    //微信模块
    public final static int WEIXIN_SERVICE_CODE= 550000;
    /**
     * This group code is the same number as QQ_SERVICE_CODE below (550000), and both groups use
     * operation 1.
     */
    public final static int WEIXIN_UPDATE = 1;//微信更新

    //天翼QQ更新模块
    public final static int QQ_SERVICE_CODE= 550000;
    /**
     * Since both the group code and the operation equal the WEIXIN pair (550000 and 1), a receiver
     * given only these numbers gets the same pair for either name.
     */
    public final static int QQ_UPDATE = 1;//QQ更新
}
