/*
 * Handles the server's answer to a login request started by LoginFragment. It always dismisses the
 * loading dialog, then, only while the fragment still has an activity, maps the result code to a
 * toast or completes the login. On success it picks a default group for the user. If the phone
 * number differs from the stored account, it wipes cached user, session, chat and database data
 * while keeping the current token. It then saves the new user and account and replaces the login
 * screen with MainActivity.
 */
package com.telterio.destagon.ui.login;

import android.content.Intent;

import com.ag.cache.CapacityCache;
import com.ag.cache.SessionCache;
import com.ag.cache.EaseCache;
import com.ag.cache.UserCache;
import com.ag.cache.db.CacheDatabase;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.User;
import com.telterio.destagon.service.EasemobLibTeacherService;
import com.telterio.destagon.ui.MainActivity;
import com.tomatotown.app.teacher.R;

/**
 * Handles the login response. If the fragment is no longer attached, only the loading dialog is
 * dismissed.
 */
class LoginCallback implements ICallBack<User> {

    /**
     * The fragment whose activity field is the Context for every toast, cache call and the new
     * Intent.
     */
    final LoginFragment fragment;

    LoginCallback(LoginFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onRequestDone(ZResult<User> result) {

        // Dismissed before the attachment check, so the dialog closes even when the fragment has
        // already been detached.
        LoadingDialog.dismiss();
        if (fragment.getActivity() != null) {
            switch (result.resultCode) {

                // Codes 2, 3 and 500 share the server-error toast; 1015 and any other unlisted
                // non-zero code show the incorrect-login message.
                case 4:
                    ToastUtil.showFailure(fragment.activity);
                    break;
                case 2:
                case 3:
                    ToastUtil.showServerError(fragment.activity);
                    break;
                case 500:
                    ToastUtil.showServerError(fragment.activity);
                    break;
                case 1015:
                    ToastUtil.show(fragment.activity, R.string.error_user_login_incorrect);
                    break;
                case 0:
                    User me = result.t;
                    // Success needs a non-null user with at least one group; otherwise the user
                    // stays on the login screen and sees a fixed message instead.
                    if (me != null && me.groupList != null && me.groupList.size() > 0) {
                        // selectGroupId takes the id of the first group in list order whose type
                        // is 0 or 1; if none matches, the value received from the server is kept.
                        for (Group g : me.groupList) {
                            //默认选择第一个
                            if (g.type == 1 || g.type == 0) {
                                me.selectGroupId = g.id;
                                break;
                            }
                        }
                        // When a different phone number logs in than last time, everything cached
                        // for the previous user is discarded before the new user is saved.
                        if (!CapacityCache.getAccount(this.fragment.activity).equals(me.phoneNumber)) {
                            UserCache.clear(this.fragment.activity);
                            // the token of this login (saved by the network layer) outlives the old session
                            String token = SessionCache.getToken(this.fragment.activity);
                            // The order matters: the token is read before SessionCache.clear would
                            // erase it, and it is written back immediately afterwards.
                            SessionCache.clear(this.fragment.activity);
                            SessionCache.saveToken(this.fragment.activity, token);
                            EaseCache.clear(this.fragment.activity);
                            new CacheDatabase(this.fragment.activity).clear();
                        }
                        // These saves run on every successful login, not only after an account
                        // change; WeekPlanFragment later reads selectGroupId from the saved user.
                        EasemobLibTeacherService.saveEaseUserAndPwd(this.fragment.activity, me.easemobA, me.easemobP);
                        UserCache.saveUser(this.fragment.activity, me);
                        CapacityCache.saveAccount(me.phoneNumber, this.fragment.activity);
                        Intent intent = new Intent(this.fragment.activity, MainActivity.class);
                        this.fragment.startActivity(intent);
                        // Finishing the host activity removes the login screen, so Back from
                        // MainActivity does not return here.
                        this.fragment.activity.finish();

                    }
                    else {
                        ToastUtil.show(this.fragment.activity, "该老师没有分配的班级，请联系园长分配班级");
                    }
                    break;
                default:
                    ToastUtil.show(fragment.activity, R.string.error_user_login_incorrect);
                    break;
            }
        }
    }
}
