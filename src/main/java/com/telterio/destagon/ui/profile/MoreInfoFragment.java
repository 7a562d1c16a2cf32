/*
 * Lists the cached user's personal details as tappable rows and lets each one be changed. Text
 * rows open ModifyInfoFragment through the host activity, passing the current value and a mode
 * from 7 to 10. Birth date opens a date picker, and gender, marital status and political status
 * open a three-entry list picker. A choice updates both the in-memory user and a new User that
 * receives only that field, and saveUser sends that User. MoreInfoCallback then redraws the rows
 * and caches the user.
 */
package com.telterio.destagon.ui.profile;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ag.service.UserService;
import com.ag.cache.UserCache;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.User;
import com.telterio.destagon.callback.BackListener;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.util.DateUtils;
import com.telterio.destagon.ui.BaseFragment;
import com.telterio.destagon.widget.DatePickerDialogHelper;
import com.telterio.destagon.widget.ListPickerDialog;
import com.telterio.destagon.widget.OnItemSelectListener;
import com.tomatotown.app.teacher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MoreInfoFragment extends BaseFragment implements View.OnClickListener,
		BackListener {
	/**
	 * Package-private so MoreInfoCallback can cache it after a successful save.
	 */
	User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		user = UserCache.getUser(activity);
		View v = inflater.inflate(R.layout.teacher_more_info_fragment, null);
		initViews(v);
		return v;
	}

	/**
	 * Rebuilds every row from user, so it runs at creation and again from MoreInfoCallback after
	 * each save.
	 */
	void initViews(View v) {
		TextView titleText = (TextView) v.findViewById(R.id.commo_title_text);
		titleText.setText(R.string.ti_more_info);
		setItem(v.findViewById(R.id.nick_name), getString(R.string.ti_nick_name), user.nickName);
		// gender is used directly as an index into R.array.gender, so gender 1 shows the second
		// entry; it must be a valid index for that array.
		setItem(v.findViewById(R.id.sex), getString(R.string.sex),
				getResources().getStringArray(R.array.gender)[user.gender]);
		setItem(v.findViewById(R.id.date), getString(R.string.ti_date),
				DateUtils.formatDate(user.birthDate));
		setItem(v.findViewById(R.id.nation), getString(R.string.ti_nation),
				user.nation);
		setItem(v.findViewById(R.id.nationaltiy),
				getString(R.string.ti_nationaltiy), user.country);
		setItem(v.findViewById(R.id.census_register),
				getString(R.string.ti_census_register), user.familyRegister);
		setItem(v.findViewById(R.id.political_status),
				getString(R.string.ti_political_status), user.politicsStatus);
		// marital is likewise an index into R.array.marital and must be in range.
		setItem(v.findViewById(R.id.marriage_status),
				getString(R.string.ti_marriage_status), getResources()
						.getStringArray(R.array.marital)[user.marital]);
	}

	/**
	 * A null value shows as an empty row, and each row's clicks go to onClick, which tells rows
	 * apart by their id.
	 */
	private void setItem(View v, String name, String content) {
		((TextView) v.findViewById(R.id.common_item_name)).setText(name);
		((TextView) v.findViewById(R.id.common_item_content))
				.setText(content == null ? "" : content);
		v.setOnClickListener(this);
	}

	/**
	 * The picker opens at the user's current birth date, split into year, month and day by
	 * DateUtils.
	 */
	final void showDatePicker() {
		new DatePickerDialogHelper(activity, dateSetListener, DateUtils.getYear(user.birthDate),
				DateUtils.getMonth(user.birthDate), DateUtils.getDay(user.birthDate)).show();
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker's monthOfYear starts at 0, so 1 is added: March 5, 1990 arrives as 1990,
			// 2, 5 and is parsed from "1990-3-5" to local midnight in milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				long date = sdf.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth).getTime();
				// future dates and years before 1970 are rejected
				if ((date > System.currentTimeMillis()) || year < 1970) {
					// The picker is reopened at the old date so a new choice can be made.
					showDatePicker();
					ToastUtil.show(activity, R.string.ti_select_time_error);
				} else {
					// Only birthDate is set on tmpUser, and user gets the same value so the redraw
					// after saving shows it.
					User tmpUser = new User();
					tmpUser.birthDate = date;
					user.birthDate = date;
					saveUser(tmpUser);
				}
			} catch (ParseException e) {
				// On a parse failure nothing is saved and no message is shown.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Every text-row case below puts the current value under "str" and the ModifyInfoFragment
		// mode under "mode", then passes them with 102 to the host activity, which must implement
		// BundleCallback.
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.nick_name:
			b.putString("str", user.nickName);
			b.putInt("mode", 7);
			((BundleCallback) activity).onPageArguments(b,
					102, true, false);
			break;
		case R.id.nation:
			b.putString("str", user.nation);
			b.putInt("mode", 8);
			((BundleCallback) activity).onPageArguments(b,
					102, true, false);
			break;
		case R.id.nationaltiy:
			b.putString("str", user.country);
			b.putInt("mode", 9);
			((BundleCallback) activity).onPageArguments(b,
					102, true, false);
			break;
		case R.id.census_register:
			b.putString("str", user.familyRegister);
			b.putInt("mode", 10);
			((BundleCallback) activity).onPageArguments(b,
					102, true, false);
			break;
		case R.id.date:
			showDatePicker();
			break;
		// The list has man, woman and cancel; the picker's indexes start at 1.
		case R.id.sex: {
			List<String> list = new ArrayList<String>();
			list.add(getString(R.string.man));
			list.add(getString(R.string.woman));
			list.add(getString(R.string.cancel));
			new ListPickerDialog(activity, new OnItemSelectListener() {

				@Override
				public void onItemSelected(int index) {
					// index 3 is the cancel entry
					if (index == 3)
						return;
					User tmpUser = new User();
					// Index 1 (man) stores gender 1 and index 2 (woman) stores gender 2; initViews
					// reads the label back from R.array.gender at that value.
					if (index == 1) {
						tmpUser.gender = 1;
						user.gender = 1;
					} else if (index == 2) {
						tmpUser.gender = 2;
						user.gender = 2;
					}
					saveUser(tmpUser);
				}
			}, list).open();
		}
			break;
		case R.id.marriage_status: {
			List<String> list = new ArrayList<String>();
			list.add(getString(R.string.ti_single));
			list.add(getString(R.string.ti_married));
			list.add(getString(R.string.cancel));

			new ListPickerDialog(activity, new OnItemSelectListener() {

				@Override
				public void onItemSelected(int index) {
					if (index == 3)
						return;
					User tmpUser = new User();
					// Single (index 1) is stored as marital 1 and married (index 2) as 0;
					// initViews shows the label from R.array.marital at that value.
					if (index == 1) {
						tmpUser.marital = 1;
						user.marital = 1;
					} else if (index == 2) {
						tmpUser.marital = 0;
						user.marital = 0;
					}
					saveUser(tmpUser);
				}
			}, list).open();
		}

			break;
		case R.id.political_status: {
			List<String> list = new ArrayList<String>();
			list.add(getString(R.string.ti_party));
			list.add(getString(R.string.ti_masses));
			list.add(getString(R.string.cancel));

			new ListPickerDialog(activity, new OnItemSelectListener() {

				@Override
				public void onItemSelected(int index) {
					if (index == 3)
						return;
					User tmpUser = new User();
					if (index == 1) {
						// Political status is stored as the label text itself rather than as a
						// number.
						tmpUser.politicsStatus = getString(R.string.ti_party);
						user.politicsStatus = getString(R.string.ti_party);
					} else if (index == 2) {
						tmpUser.politicsStatus = getString(R.string.ti_masses);
						user.politicsStatus = getString(R.string.ti_masses);
					}
					saveUser(tmpUser);
				}
			}, list).open();
		}
			break;
		}
	}

	/**
	 * Sends only the fields set on u; the loading dialog is dismissed by MoreInfoCallback.
	 */
	private void saveUser(User u) {
		LoadingDialog.show(activity, true);
		UserService
				.updateUser(activity, user.id, u, null,
						2, new MoreInfoCallback(this));
	}

	@Override
	public boolean onBack() {
		return false;
	}
}
