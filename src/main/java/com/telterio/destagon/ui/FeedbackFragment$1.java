package com.telterio.destagon.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.tomatotown.app.teacher.R;

class FeedbackFragment$1 implements TextWatcher {
	final FeedbackFragment feedback;

	FeedbackFragment$1(FeedbackFragment feedbackFragment) {
		feedback = feedbackFragment;
	}

	public void afterTextChanged(Editable editable) {
		String s = feedback.contentInput.getText().toString();
		if (TextUtils.isEmpty(s)) {
			feedback.textCountView.setText(
					R.string.fb_content_text_size);
		} else {
			feedback.textCountView.setText(
					(new StringBuilder(String.valueOf(s.length()))).append("/")
							.append("500").toString());
		}
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
}
