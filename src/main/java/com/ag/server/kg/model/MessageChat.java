package com.ag.server.kg.model;

import java.io.Serializable;

public class MessageChat implements Serializable {
	public int _id;
	public long msgId;
	public int status;
	public int contentType;
	public String content;
	public String url;
	public int shareType;
	public int type;
	public int typeSender;
	public int workId;
	public String senderName;
	public long senderId;
	public long group_id;
	public String priGroupId;
	public String receiverIds;
	public int length;
	public long createTime;
	public int unread;

	public MessageChat() {
	}
}
