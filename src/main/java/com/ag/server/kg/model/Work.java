package com.ag.server.kg.model;

import java.io.Serializable;

public class Work implements Serializable {
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAIL = 2;
	// 3 = being sent (SelectClassFragment writes the literal for a share it is about to send)
	public static final int STATUS_ING = 3;
	public static final int TYPE_ATTENDANCE = 1;
	public static final int TYPE_HOMECONTACTS = 2;
	public static final int TYPE_SHARE_LOCAL = 3;

	public int id;
	public int status;
	public int type;
	public long createTime;
	public String desc;
	public String requestParam;
	public long groupId;
	public String msgIds;

	public Work() {
	}
}
