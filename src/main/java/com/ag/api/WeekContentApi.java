/*
 * Reads and writes one class's week content through ZBaseService. Both calls send groupId and
 * kind, so a plan and a recipe of the same class stay apart, and both parse the reply as one
 * WeekContent.
 */
package com.ag.api;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.WeekContent;

import java.util.HashMap;
import java.util.Map;

/**
 * A class's week plan (kind 0) or recipe (kind 1): "week/get" the one covering time (2024 when
 * none), "week/release" stores one for [startTime, endTime].
 */
public class WeekContentApi {

	public static void getWeekContent(Context ctx, long groupId, long time, int kind,
			ZBaseService.ICallBack<WeekContent> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.put("time", time);
		params.put("kind", kind);
		ZBaseService.post(ctx, "week/get", params, WeekContent.class, cb);
	}

	/**
	 * Unlike getWeekContent, which sends a single time, this sends both bounds of the range plus
	 * the content as one String.
	 */
	public static void releaseWeekContent(Context ctx, long groupId, long startTime, long endTime, int kind,
			String content, ZBaseService.ICallBack<WeekContent> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("kind", kind);
		params.put("content", content);
		ZBaseService.post(ctx, "week/release", params, WeekContent.class, cb);
	}
}
