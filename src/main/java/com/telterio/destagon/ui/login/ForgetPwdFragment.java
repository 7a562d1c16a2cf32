/*
 * Checks the entered phone number and posts it to "user/resetPassword", then shows the outcome on
 * the page or as a toast. onAttach keeps the activity used for the toasts and the FragmentListener
 * cast; onClick starts the request, and onResetDone handles the answer if the fragment is still
 * attached.
 */
package com.telterio.destagon.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.CommonUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.telterio.destagon.callback.FragmentListener;
import com.tomatotown.app.teacher.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Forgotten password: the backend resets the password of the phone number entered here and
 * answers the new one, which is shown on the page.
 */
public class ForgetPwdFragment extends Fragment implements OnClickListener {

    private EditText phoneEdit;
    private TextView resultText;
    Activity activity;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.forget_pwd_fragment, null);
        phoneEdit = (EditText) rootView.findViewById(R.id.phone);
        resultText = (TextView) rootView.findViewById(R.id.result);
        rootView.findViewById(R.id.reset).setOnClickListener(this);
        rootView.findViewById(R.id.back_login).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Going back swaps in a new LoginFragment without a back-stack entry; the host must
        // implement FragmentListener, as LoginActivity does.
        if (v.getId() == R.id.back_login) {
            ((FragmentListener) activity).onFragmentChanged(new LoginFragment(), false);
        }
        else if (v.getId() == R.id.reset) {
            String phone = phoneEdit.getText().toString();
            // An empty field gets its own hint before the format check, so the user sees what is
            // missing rather than a format error.
            if (phone.equals("")) {
                ToastUtil.show(activity, R.string.z_hint_input_phone);
            }
            else if (!CommonUtil.isPhoneNumber(phone)) {
                ToastUtil.show(activity, R.string.z_toast_input_phone_error);
            }
            else {
                LoadingDialog.show(activity, true);
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                // No result type is passed; the answer is read from result.resultMessage in
                // onResetDone.
                ZBaseService.post(activity, "user/resetPassword", params, null,
                        new ZBaseService.ICallBack<String>() {

                            @Override
                            public void onRequestDone(ZResult<String> result) {
                                onResetDone(result);
                            }
                        });
            }
        }
    }

    final void onResetDone(ZResult<String> result) {

        // Without an activity, getString and the views can no longer be used, so the answer is
        // dropped.
        if (getActivity() == null) {
            return;
        }
        LoadingDialog.dismiss();
        switch (result.resultCode) {
            case 0:
                // The server's resultMessage is put into the fp_new_password text, which is shown
                // both on the page and as a toast.
                String text = getString(R.string.fp_new_password, result.resultMessage);
                resultText.setText(text);
                ToastUtil.show(activity, text);
                break;
            case 2:
            case 3:
                ToastUtil.showTimeout(activity);
                break;
            case 4:
                ToastUtil.showNetworkError(activity);
                break;
            // 1015 gets the fp_unknown_phone message; codes not listed fall to the generic
            // failure.
            case 1015:
                ToastUtil.show(activity, R.string.fp_unknown_phone);
                break;
            default:
                ToastUtil.show(activity, R.string.request_fail);
                break;
        }
    }
}
