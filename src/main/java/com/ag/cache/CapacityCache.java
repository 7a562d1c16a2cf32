/*
 * Keeps two small values in the private capacity preferences file. One is the last account phone,
 * read as an empty string when none was saved. The other is a per-user flag stored under capacity_
 * plus the user id, so user 42 reads capacity_42, which defaults to false.
 */
package com.ag.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class CapacityCache {

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("capacity", Context.MODE_PRIVATE);
	}

	public static String getAccount(Context ctx) {
		return prefs(ctx).getString("account", "");
	}

	public static void saveAccount(String phone, Context ctx) {
		prefs(ctx).edit().putString("account", phone).apply();
	}

	public static boolean isCapacity(long userId, Context ctx) {
		return prefs(ctx).getBoolean("capacity_" + userId, false);
	}

	public static void setCapacity(long userId, boolean capacity, Context ctx) {
		prefs(ctx).edit().putBoolean("capacity_" + userId, capacity).apply();
	}
}
