/*
 * Requests one page of a class's kids for the given day and delivers the parsed List<Kid> to the
 * callback. The TypeToken carries the generic element type, which a plain Class cannot express.
 */
package com.ag.api;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.Kid;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kids of a class with that day's attendance mark and services: "kid/list" {groupId, day
 * (the day's start), page}.
 */
public class KidService {

	public static void getKids(Context ctx, long groupId, long day, long page, ZBaseService.ICallBack<List<Kid>> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.put("day", day);
		params.put("page", page);
		ZBaseService.post(ctx, "kid/list", params, new TypeToken<List<Kid>>() {}.getType(), cb);
	}
}
