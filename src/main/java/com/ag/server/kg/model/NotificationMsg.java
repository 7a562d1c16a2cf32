package com.ag.server.kg.model;

import java.io.Serializable;

public class NotificationMsg implements Serializable {
	public long id;
	public String title;
	public String content;
	public String senderName;
	public long createTime;
	public int notificationType;
	public int type;
	public long schoolId;
	public long createrId;
	public long receiverId;

	public NotificationMsg() {
	}
}
