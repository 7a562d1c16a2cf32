package com.ag.cache;

import android.content.Context;

public class UnreadCache {

	public static int getCount(Context ctx, String key) {
		return UnreadCounter.get(ctx, key);
	}

	public static void clearCount(Context ctx, String key) {
		UnreadCounter.clear(ctx, key);
	}
}
