/*
 * Caches users as JSON keyed by id and role type. It also refreshes UserCache when the saved
 * object is the very instance UserCache holds.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.UserCache;
import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.User;

public class UserDao {
	private final Context context;
	private final SQLiteDatabase db;

	public UserDao(Context ctx) {
		context = ctx;
		db = CacheDatabase.get(ctx);
	}

	public void save(User user) {
		ContentValues values = new ContentValues();
		values.put("id", user.id);
		values.put("role_type", user.roleType);
		values.put("json", Rows.GSON.toJson(user));
		// REPLACE keeps one row per id and role type.
		db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// Saving the logged-in user's own object (MainActivity's class switch) also keeps it for the next start.
		if (user == UserCache.getUser(context)) {
			UserCache.saveUser(context, user);
		}
	}

	public User getUser(long id, int roleType) {
		// Returns a newly decoded object, so saving it later is not UserCache's instance and
		// leaves UserCache unchanged.
		return Rows.first(db.query("users", new String[] { "json" }, "id=? AND role_type=?", Rows.args(id, roleType), null, null, null), User.class);
	}
}
