/*
 * A serializable friends-circle post as the list request returns it.
 */
package com.telterio.destagon.ui.friendscircle;

import java.io.Serializable;
import java.util.List;

/**
 * One friends-circle post of a class, as "circle/list" answers it.
 */
public class CirclePost implements Serializable {
	public String authorName;
	public String authorAvatar;
	public String content;
	/**
	 * Milliseconds since the epoch, as the adapter formats it.
	 */
	public long createTime;
	/** file-store keys of the pictures */
	public List<String> pictures;
}
