/*
 * Handles the kid list loaded for HomeContactFragment. On success it records today's day start as
 * the kids load time and copies today's attendance marks from stored attendance works onto the
 * loaded kids. It then saves that list for the current group, fills missing service descriptions
 * for the kids already selected, and refreshes the adapter. Failures only show a toast chosen by
 * result code.
 */
package com.telterio.destagon.ui;

import com.ag.cache.TimeCache;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.KidListDao;
import com.ag.cache.db.dao.WorkDao;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.util.JsonUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.Work;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon.util.DateUtils;
import com.tomatotown.app.teacher.R;

import java.text.ParseException;
import java.util.List;

class KidsLoadCallback implements ICallBack<List<Kid>> {
	HomeContactFragment fragment;

	KidsLoadCallback(HomeContactFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<List<Kid>> result) {
		if (fragment.getActivity() == null)
			return;

		LoadingDialog.dismiss();

		switch (result.resultCode) {
		case 0:
			try {
				TimeCache.putTime(fragment.activity, "kids", DateUtils.getDayStart(System.currentTimeMillis()));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			List<Work> works = new WorkDao(fragment.activity).getWorks(Work.TYPE_ATTENDANCE, fragment.user.selectGroupId);
			for (Work work : works) {
				try {
					// Only works created on the same day as now count, and their attendance list
					// is parsed from the stored request JSON.
					if (!DateUtils.isDifferentDay(DateUtils.getDayStart(work.createTime), DateUtils.getDayStart(System.currentTimeMillis()))) {
						List<Attendance> attendances = JsonUtil.fromJson(work.requestParam, new TypeToken<List<Attendance>>(){});
						for (Attendance attendance : attendances) {
							for (Kid kid : result.t) {
								// Kids and attendance entries are matched by id; when several
								// entries match one kid, the last one wins.
								if(kid.id == attendance.userId ) {
									kid.mark = attendance.mark;
								}
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			/** 保存服务端返回的小孩列表 **/
			new KidListDao(fragment.activity).saveKids(fragment.user.selectGroupId, result.t, true);
			
			// The selected kids, not the loaded list, get serviceDesList, read from KidDao only
			// when it is still null.
			for (Kid kid : fragment.kids) {
				if(kid.serviceDesList == null){
					kid.serviceDesList = new KidDao(fragment.activity).getServiceDesList(kid.id);
				}
			}
			fragment.kidsAdapter.setKids(fragment.kids);
			break;
		case 2:
		case 3:
			ToastUtil.showNetworkError(fragment.activity);
			break;
		case 4:
			ToastUtil.showLoginError(fragment.activity);
			break;
		default:
			ToastUtil.show(fragment.activity, R.string.request_fail);
			break;
		}
	}
}
