/*
 * Handles the result of publishing a week. Only while the fragment still has an activity does it
 * dismiss the loading dialog and show a toast for the result code. On success it rebuilds the JSON
 * from the current fields and returns it with the week's Monday to the host activity under result
 * code 400, then finishes that activity.
 */
package com.telterio.destagon.ui.week;

import android.content.Intent;

import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.WeekContent;
import com.tomatotown.app.teacher.R;

class WeekSubmitCallback implements ICallBack<WeekContent> {

    final WeekPlanFragment fragment;

    WeekSubmitCallback(WeekPlanFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onRequestDone(ZResult<WeekContent> result) {

        if (fragment.getActivity() != null) {
            LoadingDialog.dismiss();
            switch (result.resultCode) {

                case 4:
                    ToastUtil.showFailure(fragment.activity);
                    break;
                case 2:
                case 3:
                    ToastUtil.showServerError(fragment.activity);
                    break;
                case 500:
                    // Code 500 shows wk_lenght_too_long here, whereas LoginCallback shows the
                    // server-error toast for the same code.
                    ToastUtil.show(fragment.activity, R.string.wk_lenght_too_long);
                    break;
                case 0:
                    ToastUtil.show(fragment.activity, R.string.wk_release_success);

                    Intent intent = new Intent();
                    // The "weekContent" and "monday" extras are rebuilt from the fragment's
                    // current fields and mondayMillis at the moment of the callback.
                    intent.putExtra("weekContent", fragment.serializeContent(fragment.model));
                    intent.putExtra("monday", fragment.mondayMillis);
                    fragment.activity.setResult(400, intent);
                    fragment.activity.finish();
                    break;
                default:
                    // Any unlisted code, including 1, shows the generic request-failure message
                    // and keeps the screen open.
                    ToastUtil.show(fragment.activity, R.string.request_fail);
                    break;
            }
        }
    }
}
