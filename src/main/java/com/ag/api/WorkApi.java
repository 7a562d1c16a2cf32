/*
 * Posts the home-contact form's string map unchanged, either with a callback (submit) or blocking
 * for a ZResult (submitSync). The caller builds every field, since nothing here adds or checks
 * keys.
 */
package com.ag.api;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;

import java.util.Map;

/**
 * A home-contact note to the parents of the chosen kids: "work/homeContact" with the form's params
 * (content, createrId, kid_id, resource, length).
 */
public class WorkApi {

	public static void submit(Context ctx, Map<String, String> params, ZBaseService.ICallBack<String> cb) {
		ZBaseService.post(ctx, "work/homeContact", params, String.class, cb);
	}

	/** The same request on the caller's (worker) thread, for offline works. */
	public static ZResult<String> submitSync(Context ctx, Map<String, String> params) {
		return ZBaseService.postSync(ctx, "work/homeContact", params, String.class);
	}
}
