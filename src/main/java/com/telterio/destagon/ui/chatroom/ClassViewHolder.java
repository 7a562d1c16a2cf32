/*
 * Caches one class row's views so ClassListAdapter can rebind a recycled row without searching its
 * layout again.
 */
package com.telterio.destagon.ui.chatroom;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class ClassViewHolder {
	final SelectClassFragment fragment;

	ClassViewHolder(SelectClassFragment selectclassfragment) {
		super();
		fragment = selectclassfragment;
	}

	TextView nameView;
	ImageView avatarView;
	ImageButton checkButton;
}
