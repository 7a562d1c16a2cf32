/*
 * Builds the service-list request from a class id, a day and a service type, then posts it through
 * ZBaseService, which decodes the answer as a list of ServiceDes for the callback.
 */
package com.ag.service;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.ServiceDes;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class's services of one type on one day (1 attention, 2 leave, 3 school bus, 4 delay):
 * "service/list", 2025 when there are none.
 */
public class ServiceDesService {

	public static void loadServices(Context ctx, long groupId, long day, int type,
			ZBaseService.ICallBack<List<ServiceDes>> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.put("day", day);
		params.put("type", type);
		// The anonymous TypeToken subclass keeps the generic List<ServiceDes> type, which a plain
		// class literal would lose to erasure.
		ZBaseService.post(ctx, "service/list", params, new TypeToken<List<ServiceDes>>() {}.getType(), cb);
	}
}
