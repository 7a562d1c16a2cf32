/*
 * Handles the server reply to a change request made from PasswordFragment. It closes the loading
 * dialog first. On result code 0 it saves the fragment's mode to the user cache, shows a success
 * toast, notifies the fragment and then tells the hosting activity it is done. Codes 2 and 3 show
 * a timeout toast, code 4 shows a network error, and any other code shows a generic failure.
 */
package com.telterio.destagon.ui;

import com.ag.cache.UserCache;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.telterio.destagon.callback.BundleActionCallback;
import com.tomatotown.app.teacher.R;

class ChangeSuccessCallback implements ZBaseService.ICallBack<String> {
    final PasswordFragment fragment;

    ChangeSuccessCallback(PasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestDone(ZResult<String> result) {
        LoadingDialog.dismiss();
        switch (result.resultCode) {
            case 0:
                UserCache.saveMode(fragment.activity, fragment.mode);
                ToastUtil.show(fragment.activity, R.string.change_success);
                fragment.onChangeSucceeded();
                ((BundleActionCallback) fragment.activity).onDone();
                return;
            case 2:
            case 3:
                ToastUtil.showTimeout(fragment.activity);
                return;
            case 4:
                ToastUtil.showNetworkError(fragment.activity);
                return;
            default:
                ToastUtil.show(fragment.activity, R.string.request_fail);
                return;
        }
    }
}
