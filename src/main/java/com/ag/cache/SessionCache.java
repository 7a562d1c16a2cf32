/*
 * Stores the session token in the private session preferences. getToken returns null when no token
 * was saved or after clear, which wipes every key in that file.
 */
package com.ag.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionCache {

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	public static void saveToken(Context ctx, String token) {
		prefs(ctx).edit().putString("token", token).apply();
	}

	public static String getToken(Context ctx) {
		return prefs(ctx).getString("token", null);
	}

	public static void clear(Context ctx) {
		prefs(ctx).edit().clear().apply();
	}
}
