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

/**
 * Handles the delete reply. On success it drops the group from the cached user, the enrollment
 * record and the group's recent chats, then finishes with result 200.
 */
class QuitGroupCallback implements ZBaseService.ICallBack<String> {

	final ApplyActivityFragment f;

	QuitGroupCallback(ApplyActivityFragment f) {
		this.f = f;
	}

	@Override
	public void onRequestDone(ZResult<String> result) {
		LoadingDialog.dismiss();
		switch (result.resultCode) {
		case 0:
			User user = UserCache.getUser(f.activity);
			for (Group group : user.groupList) {
				if (group.id == f.enrollInfo.groupId) {
					// Removing during the for-each works only because the loop breaks at once.
					// Continuing to iterate after the removal would make the list iterator throw
					// ConcurrentModificationException.
					user.groupList.remove(group);
					break;
				}
			}
			UserCache.saveUser(f.activity, user);
			(new EnrollDao(f.activity)).delete(f.enrollInfo.id, f.enrollInfo.groupId);
			(new LatelyChatDao(f.getActivity())).delete(f.enrollInfo.groupId,null);
			ToastUtil.show(f.activity, result.resultMessage);
			f.activity.setResult(200);
			f.activity.finish();
			break;
		case 4:
			ToastUtil.showNetworkError(f.activity);
			break;
		case 2:
		case 3:
			ToastUtil.showAccountError(f.activity);
			break;
		default:
			ToastUtil.show(f.activity, R.string.request_fail);
			break;

		}
	}

}
