/*
 * Shows the kids of the user's selected group in a grid and records their arrival or departure.
 * Kids come from KidListDao, or from KidService when the cache is empty, is from another day, or a
 * refresh is asked for. Pressing in or out enters a marking mode: taps set a kid's mark to 1 or 0
 * and keep the old value in lastMark, pressing the same button again confirms, and pressing the
 * other cancels. On confirm the choices become Attendance records and a Work entry saved through
 * WorkDao. AttendanceService then uploads them, and AttendanceUploadCallback settles that Work
 * through the shared work field.
 */
package com.telterio.destagon.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ag.api.AttendanceService;
import com.ag.api.KidService;
import com.ag.cache.TimeCache;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.KidListDao;
import com.ag.cache.db.dao.WorkDao;
import com.ag.common.util.JsonUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.ServiceDes;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.Work;
import com.telterio.destagon.adapter.KidAdapter;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.callback.KidSelectListener;
import com.telterio.destagon.util.DateUtils;
import com.telterio.destagon.widget.ConfirmDialog;
import com.tomatotown.app.teacher.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AttendanceFragment extends BaseFragment implements View.OnClickListener,KidSelectListener{
	
	
	
	/**
	 * Values of mode. In normal mode a tap opens a kid's page, while in and out mode collect
	 * marks. Confirming or cancelling returns to normal.
	 */
	public static int modeNormal = 0;
	
	public static int modeIn = 1;
	
	public static int modeOut = 2;
	
	public static int modeOther = 3;
	
	KidAdapter kidAdapter;
	
	
	/**
	 * Kids whose mark was changed in the current in or out session, each keeping its earlier mark
	 * in lastMark so resetSelection and select-all can undo it.
	 */
	List<Kid> selectedKids;
	
	
	/**
	 * Null until loadKids runs, then replaced by the cache read or by AttendanceKidsCallback.
	 */
	List<Kid> kids;
	
	private TextView personCountView;
	
	private TextView inCountView;
	
	private TextView outCountView;
	
	private TextView leaveCountView;
	
	private TextView attentionCountView;
	
	private TextView delayedCountView;
	
	private TextView schoolBusCountView;

	private Button selectAllButton;
	
	User user;
	
	/**
	 * Set by createWork before the upload starts. AttendanceUploadCallback reads it to record
	 * success or failure and uses its id to delete it.
	 */
	Work work;
	
	private Button inSchoolButton;
	
	private Button outSchoolButton;
	
	int mode = modeNormal;

	
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
				selectedKids = new ArrayList<Kid>();
				user = UserCache.getUser(activity);
				View rootView = inflater.inflate(R.layout.myclass_fragment,null);
				initViews(rootView);
				return rootView;
			}


			private void initViews(View rootView) {
				kidAdapter = new KidAdapter(activity,this);
				GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
				gridView.setAdapter(kidAdapter);
				
				personCountView = (TextView) rootView.findViewById(R.id.tv_person_count);
				inCountView = (TextView) rootView.findViewById(R.id.tv_in_person_count);
				outCountView = (TextView) rootView.findViewById(R.id.tv_out_person_count);
				leaveCountView = (TextView) rootView.findViewById(R.id.tv_leave_count);
				leaveCountView.setText(getString(R.string.mc_leave));
				attentionCountView = (TextView) rootView.findViewById(R.id.tv_attention_count);
				attentionCountView.setText(getString(R.string.mc_attention));
				delayedCountView = (TextView) rootView.findViewById(R.id.tv_delayed_count);
				delayedCountView.setText(getString(R.string.mc_delayed));
				schoolBusCountView = (TextView) rootView.findViewById(R.id.tv_school_bus_count);
				schoolBusCountView.setText(getString(R.string.mc_school_bus));
				
				leaveCountView.setOnClickListener(this);
				attentionCountView.setOnClickListener(this);
				delayedCountView.setOnClickListener(this);
				schoolBusCountView.setOnClickListener(this);
				
				rootView.findViewById(R.id.refresh).setOnClickListener(this);
				
				selectAllButton = (Button) rootView.findViewById(R.id.select_all);
		        selectAllButton.setOnClickListener(this);
				
				inSchoolButton = (Button) rootView.findViewById(R.id.in_school);
				inSchoolButton.setOnClickListener(this);
				outSchoolButton = (Button) rootView.findViewById(R.id.out_school);
				outSchoolButton.setOnClickListener(this);
				// This runs before loadKids while kids is still null, which works only because
				// mode is normal here, so the button is hidden without reading kids.
				updateSelectAllButton();
				updateCountLabels();
				loadKids(false);
			}


			public void updateCountLabels() {
				// schoolType 1 hides the attention, delayed and school bus counters and uses the
				// early label texts, while any other type shows all counters.
				if(User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1)
            	{
					attentionCountView.setVisibility(View.INVISIBLE);
					delayedCountView.setVisibility(View.INVISIBLE);
					schoolBusCountView.setVisibility(View.INVISIBLE);
					personCountView.setText(getString(R.string.mc_person_count));
					inCountView.setText(getString(R.string.mc_in_count_early));
					outCountView.setText(getString(R.string.mc_out_count_early));
					
            	}
            	else
            	{
            		attentionCountView.setVisibility(View.VISIBLE);
					delayedCountView.setVisibility(View.VISIBLE);
					schoolBusCountView.setVisibility(View.VISIBLE);
					personCountView.setText(getString(R.string.mc_person_count));
					inCountView.setText(getString(R.string.mc_in_count));
					outCountView.setText(getString(R.string.mc_out_count));
            	}
				updateButtonText();
			}


			final void updateButtonText() {
				// Only normal mode is labelled here, because in the marking modes onClick sets the
				// buttons to ensure and cancel.
				if(mode == modeNormal){
					if(User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1)
					{
						inSchoolButton.setText(R.string.mc_in_early);
						outSchoolButton.setText(R.string.mc_out_early);
					}
					else
					{
						inSchoolButton.setText(R.string.mc_in);
						outSchoolButton.setText(R.string.mc_out);
					}
				}
			}


			final void updateSelectAllButton() {
				if(mode == modeNormal)
					selectAllButton.setVisibility(View.GONE);
				else {
					// kids that can still be selected in the current mode
					List<Kid> kidsBelongToMode = new ArrayList<Kid>();
					for(Kid k : kids){
						// In mode skips kids already marked 1; out mode skips those marked 0 or -1,
						// as select-all does.
						if(mode == modeIn ? k.mark != 1 : k.mark != 0 && k.mark != -1){
							if(!selectedKids.contains(k))
								kidsBelongToMode.add(k);
						}
					}
					// With nothing selected and nothing selectable the method returns and the
					// button keeps its earlier visibility. For example, entering in mode when
					// every kid is already marked 1 leaves it GONE from normal mode.
					if(selectedKids.size() + kidsBelongToMode.size() == 0)
						return;
					selectAllButton.setVisibility(View.VISIBLE);
					// The text shows what a press would do: select the remaining kids, or cancel
					// all when every eligible kid is selected. For example, 3 eligible kids with
					// all 3 selected gives the cancel text.
					if(kidsBelongToMode.size() > 0)
						selectAllButton.setText(R.string.hc_select_all);
					else
						selectAllButton.setText(R.string.hc_all_cancel);
				}
			}

			@Override
			public void onKidSelected(Kid kid, int position) {
				// In normal mode a tap opens page 202 with the kid serialized under key "kid", and
				// no mark changes.
				if(mode == modeNormal)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("kid", kid);
					((BundleCallback) activity).onPageArguments(bundle,202,false,false);
				}
				else if(mode == modeIn)
				{
					// A kid selected in this mode goes back to lastMark and leaves the selection; one
					// marked 1 before keeps its mark. Any other kid keeps its mark in lastMark and
					// becomes 1.
					if(kid.mark == 1){
						if(selectedKids.remove(kid))
							kid.mark = kid.lastMark;
					}
					else{
						kid.lastMark = kid.mark;
						kid.mark = 1;
						selectedKids.add(kid);
					}
					updateSelectAllButton();
					kidAdapter.notifyDataSetChanged();
				}
				else if(mode == modeOut)
				{
					// Mirror of in mode using mark 0. Unlike select-all, a single tap here also
					// marks a kid whose mark is -1.
					if(kid.mark == 0){
						if(selectedKids.remove(kid))
							kid.mark = kid.lastMark;
					}
					else{
						kid.lastMark = kid.mark;
						kid.mark = 0;
						selectedKids.add(kid);
					}
					updateSelectAllButton();
					kidAdapter.notifyDataSetChanged();
				}
				
			}
			
			public void loadKids(boolean forceRefresh)
			{
				
				// A request is forced when the time stored under "kids" in TimeCache is on a
				// different day from now, so a list cached on an earlier day is fetched again.
				boolean requestNow = forceRefresh;
				if(DateUtils.isDifferentDay(TimeCache.getTime(activity, "kids"),System.currentTimeMillis()))
					requestNow = true;
				// The cached list is read first even when a request follows; AttendanceKidsCallback
				// replaces it when the response arrives.
				kids = new KidListDao(activity).getKids(user.selectGroupId);
				kidAdapter.notifyDataSetChanged();
				if(kids == null || kids.size() == 0 || requestNow)
				{
					LoadingDialog.show(activity,true);
					try {
						// The response is handled in AttendanceKidsCallback, which also dismisses the
						// loading dialog.
						KidService.getKids(activity, user.selectGroupId, DateUtils.getDayStart(System.currentTimeMillis()), 1L, new AttendanceKidsCallback(this));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				else
				{
					// With a usable cache the counters are computed before the adapter gets the
					// list. refreshCounts needs kids to be non-null, which this branch ensures.
					refreshCounts();
					kidAdapter.setKids(kids);
				}
			}
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The four counters open page 201 with a service number matching the
				// ServiceDes.type counted in refreshCounts: 2 leave, 1 attention, 4 delayed, 3
				// school bus.
				switch (v.getId()) {
				case R.id.tv_leave_count:
					bundle.putInt("service", 2);
					((BundleCallback) activity).onPageArguments(bundle,201,false,false);
					break;
				case R.id.tv_attention_count:
					bundle.putInt("service", 1);
					((BundleCallback) activity).onPageArguments(bundle,201,false,false);
					break;
				case R.id.tv_delayed_count:
					bundle.putInt("service", 4);
					((BundleCallback) activity).onPageArguments(bundle,201,false,false);
					break;
				case R.id.tv_school_bus_count:
					bundle.putInt("service", 3);
					((BundleCallback) activity).onPageArguments(bundle,201,false,false);
					break;
				case R.id.refresh:
					loadKids(true);
					break;
				// Select-all toggles. It gathers eligible kids not yet selected; if there are none
				// it undoes every selection, otherwise it selects them all. For example, in in
				// mode with 10 kids, 4 marked 1 earlier and 2 selected since, the other 4 are set
				// to 1 and added. In normal mode only the redraw happens.
				case R.id.select_all:
					List<Kid> kidsBelongToMode = new ArrayList<Kid>();
					if(mode == modeIn){
						for(Kid k : kids){
							if(k.mark != 1 && !selectedKids.contains(k))
								kidsBelongToMode.add(k);
						}
						if(kidsBelongToMode.size() == 0)
						{	
							for(Kid k : selectedKids){
								k.mark = k.lastMark;
							}
							selectedKids.clear();
							selectAllButton.setText(R.string.hc_select_all);
						}
						else
						{
							for(Kid k : kidsBelongToMode)
							{
								k.lastMark = k.mark;
								k.mark = 1;
								selectedKids.add(k);
							}
							selectAllButton.setText(R.string.hc_all_cancel);
						}
					}
					else if(mode == modeOut)
					{
						for(Kid k : kids){
							if(k.mark != 0 && k.mark != -1 && !selectedKids.contains(k))
								kidsBelongToMode.add(k);
						}
						if(kidsBelongToMode.size() == 0)
						{	
							for(Kid k : selectedKids){
								k.mark = k.lastMark;
							}
							selectedKids.clear();
							selectAllButton.setText(R.string.hc_select_all);
						}
						else
						{
							for(Kid k : kidsBelongToMode)
							{
								k.lastMark = k.mark;
								k.mark = 0;
								selectedKids.add(k);
							}
							selectAllButton.setText(R.string.hc_all_cancel);
						}
					}
					kidAdapter.notifyDataSetChanged();
					break;
				// In normal mode this button enters in mode and relabels the pair as ensure and
				// cancel. In in mode it confirms, and in out mode it acts as cancel, undoing the
				// marks and returning to normal.
				case R.id.in_school:
					if(mode == modeNormal){
						inSchoolButton.setText(R.string.ensure);
						outSchoolButton.setText(R.string.cancel);
						mode = modeIn;
						kidAdapter.setMode(mode,selectedKids);
					}
					else if(mode == modeIn){
						// An empty selection only shows a toast, and the return also skips
						// updateSelectAllButton.
						if(selectedKids.size() == 0){
							ToastUtil.show(activity, R.string.hc_pleace_select_send_kid);
							return;
						}
						showSendConfirmDialog();
					}
					else if(mode == modeOut)
					{
						resetSelection();
						mode = modeNormal;
						updateButtonText();
						kidAdapter.setMode(mode,selectedKids);
					}
					updateSelectAllButton();
					break;
				// Mirror of in_school with the two buttons' roles swapped.
				case R.id.out_school:
					if(mode == modeNormal){
						outSchoolButton.setText(R.string.ensure);
						inSchoolButton.setText(R.string.cancel);
						mode = modeOut;
						kidAdapter.setMode(mode,selectedKids);
					}
					else if(mode == modeOut){
						if(selectedKids.size() == 0){
							ToastUtil.show(activity, R.string.hc_pleace_select_send_kid);
							return;
						}
						showSendConfirmDialog();
						
					}
					else if(mode == modeIn){
						resetSelection();
						mode = modeNormal;
						updateButtonText();
						kidAdapter.setMode(mode,selectedKids);
					}
					updateSelectAllButton();
					break;
				default:
					break;
				}
				
			}
			
			
			
			
			/**
			 * Needs a non-empty selectedKids, because the trailing ", " is cut by dropping two
			 * characters: kids Ann and Bo give "Ann, Bo" followed by the in or out label. The Work
			 * stores the attendance list as JSON with status in progress, and the id from
			 * WorkDao.save is kept for the upload callback.
			 */
			private void createWork(
					final List<Attendance> attendances) {
				StringBuilder sb = new StringBuilder();
	    		for(Kid k : selectedKids)
	    		{
	    			sb.append(k.name + ", ");
	    		}
				work = new Work();
				work.createTime = System.currentTimeMillis();
				
				work.desc = sb.toString().substring(0,sb.toString().length()-2) + (mode == modeIn ? getString(R.string.mc_in) : getString(R.string.mc_out));
				work.requestParam =  JsonUtil.toJson(attendances);
				work.type = Work.TYPE_ATTENDANCE;
				work.groupId =  user.selectGroupId;
				work.status = Work.STATUS_ING;
				work.id = new WorkDao(activity).save(work);
			}


			/**
			 * Reached only from onClick after the empty-selection check, so the name list always
			 * ends in the two-character separator that is cut off.
			 */
			private void showSendConfirmDialog() {
				StringBuilder sb = new StringBuilder();
				for(Kid k : selectedKids)
				{
					sb.append(k.name + ", ");
				}
				ConfirmDialog dialog = new ConfirmDialog(activity);
				if(User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1)
	        	{
					dialog.setMessage(getString(R.string.mc_send_message_dialog_message, sb.toString().substring(0,sb.toString().length()-2) + (mode == modeIn ? getString(R.string.mc_in_early) : getString(R.string.mc_out_early))));
	        	}
	        	else
	        	{
	        		dialog.setMessage(getString(R.string.mc_send_message_dialog_message, sb.toString().substring(0,sb.toString().length()-2) + (mode == modeIn ? getString(R.string.mc_in) : getString(R.string.mc_out))));
	        	}
				
				dialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Runs while mode is still in or out, so the counts reflect the new marks.
						// buildAttendanceList and createWork read mode for the mark and the label,
						// so the mode reset must stay after them.
						refreshCounts();
						final List<Attendance> list = buildAttendanceList();
						// the work description depends on the current mode
						createWork(list);
						
						mode = modeNormal;
						updateButtonText();
						kidAdapter.setMode(mode,null);
						updateSelectAllButton();
						// The upload and the cache save are posted as a later message on the
						// current thread's looper. selectedKids is cleared only there, after
						// saveKids has stored the changed kids, so clearing it earlier would save
						// nothing.
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								AttendanceService.upload(activity, list, new AttendanceUploadCallback(AttendanceFragment.this));
				            	new KidListDao(activity).saveKids(user.selectGroupId, selectedKids, false);
				            	selectedKids.clear();
							}
						});
					}
				});
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.show();
			}
			
			
			
			/**
			 * Each kid counts once in personCount and, with mark 1, in inCount. The out count is
			 * the rest, so a mark of 0, -1 or any other non-1 value counts as out; 25 kids with 18
			 * marked 1 show 18 in and 7 out. Service counters count ServiceDes entries, so a kid
			 * with two services adds to two counters, and other types add to none.
			 */
			final void refreshCounts() {
				int personCount = kids.size();
				int inCount = 0;
				int leaveCount = 0;
				int attentionCount = 0;
				int delayedCount = 0;
				int schoolBusCount = 0;
				for(Kid k : kids){
					if(k.mark == 1)
						inCount++;
					if(k.serviceDesList != null)
					for(ServiceDes service : k.serviceDesList){
						if(service.type == 1)
							attentionCount++;
						else if(service.type == 2)
							leaveCount++;
						else if(service.type == 3)
							schoolBusCount++;
						else if(service.type == 4)
							delayedCount++;
					}
				}
				showCounts(personCount,inCount,personCount - inCount,leaveCount,attentionCount,delayedCount,schoolBusCount);
			}


			/**
			 * Restores each selected kid's mark from lastMark and empties the selection; used when
			 * a marking mode is cancelled.
			 */
			private void resetSelection() {
				for(Kid k : selectedKids)
				{
					k.mark = k.lastMark;
				}
				selectedKids.clear();
			}


			/**
			 * Each label is its string resource followed directly by the number. The in and out
			 * prefixes follow the same schoolType 1 rule as updateCountLabels.
			 */
			private void showCounts(int personCount,int inCount,int outCount,int leaveCount,int attentionCount,
					int delayedCount, int schoolBusCount) {
				if(User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1)
				{
					inCountView.setText(getString(R.string.mc_in_count_early) + inCount);
					outCountView.setText(getString(R.string.mc_out_count_early) + outCount);
				}
				else
				{
					inCountView.setText(getString(R.string.mc_in_count) + inCount);
					outCountView.setText(getString(R.string.mc_out_count) + outCount);
				}
				personCountView.setText(getString(R.string.mc_person_count) + personCount);
				
				leaveCountView.setText(getString(R.string.mc_leave) + leaveCount);
				attentionCountView.setText(getString(R.string.mc_attention) + attentionCount);
				delayedCountView.setText(getString(R.string.mc_delayed) + delayedCount);
				schoolBusCountView.setText(getString(R.string.mc_school_bus) + schoolBusCount);
			}


			/**
			 * Builds one record per selected kid in selection order: mark 1 in in mode and 0
			 * otherwise, the kid as user with userType 0, the current user as creator, and the
			 * group id and name. recordTime is read separately for each record.
			 */
			final List<Attendance> buildAttendanceList() {
				List<Attendance> list = new ArrayList<Attendance>();
				for(Kid k : selectedKids){
					Attendance at = new Attendance();
					at.mark = (mode == modeIn ? 1 : 0);
					at.userId = k.id;
					at.createrId = user.id;
					at.userType = 0;
					at.recordTime = System.currentTimeMillis();
					at.groups_id = user.selectGroupId;
					at.groupsName = User.getSelectGroup(user.groupList, user.selectGroupId).name;
					at.userName = k.name;
					list.add(at);
				}
				return list;
			}

}
