/*
 * Caches groups as JSON in group_info keyed by id; findById returns null when the id was never
 * saved.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.Group;

import java.util.List;

public class GroupDao {
	private final SQLiteDatabase db;

	public GroupDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	public Group findById(long id) {
		return Rows.first(db.query("group_info", new String[] { "json" }, "id=?", Rows.args(id), null, null, null), Group.class);
	}

	public void saveAll(List<Group> groups) {
		// One transaction covers the whole list, so if one insert throws none are kept. Groups
		// missing from the list stay in the table.
		db.beginTransaction();
		try {
			for (Group group : groups) {
				ContentValues values = new ContentValues();
				values.put("id", group.id);
				values.put("json", Rows.GSON.toJson(group));
				db.insertWithOnConflict("group_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
