package com.ag.cache;

import android.content.Context;

public class CacheUtil {

	public static void put(Context ctx, String key, long dayStart) {
		TimeCache.putTime(ctx, key, dayStart);
	}

	public static long get(Context ctx, String key) {
		return TimeCache.getTime(ctx, key);
	}
}
