/*
 * Plain holder: the adapter is fixed at construction, and the four view fields start null until
 * whoever builds the row sets them.
 */
package com.telterio.destagon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Per-row view cache stored as the row's tag. adapter is the owning EnrollAdapter.
 */
class EnrollHolder {

	final EnrollAdapter adapter;

	ImageView iconView;

	TextView nameView;

	TextView desView;

	TextView activityNameView;

	EnrollHolder(EnrollAdapter adapter) {
		this.adapter = adapter;
	}

}
