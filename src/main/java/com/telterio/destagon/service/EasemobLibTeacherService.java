/*
 * saveEaseUserAndPwd stores the chat account, and LoginEasemobSystem later reads it back on a new
 * thread and posts it to chat/login. Only resultCode 0 writes the status; a failed login leaves it
 * unset.
 */
package com.telterio.destagon.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Login to the chat server with the user's chat account. The account is kept in the
 * SharedPreferences "easemob"; a successful login writes "Status" = 17476 there, which
 * MainActivity reads.
 */
public class EasemobLibTeacherService {

	public static final int STATUS_LOGGED_IN = 17476;

	public static void saveEaseUserAndPwd(Context context, String user, String password) {
		// a new account is not logged in yet
		context.getSharedPreferences("easemob", Context.MODE_PRIVATE).edit()
				.putString("user", user).putString("password", password)
				.remove("Status").commit();
	}

	public static void LoginEasemobSystem(Context context) {
		// The thread holds the application context, not the caller's, so it can run past the
		// caller's activity.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences preferences = appContext.getSharedPreferences(
						"easemob", Context.MODE_PRIVATE);
				Map<String, String> params = new HashMap<String, String>();
				// Missing values go out as empty strings, e.g. before any account was saved.
				params.put("user", preferences.getString("user", ""));
				params.put("password", preferences.getString("password", ""));
				ZResult<String> result = ZBaseService.postSync(appContext,
						"chat/login", params, null);
				if (result.resultCode == 0) {
					// A blocking commit is acceptable here since this runs off the main thread.
					preferences.edit().putInt("Status", STATUS_LOGGED_IN).commit();
				}
			}
		}).start();
	}
}
