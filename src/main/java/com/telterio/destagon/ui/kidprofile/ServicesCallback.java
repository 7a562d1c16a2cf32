/*
 * Delivers the service list loaded for ServicesFragment back to it. On success the list goes to
 * showServices. On failure the display is first cleared with an empty list, and then a toast is
 * chosen by result code; code 2025 shows no toast.
 */
package com.telterio.destagon.ui.kidprofile;

import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.ServiceDes;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

class ServicesCallback implements ICallBack<List<ServiceDes>> {
	final ServicesFragment owner;

	ServicesCallback(ServicesFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onRequestDone(ZResult<List<ServiceDes>> result) {
		// Drops the result if the fragment is no longer attached to an activity.
		if (owner.getActivity() != null) {
			LoadingDialog.dismiss();
			if (result.resultCode == 0) {
				owner.showServices(result.t);
			} else {
				owner.showServices(new ArrayList<ServiceDes>());
				switch (result.resultCode) {
				case 2:
				case 3:
					ToastUtil.showNetworkError(owner.activity);
					break;
				case 4:
					ToastUtil.showServerError(owner.activity);
					break;
				case 2025:
					break;
				default:
					ToastUtil.show(owner.activity, R.string.request_fail);
					break;
				}
			}
		}
	}
}
