/*
 * Handles the server's answer to a notification publish. When the fragment is still attached it
 * closes the loading dialog, then either stores the returned notification locally, confirms and
 * goes back, or shows a server, network or generic failure toast by result code.
 */
package com.telterio.destagon.ui.chatroom;

import com.ag.cache.db.dao.NotificationDao;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.NotificationMsg;
import com.google.gson.Gson;
import com.tomatotown.app.teacher.R;

class ReleaseResultCallback implements ZBaseService.ICallBack<NotificationMsg> {

	final ReleaseNotifyFragment fragment;

	ReleaseResultCallback(ReleaseNotifyFragment releasenotifyfragment) {
		super();
		fragment = releasenotifyfragment;
	}

	@Override
	public void onRequestDone(ZResult<NotificationMsg> result) {
		// A detached fragment has no activity to toast into, so the result is dropped here.
		if (fragment.getActivity() == null) {
			return;
		}
		switch (result.resultCode) {
		case 0:
			LoadingDialog.dismiss();
			NotificationDao dao = new NotificationDao(fragment.activity);
			// The raw JSON in result.data is parsed with Gson and inserted through
			// NotificationDao, the same DAO the notification list loads from.
			dao.insert(new Gson().fromJson(result.data, NotificationMsg.class));
			ToastUtil.show(fragment.activity, R.string.wk_release_success);
			fragment.activity.onBackPressed();
			break;
		case 2:
		case 3:
			LoadingDialog.dismiss();
			ToastUtil.showServerError(fragment.activity);
			break;
		case 4:
			LoadingDialog.dismiss();
			ToastUtil.showNetworkError(fragment.activity);
			break;
		default:
			LoadingDialog.dismiss();
			ToastUtil.show(fragment.activity, R.string.request_fail);
			break;
		}

	}

}
