/*
 * Sends one feedback entry (the user id, the contact and the content text) as a single POST
 * through ZBaseService. The String reply goes to the callback, and nothing is checked or trimmed
 * before sending.
 */
package com.ag.api;

import android.content.Context;

import com.ag.common.net.ZBaseService;

import java.util.HashMap;
import java.util.Map;

/**
 * The teacher's feedback: "feedback/submit"; the reply's message is the thank-you text.
 */
public class FeedbackApi {

	public static void submit(Context ctx, long userId, String contact, String content,
			ZBaseService.ICallBack<String> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("contact", contact);
		params.put("content", content);
		ZBaseService.post(ctx, "feedback/submit", params, String.class, cb);
	}
}
