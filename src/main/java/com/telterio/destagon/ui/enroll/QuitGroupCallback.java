/*
 * Handles the reply to ApplyActivityFragment's delete request. On success it drops the group from
 * the cached user and deletes the local enrollment and recent-chat rows for that group. It then
 * closes the host activity with result 200; other codes only show a toast.
 */
package com.telterio.destagon.ui.enroll;

import com.ag.cache.UserCache;
import com.ag.cache.db.dao.EnrollDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher.R;

class QuitGroupCallback implements ZBaseService.ICallBack<String> {

	final ApplyActivityFragment fragment;

	QuitGroupCallback(ApplyActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		LoadingDialog.dismiss();
		switch (result.resultCode) {
		case 0:
			User user = UserCache.getUser(fragment.activity);
			// The removal inside the for-each loop is followed at once by break, so iteration
			// stops right after the list changes. Only the first group with a matching id is
			// removed.
			for (Group group : user.groupList) {
				if (group.id == fragment.enrollInfo.groupId) {
					user.groupList.remove(group);
					break;
				}
			}
			// Saved even when no group matched, in which case the list is stored unchanged.
			UserCache.saveUser(fragment.activity, user);
			(new EnrollDao(fragment.activity)).delete(fragment.enrollInfo.id, fragment.enrollInfo.groupId);
			(new LatelyChatDao(fragment.getActivity())).delete(fragment.enrollInfo.groupId,null);
			ToastUtil.show(fragment.activity, result.resultMessage);
			// The result is set before finish so the caller receives it, as in CreateCallback.
			fragment.activity.setResult(200);
			fragment.activity.finish();
			break;
		case 4:
			ToastUtil.showNetworkError(fragment.activity);
			break;
		case 2:
		case 3:
			ToastUtil.showAccountError(fragment.activity);
			break;
		default:
			ToastUtil.show(fragment.activity, R.string.request_fail);
			break;

		}
	}

}
