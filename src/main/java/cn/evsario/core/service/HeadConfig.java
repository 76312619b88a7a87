/*
 * Holds the header values for requests, mostly TYPE and TO pairs per feature in which the TO value
 * is the type number prefixed with S, such as 2003 and S2003. Several features reuse one pair, so
 * many constants carry identical values.
 */
package cn.evsario.core.service;

public class HeadConfig {

	public final static String SI_ACTION = "1";
	/**
	 * SI_SEQ, SI_TIME and SI_TO all hold "A", so the SI group breaks the S-plus-type pattern: its
	 * type is 3002 but its target is "A".
	 */
	public final static String SI_SEQ = "A";
	public final static String SI_TIME = "A";
	public final static String SI_FROM = "u1001";
	public final static String SI_TO = "A";
	public final static String SI_TYPE = "3002";

	public final static String SEARCH_ENT_TYPE = "2003";
	public final static String SEARCH_ENT_TO = "S2003";

	public final static String LOGIN_TO = "S2001";
	public final static String LOGIN_TYPE = "2001";

	/**
	 * FIRST_USE, INFO, UPLOAD and USER_AUTH all repeat LOGIN's 2001 and S2001.
	 */
	public final static String FIRST_USE_TYPE = "2001";
	public final static String FIRST_USE_TO = "S2001";

	public final static String APPLIST_TYPE = "2013";
	public final static String APPLIST_TO = "S2013";

	public final static String APPLY_ENT_TYPE = "2003";
	public final static String APPLY_ENT_TO = "S2003";

	public final static String INFO_TYPE = "2001";
	public final static String INFO_TO = "S2001";

	public final static String COMPANY_TYPE = "2003";
	public final static String COMPANY_TO = "S2003";

	public final static String TASK_TYPE = "2008";
	public final static String TASK_TO = "S2008";

	public final static String TIME_TYPE = "2016";
	public final static String TIME_TO = "S2016";

	public final static String UPLOAD_TYPE = "2001";
	public final static String UPLOAD_TO = "S2001";

	public final static String CLIENTMANAGER_TYPE = "2013";
	public final static String CLIENTMANAGER_TO = "S2013";

	public final static String DOTOGETHER_TYPE = "2023";
	public final static String DOTOGETHER_TO = "S2023";

	public final static String PHONE_MEETING_TYPE = "2012";
	public final static String PHONE_MEETING_TO = "S2012";

	public final static String FEEDBACK_TYPE = "2011";
	public final static String FEEDBACK_TO = "S2011";

	public final static String ANNOUNCEMENT_TYPE = "2011";
	public final static String ANNOUNCEMENT_TO = "S2011";

	public final static String USER_INFORM_TO = "S2011";
	public final static String USER_INFORM_TYPE = "2011";

	public final static String USER_AUTH_TYPE = "2001";

	public final static String USER_AUTH_TO = "S2001";

	public final static String SI_IDENTIFICATION_TO = "S3001";
	public final static String SI_IDENTIFICATION_TYPE = "3001";

	public final static String APPLY_OPERATE_TYPE = "2003";
	public final static String APPLY_OPERATE_TO = "S2003";
	
	/**
	 * Uses the same 3001 and S3001 as SI_IDENTIFICATION.
	 */
	public final static String MERGE_APP_TYPE = "3001";
	public final static String MERGE_APP_TO = "S3001";

	public final static String UPDATE_NOTICE_TYPE = "2003";
	public final static String UPDATE_NOTICE_TO = "S2003";
	
	public final static String TIANYI_TYPE = "2024";
	public final static String TIANYI_TO = "S2024";
	
	/**
	 * Same string as TIANYI_TO; HeadTo2008 and HeadType2008 below likewise repeat TASK_TO and
	 * TASK_TYPE.
	 */
	public final static String S2024="S2024";

	public final static String HeadTo2008 = "S2008";
	public final static String HeadType2008 = "2008";

	/**
	 * These two are not a TYPE and TO pair: neither has an S-prefixed partner in this class.
	 */
	public final static String DOTOGETHER_PUSH_MSG_ACTION = "17";
	public final static String DOTOGETHER_PUSH_MSG = "1004";
	
}
