/*
 * Receives enrollment records for NotifyActivityFragment. Each record is saved to the local
 * database and given its group, looked up by group id. The list is then stored on the fragment,
 * and the fragment is asked to show a view type. Failure codes map to the same toasts as the other
 * callbacks. Once the fragment is detached nothing happens at all, not even closing the loading
 * dialog.
 */
package com.telterio.destagon.ui;

import com.ag.cache.db.dao.EnrollDao;
import com.ag.cache.db.dao.GroupDao;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.EnrollInfo;
import com.tomatotown.app.teacher.R;

import java.util.List;

class EnrollListCallback implements ZBaseService.ICallBack<List<EnrollInfo>> {
    final NotifyActivityFragment fragment;

    EnrollListCallback(NotifyActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestDone(ZResult<List<EnrollInfo>> result) {
        if (fragment.getActivity() != null) {
            LoadingDialog.dismiss();
            switch (result.resultCode) {
                case 0:
                    for (EnrollInfo enrollInfo : result.t) {
                        // A new EnrollDao and GroupDao are created for every record, and the save
                        // happens before the group is attached.
                        new EnrollDao(fragment.activity).save(enrollInfo);
                        enrollInfo.group = new GroupDao(fragment.activity).findById(enrollInfo.groupId);
                    }
                    fragment.enrollInfos = result.t;
                    if (fragment.activity != null) {
                        // Mode 0 is shown as type 1 and any other mode is passed through
                        // unchanged, so mode 0 shows type 1 and mode 3 shows type 3.
                        fragment.showType(fragment.mode == 0 ? 1 : fragment.mode);
                        return;
                    }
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
}
