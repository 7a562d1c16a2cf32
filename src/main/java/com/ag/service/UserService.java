/*
 * Request builders for user endpoints. Each method puts its arguments into a fresh map under fixed
 * keys, posts it through ZBaseService to one path, and names the type the answer is decoded into.
 * List answers share USER_LIST, and the two updating calls decode a String. No state is kept
 * between calls apart from that constant.
 */
package com.ag.service;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.User;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User requests besides the login (com.ag.api.UserService): password change, profile change, a
 * kid's parents, search by phone, and users by [id, roleType] pairs.
 */
public class UserService {

	/**
	 * Built once and shared by every list request; the anonymous TypeToken subclass carries
	 * List<User> past erasure.
	 */
	private static final Type USER_LIST = new TypeToken<List<User>>() {}.getType();

	public static void changePassword(Context ctx, String phone, String oldPassword, String newPassword,
			ZBaseService.ICallBack<String> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		ZBaseService.post(ctx, "user/changePassword", params, String.class, cb);
	}

	/**
	 * Sends the fields set in user (the others stay as they are on the server).
	 */
	public static void updateUser(Context ctx, long userId, User user, String extra, int type,
			ZBaseService.ICallBack<String> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("user", user);
		params.put("extra", extra);
		params.put("type", type);
		ZBaseService.post(ctx, "user/update", params, String.class, cb);
	}

	/**
	 * Only the kid id is sent; the answer is decoded with the shared USER_LIST type.
	 */
	public static void loadParents(Context ctx, long kidId, ZBaseService.ICallBack<List<User>> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("kidId", kidId);
		ZBaseService.post(ctx, "user/parents", params, USER_LIST, cb);
	}

	public static void searchUser(Context ctx, String phone, int type, ZBaseService.ICallBack<List<User>> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("type", type);
		ZBaseService.post(ctx, "user/search", params, USER_LIST, cb);
	}

	/**
	 * Each long[] pair is posted as it stands, and its length is not checked here.
	 */
	public static void getUsers(Context ctx, List<long[]> members, ZBaseService.ICallBack<List<User>> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("members", members);
		ZBaseService.post(ctx, "user/list", params, USER_LIST, cb);
	}
}
