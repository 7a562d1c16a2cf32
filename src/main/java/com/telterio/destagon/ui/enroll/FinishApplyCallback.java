/*
 * Handles the reply to the finish request sent by ApplyActivityFragment. On success it marks the
 * fragment's enrollment as status 2, saves it locally and leaves the page. Other codes only show a
 * toast.
 */
package com.telterio.destagon.ui.enroll;

import com.ag.cache.db.dao.EnrollDao;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.tomatotown.app.teacher.R;

class FinishApplyCallback implements ZBaseService.ICallBack<String> {

	final ApplyActivityFragment fragment;

	FinishApplyCallback(ApplyActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		LoadingDialog.dismiss();
		switch (result.resultCode) {
		case 0:
			// The request carried only id and status, so the status is copied onto the fragment's
			// full copy, and that copy is what gets saved.
			fragment.enrollInfo.status = 2;
			(new EnrollDao(fragment.activity))
					.save(fragment.enrollInfo);
			// The fragment is left before the toast appears; the toast still uses the activity as
			// its context.
			fragment.activity.onBackPressed();
			ToastUtil.show(fragment.activity, result.resultMessage);
			break;
		case 4:
			ToastUtil.showNetworkError(fragment.activity);
			break;
		case 2:
		case 3:
			ToastUtil.showAccountError(fragment.activity);
			break;
		default:
			ToastUtil.show(fragment.activity, R.string.request_fail);
			break;

		}
	}

}
