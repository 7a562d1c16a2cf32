/*
 * Handles the server's answer to a feedback submit from FeedbackFragment. It does nothing once the
 * fragment has no activity. Otherwise it closes the loading dialog and picks a toast by result
 * code, clearing both input fields only on success.
 */
package com.telterio.destagon.ui;

import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.tomatotown.app.teacher.R;

class FeedbackCallback implements ICallBack<String> {
	FeedbackFragment fragment;

	public FeedbackCallback(FeedbackFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		if (fragment.getActivity() == null)
			return;
		
		LoadingDialog.dismiss();

        // Code 0 is success, 2 and 3 both get the network-error toast, and 4 gets the login-error
        // toast.
        switch (result.resultCode) {
        case 0:
        	fragment.contentEdit.setText("");
        	fragment.contactEdit.setText("");
        	ToastUtil.show(fragment.activity, result.resultMessage);
            break;
        case 2:
        case 3:
            ToastUtil.showNetworkError(fragment.activity);
            break;
        case 4:
        	ToastUtil.showLoginError(fragment.activity);
            break;
        default:
        	ToastUtil.show(fragment.activity, R.string.request_fail);
            break;
        } 
	}
}
