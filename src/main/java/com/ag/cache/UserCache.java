/*
 * Holds the logged-in User twice: as Gson JSON in the user_cache preferences and as one in-memory
 * object, plus a mode int that reads 1 when never saved. getUser reads the JSON only when the
 * application context differs from the one last seen. saveUser and clear set that owner
 * themselves, so afterwards getUser returns the in-memory value, or null, without touching the
 * file.
 */
package com.ag.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ag.server.kg.model.User;
import com.google.gson.Gson;

public class UserCache {
	private static final String KEY_USER = "user";
	private static final String KEY_MODE = "mode";
	// One shared instance per application, so that a change made by one page (the class switch) is seen by all.
	private static User user;
	/**
	 * The application context the in-memory user belongs to; a different one makes getUser decode
	 * the stored JSON again.
	 */
	private static Context owner;

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("user_cache", Context.MODE_PRIVATE);
	}

	public static synchronized User getUser(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (owner != app) {
			owner = app;
			String json = prefs(ctx).getString(KEY_USER, null);
			user = json == null ? null : new Gson().fromJson(json, User.class);
		}
		return user;
	}

	/**
	 * getUser returns null when nothing is stored, so both shortcuts need a saved user.
	 */
	public static long getUserId(Context ctx) {
		return getUser(ctx).id;
	}

	public static long getSelectGroupId(Context ctx) {
		return getUser(ctx).selectGroupId;
	}

	public static synchronized void saveUser(Context ctx, User u) {
		owner = ctx.getApplicationContext();
		user = u;
		prefs(ctx).edit().putString(KEY_USER, new Gson().toJson(u)).apply();
	}

	public static void saveMode(Context ctx, int mode) {
		prefs(ctx).edit().putInt(KEY_MODE, mode).apply();
	}

	public static int getMode(Context ctx) {
		return prefs(ctx).getInt(KEY_MODE, 1);
	}

	public static synchronized void clear(Context ctx) {
		owner = ctx.getApplicationContext();
		user = null;
		prefs(ctx).edit().clear().apply();
	}
}
