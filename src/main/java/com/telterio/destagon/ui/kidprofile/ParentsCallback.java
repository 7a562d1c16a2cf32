/*
 * Receives the parent list requested by KidInfoFragment and writes the results straight into that
 * fragment's fields. On success it reveals the parent section, stores the list, displays each
 * role-0 parent and saves every parent through UserDao. On failure it shows a toast chosen by the
 * result code.
 */
package com.telterio.destagon.ui.kidprofile;

import android.view.View;

import com.ag.cache.db.dao.UserDao;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.User;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

class ParentsCallback implements ICallBack<List<User>> {
	final KidInfoFragment owner;

	ParentsCallback(KidInfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onRequestDone(ZResult<List<User>> result) {
		// Results that arrive after the fragment has left its activity are dropped.
		if (owner.getActivity() != null) {
			LoadingDialog.dismiss();
			switch (result.resultCode) {
			case 0:
				owner.parentLayout.setVisibility(View.VISIBLE);
				owner.parents = (ArrayList<User>) result.t;

				for (User user : owner.parents) {
					// If several parents have role 0, showParentInfo runs for each of them and the
					// last one stays as parentUser.
					if (user.role == 0) {
						owner.parentUser = user;
						owner.showParentInfo();
					}
					new UserDao(owner.activity).save(user);
				}
				break;
			case 2:
			case 3:
				ToastUtil.showNetworkError(owner.activity);
				break;
			case 4:
				ToastUtil.showServerError(owner.activity);
				break;
			default:
				ToastUtil.show(owner.activity, R.string.request_fail);
				break;
			}
		}
	}
}
