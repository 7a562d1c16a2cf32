/*
 * Shows the cached user on a profile page and sends each action either to another page through
 * BundleCallback or to the backend. rootView is kept from onCreateView, so showUser can refill the
 * views on every resume after a profile page has changed the cached user. The mode switch and the
 * password dialog post requests whose callbacks receive this fragment and can reach its dialog,
 * errorText, mode and onChangeSucceeded. Logging out does not wait for the backend's answer.
 */
package com.telterio.destagon.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.common.net.ZBaseService;
import com.ag.common.util.LoadingDialog;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.login.LoginActivity;
import com.tomatotown.app.teacher.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The teacher's own page (tab 1): avatar, name and phone, the profile rows edited on page 102,
 * change password (105), more info (104, asks the password first when mode is 1), the mode
 * switch and log out.
 */
public class PasswordFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Refreshed from the cache by showUser; the current values handed to page 102 are read from
	 * here.
	 */
	User user;
	/** 1: more info asks the password first; 0: it doesn't. */
	int mode;
	/** The password dialog in front of more info. */
	Dialog dialog;
	/** Shows a failed password check inside the dialog. */
	TextView errorText;
	private EditText passwordEdit;
	private CheckBox modeSwitch;
	private View rootView;

	/**
	 * Each row layout is reused with its own label, and this fragment is the click listener for
	 * every row and the switch.
	 */
	private void initViews(View v) {
		((TextView) v.findViewById(R.id.commo_title_text)).setText(R.string.pw_title);
		setupRow(v.findViewById(R.id.signature), R.string.ti_signature);
		setupRow(v.findViewById(R.id.home_address), R.string.ti_home_address);
		setupRow(v.findViewById(R.id.duty), R.string.ti_duty);
		setupRow(v.findViewById(R.id.section), R.string.ti_section);
		setupRow(v.findViewById(R.id.education), R.string.ti_education);
		setupRow(v.findViewById(R.id.school), R.string.ti_school);
		setupRow(v.findViewById(R.id.work_telephone), R.string.ti_work_telephone);
		setupRow(v.findViewById(R.id.more_info), R.string.ti_more_info);
		setupRow(v.findViewById(R.id.change_pwd), R.string.change_pwd);
		modeSwitch = (CheckBox) v.findViewById(R.id.mode_switch);
		modeSwitch.setOnClickListener(this);
		v.findViewById(R.id.logout).setOnClickListener(this);
	}

	private void setupRow(View row, int name) {
		((TextView) row.findViewById(R.id.row_name)).setText(name);
		row.setOnClickListener(this);
	}

	/**
	 * A missing field shows as empty text instead of "null".
	 */
	private void setRowContent(int rowId, String content) {
		((TextView) rootView.findViewById(rowId).findViewById(R.id.row_content))
				.setText(content == null ? "" : content);
	}

	/** Shows the cached user and mode. */
	final void showUser() {
		// Both user and mode are re-read from the cache on every call, so edits made on other
		// pages appear on return.
		user = UserCache.getUser(activity);
		mode = UserCache.getMode(activity);
		new AvatarLoader(activity).displayAvatar(user.avatar,
				(ImageView) rootView.findViewById(R.id.avatar), user.gender);
		((TextView) rootView.findViewById(R.id.name)).setText(user.name);
		((TextView) rootView.findViewById(R.id.phone)).setText(user.phoneNumber);
		setRowContent(R.id.signature, user.des);
		setRowContent(R.id.home_address, user.familyAddress);
		setRowContent(R.id.duty, user.jobTitle);
		setRowContent(R.id.section, user.section);
		setRowContent(R.id.education, user.education);
		setRowContent(R.id.school, user.university);
		setRowContent(R.id.work_telephone, user.workphone);
		// Checked means mode 1, where more info asks for the password first.
		modeSwitch.setChecked(mode == 1);
	}

	/** The mode was stored on the backend: the switch shows it. */
	void onChangeSucceeded() {
		modeSwitch.setChecked(mode == 1);
	}

	private void openModify(int modifyMode, String currentValue) {
		// Page 102 gets the current value under "str" and the field code under "mode".
		Bundle b = new Bundle();
		b.putString("str", currentValue);
		b.putInt("mode", modifyMode);
		((BundleCallback) activity).onPageArguments(b, 102, false, false);
	}

	private void showPasswordDialog() {
		// A new dialog is built each time, so an earlier entry or error never carries over.
		dialog = new Dialog(activity);
		dialog.setTitle(R.string.pw_dialog_title);
		dialog.setContentView(R.layout.password_dialog);
		passwordEdit = (EditText) dialog.findViewById(R.id.dialog_pwd);
		errorText = (TextView) dialog.findViewById(R.id.error_text);
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(this);
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signature:
			// The field codes sent to page 102 are 1 for signature through 6 for school, and 11
			// for the work telephone.
			openModify(1, user.des);
			break;
		case R.id.home_address:
			openModify(2, user.familyAddress);
			break;
		case R.id.duty:
			openModify(3, user.jobTitle);
			break;
		case R.id.section:
			openModify(4, user.section);
			break;
		case R.id.education:
			openModify(5, user.education);
			break;
		case R.id.school:
			openModify(6, user.university);
			break;
		case R.id.work_telephone:
			openModify(11, user.workphone);
			break;
		case R.id.change_pwd:
			((BundleCallback) activity).onPageArguments(null, 105, false, false);
			break;
		case R.id.more_info:
			// The stored mode decides here, not the mode field, which may hold a requested value
			// the backend has not confirmed yet.
			if (UserCache.getMode(activity) == 1) {
				showPasswordDialog();
			} else {
				Bundle args = new Bundle();
				// Opened directly, the more-info page gets "model" 1.
				args.putInt("model", 1);
				((BundleCallback) activity).onPageArguments(args, 104, false, false);
			}
			break;
		case R.id.dialog_ok:
			// An empty password is caught here without a request, and the hint shows inside the
			// dialog.
			if (passwordEdit.getText().toString().equals("")) {
				errorText.setText(R.string.z_hint_input_pwd);
			} else {
				errorText.setText("");
				LoadingDialog.show(activity, true);
				Map<String, String> params = new HashMap<String, String>();
				params.put("password", passwordEdit.getText().toString());
				ZBaseService.post(activity, "user/checkPassword", params, null,
						new LoginResultCallback(this));
			}
			break;
		case R.id.dialog_cancel:
			dialog.dismiss();
			break;
		case R.id.mode_switch:
			// The switch keeps showing the stored mode until the backend took the new one.
			mode = modeSwitch.isChecked() ? 1 : 0;
			// Example: with the switch off, a tap checks it, so mode becomes 1. The switch is then
			// turned back off, and onChangeSucceeded checks it once the backend answers.
			modeSwitch.setChecked(!modeSwitch.isChecked());
			LoadingDialog.show(activity, true);
			Map<String, Integer> modeParams = new HashMap<String, Integer>();
			modeParams.put("mode", mode);
			ZBaseService.post(activity, "user/setMode", modeParams, null,
					new ChangeSuccessCallback(this));
			break;
		case R.id.logout:
			ZBaseService.post(activity, "user/logout", new HashMap<String, String>(), null,
					new EmptyCallback(this));
			// The local session is cleared at once, without waiting for the logout answer.
			UserCache.clear(activity);
			Intent intent = new Intent(activity, LoginActivity.class);
			// The new-task flags drop every activity of the task, so Back cannot return to the
			// logged-in pages.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			activity.finish();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.password_fragment, null);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the profile pages change the cached user
		showUser();
	}
}
