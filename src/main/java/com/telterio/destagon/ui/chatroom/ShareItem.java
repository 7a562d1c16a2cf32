package com.telterio.destagon.ui.chatroom;

/**
 * Plain mutable holder. flag starts at 0; the other fields take Java defaults.
 */
public class ShareItem {
	public int kind;
	public String url;
	public long time;
	public String label;
	public int flag = 0;
}
