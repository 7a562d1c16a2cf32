/*
 * Reads and rewrites one kid in the kids table by kid_id alone, whatever class the row belongs to.
 * Rows are decoded with KidListDao.readKids, so the des column wins over the JSON's des.
 */
package com.ag.cache.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ag.cache.db.CacheDatabase;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.ServiceDes;

import java.util.List;

/** One kid's details, read from and written to the kids table of KidListDao. */
public class KidDao {
	private final SQLiteDatabase db;

	public KidDao(Context ctx) {
		db = CacheDatabase.get(ctx);
	}

	public Kid getKid(long id) {
		// With limit 1 and no ordering, a kid stored under two classes yields whichever row SQLite
		// returns first.
		List<Kid> kids = KidListDao.readKids(db.query("kids", new String[] { "json", "des" }, "kid_id=?", Rows.args(id), null, null, null, "1"));
		return kids.isEmpty() ? null : kids.get(0);
	}

	public List<ServiceDes> getServiceDesList(long id) {
		Kid kid = getKid(id);
		return kid == null ? null : kid.serviceDesList;
	}

	public void updateKid(Kid kid) {
		ContentValues values = new ContentValues();
		values.put("des", kid.des);
		values.put("json", Rows.GSON.toJson(kid));
		// Updates every row with this kid_id, so all classes holding the kid get the same JSON and
		// note.
		db.update("kids", values, "kid_id=?", Rows.args(kid.id));
	}
}
