package com.telterio.destagon.ui;

import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.tomatotown.app.teacher.R;

/**
 * Handles the feedback submit result and updates the fragment that started it.
 */
class FeedbackCallback implements ICallBack<String> {
	FeedbackFragment f;

	public FeedbackCallback(FeedbackFragment f) {
		super();
		this.f = f;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		// The fragment may be detached by the time the response arrives; its activity and views
		// must not be touched then.
		if (f.getActivity() == null)
			return;
		
		LoadingDialog.dismiss();

        // 0 means success, 2 and 3 mean network errors, 4 means a login error; any other code
        // shows a generic failure.
        switch (result.resultCode) {
        case 0:
        	// The form is cleared only on success, so failed text stays for another try.
        	f.contentEdit.setText("");
        	f.contactEdit.setText("");
        	ToastUtil.show(f.activity, result.resultMessage);
            break;
        case 2:
        case 3:
            ToastUtil.showNetworkError(f.activity);
            break;
        case 4:
        	ToastUtil.showLoginError(f.activity);
            break;
        default:
        	ToastUtil.show(f.activity, R.string.request_fail);
            break;
        } 
	}
}
