/*
 * Shows a read-only view of a kid's profile fields and a list of parents, both read from the
 * fragment arguments under "kid" and "parents". onCreateView inflates the layout, reads the Kid
 * and then calls showInfo. showInfo fills each labelled TextView through setLabelText, then
 * stretches the parents ListView to the combined height of its rows. The kid field must be set
 * before showInfo runs, because every label reads from it.
 */
package com.telterio.destagon.ui.kidprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.telterio.destagon.adapter.ParentAdapter;
import com.telterio.destagon.util.DateUtils;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;

public class KidBaseInfoFragment extends BaseFragment {
	/**
	 * Set from the "kid" argument in onCreateView just before showInfo reads it.
	 */
	private Kid kid;

	private void showInfo(View v) {
		((TextView) v.findViewById(R.id.commo_title_text))
				.setText(R.string.mc_info);
		setLabelText((TextView) v.findViewById(R.id.info_kid_name),
				getString(R.string.mc_name), kid.name);
		setLabelText((TextView) v.findViewById(R.id.info_kid_nike_name),
				getString(R.string.ti_nick_name), kid.nickName);
		// The gender value is used directly as an index into the gender string array, so it must
		// fall inside that array; for example, a gender of 1 shows the array's second entry.
		setLabelText((TextView) v.findViewById(R.id.info_kid_sex),
				getString(R.string.sex),
				getResources().getStringArray(R.array.gender)[kid.gender]);
		setLabelText((TextView) v.findViewById(R.id.info_kid_blood_type),
				getString(R.string.mc_blood_type), kid.bloodType);
		setLabelText(
				(TextView) v.findViewById(R.id.info_kid_nationaltiy),
				getString(R.string.ti_nationaltiy), kid.country);
		setLabelText((TextView) v.findViewById(R.id.info_kid_nation),
				getString(R.string.ti_nation), kid.nation);
		setLabelText((TextView) v.findViewById(R.id.info_kid_date),
				getString(R.string.ti_date),
				DateUtils.formatDate(kid.birthDate));
		setLabelText((TextView) v.findViewById(R.id.info_kid_id),
				getString(R.string.mc_id), kid.idCard);
		setLabelText((TextView) v.findViewById(R.id.info_kid_phone_number),
				getString(R.string.ti_phone_number), kid.phoneNumber);
		setLabelText((TextView) v.findViewById(R.id.info_kid_alert_concat),
				getString(R.string.mc_alert_number), kid.contactPhone);
		setLabelText((TextView) v.findViewById(R.id.info_kid_in_school_date),
				getString(R.string.mc_in_school_date),
				DateUtils.formatDate(kid.enrollTime));
		setLabelText((TextView) v.findViewById(R.id.info_kid_home_address),
				getString(R.string.ti_home_address), kid.address);
		setLabelText((TextView) v.findViewById(R.id.info_kid_allergy),
				getString(R.string.mc_allergy), kid.allergyHistory);

		@SuppressWarnings("unchecked")
		ArrayList<User> parents = (ArrayList<User>) this.getArguments()
				.getSerializable("parents");
		// With no parent list in the arguments, the parent section is hidden, but the list below
		// is still given an adapter.
		if (parents == null) {
			v.findViewById(R.id.parent).setVisibility(View.GONE);
		}
		ListView parentList = (ListView) v.findViewById(R.id.lv_parent);
		ParentAdapter adapter = new ParentAdapter(this.activity);
		parentList.setAdapter(adapter);
		adapter.setUsers(parents);
		// Size the list to show all parent rows without scrolling
		int height = 0;
		// Each row is built by the adapter and measured with a spec of 0, which is UNSPECIFIED
		// mode, so it reports its natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, parentList);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Dividers only sit between rows, hence the count minus one; for example, three 80px rows
		// with a 2px divider give 240 + 4 = 244px.
		height += parentList.getDividerHeight() * (adapter.getCount() - 1);
		ViewGroup.LayoutParams param = parentList.getLayoutParams();
		param.height = height;
		parentList.setLayoutParams(param);
	}

	/**
	 * Produces "label:value"; a null value leaves just "label:", so a missing field still shows
	 * its caption.
	 */
	private void setLabelText(TextView view, String prefix, String value) {
		view.setText(prefix + ":" + (value == null ? "" : value));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with a null parent, so layout parameters from the container are not
		// applied to the root view.
		View v = inflater.inflate(R.layout.kid_base_info, null);
		kid = (Kid) this.getArguments().getSerializable("kid");
		showInfo(v);
		return v;
	}
}
