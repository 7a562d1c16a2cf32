/*
 * Shared helpers for the DAOs: one Gson instance, conversion of query arguments to strings, and
 * readers that decode the first cursor column and always close the cursor, even when decoding
 * throws.
 */
package com.ag.cache.db.dao;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** Reads the JSON in a cursor's first column. */
final class Rows {
	static final Gson GSON = new Gson();

	static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// For example, 42L becomes "42".
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	static <T> List<T> list(Cursor c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				list.add(GSON.fromJson(c.getString(0), type));
			}
		} finally {
			c.close();
		}
		return list;
	}

	static <T> T first(Cursor c, Class<T> type) {
		// Decodes every row and returns the first, or null when there are none.
		List<T> list = list(c, type);
		return list.isEmpty() ? null : list.get(0);
	}

	static String string(Cursor c) {
		try {
			// null when the cursor has no rows.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
