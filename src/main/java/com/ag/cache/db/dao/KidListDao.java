/*
 * Keeps two per-group caches. The kids table holds one row per class and kid, with the JSON plus a
 * separate des note. group_member holds a group's staff and kids, told apart by kind.
 * saveGroupMember replaces members wholesale, syncMember tops them up and getGroupUser reads them
 * back. Multi-row writes each run in one transaction, so a failure keeps the earlier rows.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.GroupMember;
import com.ag.server.kg.model.GroupUser;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The kids of each class (table kids, shared with KidDao) and the members of each group (table group_member). */
public class KidListDao {
	/**
	 * Values of the kind column in group_member.
	 */
	private static final int KIND_KID = 0;
	private static final int KIND_STAFF = 1;
	private final SQLiteDatabase db;

	public KidListDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	public List<Kid> getKids(long groupId) {
		// rowid order is the order of the last full list saved with replaceAll.
		return readKids(db.query("kids", new String[] { "json", "des" }, "group_id=?", Rows.args(groupId), null, null, "rowid"));
	}

	/** replaceAll: the list becomes the group's kids (keeping the teacher's notes); otherwise the given kids are rewritten. */
	public void saveKids(long groupId, List<Kid> kids, boolean replaceAll) {
		db.beginTransaction();
		try {
			if (replaceAll) {
				// Notes are collected before the delete removes them. Each reinserted kid gets its
				// note back by kid id, and kids missing from the new list lose theirs.
				Map<Long, String> notes = new HashMap<Long, String>();
				Cursor c = db.query("kids", new String[] { "kid_id", "des" }, "group_id=? AND des IS NOT NULL", Rows.args(groupId), null, null, null);
				try {
					while (c.moveToNext()) {
						notes.put(c.getLong(0), c.getString(1));
					}
				} finally {
					c.close();
				}
				db.delete("kids", "group_id=?", Rows.args(groupId));
				for (Kid kid : kids) {
					ContentValues values = new ContentValues();
					values.put("group_id", groupId);
					values.put("kid_id", kid.id);
					// A kid without a note gets null here, which stores SQL NULL in des.
					values.put("des", notes.get(kid.id));
					values.put("json", Rows.GSON.toJson(kid));
					db.insertWithOnConflict("kids", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
			} else {
				// Only the JSON is rewritten, so des notes stay. A kid with no row in this group
				// matches nothing and is not added.
				for (Kid kid : kids) {
					ContentValues values = new ContentValues();
					values.put("json", Rows.GSON.toJson(kid));
					db.update("kids", values, "group_id=? AND kid_id=?", Rows.args(groupId, kid.id));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public GroupUser getGroupUser(long groupId) {
		GroupUser groupUser = new GroupUser();
		groupUser.userList = new ArrayList<User>();
		groupUser.kidList = new ArrayList<Kid>();
		Cursor c = db.query("group_member", new String[] { "kind", "json" }, "group_id=?", Rows.args(groupId), null, null, "rowid");
		try {
			while (c.moveToNext()) {
				// Any kind other than KIND_STAFF is read as a Kid.
				if (c.getInt(0) == KIND_STAFF) {
					groupUser.userList.add(Rows.GSON.fromJson(c.getString(1), User.class));
				} else {
					groupUser.kidList.add(Rows.GSON.fromJson(c.getString(1), Kid.class));
				}
			}
		} finally {
			c.close();
		}
		return groupUser;
	}

	/** Adds a member known only by id (a kid when kidId is set, else a staff user), if not there yet. */
	public void syncMember(long kidId, long userId, long groupId) {
		// kidId 0 means a staff member. For example kidId 0, userId 7 and groupId 3 give the row
		// (3, 1, 7, {"id":7}).
		long id = kidId != 0 ? kidId : userId;
		// CONFLICT_IGNORE keeps an existing full row, so the id-only JSON is written only for a
		// member not yet stored.
		db.insertWithOnConflict("group_member", null, member(groupId, kidId != 0 ? KIND_KID : KIND_STAFF, id, "{\"id\":" + id + "}"),
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void clearStaff(long groupId) {
		db.delete("group_member", "group_id=? AND kind=?", Rows.args(groupId, KIND_STAFF));
	}

	public void clearKids(long groupId) {
		db.delete("group_member", "group_id=? AND kind=?", Rows.args(groupId, KIND_KID));
	}

	public void saveGroupMember(long groupId, GroupMember member) {
		db.beginTransaction();
		try {
			// The group's members are deleted first, so the given lists become its whole
			// membership; a null list adds none of that kind.
			db.delete("group_member", "group_id=?", Rows.args(groupId));
			if (member.staffList != null) {
				for (User user : member.staffList) {
					db.insertWithOnConflict("group_member", null, member(groupId, KIND_STAFF, user.id, Rows.GSON.toJson(user)),
							SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			if (member.kidList != null) {
				for (Kid kid : member.kidList) {
					db.insertWithOnConflict("group_member", null, member(groupId, KIND_KID, kid.id, Rows.GSON.toJson(kid)),
							SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static ContentValues member(long groupId, int kind, long id, String json) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("kind", kind);
		values.put("member_id", id);
		values.put("json", json);
		return values;
	}

	/** Kids from a (json, des) cursor; the note column holds the kid's des. */
	static List<Kid> readKids(Cursor c) {
		List<Kid> kids = new ArrayList<Kid>();
		try {
			while (c.moveToNext()) {
				Kid kid = Rows.GSON.fromJson(c.getString(0), Kid.class);
				// The des column replaces whatever des the JSON held.
				kid.des = c.getString(1);
				kids.add(kid);
			}
		} finally {
			// Closed here even if decoding throws, so callers must not use the cursor afterwards.
			c.close();
		}
		return kids;
	}
}
