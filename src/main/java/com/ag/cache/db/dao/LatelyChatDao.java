/*
 * Keeps one row per recent chat in lately_chat: the chat's JSON plus the columns it is looked up
 * by (chat_key from key, receiver_ids, and last_time for ordering). Member lists live in
 * chat_member, written by ChatRecordDao and only read here.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.LatelyChat;

import java.util.List;

/** The recent chats, one row per chat: a private chat keyed by its prigroup_id, a group chat by "g" + group id. */
public class LatelyChatDao {
	private final SQLiteDatabase db;

	public LatelyChatDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	private static String key(long groupId, String priGroupId) {
		// For example, groupId 5 with a null or empty priGroupId gives g5. A non-empty priGroupId
		// is used as it is, and the group id is then ignored.
		return TextUtils.isEmpty(priGroupId) ? "g" + groupId : priGroupId;
	}

	public String findPrigroupId(String receiverIds) {
		// The first chat with exactly these receiver ids, or null when there is none.
		return Rows.string(db.query("lately_chat", new String[] { "prigroup_id" }, "receiver_ids=?", Rows.args(receiverIds), null, null, null, "1"));
	}

	/** Stores the chat, replacing the row of the same chat. */
	public void insert(LatelyChat chat) {
		ContentValues values = new ContentValues();
		values.put("chat_key", key(chat.group_id, chat.prigroup_id));
		values.put("group_id", chat.group_id);
		values.put("prigroup_id", chat.prigroup_id);
		values.put("receiver_ids", chat.receiverIds);
		values.put("last_time", chat.lastTime);
		values.put("json", Rows.GSON.toJson(chat));
		// REPLACE on chat_key means a second insert for the same chat overwrites the first,
		// last_time included.
		db.insertWithOnConflict("lately_chat", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean exists(long groupId) {
		// A null priGroupId forms the group key, so only the group chat row is checked.
		return find(groupId, null) != null;
	}

	public LatelyChat find(long groupId, String priGroupId) {
		return Rows.first(db.query("lately_chat", new String[] { "json" }, "chat_key=?", Rows.args(key(groupId, priGroupId)), null, null, null), LatelyChat.class);
	}

	public List<LatelyChat> getAll() {
		return Rows.list(db.query("lately_chat", new String[] { "json" }, null, null, null, null, "last_time DESC"), LatelyChat.class);
	}

	public boolean delete(long groupId, String priGroupId) {
		// True only when a row was removed.
		return db.delete("lately_chat", "chat_key=?", Rows.args(key(groupId, priGroupId))) > 0;
	}

	/** Sets the private chat's title to the members' names. */
	public void updateMembers(String priGroupId, String memberNames) {
		// The 0 has no effect because a non-empty priGroupId alone forms the key; re-inserting
		// keeps the chat's other fields.
		LatelyChat chat = find(0, priGroupId);
		if (chat != null) {
			chat.groupName = memberNames;
			insert(chat);
		}
	}

	/** The private chat's members as JSON [[id, roleType], ...], as ChatRecordDao.saveMembers stored them. */
	public String getMembers(String priGroupId) {
		return Rows.string(db.query("chat_member", new String[] { "members" }, "prigroup_id=?", Rows.args(priGroupId), null, null, null));
	}
}
