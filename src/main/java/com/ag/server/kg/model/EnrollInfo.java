package com.ag.server.kg.model;

import java.io.Serializable;

public class EnrollInfo implements Serializable {
	public long id;
	public long groupId;
	public Group group;
	public String content;
	public int status;
	public long schoolId;
	public String creatorName;

	public EnrollInfo() {
	}
}
