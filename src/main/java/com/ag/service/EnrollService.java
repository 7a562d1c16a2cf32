package com.ag.service;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.EnrollInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Creating an enrollment with its new group ("enroll/create", answered with the stored enrollment),
 * finishing one ("enroll/update" with id and status) and deleting one with its group
 * ("enroll/delete"). The list is com.ag.api.EnrollService.
 */
public class EnrollService {

	public static void createEnroll(Context ctx, EnrollInfo info, ZBaseService.ICallBack<EnrollInfo> cb) {
		ZBaseService.post(ctx, "enroll/create", info, EnrollInfo.class, cb);
	}

	public static void updateEnroll(Context ctx, EnrollInfo info, ZBaseService.ICallBack<String> cb) {
		ZBaseService.post(ctx, "enroll/update", info, String.class, cb);
	}

	public static void deleteEnroll(Context ctx, long groupId, long id, ZBaseService.ICallBack<String> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.put("id", id);
		ZBaseService.post(ctx, "enroll/delete", params, String.class, cb);
	}
}
