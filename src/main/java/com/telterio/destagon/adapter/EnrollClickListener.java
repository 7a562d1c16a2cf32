/*
 * Built per row with the adapter and that row's EnrollInfo. A click packs the info into a Bundle
 * and passes it, with 401 and two false flags, to the activity through BundleCallback.
 */
package com.telterio.destagon.adapter;

import android.os.Bundle;
import android.view.View;

import com.ag.server.kg.model.EnrollInfo;
import com.telterio.destagon.callback.BundleCallback;

/**
 * Opens the enrollment's page (401, ApplyActivityFragment) with the row's info under "enrollInfo".
 * The adapter's context is the hosting activity, which implements BundleCallback.
 */
class EnrollClickListener implements View.OnClickListener {

	final EnrollAdapter adapter;

	final EnrollInfo info;

	EnrollClickListener(EnrollAdapter adapter, EnrollInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// The cast throws ClassCastException if the adapter's context does not implement
		// BundleCallback.
		bundle.putSerializable("enrollInfo", info);
		((BundleCallback) adapter.context).onPageArguments(bundle, 401, false, false);
	}

}
