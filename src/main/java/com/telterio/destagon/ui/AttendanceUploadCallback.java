package com.telterio.destagon.ui;

import android.content.Intent;

import com.ag.cache.db.dao.WorkDao;
import com.ag.common.constant.Actions;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Work;
import com.tomatotown.app.teacher.R;

/**
 * Handles the attendance upload, using whatever fragment.work holds when the response arrives.
 */
class AttendanceUploadCallback implements ZBaseService.ICallBack<String> {
	
	final AttendanceFragment fragment;
	
	AttendanceUploadCallback(AttendanceFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		// A sent work is deleted from the local store; a failed one is saved with STATUS_FAIL so
		// it stays stored. Either way a WORK_STATUS_CHANGED broadcast carries it.
		switch (result.resultCode) {
		case 0:
			fragment.work.status = Work.STATUS_SUCCESS;
			new WorkDao(fragment.activity).delete(fragment.work.id);
			ToastUtil.show(fragment.activity, R.string.mc_attendance_create_success);
			break;
		default:
			fragment.work.status = Work.STATUS_FAIL;
			new WorkDao(fragment.activity).save(fragment.work);
			ToastUtil.show(fragment.activity, R.string.offline_work_send_hint);
			break;
		}
		Intent i = new Intent(Actions.WORK_STATUS_CHANGED);
		i.putExtra("work", fragment.work);
		fragment.activity.sendBroadcast(i);
	}

}
