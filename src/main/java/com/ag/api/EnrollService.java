/*
 * Asks the backend for one page of a school's enrollments and hands the parsed list to the
 * callback. The reply type goes through a TypeToken because a generic List<EnrollInfo> cannot be
 * given as a plain Class.
 */
package com.ag.api;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.EnrollInfo;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The school's enrollments (activities and temporary classes): "enroll/list". Creating, finishing
 * and deleting one are in com.ag.service.EnrollService.
 */
public class EnrollService {

	public static void getEnrollList(Context ctx, long schoolId, long userId, long lastId,
			ZBaseService.ICallBack<List<EnrollInfo>> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("schoolId", schoolId);
		params.put("userId", userId);
		params.put("lastId", lastId);
		ZBaseService.post(ctx, "enroll/list", params, new TypeToken<List<EnrollInfo>>() {}.getType(), cb);
	}
}
