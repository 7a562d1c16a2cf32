/*
 * Handles the server reply to createEnroll. On success it stores the returned enrollment and adds
 * its group to the cached user. It then closes the host activity with result 200; any other code
 * only shows a toast.
 */
package com.telterio.destagon.ui.enroll;

import com.ag.cache.UserCache;
import com.ag.cache.db.dao.EnrollDao;
import com.ag.cache.db.dao.GroupDao;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.EnrollInfo;
import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher.R;

class CreateCallback implements ZBaseService.ICallBack<EnrollInfo> {

	final CreateActivityFragment fragment;

	CreateCallback(CreateActivityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<EnrollInfo> result) {
		// Dismissed before the switch so the loading dialog opened in onClick closes on every
		// outcome.
		LoadingDialog.dismiss();
		switch (result.resultCode) {
		case 0:
			(new EnrollDao(fragment.activity)).save(result.t);
			User user = UserCache.getUser(fragment.activity);
			// The group is appended before saveUser and saveAll, so both of them persist the
			// list that includes the new group.
			user.groupList.add(result.t.group);
			UserCache.saveUser(fragment.activity, user);
			(new GroupDao(
					fragment.activity)).saveAll(user.groupList);
			ToastUtil.show(fragment.activity, result.resultMessage);
			// The result is set before finish so it is delivered to the caller along with the
			// close.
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
		// Codes other than 0, 2, 3 and 4 fall through to the generic creation failure message.
		default:
			ToastUtil.show(fragment.activity, R.string.na_create_fail);
			break;

		}
	}

}
