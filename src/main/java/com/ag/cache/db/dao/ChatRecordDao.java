/*
 * Writes a private chat's member JSON into chat_member, one row per prigroup_id. It deletes a
 * chat's messages with MessageChatDao's own filter, so exactly the rows getMessages would return
 * are removed.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.db.CacheDatabase;

/** A chat's record: its members (read back by LatelyChatDao.getMembers) and its messages (MessageChatDao's table). */
public class ChatRecordDao {
	private final SQLiteDatabase db;

	public ChatRecordDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	public void saveMembers(String priGroupId, String membersJson) {
		ContentValues values = new ContentValues();
		values.put("prigroup_id", priGroupId);
		values.put("members", membersJson);
		// REPLACE on prigroup_id means saving again overwrites the earlier member JSON.
		db.insertWithOnConflict("chat_member", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Deletes the chat's messages. */
	public boolean clear(long groupId, String priGroupId) {
		db.delete("message_chat", MessageChatDao.where(priGroupId), MessageChatDao.whereArgs(groupId, priGroupId));
		return true;
	}
}
