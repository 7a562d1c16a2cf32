/*
 * Handles the reply to a password change started by ChangePasswordFragment. It first closes the
 * loading dialog, then picks a toast by result code: code 0 shows success and goes back, 2 and 3 a
 * session error, 4 a network error, 500 a server error.
 */
package com.telterio.destagon.ui.profile;

import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.tomatotown.app.teacher.R;

class ChangePasswordCallback implements ZBaseService.ICallBack<String> {
	final ChangePasswordFragment fragment;

	ChangePasswordCallback(ChangePasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		LoadingDialog.dismiss();
		switch (result.resultCode) {
		case 0:
			ToastUtil.show(fragment.activity, R.string.change_success);
			// getActivity() is checked before going back because the reply arrives asynchronously
			// and the fragment may have been detached by then; the toast above uses the stored
			// activity field instead.
			if (fragment.getActivity() != null) {
				fragment.activity.onBackPressed();
			}
			break;
		case 2:
		case 3:
			ToastUtil.showSessionError(fragment.activity);
			break;
		case 4:
			ToastUtil.showNetworkError(fragment.activity);
			break;
		case 500:
			ToastUtil.showServerError(fragment.activity);
			break;
		// Any code not listed above, such as 1 or 401, is shown as a wrong old password.
		default:
			ToastUtil
					.show(fragment.activity, R.string.error_old_pwd);
			break;
		}
	}

}
