/*
 * Finishes the locally stored Work for one submit. Success deletes its database row and the local
 * recording file, and failure stores it again marked failed. Either way a WORK_STATUS_CHANGED
 * broadcast carries the updated work.
 */
package com.telterio.destagon.ui;

import android.content.Intent;

import com.ag.cache.db.dao.WorkDao;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.common.constant.Actions;
import com.ag.server.kg.model.Work;
import com.tomatotown.app.teacher.R;

import java.io.File;

/**
 * Completes a home-contact submit using the fragment's current work and the recording named
 * when the submit started (the form forgets it on reset).
 */
class HomeContactCallback implements ICallBack<String> {
	HomeContactFragment fragment;
	final String audioName;

	public HomeContactCallback(HomeContactFragment fragment) {
		super();
		this.fragment = fragment;
		// Must be read here, because submitHomeContact calls resetForm right after creating this
		// callback, and resetForm sets fragment.audioName back to "".
		audioName = fragment.audioName;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		// A detached fragment gets no status update, broadcast or toast.
		if (fragment.getActivity() == null)
			return;
		LoadingDialog.dismiss();

		switch (result.resultCode) {
		case 0:
			fragment.work.status = Work.STATUS_SUCCESS;
			new WorkDao(fragment.activity).delete(fragment.work.id);
			File file = new File(com.nostra13.universalimageloader.b.f.d(fragment.getActivity()), audioName);
            if (file.exists()) {
            	file.delete();
            }
			ToastUtil.show(fragment.activity, R.string.hc_create_home_contact);
			break;
		default:
			fragment.work.status = Work.STATUS_FAIL;
			// Saves the same Work object again, now with STATUS_FAIL, instead of deleting it.
			new WorkDao(fragment.activity).save(fragment.work);
			ToastUtil.show(fragment.activity, R.string.offline_work_send_hint);
			break;
		}

		Intent intent = new Intent(Actions.WORK_STATUS_CHANGED);
		intent.putExtra("work", fragment.work);
		fragment.activity.sendBroadcast(intent);
	}
}
