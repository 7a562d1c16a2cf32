/*
 * Makes two notification calls through ZBaseService. loadNotifications sends userId, lastId and
 * page in a map and parses a List<NotificationMsg> through a TypeToken. releaseNotification skips
 * the map and posts the message object itself as the request body.
 */
package com.ag.api;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.NotificationMsg;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notifications: older ones than lastId ("notification/list") and releasing one to the class
 * ("notification/release", answered with the stored notification).
 */
public class NotificationRequest {

	public static void loadNotifications(Context ctx, long userId, long lastId, long page,
			ZBaseService.ICallBack<List<NotificationMsg>> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("lastId", lastId);
		params.put("page", page);
		ZBaseService.post(ctx, "notification/list", params, new TypeToken<List<NotificationMsg>>() {}.getType(), cb);
	}

	/**
	 * The reply is parsed as a single NotificationMsg, so the callback receives the backend's copy
	 * rather than the msg passed in.
	 */
	public static void releaseNotification(Context ctx, NotificationMsg msg, ZBaseService.ICallBack<NotificationMsg> cb) {
		ZBaseService.post(ctx, "notification/release", msg, NotificationMsg.class, cb);
	}
}
