/*
 * Posts the package name and the current version code as strings to the update endpoint;
 * ZBaseService decodes the answer as one VersionUpdate for the callback.
 */
package com.ag.update;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.VersionUpdate;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend for a newer version of the app: "version/check" answers the newest version's
 * download URL and release notes, or 2026 when versionCode is already the newest.
 */
public class VersionChecker {

	public static void check(Context ctx, String packageName, String versionCode, ZBaseService.ICallBack<VersionUpdate> cb) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("packageName", packageName);
		// Sent as the caller's String, without parsing.
		params.put("versionCode", versionCode);
		ZBaseService.post(ctx, "version/check", params, VersionUpdate.class, cb);
	}
}
