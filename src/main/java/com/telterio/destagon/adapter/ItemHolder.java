package com.telterio.destagon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one row's label and picture views. owner is the UserListAdapter2 that created it.
 */
class ItemHolder {

	final UserListAdapter2 owner;
	TextView label;
	ImageView picture;

	ItemHolder(UserListAdapter2 owner) {
		this.owner = owner;
	}

}
