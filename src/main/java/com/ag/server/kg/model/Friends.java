package com.ag.server.kg.model;

public class Friends {
	public long friendId;
	public int status;
	public int typeFriend;
	public User friend;

	public Friends() {
	}
}
