package com.telterio.destagon.ui.chatroom;

/**
 * One member tile of a chat: the member's id, roleType, avatar, display name and gender. gender
 * starts at 0; the other fields take Java defaults.
 */
public class ShareItem {
	public int roleType;
	public String avatar;
	public long id;
	public String name;
	public int gender = 0;
}
