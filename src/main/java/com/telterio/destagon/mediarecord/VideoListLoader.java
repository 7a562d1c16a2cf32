/*
 * Runs on a worker thread: tells the activity's handler to show the loading dialog, calls the
 * activity's loadVideos on this thread, then posts the list back so the UI is updated on the
 * handler's thread.
 */
package com.telterio.destagon.mediarecord;

import android.os.Message;

import com.ag.server.kg.model.VideoInfo;

import java.util.List;

/**
 * Reads the device's videos off the main thread. The activity's handler shows the loading dialog
 * (what 0) and gets the list (what 1, obj = List<VideoInfo>).
 */
class VideoListLoader implements Runnable {

	final VideoGridActivity activity;

	VideoListLoader(VideoGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(0);
		List<VideoInfo> videos = activity.loadVideos();
		Message msg = activity.handler.obtainMessage(1, videos);
		activity.handler.sendMessage(msg);
	}

}
