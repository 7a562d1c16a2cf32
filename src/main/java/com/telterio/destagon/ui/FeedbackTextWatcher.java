/*
 * Rewrites the feedback character counter after every edit of the content field.
 */
package com.telterio.destagon.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.tomatotown.app.teacher.R;

/**
 * Keeps the feedback character counter in step with the content field.
 */
class FeedbackTextWatcher implements TextWatcher {
	final FeedbackFragment feedback;

	FeedbackTextWatcher(FeedbackFragment feedbackFragment) {
		feedback = feedbackFragment;
	}

	public void afterTextChanged(Editable editable) {
		String s = feedback.contentEdit.getText().toString();
		if (TextUtils.isEmpty(s)) {
			feedback.sizeText.setText(
					R.string.fb_content_text_size);
		} else {
			// With 12 typed characters the counter reads "12/500"; an empty field shows the
			// default text instead.
			feedback.sizeText.setText(s.length() + "/500");
		}
	}

	/**
	 * Only the finished text matters, so the other two callbacks do nothing.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
