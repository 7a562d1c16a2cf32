/*
 * Keeps unread counts per key in the unread preferences. The badge total adds only the contacts,
 * my_notification and chat keys, and a missing or cleared key counts as 0.
 */
package com.ag.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class UnreadCounter {

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("unread", Context.MODE_PRIVATE);
	}

	public static int get(Context ctx, String key) {
		return prefs(ctx).getInt(key, 0);
	}

	public static int getUnreadCount(Context ctx) {
		return get(ctx, "contacts") + get(ctx, "my_notification") + get(ctx, "chat");
	}

	/**
	 * Synchronized so two adds cannot both read the old count. apply updates the in-memory value
	 * at once, so 3 plus 2 already reads 5 on the next get.
	 */
	public static synchronized void add(Context ctx, String key, int n) {
		prefs(ctx).edit().putInt(key, get(ctx, key) + n).apply();
	}

	public static void clear(Context ctx, String key) {
		prefs(ctx).edit().remove(key).apply();
	}
}
