/*
 * Caches the views of one parent row, one text view per shown field plus a capacity view, and the
 * adapter that created it.
 */
package com.telterio.destagon.adapter;

import android.view.View;
import android.widget.TextView;

class ParentHolder {

	final ParentAdapter adapter;
	
	TextView nameView;
	
	TextView phoneView;
	
	TextView relationView;
	
	TextView dateView;
	
	TextView educationView;
	
	TextView workView;
	
	TextView dutyView;
	
	View capacityView;

	ParentHolder(ParentAdapter adapter) {
		this.adapter = adapter;
	}

}
