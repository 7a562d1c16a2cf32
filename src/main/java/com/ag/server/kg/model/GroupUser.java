package com.ag.server.kg.model;

import java.util.List;

public class GroupUser {
	public List<User> userList;
	public List<Kid> kidList;

	public GroupUser() {
	}
}
