package com.telterio.destagon.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ag.common.util.AudioManager;
import com.telterio.destagon.widget.PopWindowRecord;

/**
 * The hold-to-talk button of the home contact form: pressing starts a recording and shows the
 * voice-level popup, releasing keeps the recording (its length and the play layout show), and
 * releasing after the finger moved off the button throws it away.
 */
class HoldToTalkListener implements View.OnTouchListener {
	final HomeContactFragment f;

	HoldToTalkListener(HomeContactFragment fragment) {
		f = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// the form must not scroll away under the finger while recording
			f.scrollView.requestDisallowInterceptTouchEvent(true);
			f.recordMode = 0;
			f.audioName = AudioManager.getInstance().startRecord(f.activity, f.voiceLevelHandler);
			if (f.audioName == null) {
				// the microphone could not be opened
				f.audioName = "";
				break;
			}
			if (f.recordWindow == null) {
				f.recordWindow = new PopWindowRecord(f.activity);
			}
			f.recordWindow.setVoiceLevel(f.voiceLevelIcons[0]);
			f.recordWindow.show(v);
			f.isRecording = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// 1: the finger is off the button, releasing cancels
			boolean outside = event.getX() < 0 || event.getY() < 0
					|| event.getX() > v.getWidth() || event.getY() > v.getHeight();
			f.recordMode = outside ? 1 : 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!f.isRecording) {
				break;
			}
			f.isRecording = false;
			if (!f.recordWindow.isShowing()) {
				// the 60 s limit already stopped the recording; onRecordTimeout asks what to do
				break;
			}
			f.recordWindow.dismiss();
			if (f.recordMode == 1 || event.getAction() == MotionEvent.ACTION_CANCEL) {
				AudioManager.getInstance().stopRecord();
				f.deleteRecording();
			} else {
				int length = AudioManager.getInstance().stopRecord();
				f.voiceModeButton.setVisibility(View.GONE);
				f.keyboardModeButton.setVisibility(View.GONE);
				f.holdToTalkButton.setVisibility(View.GONE);
				f.editLayout.setVisibility(View.GONE);
				f.audioLayout.setVisibility(View.VISIBLE);
				f.audioLengthText.setText(length + "");
			}
			break;
		}
		return false;
	}
}
