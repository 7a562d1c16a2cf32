package com.ag.api;

import android.content.Context;

import com.ag.common.net.ZBaseService;
import com.ag.server.kg.model.Kid;

import java.util.List;

/**
 * Another name for KidService.getKids.
 */
public class KidApi {

	public static void getKids(Context ctx, long groupId, long day, long page, ZBaseService.ICallBack<List<Kid>> cb) {
		KidService.getKids(ctx, groupId, day, page, cb);
	}
}
