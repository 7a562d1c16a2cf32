/*
 * Feeds a ListView one row per EnrollInfo, taken from a list that setEnrollList swaps in before
 * asking for a redraw. getView reuses each row's inflated views through an EnrollHolder kept as
 * the view tag. It fills in the group name and content text, then picks the icon, label and name
 * background from the item's status and group type. Each bind attaches a new EnrollClickListener
 * made from this adapter and that row's EnrollInfo, so a recycled view does not keep the listener
 * of the item it showed before.
 */
package com.telterio.destagon.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.EnrollInfo;
import com.tomatotown.app.teacher.R;

import java.util.List;

public class EnrollAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	/**
	 * Null until setEnrollList is first called; getCount reports zero rows while it is null.
	 */
	private List<EnrollInfo> enrollList;
	
	Context context;

	public EnrollAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context=context;
	}

	public void setEnrollList(List<EnrollInfo> enrollList) {
		this.enrollList = enrollList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return enrollList != null ? enrollList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return enrollList != null ? enrollList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EnrollHolder holder = null;
		// Reads the list directly with no null check, so it relies on setEnrollList having
		// supplied one; position is bounded by getCount, which is the list size.
		final EnrollInfo info=enrollList.get(position);
		if (convertView == null) {
			holder = new EnrollHolder(this);
			// Inflated with a null parent, so layout params declared on the root of item_activity
			// are not applied to the row.
			convertView = inflater.inflate(R.layout.item_activity, null);
			holder.iconView=(ImageView)convertView.findViewById(R.id.icon);
			holder.nameView=(TextView)convertView.findViewById(R.id.name);
			holder.desView=(TextView)convertView.findViewById(R.id.des);
			holder.activityNameView=(TextView)convertView.findViewById(R.id.activity_name);
			convertView.setTag(holder);
		} else {
			holder = (EnrollHolder) convertView.getTag();
		}
		holder.nameView.setText(info.group.name);
		holder.desView.setText(info.content);
		
		// Status 2 or 3 selects the "current" artwork and the item_current background; any other
		// status selects the apply artwork and item_enroll. Within each branch only group type 0
		// or 2 sets the icon and label, so any other type leaves both as they were on a recycled
		// view.
		if(info.status==2||info.status==3){
			if(info.group.type==0){
				holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_class02));
				holder.activityNameView.setText(R.string.na_current_temp_class);
			}else if(info.group.type==2){
				holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_activity02));
				holder.activityNameView.setText(R.string.na_current_activity);
			}
			holder.nameView.setBackground(context.getResources().getDrawable(R.drawable.item_current));
		}else{
			if(info.group.type==0){
				holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_class01));
				holder.activityNameView.setText(R.string.na_apply_temp_class);
			}else if(info.group.type==2){
				holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_activity01));
				holder.activityNameView.setText(R.string.na_apply_activity);
			}
			holder.nameView.setBackground(context.getResources().getDrawable(R.drawable.item_enroll));
		}
		
		convertView.setOnClickListener(new EnrollClickListener(this, info));

		return convertView;
	}

}
