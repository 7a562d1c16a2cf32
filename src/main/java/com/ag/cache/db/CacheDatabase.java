/*
 * Opens cache.db at version 1 through one shared SQLiteOpenHelper and creates all eleven tables on
 * the first open. Every DAO calls get in its constructor and keeps the returned database. clear
 * empties each table named in TABLES but keeps the schema.
 */
package com.ag.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** One database, "cache.db"; every DAO keeps its objects as Gson JSON in one column of its table. */
public class CacheDatabase extends SQLiteOpenHelper {
	/**
	 * clear walks this list, so a table created in onCreate but missing here would keep its rows
	 * after clear.
	 */
	private static final String[] TABLES = { "work", "kids", "group_member", "enroll", "group_info", "users",
			"friends", "lately_chat", "chat_member", "message_chat", "notification" };
	private static CacheDatabase instance;
	private final Context app;

	public CacheDatabase(Context ctx) {
		super(ctx.getApplicationContext(), "cache.db", null, 1);
		app = ctx.getApplicationContext();
	}

	/** The shared helper of the running application. */
	public static synchronized SQLiteDatabase get(Context ctx) {
		// The helper is tied to one application context; a different one replaces it, and later
		// get calls return the new helper's database.
		if (instance == null || instance.app != ctx.getApplicationContext()) {
			instance = new CacheDatabase(ctx);
		}
		// The first call creates the file and runs onCreate; later calls return the same open
		// database.
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE work (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, group_id INTEGER, json TEXT)");
		// kids, group_member, users and friends use composite keys. So one kid can have a row per
		// class, and one user a row per role type.
		db.execSQL("CREATE TABLE kids (group_id INTEGER, kid_id INTEGER, des TEXT, json TEXT, PRIMARY KEY (group_id, kid_id))");
		db.execSQL("CREATE TABLE group_member (group_id INTEGER, kind INTEGER, member_id INTEGER, json TEXT, PRIMARY KEY (group_id, kind, member_id))");
		db.execSQL("CREATE TABLE enroll (id INTEGER PRIMARY KEY, group_id INTEGER, json TEXT)");
		db.execSQL("CREATE TABLE group_info (id INTEGER PRIMARY KEY, json TEXT)");
		db.execSQL("CREATE TABLE users (id INTEGER, role_type INTEGER, json TEXT, PRIMARY KEY (id, role_type))");
		db.execSQL("CREATE TABLE friends (friend_id INTEGER, role_type INTEGER, status INTEGER, json TEXT, PRIMARY KEY (friend_id, role_type))");
		db.execSQL("CREATE TABLE lately_chat (chat_key TEXT PRIMARY KEY, group_id INTEGER, prigroup_id TEXT, receiver_ids TEXT, last_time INTEGER, json TEXT)");
		db.execSQL("CREATE TABLE chat_member (prigroup_id TEXT PRIMARY KEY, members TEXT)");
		db.execSQL("CREATE TABLE message_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, group_id INTEGER, prigroup_id TEXT, create_time INTEGER, json TEXT)");
		db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY, create_time INTEGER, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void clear() {
		// Goes through get, so it empties the database of the current shared helper.
		SQLiteDatabase db = get(app);
		for (String table : TABLES) {
			db.delete(table, null, null);
		}
	}
}
