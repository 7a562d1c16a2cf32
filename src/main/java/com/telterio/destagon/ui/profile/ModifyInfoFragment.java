/*
 * Edits one text field of the cached user, picked by the integer "mode" argument from 1 to 11,
 * with the field's current value passed in the "str" argument. initViews sets the hint, length
 * limit and title for that mode. Tapping the title's right button copies the text into the
 * in-memory user and into a fresh User that receives only that field, then sends the fresh User
 * through UserService.updateUser. ModifyInfoCallback caches the user and goes back on success.
 */
package com.telterio.destagon.ui.profile;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.service.UserService;
import com.ag.cache.UserCache;
import com.ag.common.util.InputUtil;
import com.ag.common.util.KeyboardUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.User;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

public class ModifyInfoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Package-private so ModifyInfoCallback can save this same object after a successful update.
	 */
	User user;
	// selects which profile field is being edited
	private int mode;
	/**
	 * The one edit box reused for every mode; its limits and input type are set per mode.
	 */
	private EditText inputEdit;

	/**
	 * mode stays 0 until onCreateView reads the "mode" argument.
	 */
	public ModifyInfoFragment() {
		mode = 0;
	}

	private void initViews(View v) {
		v.findViewById(R.id.common_title_right).setOnClickListener(this);
		TextView titleText = (TextView) v.findViewById(R.id.commo_title_text);
		String itemText = "";
		inputEdit = (EditText) v.findViewById(R.id.common_edittext);
		// Prefills the current value; getArguments() must be set, since onCreateView also reads
		// "mode" from it.
		inputEdit.setText(getArguments().getString("str"));
		// Modes 1 and 2 allow 250 characters over up to seven lines, modes 5 and 8 allow 10, the
		// others 20, and mode 11 also switches to phone-number input. A mode outside 1 to 11 gets
		// no limit and an empty item name.
		switch (mode) {
		case 1:
			inputEdit.setHint(R.string.z_hint_maxsize_250);
			inputEdit.setMaxLines(7);
			InputUtil.limitLength(inputEdit, activity, 250);
			itemText = getString(R.string.ti_signature);
			break;
		case 2:
			inputEdit.setHint(R.string.z_hint_maxsize_250);
			InputUtil.limitLength(inputEdit, activity, 250);
			inputEdit.setMaxLines(7);
			itemText = getString(R.string.ti_home_address);
			break;
		case 3:
			inputEdit.setHint(R.string.z_hint_maxsize_20);
			InputUtil.limitLength(inputEdit, activity, 20);
			itemText = getString(R.string.ti_duty);
			break;
		case 4:
			inputEdit.setHint(R.string.z_hint_maxsize_20);
			InputUtil.limitLength(inputEdit, activity, 20);
			itemText = getString(R.string.ti_section);
			break;
		case 5:
			inputEdit.setHint(R.string.z_hint_maxsize_10);
			InputUtil.limitLength(inputEdit, activity, 10);
			itemText = getString(R.string.ti_education);
			break;
		case 6:
			inputEdit.setHint(R.string.z_hint_maxsize_20);
			InputUtil.limitLength(inputEdit, activity, 20);
			itemText = getString(R.string.ti_school);
			break;
		case 7:
			inputEdit.setHint(R.string.z_hint_maxsize_20);
			InputUtil.limitLength(inputEdit, activity, 20);
			itemText = getString(R.string.ti_nick_name);
			break;
		case 8:
			inputEdit.setHint(R.string.z_hint_maxsize_10);
			InputUtil.limitLength(inputEdit, activity, 10);
			itemText = getString(R.string.ti_nation);
			break;
		case 9:
			inputEdit.setHint(R.string.z_hint_maxsize_20);
			InputUtil.limitLength(inputEdit, activity, 20);
			itemText = getString(R.string.ti_nationaltiy);
			break;
		case 10:
			inputEdit.setHint(R.string.z_hint_maxsize_20);
			InputUtil.limitLength(inputEdit, activity, 20);
			itemText = getString(R.string.ti_census_register);
			break;
		case 11:
			inputEdit.setHint(R.string.z_hint_maxsize_20);
			inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			InputUtil.limitLength(inputEdit, activity, 20);
			itemText = getString(R.string.ti_work_telephone);
			break;
		}
		// The title is the "modify" text followed by the item name, for example modify plus nick
		// name for mode 7.
		titleText.setText(getString(R.string.modify) + itemText);
		// Puts the cursor after the prefilled text so typing appends to it.
		inputEdit.setSelection(inputEdit.getText().toString().length());
	}

	public void onClick(View v) {
		if (v.getId() == R.id.common_title_right) {
			// Only an exactly empty string is refused; text made of spaces passes and is sent
			// untrimmed.
			if (inputEdit.getText().toString().equals(""))
				ToastUtil.show(activity, R.string.change_is_null);
			else {
				// tmpUser receives only the edited field and is what gets sent, while user gets
				// the same value so ModifyInfoCallback can cache the whole record.
				User tmpUser = new User();
				// Each case writes the field that initViews chose for that mode, for example mode
				// 7 writes nickName and mode 11 workphone.
				switch (mode) {
				case 1:
					user.des = inputEdit.getText().toString();
					tmpUser.des = inputEdit.getText().toString();
					break;
				case 2:
					tmpUser.familyAddress = inputEdit.getText().toString();
					user.familyAddress = inputEdit.getText().toString();
					break;
				case 3:
					tmpUser.jobTitle = inputEdit.getText().toString();
					user.jobTitle = inputEdit.getText().toString();
					break;
				case 4:
					tmpUser.section = inputEdit.getText().toString();
					user.section = inputEdit.getText().toString();
					break;
				case 6:
					tmpUser.university = inputEdit.getText().toString();
					user.university = inputEdit.getText().toString();
					break;
				case 5:
					tmpUser.education = inputEdit.getText().toString();
					user.education = inputEdit.getText().toString();
					break;
				case 7:
					tmpUser.nickName = inputEdit.getText().toString();
					user.nickName = inputEdit.getText().toString();
					break;
				case 8:
					tmpUser.nation = inputEdit.getText().toString();
					user.nation = inputEdit.getText().toString();
					break;
				case 9:
					tmpUser.country = inputEdit.getText().toString();
					user.country = inputEdit.getText().toString();
					break;
				case 10:
					tmpUser.familyRegister = inputEdit.getText().toString();
					user.familyRegister = inputEdit.getText().toString();
					break;
				case 11:
					tmpUser.workphone = inputEdit.getText().toString();
					user.workphone = inputEdit.getText().toString();
					break;
				}
				// The dialog is dismissed by ModifyInfoCallback when the asynchronous request
				// returns.
				LoadingDialog.show(activity, true);
				// user.id names the record on the server; the partial tmpUser carries the change.
				UserService.updateUser(activity, user.id, tmpUser,
						null, 2,
						new ModifyInfoCallback(this));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View v = inflater.inflate(R.layout.teacher_modify_info_fragment, null);
		// mode must be read before initViews, which branches on it.
		mode = getArguments().getInt("mode");
		// A mode of 0 hands control to the host activity through BundleCallback, with no
		// arguments; the page is still built below.
		if (mode == 0) {
			((BundleCallback) activity).onPageArguments(null, 1, false,
					false);
		}
		// onClick needs user for its id and to hold the new value.
		user = UserCache.getUser(activity);
		initViews(v);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard when the page is left, since the edit box may still have focus.
		KeyboardUtil.hideKeyboard(activity, inputEdit);
	}
}
