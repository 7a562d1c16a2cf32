/*
 * Handles the reply to a week content request from WeekPlanFragment. Every branch clears the seven
 * content fields first, so text from the previously shown week does not stay. Code 0 then fills
 * the fields from the reply's content string. Code 2024 marks the week as not created and shows a
 * message chosen by the fragment's model: 1 gives the plan message and anything else the recipe
 * message. Results that arrive after detach are dropped without closing the loading dialog.
 */
package com.telterio.destagon.ui;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.WeekContent;
import com.tomatotown.app.teacher.R;

class WeekContentCallback implements ZBaseService.ICallBack<WeekContent> {
    final WeekPlanFragment fragment;

    WeekContentCallback(WeekPlanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestDone(ZResult<WeekContent> result) {
        if (fragment.getActivity() != null) {
            LoadingDialog.dismiss();
            switch (result.resultCode) {
                case 0:
                    // Code 0 clears the seven fields, then fills them from the content string.
                    fragment.clearContents();
                    fragment.showWeekContent(result.t.content);
                    return;
                case 2:
                case 3:
                    fragment.clearContents();
                    ToastUtil.showTimeout(fragment.activity);
                    return;
                case 4:
                    fragment.clearContents();
                    ToastUtil.showNetworkError(fragment.activity);
                    return;
                case 2024:
                    // nothing has been created for this week yet
                    fragment.clearContents();
                    // With weekCreated false, the fragment's add button passes isCurrenWeek as
                    // true.
                    fragment.weekCreated = false;
                    if (fragment.model == 1) {
                        ToastUtil.show(fragment.activity, R.string.wk_not_create_plan);
                        return;
                    } else {
                        ToastUtil.show(fragment.activity, R.string.wk_not_create_recipe);
                        return;
                    }
                default:
                    fragment.clearContents();
                    ToastUtil.show(fragment.activity, R.string.request_fail);
                    return;
            }
        }
    }
}
