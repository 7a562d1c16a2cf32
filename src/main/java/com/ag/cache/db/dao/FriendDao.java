/*
 * Caches friends as User JSON in the friends table, one row per friend id and role type. The
 * status is kept as a column so getFriends can filter on it. The list form stores each Friends
 * entry through the single save.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.Friends;
import com.ag.server.kg.model.User;

import java.util.List;

public class FriendDao {
	private final SQLiteDatabase db;

	public FriendDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	public List<User> getFriends(int status) {
		// Rows come back in rowid order, which is insertion order. A REPLACE gives a re-saved
		// friend a new row, so it moves to the end.
		return Rows.list(db.query("friends", new String[] { "json" }, "status=?", Rows.args(status), null, null, "rowid"), User.class);
	}

	public void save(long friendId, int status, int roleType, User user) {
		ContentValues values = new ContentValues();
		values.put("friend_id", friendId);
		values.put("role_type", roleType);
		values.put("status", status);
		values.put("json", Rows.GSON.toJson(user));
		db.insertWithOnConflict("friends", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Stores each entry of a friend/list answer. */
	public void save(List<Friends> friends) {
		for (Friends friend : friends) {
			// typeFriend becomes the role_type key and friend the stored JSON.
			save(friend.friendId, friend.status, friend.typeFriend, friend.friend);
		}
	}

	public void delete(long friendId, int roleType) {
		db.delete("friends", "friend_id=? AND role_type=?", Rows.args(friendId, roleType));
	}
}
