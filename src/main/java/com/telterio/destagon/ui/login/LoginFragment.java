/*
 * Login form that collects a phone number and password, validates them locally and starts the
 * request whose result LoginCallback handles. Each text field is paired with a clear icon. The
 * icon is shown when the field holds non-blank text and hidden when the field is blank or loses
 * focus. The host activity is captured in onAttach and used as the Context throughout, and it must
 * implement FragmentListener for the forgotten-password link. The account field is prefilled with
 * the last account saved in CapacityCache.
 */
package com.telterio.destagon.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ag.api.UserService;
import com.ag.cache.CapacityCache;
import com.ag.common.util.CommonUtil;
import com.ag.common.util.KeyboardUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.telterio.destagon.callback.FragmentListener;
import com.tomatotown.app.teacher.R;

public class LoginFragment extends Fragment implements OnClickListener {

    private EditText accountEdit;
    private EditText pwdEdit;
    private ImageView clearAccountButton;
    private ImageView clearPwdButton;

    /**
     * Package-visible so LoginCallback can use it; it is null until onAttach assigns it.
     */
    Activity activity;

    private void initViews(View rootView) {

        rootView.findViewById(R.id.forgetpwd).setOnClickListener(this);
        rootView.findViewById(R.id.entry).setOnClickListener(this);
        accountEdit = (EditText) rootView.findViewById(R.id.account);
        // The prefill happens before bindClearButton adds the text watcher, so the clear icon for
        // the prefilled account appears only once the field gains focus.
        accountEdit.setText(CapacityCache.getAccount(activity));
        pwdEdit = (EditText) rootView.findViewById(R.id.pwd);
        clearAccountButton = (ImageView) rootView.findViewById(R.id.del_account);
        clearPwdButton = (ImageView) rootView.findViewById(R.id.del_pwd);

        bindClearButton(accountEdit, clearAccountButton);
        bindClearButton(pwdEdit, clearPwdButton);
    }

    /**
     * Ties one field to its clear icon through three listeners. Tapping the icon hides it and
     * empties the field, which also fires the watcher and keeps the icon hidden.
     */
    private void bindClearButton(final EditText editText, final ImageView clearButton) {

        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearButton.setVisibility(View.GONE);
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility is based on the trimmed text, so a field holding only spaces keeps
                // the icon hidden even though it is not empty.
                if (!editText.getText().toString().trim().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the icon; regaining focus re-applies the same
                // non-blank rule as the text watcher.
                if (!hasFocus) {
                    clearButton.setVisibility(View.GONE);
                }
                else {
                    if (!editText.getText().toString().trim().equals("")) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The cast requires the host activity to implement FragmentListener, or a
        // ClassCastException is thrown here.
        if (v.getId() == R.id.forgetpwd) {
            ((FragmentListener) activity).onFragmentChanged(new ForgetPwdFragment(), false);
        }
        else if (v.getId() == R.id.entry) {
            // Checks run in order and stop at the first failure: empty account, an account
            // rejected by CommonUtil.isPhoneNumber, empty password, then a password shorter than 6
            // characters. For example, a valid number with the password "abc12" fails only the
            // last check. These checks use the untrimmed text.
            if (accountEdit.getText().toString().equals("")) {
                ToastUtil.show(activity, R.string.z_hint_input_phone);
            }
            else if (!CommonUtil.isPhoneNumber(accountEdit.getText().toString())) {
                ToastUtil.show(activity, R.string.z_toast_input_phone_error);
            }
            else if (pwdEdit.getText().toString().equals("")) {
                ToastUtil.show(activity, R.string.z_hint_input_pwd);
            }
            else if (pwdEdit.getText().toString().length() < 6) {
                ToastUtil.show(activity, R.string.account_pwd_input_error);//密码不能少于6位
            }
            else {
                // The dialog shown here is dismissed by LoginCallback.onRequestDone. The device id
                // is sent along with the account and password.
                LoadingDialog.show(activity, true);
                UserService.login(activity, accountEdit.getText().toString(), CommonUtil.getDeviceId(activity),
                        pwdEdit.getText().toString(), new LoginCallback(this));
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.login_fragment, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Hides the soft keyboard for both fields whenever the fragment pauses, for example when
        // ForgetPwdFragment or MainActivity takes over.
        KeyboardUtil.hideKeyboard(activity, accountEdit, pwdEdit);
    }
}
