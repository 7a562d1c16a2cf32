/*
 * Builds the upload request for a list of attendance records and sends it through ZBaseService.
 * upload sends it with a callback, and uploadSync blocks and returns a ZResult. Both paths use
 * params, so they always send the same body and parse the reply as a String.
 */
package com.ag.api;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Attendance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attendance marks to the backend: "attendance/upload" {records}.
 */
public class AttendanceService {

	public static void upload(Context ctx, List<Attendance> records, ZBaseService.ICallBack<String> cb) {
		ZBaseService.post(ctx, "attendance/upload", params(records), String.class, cb);
	}

	/** The same request on the caller's (worker) thread, for offline works. */
	public static ZResult<String> uploadSync(Context ctx, List<Attendance> records) {
		return ZBaseService.postSync(ctx, "attendance/upload", params(records), String.class);
	}

	private static Map<String, Object> params(List<Attendance> records) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("records", records);
		return params;
	}
}
