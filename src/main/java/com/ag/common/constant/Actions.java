package com.ag.common.constant;

public class Actions {
	public static final String AUTH_ERROR = "com.ag.action.AUTH_ERROR";
	public static final String ACCOUNT_ERROR = "com.ag.action.ACCOUNT_ERROR";
	public static final String TOKEN_EXPIRED = "com.ag.action.TOKEN_EXPIRED";
	public static final String SESSION_ERROR = "com.ag.action.SESSION_ERROR";
	public static final String WORK_STATUS_CHANGED = "com.ag.action.WORK_STATUS_CHANGED";
	public static final String WORK_COUNT_CHANGED = "com.ag.action.WORK_COUNT_CHANGED";
	public static final String GROUP_LIST_CHANGED = "com.ag.action.GROUP_LIST_CHANGED";
	public static final String UNREAD_MESSAGE_CHANGED = "com.ag.action.UNREAD_MESSAGE_CHANGED";
	public static final String ACTION_DOWNLOAD_RESULT = "com.ag.action.DOWNLOAD_RESULT";
	public static final String NEW_MESSAGE = "com.ag.action.NEW_MESSAGE";
}
