/*
 * Caches enrollments as JSON in the enroll table keyed by id, with group_id kept beside it for
 * deletes. getAll returns every group's entries, highest id first.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.EnrollInfo;

import java.util.List;

public class EnrollDao {
	private final SQLiteDatabase db;

	public EnrollDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	public void save(EnrollInfo info) {
		ContentValues values = new ContentValues();
		values.put("id", info.id);
		values.put("group_id", info.groupId);
		values.put("json", Rows.GSON.toJson(info));
		// Saving an id that is already stored replaces that row, so a changed enrollment is
		// written in place.
		db.insertWithOnConflict("enroll", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(long id, long groupId) {
		// Both id and group_id must match, so an id paired with the wrong group deletes nothing.
		db.delete("enroll", "id=? AND group_id=?", Rows.args(id, groupId));
	}

	public List<EnrollInfo> getAll() {
		return Rows.list(db.query("enroll", new String[] { "json" }, null, null, null, null, "id DESC"), EnrollInfo.class);
	}
}
