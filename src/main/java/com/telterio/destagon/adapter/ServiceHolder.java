/*
 * Caches one service row's type icon, kid name, date, reason and avatar views plus the adapter
 * that created it.
 */
package com.telterio.destagon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ServiceHolder {

	final ServiceAdapter adapter;
	
	ImageView iconView;
	
	TextView personNameView;
	
	TextView dateView;
	
	TextView reasonView;
	
	ImageView avatarView;
	
	ServiceHolder(ServiceAdapter adapter){
		this.adapter=adapter;
	}

}
