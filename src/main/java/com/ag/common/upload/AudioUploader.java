package com.ag.common.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Uploads a recorded audio file into the backend's file store under the file's name, on a
 * background thread, and hands the key, the outcome (g.b() true when it went through) and the
 * reply {"key": key} to the completion handler on the main thread.
 */
public class AudioUploader {

	private final Context context;
	private final com.b.a.b.f handler;

	public AudioUploader(Context context, com.b.a.b.f handler) {
		this.context = context;
		this.handler = handler;
	}

	public void upload(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(path);
				final ZResult<String> result = ZBaseService.uploadSync(context, file, file.getName());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						JSONObject response = null;
						if (result.resultCode == 0) {
							response = new JSONObject();
							try {
								response.put("key", result.t);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.complete(file.getName(), new com.b.a.a.g(result.resultCode == 0), response);
					}
				});
			}
		}).start();
	}
}
