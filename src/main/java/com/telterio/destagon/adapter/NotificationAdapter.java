/*
 * Shows notification messages, each row with a formatted creation time, an optional title, the
 * content and an enroll button. The view is inflated first, and a NotificationHolder is created
 * only when the view carries no tag. Data is bound only for an in-range position, so an
 * out-of-range call returns the view unfilled. notificationType 0 hides the button and sets the
 * title colour to #4f4f4f. Any other type shows the button and uses #FA786B.
 */
package com.telterio.destagon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ag.server.kg.model.NotificationMsg;
import com.tomatotown.app.teacher.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends BaseAdapter{
	
	/**
	 * Built once from the z_format_time_4 pattern and the default locale. SimpleDateFormat is not
	 * thread-safe, so it must only be used from the thread that binds rows.
	 */
	private SimpleDateFormat timeFormat;

	private List<NotificationMsg> notifications;

	private Context context;

	public NotificationAdapter(Context context) {
		this.context=context;
		timeFormat=new SimpleDateFormat(context.getResources().getString(R.string.z_format_time_4), Locale.getDefault());
	}

	public void setNotifications(List<NotificationMsg> notifications) {
		this.notifications = notifications;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notifications != null ? notifications.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Also checks the upper bound and returns null rather than indexing past the end, but a
		// negative position still reaches get.
		return (notifications != null && notifications.size() > position) ? notifications.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.z_listview_item_notification, null);
		}
		// A freshly inflated view has no tag, so this null check is what triggers the one-time
		// lookup of the child views.
		NotificationHolder holder=(NotificationHolder) convertView.getTag();
		if(holder==null){
			holder=new NotificationHolder(this);
			holder.timeView=(TextView)convertView.findViewById(R.id.time);
			holder.titleView=(TextView)convertView.findViewById(R.id.title);
			holder.contentView=(TextView)convertView.findViewById(R.id.content);
			holder.enrollButton=convertView.findViewById(R.id.enrollBtn);
			convertView.setTag(holder);
		}
		if(notifications!=null&&position>=0&&position<notifications.size()){
			NotificationMsg notification=notifications.get(position);
			holder.timeView.setText(timeFormat.format(notification.createTime));
			// A null title hides the title view; a recycled row shows it again for a title.
			if(notification.title==null){
				holder.titleView.setVisibility(View.GONE);
			}else{
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(notification.title);
			}
			// Null content is cleared explicitly, so a recycled row never keeps the previous
			// message's text.
			if(notification.content!=null){
				holder.contentView.setText(notification.content);
			}else{
				holder.contentView.setText("");
			}
			if(notification.notificationType==0){
				holder.enrollButton.setVisibility(View.GONE);
				holder.titleView.setTextColor(Color.parseColor("#4f4f4f"));
			}else{
				holder.enrollButton.setVisibility(View.VISIBLE);
				holder.titleView.setTextColor(Color.parseColor("#FA786B"));
			}
		}
		return convertView;
	}

}
