package com.ag.server.kg.model;

import java.io.Serializable;
import java.util.List;

public class Kid implements Serializable {
	public long id;
	public String name;
	public String nickName;
	public String bloodType;
	public String country;
	public String nation;
	public String idCard;
	public String phoneNumber;
	public String contactPhone;
	public String address;
	public String allergyHistory;
	public long birthDate;
	public long enrollTime;
	public int gender;
	public String avatar;
	public String des;
	public List<ServiceDes> serviceDesList;
	public int mark;
	public int lastMark;
	public long lastSendTime;
	public long mainParentId;

	public Kid() {
	}
}
