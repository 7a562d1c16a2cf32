/*
 * Handles the reply to a profile update sent by MoreInfoFragment. After closing the loading
 * dialog, code 0 redraws the rows if the fragment still has a view, caches the user and shows
 * success without leaving the page. Codes 2 and 3, 4 and 500 show session, network and server
 * errors, and any other code a generic failure.
 */
package com.telterio.destagon.ui.profile;

import com.ag.cache.UserCache;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.tomatotown.app.teacher.R;

class MoreInfoCallback implements ZBaseService.ICallBack<String> {
	final MoreInfoFragment fragment;

	MoreInfoCallback(MoreInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		LoadingDialog.dismiss();
		switch (result.resultCode) {
		case 0:
			// The rows are rebuilt from the in-memory user, which the fragment changed before
			// sending the request, while the page is still shown.
			if (fragment.getView() != null) {
				fragment.initViews(fragment.getView());
			}
			// The cache is written only once the server accepted the change.
			UserCache.saveUser(fragment.activity, fragment.user);
			ToastUtil.show(fragment.activity, R.string.change_success);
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
		default:
			ToastUtil.show(fragment.activity, R.string.request_fail);
			break;
		}
	}
}
