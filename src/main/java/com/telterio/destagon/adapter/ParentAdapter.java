/*
 * Lists parent users. Each row shows a phone number, name, relation, birth date, job title,
 * company and education, each built as a localized label, a colon and the value. Users arrive
 * through setUsers, which redraws, and rows reuse a ParentHolder kept as the view tag. Null string
 * fields show as nothing after the colon.
 */
package com.telterio.destagon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ag.server.kg.model.User;
import com.telterio.destagon.util.DateUtils;
import com.tomatotown.app.teacher.R;

import java.util.List;

public class ParentAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<User> users;

	private Context context;

	public ParentAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * With no list set, returns a fresh empty User instead of null, so getItem yields a non-null
	 * object even before setUsers runs.
	 */
	public User getUser(int position) {
		return users != null ? users.get(position) : new User();
	}

	public void setUsers(List<User> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParentHolder holder = null;
		// Reads users directly rather than through getUser, so setUsers must have supplied a list
		// before rows are drawn.
		User user = users.get(position);
		if (convertView == null) {
			holder = new ParentHolder(this);
			convertView = inflater.inflate(R.layout.item_parent, null);
			holder.nameView = ((TextView) convertView.findViewById(R.id.name));
			holder.phoneView = ((TextView) convertView.findViewById(R.id.phone_number));
			holder.relationView = ((TextView) convertView.findViewById(R.id.relation));
			holder.dateView = ((TextView) convertView.findViewById(R.id.date));
			holder.workView = ((TextView) convertView.findViewById(R.id.work));
			holder.dutyView = ((TextView) convertView.findViewById(R.id.duty));
			holder.educationView = ((TextView) convertView.findViewById(R.id.education));
			holder.capacityView = convertView.findViewById(R.id.is_capacity);
			convertView.setTag(holder);
		} else {
			holder = (ParentHolder) convertView.getTag();
		}

		holder.phoneView.setText(context.getString(R.string.ti_phone_number) + ":"
				+ (user.phoneNumber == null ? "" : user.phoneNumber));
		holder.nameView.setText(context.getString(R.string.mc_name) + ":" + (user.name == null ? "" : user.name));
		// relation indexes the relation string array directly, so it must lie between zero and the
		// array length minus one. For example, relation 1 picks the second entry. Unlike the text
		// fields, it has no null or default handling.
		holder.relationView.setText(context.getString(R.string.mc_relation) + ":"
				+ context.getResources().getStringArray(R.array.relation)[user.relation]);
		// The birth date text is whatever DateUtils.formatDate returns for birthDate; no fallback
		// is applied here.
		holder.dateView.setText(context.getString(R.string.ti_date) + ":" + DateUtils.formatDate(user.birthDate));
		holder.dutyView.setText(context.getString(R.string.ti_duty) + ":" + (user.jobTitle == null ? "" : user.jobTitle));
		holder.workView.setText(context.getString(R.string.mc_work) + ":" + (user.company == null ? "" : user.company));
		holder.educationView.setText(context.getString(R.string.ti_education) + ":" + (user.education == null ? "" : user.education));
		return convertView;
	}

}
