/*
 * Caches one kid row's name, selection-status and avatar views plus the KidSelectAdapter that
 * created it.
 */
package com.telterio.destagon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class KidHolder {

	final KidSelectAdapter adapter;

	TextView nameView;

	ImageView statusView;

	ImageView avatarView;

	KidHolder(KidSelectAdapter adapter) {
		this.adapter = adapter;
	}

}
