/*
 * Keeps named timestamps as longs in the private time preferences. A key that was never stored
 * reads as 0, so 0 stands for "never recorded".
 */
package com.ag.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class TimeCache {

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("time", Context.MODE_PRIVATE);
	}

	public static void putTime(Context ctx, String key, long time) {
		prefs(ctx).edit().putLong(key, time).apply();
	}

	public static long getTime(Context ctx, String key) {
		return prefs(ctx).getLong(key, 0L);
	}
}
