/*
 * Lists service requests for kids, one row per ServiceDes, and picks the row's icon, background,
 * reason label and time label from its type. Requests come in through setServices, which redraws.
 * Row views are reused through a ServiceHolder kept in the view tag. Types 1 to 4 each have their
 * own artwork and label pair, and type 2 also switches its artwork on vacationType. Every row
 * shows the kid's name and avatar whatever its type.
 */
package com.telterio.destagon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.ServiceDes;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.util.DateUtils;
import com.tomatotown.app.teacher.R;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {
	
	private List<ServiceDes> services;

	private Context context;

	private LayoutInflater inflater;

	public ServiceAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Returns an empty ServiceDes when no list is set, so getItem yields a non-null object even
	 * before setServices runs.
	 */
	public ServiceDes getService(int position) {
		if (services != null) {
			return services.get(position);
		} else {
			return new ServiceDes();
		}
	}

	public void setServices(List<ServiceDes> services) {
		this.services = services;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null and empty lists both count as zero rows.
		if (services != null && services.size() != 0) {
			return services.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getService(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceHolder holder = null;
		if (convertView == null) {
			holder = new ServiceHolder(this);
			// A null parent means layout params on the root of item_service are not applied.
			convertView = inflater.inflate(R.layout.item_service, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.service_icon);
			holder.personNameView = (TextView) convertView.findViewById(R.id.service_person_name);
			holder.dateView = (TextView) convertView.findViewById(R.id.service_date);
			holder.reasonView = (TextView) convertView.findViewById(R.id.service_reason);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avator);
			convertView.setTag(holder);
		} else {
			holder = (ServiceHolder) convertView.getTag();
		}
		// Unlike getService, reads the list directly, so it assumes setServices has supplied one.
		ServiceDes serviceDes = services.get(position);
		// Each branch builds the reason as its label plus content, and the time as its label, the
		// formatted start, " - " and the formatted end. For example, type 3 uses the school-bus
		// labels and the scoolbus artwork. A type outside 1 to 4 sets none of the icon,
		// background, reason or date, so a recycled row keeps the previous item's values.
		if (serviceDes.type == 1) {
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_takecare_icon));
			// The background goes on the whole row view, not on a child, so every bound item must
			// set it again, as each branch does.
			convertView.setBackgroundResource(R.drawable.home_takecare_bg);
			holder.reasonView.setText(context.getString(R.string.mc_attention_reason) + serviceDes.content);
			holder.dateView.setText(context.getString(R.string.mc_attention_time) + DateUtils.formatDate(serviceDes.starttime) + " - " + DateUtils.formatDate(serviceDes.endtime));
		} else if (serviceDes.type == 2) {
			// vacationType 0 picks the leave01 artwork and any other value picks leave02, while
			// the reason and time labels are the same for both.
			if (serviceDes.vacationType == 0) {
				holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_leave01_icon));
				convertView.setBackgroundResource(R.drawable.home_leave01_bg);
			} else {
				holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_leave02_icon));
				convertView.setBackgroundResource(R.drawable.home_leave02_bg);
			}
			holder.reasonView.setText(context.getString(R.string.mc_leave_reason) + serviceDes.content);
			holder.dateView.setText(context.getString(R.string.mc_leave_time) + DateUtils.formatDate(serviceDes.starttime) + " - " + DateUtils.formatDate(serviceDes.endtime));
		} else if (serviceDes.type == 3) {
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_scoolbus_icon));
			convertView.setBackgroundResource(R.drawable.home_scoolbus_bg);
			holder.reasonView.setText(context.getString(R.string.mc_school_bus_reason) + serviceDes.content);
			holder.dateView.setText(context.getString(R.string.mc_school_bus_time) + DateUtils.formatDate(serviceDes.starttime) + " - " + DateUtils.formatDate(serviceDes.endtime));
		} else if (serviceDes.type == 4) {
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_delay_icon));
			convertView.setBackgroundResource(R.drawable.home_delay_bg);
			holder.reasonView.setText(context.getString(R.string.mc_delayed_reason) + serviceDes.content);
			holder.dateView.setText(context.getString(R.string.mc_delayed_time) + DateUtils.formatDate(serviceDes.starttime) + " - " + DateUtils.formatDate(serviceDes.endtime));
		}
		// Set for every row regardless of type, as is the avatar below.
		holder.personNameView.setText(serviceDes.kid_name);
		
		// A new AvatarLoader is created on each bind and given the avatar value together with the
		// gender.
		new AvatarLoader(context).displayAvatar(serviceDes.avator, holder.avatarView, serviceDes.gender);

		return convertView;
	}

}
