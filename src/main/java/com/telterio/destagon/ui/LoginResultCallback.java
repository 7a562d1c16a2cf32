/*
 * Handles the reply to an account and password check started from PasswordFragment. On code 0 it
 * closes the fragment's dialog and asks the hosting activity to open page 104 with model 1. A
 * failure writes its message into the fragment's error text instead of showing a toast. Code 500
 * is reported as a server error, and every other unknown code as wrong account or password input.
 */
package com.telterio.destagon.ui;

import android.os.Bundle;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.telterio.destagon.callback.BundleCallback;
import com.tomatotown.app.teacher.R;

class LoginResultCallback implements ZBaseService.ICallBack<String> {
    final PasswordFragment fragment;

    LoginResultCallback(PasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestDone(ZResult<String> result) {
        // The loading dialog is dismissed in any case; the rest of a result that arrives after
        // detach is ignored.
        LoadingDialog.dismiss();
        if (fragment.getActivity() != null) {
            switch (result.resultCode) {
                case 0:
                    fragment.dialog.dismiss();
                    Bundle args = new Bundle();
                    args.putInt("model", 1);
                    ((BundleCallback) fragment.activity).onPageArguments(args, 104, true, false);
                    return;
                case 2:
                case 3:
                    fragment.errorText.setText(R.string.z_toast_error_timeout);
                    return;
                case 4:
                    fragment.errorText.setText(R.string.z_toast_error_no_net);
                    return;
                case 500:
                    fragment.errorText.setText(R.string.z_toast_error_server_error);
                    return;
                default:
                    fragment.errorText.setText(R.string.account_pwd_input_error);
                    return;
            }
        }
    }
}
