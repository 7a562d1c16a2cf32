package com.telterio.destagon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one row's label and picture views. owner is the FriendListAdapter that created it.
 */
class ItemHolder {

	final FriendListAdapter owner;
	TextView label;
	ImageView picture;

	ItemHolder(FriendListAdapter owner) {
		this.owner = owner;
	}

}
