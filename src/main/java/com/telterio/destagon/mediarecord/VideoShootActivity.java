/*
 * Opens the camera once the preview surface exists and shows its preview there. The record button
 * unlocks the camera to a new MediaRecorder writing an MP4 and starts the timer; a second tap, or
 * reaching the size cap, stops it and finishes with the clip. releaseRecorder gives the camera
 * back to the app, and onPause tears down recorder and camera alike.
 */
package com.telterio.destagon.mediarecord;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ag.server.kg.model.VideoInfo;
import com.nostra13.universalimageloader.b.f;
import com.tomatotown.app.teacher.R;

import java.io.File;
import java.io.IOException;

/**
 * Records a video from the camera into the video folder, with a live preview. Stopping returns the
 * clip as a VideoInfo under "data_url" with result code 4369, which VideoGridActivity passes on.
 */
public class VideoShootActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
		MediaRecorder.OnInfoListener {

	/**
	 * Largest clip that may be sent, in bytes. Recording stops when the file reaches it.
	 */
	public static final long MAX_VIDEO_SIZE = 20 * 1024 * 1024;

	private SurfaceHolder surfaceHolder;

	private Camera camera;

	private MediaRecorder recorder;

	private Button recordButton;

	private TextView timeView;

	File videoFile;

	/**
	 * Set only after start() succeeds and cleared by releaseRecorder; the record button toggles on
	 * it.
	 */
	boolean isRecording;

	long startTime;

	private Handler handler = new Handler();

	/**
	 * Shows the elapsed time once a second while recording.
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Whole seconds, e.g. 125,400 ms gives 125 s, shown as 02:05.
			long seconds = (System.currentTimeMillis() - startTime) / 1000;
			timeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			// Reposts itself; the chain ends only through removeCallbacks in stopRecording or
			// onPause.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_shoot);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		timeView = (TextView) findViewById(R.id.record_time);
		recordButton = (Button) findViewById(R.id.btn_record);
		recordButton.setText(R.string.md_start_record);
		recordButton.setOnClickListener(this);
		findViewById(R.id.image_left_icon).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_record:
			if (isRecording) {
				stopRecording();
			} else {
				startRecording();
			}
			break;
		case R.id.image_left_icon:
			finish();
			break;
		default:
			break;
		}
	}

	private void openCamera() {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	final void startRecording() {
		// A camera freed by onPause is reopened here if surfaceCreated has not done so.
		if (camera == null) {
			openCamera();
		}
		videoFile = new File(f.e(this), "VID_" + System.currentTimeMillis() + ".mp4");
		videoFile.getParentFile().mkdirs();
		// MediaRecorder.setCamera needs an unlocked camera; releaseRecorder locks it again.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder requires sources, then output format, then encoders, then the file; calls
		// out of this order throw IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(videoFile.getAbsolutePath());
		recorder.setMaxFileSize(MAX_VIDEO_SIZE);
		recorder.setPreviewDisplay(surfaceHolder.getSurface());
		recorder.setOnInfoListener(this);
		try {
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// The recorder is freed and the camera relocked, so the screen stays idle and the
			// button still reads start.
			releaseRecorder();
			return;
		}
		recorder.start();
		isRecording = true;
		// Taken after start(); both the timer and the clip's duration count from here.
		startTime = System.currentTimeMillis();
		recordButton.setText(R.string.md_stop_record);
		handler.post(timeRunnable);
	}

	/**
	 * Ends the clip and hands it back to the caller.
	 */
	final void stopRecording() {
		handler.removeCallbacks(timeRunnable);
		recorder.stop();
		releaseRecorder();
		VideoInfo info = new VideoInfo();
		info.filePath = videoFile.getAbsolutePath();
		info.title = videoFile.getName();
		info.mimeType = "video/mp4";
		// Wall-clock time since start, not read from the file.
		info.duration = System.currentTimeMillis() - startTime;
		info.size = videoFile.length();
		Intent intent = new Intent();
		intent.putExtra("data_url", info);
		// 4369 instead of RESULT_OK; the video grid and the picker test for this value.
		setResult(4369, intent);
		finish();
	}

	private void releaseRecorder() {
		isRecording = false;
		if (recorder != null) {
			recorder.release();
			recorder = null;
			// Only startRecording unlocks the camera, and it builds a recorder right after, so
			// relocking is tied to a recorder existing.
			camera.lock();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			stopRecording();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the page drops an unfinished clip and frees the camera for other apps.
		handler.removeCallbacks(timeRunnable);
		// releaseRecorder comes first because it relocks the camera, which must still be open.
		releaseRecorder();
		releaseCamera();
	}

}
