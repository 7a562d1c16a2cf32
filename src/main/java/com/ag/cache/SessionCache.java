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

	// Called when another account logs in: its login reply has already put the new account's token
	// in place of the old one, so the token stays.
	public static void clear(Context ctx) {
		prefs(ctx).edit().clear().putString("token", getToken(ctx)).apply();
	}
}
