/*
 * Stores chat messages in message_chat, one row per message with an autoincrement _id, and reads
 * them back by chat, by _id or by msg_id. The JSON is the message itself, while _id is taken from
 * the row, so every loaded message carries the id that update needs.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.MessageChat;

import java.util.ArrayList;
import java.util.List;

public class MessageChatDao {
	private final SQLiteDatabase db;

	public MessageChatDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	/** A private chat's messages by priGroupId, a group chat's by groupId. */
	static String where(String priGroupId) {
		// values() stores an empty string for a null priGroupId, which is what lets the group-chat
		// filter match prigroup_id=''.
		return TextUtils.isEmpty(priGroupId) ? "group_id=? AND prigroup_id=''" : "prigroup_id=?";
	}

	static String[] whereArgs(long groupId, String priGroupId) {
		// The args follow where: the group id for a group chat, otherwise the priGroupId alone.
		return TextUtils.isEmpty(priGroupId) ? Rows.args(groupId) : Rows.args(priGroupId);
	}

	public int insert(MessageChat chat) {
		// Returns the new _id cast to int, or -1 when the insert fails.
		return (int) db.insert("message_chat", null, values(chat));
	}

	public void update(MessageChat chat) {
		// Matches on _id, so chat must be one loaded here or given the id that insert returned.
		db.update("message_chat", values(chat), "_id=?", Rows.args(chat._id));
	}

	/** Oldest first. */
	public List<MessageChat> getMessages(long groupId, String priGroupId) {
		return query(where(priGroupId), whereArgs(groupId, priGroupId));
	}

	public MessageChat getById(int id) {
		List<MessageChat> chats = query("_id=?", Rows.args(id));
		return chats.isEmpty() ? null : chats.get(0);
	}

	public MessageChat getByMsgId(long msgId) {
		List<MessageChat> chats = query("msg_id=?", Rows.args(msgId));
		return chats.isEmpty() ? null : chats.get(0);
	}

	/** The newest createTime of the messages that came through the server, 0 if none. */
	public long getLastTime() {
		return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(create_time), 0) FROM message_chat WHERE msg_id > 0", null);
	}

	private static ContentValues values(MessageChat chat) {
		ContentValues values = new ContentValues();
		values.put("msg_id", chat.msgId);
		values.put("group_id", chat.group_id);
		values.put("prigroup_id", chat.priGroupId == null ? "" : chat.priGroupId);
		values.put("create_time", chat.createTime);
		values.put("json", Rows.GSON.toJson(chat));
		return values;
	}

	private List<MessageChat> query(String where, String[] args) {
		List<MessageChat> chats = new ArrayList<MessageChat>();
		// Equal create_time values fall back to _id, so those messages keep insertion order.
		Cursor c = db.query("message_chat", new String[] { "json", "_id" }, where, args, null, null, "create_time, _id");
		try {
			while (c.moveToNext()) {
				MessageChat chat = Rows.GSON.fromJson(c.getString(0), MessageChat.class);
				chat._id = c.getInt(1);
				chats.add(chat);
			}
		} finally {
			c.close();
		}
		return chats;
	}
}
