/*
 * Shows a feedback form with a content box and a single-line contact box, and sends both with the
 * current user id through FeedbackApi when send is pressed. A loading dialog opens before the
 * request. FeedbackCallback closes it, and also reads contentEdit and contactEdit directly to
 * clear them after success.
 */
package com.telterio.destagon.ui;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.api.FeedbackApi;
import com.ag.cache.UserCache;
import com.ag.common.util.KeyboardUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.tomatotown.app.teacher.R;

/**
 * 反馈页
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener{
	TextView sizeText;
	/**
	 * Package-private so FeedbackCallback can clear it after a successful send.
	 */
	EditText contentEdit;
	EditText contactEdit;
	
	private TextWatcher textWatcher = new FeedbackTextWatcher(this);
	
	private void bindViews(View v) {
		sizeText = (TextView) v.findViewById(R.id.fb_text_size);
		
		contentEdit = (EditText) v.findViewById(R.id.fb_content_et);
		contentEdit.addTextChangedListener(textWatcher);
		contactEdit = (EditText) v.findViewById(R.id.fb_contact_et);
		contactEdit.setSingleLine(true);
		
		v.findViewById(R.id.send).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Content under 8 characters, empty included, is refused locally: 7 characters shows the
		// too-short toast, 8 goes to the server.
		if(!(contentEdit.getText().toString().equals("")) && contentEdit.getText().toString().length() >= 8) {
			LoadingDialog.show(activity);
			
			FeedbackApi.submit(activity, UserCache.getUserId(activity), contactEdit.getText().toString(),contentEdit.getText().toString(), new FeedbackCallback(this));
		}else {
			ToastUtil.show(activity, R.string.fb_commit_failed_too_short);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.feedback_fragment, container, false);
		bindViews(v);
		// ADJUST_PAN shifts the window rather than resizing it, so the focused box stays above the
		// soft keyboard.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
		return v;
	}
	
	/** 页面暂停时隐藏软键盘 */
    @Override
    public void onPause() {
        super.onPause();

        KeyboardUtil.hideKeyboard(activity, contentEdit,contactEdit);
    }
}
