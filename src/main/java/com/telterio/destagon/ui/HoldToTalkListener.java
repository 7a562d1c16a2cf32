/*
 * Drives recording from one button's touch events through state shared with HomeContactFragment.
 * isRecording says a recording started on this press, and recordMode says whether the finger is
 * outside the button. recordWindow is created once and reused across presses.
 */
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
	final HomeContactFragment fragment;

	HoldToTalkListener(HomeContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// the form must not scroll away under the finger while recording
			fragment.scrollView.requestDisallowInterceptTouchEvent(true);
			// Every press starts in keep mode; only a later move outside the button switches to
			// cancel.
			fragment.recordMode = 0;
			fragment.audioName = AudioManager.getInstance().startRecord(fragment.activity, fragment.voiceLevelHandler);
			if (fragment.audioName == null) {
				// the microphone could not be opened
				fragment.audioName = "";
				// isRecording stays false, so the matching release does nothing.
				break;
			}
			if (fragment.recordWindow == null) {
				fragment.recordWindow = new PopWindowRecord(fragment.activity);
			}
			fragment.recordWindow.setVoiceLevel(fragment.voiceLevelIcons[0]);
			fragment.recordWindow.show(v);
			fragment.isRecording = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// 1: the finger is off the button, releasing cancels
			boolean outside = event.getX() < 0 || event.getY() < 0
					|| event.getX() > v.getWidth() || event.getY() > v.getHeight();
			// Coordinates are relative to the button, so x < 0 or x > width means the finger left
			// it. Moving back inside returns to keep mode.
			fragment.recordMode = outside ? 1 : 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!fragment.isRecording) {
				break;
			}
			fragment.isRecording = false;
			if (!fragment.recordWindow.isShowing()) {
				// the 60 s limit already stopped the recording; onRecordTimeout asks what to do
				break;
			}
			fragment.recordWindow.dismiss();
			// A cancelled gesture, as when a parent view takes over the touch, is treated like a
			// release outside and discards the recording.
			if (fragment.recordMode == 1 || event.getAction() == MotionEvent.ACTION_CANCEL) {
				AudioManager.getInstance().stopRecord();
				fragment.deleteRecording();
			} else {
				// The returned length is shown next to the play layout, which replaces the input
				// controls.
				int length = AudioManager.getInstance().stopRecord();
				fragment.voiceModeButton.setVisibility(View.GONE);
				fragment.keyboardModeButton.setVisibility(View.GONE);
				fragment.holdToTalkButton.setVisibility(View.GONE);
				fragment.editLayout.setVisibility(View.GONE);
				fragment.audioLayout.setVisibility(View.VISIBLE);
				fragment.audioLengthText.setText(length + "");
			}
			break;
		}
		// Returning false lets the button's own touch handling run as well.
		return false;
	}
}
