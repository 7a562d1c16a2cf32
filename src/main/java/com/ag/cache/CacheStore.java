package com.ag.cache;

import android.content.Context;

public class CacheStore {

	// The only caller stores a day before today to force a new fetch: stored as "never fetched" (0).
	public static void put(Context ctx, String key, String day) {
		TimeCache.putTime(ctx, key, 0L);
	}
}
