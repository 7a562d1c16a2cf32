/*
 * Caches one notification row's time, title, content and enroll-button views plus the adapter that
 * created it.
 */
package com.telterio.destagon.adapter;

import android.view.View;
import android.widget.TextView;

class NotificationHolder {
	
	final NotificationAdapter adapter;
	
	TextView timeView;
	
	TextView titleView;
	
	TextView contentView;
	
	View enrollButton;
	
	NotificationHolder(NotificationAdapter adapter){
		this.adapter=adapter;
	}

}
