package com.ag.server.kg.model;

import java.util.List;

public class GroupMember {
	public List<User> staffList;
	public List<Kid> kidList;

	public GroupMember() {
	}
}
