package com.ag.service;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.Friends;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends: "friend/list" the user's friends and requests; "friend/add" answers data "0" (now
 * friends) or "1" (request waiting); "friend/delete".
 */
public class FriendService {

	public static void getFriends(Context ctx, long userId, ZBaseService.ICallBack<List<Friends>> cb) {
		ZBaseService.post(ctx, "friend/list", Collections.singletonMap("userId", userId), new TypeToken<List<Friends>>() {}.getType(), cb);
	}

	public static void addFriend(Context ctx, long userId, long friendId, int roleType, ZBaseService.ICallBack<String> cb) {
		ZBaseService.post(ctx, "friend/add", params(userId, friendId, roleType), String.class, cb);
	}

	public static void deleteFriend(Context ctx, long userId, long friendId, int roleType, ZBaseService.ICallBack<String> cb) {
		ZBaseService.post(ctx, "friend/delete", params(userId, friendId, roleType), String.class, cb);
	}

	private static Map<String, Object> params(long userId, long friendId, int roleType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("friendId", friendId);
		params.put("roleType", roleType);
		return params;
	}
}
