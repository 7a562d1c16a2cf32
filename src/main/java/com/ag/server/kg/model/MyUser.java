package com.ag.server.kg.model;

public class MyUser {
	public User user;

	public MyUser() {
	}
}
