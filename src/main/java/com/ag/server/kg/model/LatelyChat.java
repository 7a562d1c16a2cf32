package com.ag.server.kg.model;

public class LatelyChat {
	public int type;
	public String receiverIds;
	public String prigroup_id;
	public long group_id;
	public String groupName;
	public int unread;
	public String lastMessage;
	public long lastTime;

	public LatelyChat() {
	}
}
