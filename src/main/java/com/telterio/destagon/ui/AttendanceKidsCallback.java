/*
 * Handles the answer to the group's kid-list request by writing straight into AttendanceFragment's
 * fields. On success it stamps the day and lays today's locally stored attendance marks over the
 * server list. It then caches the merged list, fills missing service entries, and resets the
 * fragment's selection, mode and adapter. On failure it falls back to the cached list and shows a
 * toast chosen by the result code.
 */
package com.telterio.destagon.ui;

import com.ag.cache.TimeCache;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.KidListDao;
import com.ag.cache.db.dao.WorkDao;
import com.ag.common.net.ZBaseService;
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

class AttendanceKidsCallback implements ZBaseService.ICallBack<List<Kid>>{
	
	final AttendanceFragment fragment;
	
	AttendanceKidsCallback(AttendanceFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onRequestDone(ZResult<List<Kid>> result) {
		// Dismissed first, so every result path closes the dialog opened by loadKids.
		LoadingDialog.dismiss();
		if(result.resultCode == 0)
	    {
			try {
				// Stores today's day start, so loadKids skips the request until the day changes.
				TimeCache.putTime(fragment.activity, "kids", DateUtils.getDayStart(System.currentTimeMillis()));
			} catch (ParseException e) {
				// If the day start cannot be computed, no time is stored, but the kids are still
				// shown.
				e.printStackTrace();
			}
	    	fragment.kids = result.t;
	    	// Works stay in the local store until an upload succeeds, so today's pending or failed
	    	// attendance overrides the server marks.
	    	List<Work> attendanceWorks = new WorkDao(fragment.activity).getWorks(Work.TYPE_ATTENDANCE, fragment.user.selectGroupId);
	    	// apply marks of attendance works created today to the loaded kids
			for(Work w: attendanceWorks){
				try {
					// Only works created on today's date count. A work created yesterday at 23:00
					// has its day start on a different day from now, so it is skipped. When
					// several works mark the same kid, the later one in the list wins.
					if(!DateUtils.isDifferentDay(DateUtils.getDayStart(w.createTime), System.currentTimeMillis()))
						for(Attendance att : JsonUtil.fromJson(w.requestParam , new TypeToken<List<Attendance>>() {})){
							for(Kid k : fragment.kids){
								// Kids and attendances are matched by id; a kid with no attendance
								// entry keeps the mark from the server.
								if(k.id == att.userId)
									k.mark = att.mark;
							}
					}
				} catch (ParseException e) {
					// A date that cannot be parsed skips only that work; the remaining works are
					// still applied.
					e.printStackTrace();
				}
			}
	    	
	    	// Saved after the overlay, so the cache holds the merged marks.
	    	new KidListDao(fragment.activity).saveKids(fragment.user.selectGroupId,fragment.kids,true);
	    	for(Kid k : fragment.kids)
	    	{
	    		// Service entries missing from the response are filled from the local kid store.
	    		if(k.serviceDesList == null)
	    			k.serviceDesList = new KidDao(fragment.activity).getServiceDesList(k.id);
	    	}
	    	// The counts are taken after the overlay, so they include the local marks.
	    	fragment.refreshCounts();
	    	// The fresh list replaces the kid objects any selection referred to, so the selection
	    	// and mode are reset.
	    	fragment.selectedKids.clear();
	    	fragment.mode = AttendanceFragment.modeNormal;
			fragment.updateButtonText();
			fragment.updateSelectAllButton();
	    	fragment.kidAdapter.setData(fragment.mode,fragment.kids,fragment.selectedKids);
	    	return;
	    }
		// On failure the cached list for the group is shown instead.
		fragment.kids = new KidListDao(fragment.activity).getKids(fragment.user.selectGroupId);
		fragment.refreshCounts();
	    fragment.kidAdapter.setKids(fragment.kids);
	    switch (result.resultCode) {
		// Codes 2 and 3 report a login error and 4 an update error; any other code shows a generic
		// failure.
		case 2:
		case 3:
			ToastUtil.showLoginError(fragment.activity);
			break;
		case 4:
			ToastUtil.showUpdateError(fragment.activity);
			break;
		default:
			ToastUtil.show(fragment.activity, R.string.request_fail);
			break;
		}
	}
}
