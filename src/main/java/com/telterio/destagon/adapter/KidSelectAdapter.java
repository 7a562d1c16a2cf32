/*
 * Lists kids for selection, each row showing a name, an avatar and a status mark that is visible
 * only when the kid's lastSendTime falls within the current day. The list comes from the
 * constructor or from setKids, which also redraws. Row views are reused through a KidHolder kept
 * in the view tag. Day bounds come from DateUtils.getDayStart and DAY_MILLIS, and a ParseException
 * from that call is swallowed, which leaves the status view as it was.
 */
package com.telterio.destagon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.Kid;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.util.DateUtils;
import com.tomatotown.app.teacher.R;

import java.text.ParseException;
import java.util.List;

public class KidSelectAdapter extends BaseAdapter {

	private List<Kid> kids;

	private LayoutInflater inflater;

	private Context context;

	public KidSelectAdapter(Context context, List<Kid> kids) {
		this.kids = kids;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setKids(List<Kid> kids) {
		this.kids = kids;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return kids != null ? kids.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return kids != null ? kids.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KidHolder holder = null;
		// Indexes the list directly, unlike getCount and getItem, so it expects a non-null list
		// whenever a row is drawn.
		Kid kid = kids.get(position);
		if (convertView == null) {
			holder = new KidHolder(this);
			// A null parent means layout params on the root of item_show_select_kid are not
			// applied.
			convertView = inflater.inflate(R.layout.item_show_select_kid, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.kid_name);
			holder.statusView = (ImageView) convertView.findViewById(R.id.select_status);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avator);
			convertView.setTag(holder);
		} else {
			holder = (KidHolder) convertView.getTag();
		}

		// A null kid skips every update, so a recycled row keeps the previous kid's name, avatar
		// and status mark.
		if (kid != null) {
			try {
				// lastSendTime 0 means never sent. Otherwise it must fall within today, inclusive:
				// with day start T and DAY_MILLIS L, that is T to T+L-1.
				if (kid.lastSendTime != 0 && kid.lastSendTime >= DateUtils.getDayStart(System.currentTimeMillis()) && kid.lastSendTime <= DateUtils.getDayStart(System.currentTimeMillis()) + DateUtils.DAY_MILLIS - 1) {
					holder.statusView.setVisibility(View.VISIBLE);
				} else {
					holder.statusView.setVisibility(View.INVISIBLE);
				}
			} catch (ParseException e) {
			}
			holder.nameView.setText(kid.name);
			// A new AvatarLoader is created on each bind and given the avatar value together with
			// the gender.
			new AvatarLoader(context).displayAvatar(kid.avatar, holder.avatarView, kid.gender);
		}
		return convertView;
	}

}
