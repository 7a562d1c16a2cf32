package com.ag.server.kg.model;

import java.io.Serializable;

public class ServiceDes implements Serializable {
	public int type;
	public int vacationType;
	public String content;
	public long starttime;
	public long endtime;
	public String kid_name;
	public String avator;
	public int gender;

	public ServiceDes() {
	}
}
