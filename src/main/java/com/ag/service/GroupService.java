/*
 * Builds the members request for one group: only groupId goes into the posted map, and
 * ZBaseService.post decodes the answer as GroupMember for the callback.
 */
package com.ag.service;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.GroupMember;

import java.util.HashMap;
import java.util.Map;

/**
 * The members of a group: "group/members" answers its staff and kids.
 */
public class GroupService {

	public static void getMembers(Context ctx, long groupId, Group group, ZBaseService.ICallBack<GroupMember> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		ZBaseService.post(ctx, "group/members", params, GroupMember.class, cb);
	}
}
