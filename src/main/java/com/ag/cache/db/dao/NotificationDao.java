/*
 * Caches notifications as JSON keyed by server id and pages through them by id. create_time is
 * kept as a column for getLastTime.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.NotificationMsg;

import java.util.List;

public class NotificationDao {
	private static final String PAGE_SIZE = "20";
	private final SQLiteDatabase db;

	public NotificationDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	/** One page, newest first: the newest for lastId 0, else those older than lastId. */
	public List<NotificationMsg> queryList(long lastId) {
		// For example, lastId 0 gives the 20 highest ids, and lastId 100 gives up to 20 ids below
		// 100, newest first.
		String where = lastId == 0 ? null : "id<?";
		String[] args = lastId == 0 ? null : Rows.args(lastId);
		return Rows.list(db.query("notification", new String[] { "json" }, where, args, null, null, "id DESC", PAGE_SIZE), NotificationMsg.class);
	}

	public void insert(NotificationMsg msg) {
		ContentValues values = new ContentValues();
		values.put("id", msg.id);
		values.put("create_time", msg.createTime);
		values.put("json", Rows.GSON.toJson(msg));
		// REPLACE on id, so a notification stored twice stays one row.
		db.insertWithOnConflict("notification", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long getLastTime() {
		// 0 when the table is empty.
		return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(create_time), 0) FROM notification", null);
	}
}
