/*
 * Turns [id, role] member pairs into the sorted "id_role,id_role" receiver-id string and back, and
 * names group chats. build(members) is the only path to the string: the two-member overload only
 * wraps its arguments into pairs, and parse reads the same format, so build and parse round-trip.
 */
package com.telterio.destagon.ui.chatroom;

import android.content.Context;

import com.ag.server.kg.model.Group;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the receiver-id string of a private chat: every member as "id_role", joined with ","
 * in ascending order (by id, then role), so both sides of a chat build the same string. The
 * server parses it to route the chat's messages, and it is the key of LatelyChatDao.findPrigroupId.
 */
public class ChatIdBuilder {

	/**
	 * The one implementation: members are [id, role] pairs. Pairs not of length 2 are skipped.
	 */
	public static String build(List<long[]> members) {
		// Only well-formed pairs are copied, so a null pair or a pair of another length drops out
		// instead of failing, and the caller's list is left in its order.
		List<long[]> sorted = new ArrayList<long[]>();
		for (long[] pair : members) {
			if (pair != null && pair.length == 2) {
				sorted.add(pair);
			}
		}
		// Sorting makes the result independent of input order: [[42,1],[7,2]] and [[7,2],[42,1]]
		// both give "7_2,42_1".
		Collections.sort(sorted, new Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				if (a[0] != b[0]) {
					// Comparing with < rather than returning a long difference avoids narrowing it
					// to an int.
					return a[0] < b[0] ? -1 : 1;
				}
				return a[1] < b[1] ? -1 : (a[1] == b[1] ? 0 : 1);
			}
		});
		StringBuilder sb = new StringBuilder();
		for (long[] pair : sorted) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(pair[0]).append("_").append(pair[1]);
		}
		return sb.toString();
	}

	/**
	 * Argument order does not matter because build sorts, so build(7, 2, 42, 1) and build(42, 1,
	 * 7, 2) give the same key.
	 */
	public static String build(long id, int role, long myId, int myRole) {
		List<long[]> members = new ArrayList<long[]>();
		members.add(new long[] { id, role });
		members.add(new long[] { myId, myRole });
		return build(members);
	}

	/**
	 * The members of a receiver-id string as [id, role] pairs (empty for null).
	 */
	public static List<long[]> parse(String receiverIds) {
		List<long[]> members = new ArrayList<long[]>();
		if (receiverIds != null) {
			// Each item must split on "_" into exactly two parts or it is skipped; a non-numeric
			// part makes Long.parseLong throw NumberFormatException.
			for (String item : receiverIds.split(",")) {
				String[] pair = item.split("_");
				if (pair.length == 2) {
					members.add(new long[] { Long.parseLong(pair[0].trim()), Long.parseLong(pair[1].trim()) });
				}
			}
		}
		return members;
	}

	/**
	 * The title of a group's chat: type 2 gets the activity-group suffix, 0 or 1 the class-group
	 * suffix, other types the plain name (the rule SelectClassFragment applies).
	 */
	public static String buildGroupName(Context context, Group group) {
		if (group.type == 2) {
			return group.name + context.getString(R.string.me_activity_group);
		} else if (group.type == 1 || group.type == 0) {
			return group.name + context.getString(R.string.me_class_group);
		}
		return group.name;
	}
}
