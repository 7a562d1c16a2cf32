package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.Work;

import java.util.ArrayList;
import java.util.List;

public class WorkDao {
	private final SQLiteDatabase db;

	public WorkDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	/** Inserts a new work (id 0) or rewrites the stored one; returns its id. */
	public int save(Work work) {
		ContentValues values = new ContentValues();
		values.put("type", work.type);
		values.put("group_id", work.groupId);
		values.put("json", Rows.GSON.toJson(work));
		if (work.id > 0) {
			db.update("work", values, "_id=?", Rows.args(work.id));
			return work.id;
		}
		return (int) db.insert("work", null, values);
	}

	public void delete(int id) {
		db.delete("work", "_id=?", Rows.args(id));
	}

	public List<Work> queryAll() {
		return query(null, null);
	}

	public List<Work> getWorks(int type, long groupId) {
		return query("type=? AND group_id=?", Rows.args(type, groupId));
	}

	public Work getWork(int id) {
		List<Work> works = query("_id=?", Rows.args(id));
		return works.isEmpty() ? null : works.get(0);
	}

	public int getCount() {
		return (int) DatabaseUtils.queryNumEntries(db, "work");
	}

	private List<Work> query(String where, String[] args) {
		List<Work> works = new ArrayList<Work>();
		Cursor c = db.query("work", new String[] { "json", "_id" }, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				Work work = Rows.GSON.fromJson(c.getString(0), Work.class);
				work.id = c.getInt(1);
				works.add(work);
			}
		} finally {
			c.close();
		}
		return works;
	}
}
