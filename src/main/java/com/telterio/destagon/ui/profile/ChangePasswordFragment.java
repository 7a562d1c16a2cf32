/*
 * Shows a form with old, new and confirm password fields. When the title's right button is tapped,
 * submit checks the fields in a fixed order and, if all pass, sends the change through UserService
 * with the cached user's phone number. The loading dialog shown on sending is closed by
 * ChangePasswordCallback, which also goes back on success.
 */
package com.telterio.destagon.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ag.service.UserService;
import com.ag.cache.UserCache;
import com.ag.common.util.LoadingDialog;
import com.ag.server.kg.model.User;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

public class ChangePasswordFragment extends BaseFragment {
	/**
	 * Read from UserCache in onCreateView; submit uses its phoneNumber to identify the account.
	 */
	private User user;
	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loaded before the views are built, so submit always finds it set once the page is shown.
		user = UserCache.getUser(activity);
		View v = inflater.inflate(R.layout.change_pwd_fragment, null);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		// The left title button simply goes back without sending anything.
		v.findViewById(R.id.common_title_left).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.onBackPressed();
					}
				});
		TextView title = (TextView) v.findViewById(R.id.commo_title_text);
		title.setText(R.string.change_pwd);
		// The right title button is the submit action.
		v.findViewById(R.id.common_title_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		oldPasswordEdit = (EditText) v.findViewById(R.id.old_pwd_edittext);
		newPasswordEdit = (EditText) v.findViewById(R.id.new_pwd_edittext);
		confirmPasswordEdit = (EditText) v
				.findViewById(R.id.affirm_new_pwd_edittext);
	}

	/**
	 * Checks stop at the first failure, which shows one toast and moves focus to that field. The
	 * order is: old not empty, old at least 6 characters, new not empty, new at least 6, new
	 * differs from old, confirm not empty, confirm equals new. Every check uses trimmed text, so "
	 * abc12 " counts as 5 characters and is rejected.
	 */
	final void submit() {
		if (oldPasswordEdit.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), R.string.old_pwd_not_null,
					Toast.LENGTH_SHORT).show();
			oldPasswordEdit.requestFocus();
		} else if (oldPasswordEdit.getText().toString().trim()
				.length() < 6) {
			Toast.makeText(getActivity(), R.string.old_pwd_input_error,
					Toast.LENGTH_SHORT).show();
			oldPasswordEdit.requestFocus();
		} else if (newPasswordEdit.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), R.string.new_pwd_not_null,
					Toast.LENGTH_SHORT).show();
			newPasswordEdit.requestFocus();
		} else if (newPasswordEdit.getText().toString().trim()
				.length() < 6) {
			Toast.makeText(getActivity(), R.string.new_pwd_length_gt_6,
					Toast.LENGTH_SHORT).show();
			newPasswordEdit.requestFocus();
		} else if (newPasswordEdit.getText().toString().trim()
				.equals(oldPasswordEdit.getText().toString().trim())) {
			// Trimmed texts are compared, so "abc123" and " abc123 " count as the same password
			// and are refused.
			Toast.makeText(getActivity(), R.string.new_old_pwd_not_fit,
					Toast.LENGTH_SHORT).show();
			newPasswordEdit.requestFocus();
		} else if (confirmPasswordEdit.getText().toString().trim()
				.equals("")) {
			Toast.makeText(getActivity(), R.string.affirm_pwd_not_null,
					Toast.LENGTH_SHORT).show();
			confirmPasswordEdit.requestFocus();
		} else if (!confirmPasswordEdit.getText().toString().trim()
				.equals(newPasswordEdit.getText().toString().trim())) {
			// Confirm and new are compared after trimming, so a trailing space in only one of them
			// still matches.
			Toast.makeText(getActivity(), R.string.two_password_cannot_match,
					Toast.LENGTH_SHORT).show();

			confirmPasswordEdit.requestFocus();
		} else {
			// The dialog stays up until ChangePasswordCallback dismisses it, whatever code comes
			// back.
			LoadingDialog.show(activity);
			// The old password goes as typed; the new one goes trimmed, as it was checked.
			UserService.changePassword(activity, user.phoneNumber, oldPasswordEdit
					.getText().toString(), newPasswordEdit.getText()
					.toString().trim(), new ChangePasswordCallback(this));
		}
	}
}
