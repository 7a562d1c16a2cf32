package com.ag.server.kg.model;

public class Attendance {
	public int mark;
	public long userId;
	public long createrId;
	public int userType;
	public long recordTime;
	public long groups_id;
	public String groupsName;
	public String userName;

	public Attendance() {
	}
}
