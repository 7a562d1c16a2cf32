package com.ag.server.kg.model;

import java.io.Serializable;

public class Group implements Serializable {
	public long id;
	public String name;
	public int type;
	public int schoolType;
	public long schoolId;
	public String des;
	public int createrType;
	public long createrId;
	public long mainTeacherId;
	public long startDate;

	public Group() {
	}
}
