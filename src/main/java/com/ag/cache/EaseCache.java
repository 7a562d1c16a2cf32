/*
 * Empties the easemob preferences file in one apply, removing every key it holds.
 */
package com.ag.cache;

import android.content.Context;

public class EaseCache {

	// "easemob" is the file EasemobLibTeacherService keeps the chat login in.
	public static void clear(Context ctx) {
		ctx.getSharedPreferences("easemob", Context.MODE_PRIVATE).edit().clear().apply();
	}
}
