/*
 * Handles the reply to a single-field update sent by ModifyInfoFragment. After closing the loading
 * dialog, code 0 saves the fragment's already-edited user to UserCache, shows success and goes
 * back. Codes 2 and 3 show a session error, code 4 a network error, and any other code a generic
 * failure.
 */
package com.telterio.destagon.ui.profile;

import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.cache.UserCache;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.tomatotown.app.teacher.R;

class ModifyInfoCallback implements ZBaseService.ICallBack<String> {

	final ModifyInfoFragment fragment;

	ModifyInfoCallback(ModifyInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		LoadingDialog.dismiss();
		switch (result.resultCode) {
		case 0:
			// The cache is written only here, after the server accepted the change; the fragment
			// changed its in-memory user before sending.
			UserCache.saveUser(fragment.activity, fragment.user);
			ToastUtil.show(fragment.activity, R.string.change_success);
			fragment.activity.onBackPressed();
			break;

		case 2:
		case 3:
			ToastUtil.showSessionError(fragment.activity);
			break;
		case 4:
			ToastUtil.showNetworkError(fragment.activity);
			break;
		default:
			ToastUtil.show(fragment.activity, R.string.request_fail);
			break;
		}
	}

}
