/*
 * Sends the phone, device id and password to user/login and passes the parsed User to the
 * callback. Nothing here reads the X-Token header or stores the user or token.
 */
package com.ag.api;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The login: "user/login" answers the User with its groups and sends the session token in the
 * X-Token header. The other user requests are in com.ag.service.UserService.
 */
public class UserService {

	public static void login(Context ctx, String phone, String deviceId, String password, ZBaseService.ICallBack<User> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("deviceId", deviceId);
		params.put("password", password);
		ZBaseService.post(ctx, "user/login", params, User.class, cb);
	}
}
