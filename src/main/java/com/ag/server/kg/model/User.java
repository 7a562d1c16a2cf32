package com.ag.server.kg.model;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
	public long id;
	public String name;
	public String nickName;
	public String avatar;
	public int gender;
	public int roleType;
	public int role;
	public String phoneNumber;
	public String des;
	public List<Group> groupList;
	public long selectGroupId;
	public long birthDate;
	public int relation;
	public int marital;
	public String jobTitle;
	public String section;
	public String company;
	public String education;
	public String familyAddress;
	public String university;
	public String nation;
	public String country;
	public String familyRegister;
	public String workphone;
	public String politicsStatus;
	public boolean isCapacity;
	public String easemobA;
	public String easemobP;

	public User() {
	}

	public static Group getSelectGroup(List<Group> groupList, long id) {
		for (Group g : groupList) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}
}
