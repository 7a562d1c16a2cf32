/*
 * Shows one enrollment taken from the "enrollInfo" argument and lets the user open its member
 * list, message its group, finish it or cancel it. onCreateView reads the argument and, when it is
 * missing, backs out and returns no view. Otherwise bindViews picks texts by group type and
 * registers this fragment as the click listener for each button. onClick routes by view id: two
 * buttons hand a Bundle to the host activity, which must implement BundleCallback. The other two
 * open a ConfirmDialog whose positive button starts a server request answered by
 * FinishApplyCallback or QuitGroupCallback. Both callbacks read the shared enrollInfo field, so it
 * must stay set until they return.
 */
package com.telterio.destagon.ui.enroll;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ag.common.util.LoadingDialog;
import com.ag.server.kg.model.EnrollInfo;
import com.ag.service.EnrollService;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.BaseFragment;
import com.telterio.destagon.widget.ConfirmDialog;
import com.tomatotown.app.teacher.R;

public class ApplyActivityFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set once in onCreateView and read here, in onClick and by both callbacks;
	 * FinishApplyCallback also writes its status.
	 */
	EnrollInfo enrollInfo;

	private void bindViews(View contentView) {

		Button cancel_activity = (Button) contentView
				.findViewById(R.id.cancel_activity);

		Button memberButton = (Button) contentView
				.findViewById(R.id.common_title_right);

		// Type 2 is what CreateActivityFragment assigns when creating an activity; every other
		// type, including 0 and 1, gets the class texts.
		if (enrollInfo.group.type == 2) {
			((TextView) contentView.findViewById(R.id.activity_title_text))
					.setText(R.string.na_activity_name);
			((TextView) contentView.findViewById(R.id.activity_des_text))
					.setText(R.string.na_activity_des);
			cancel_activity.setText(R.string.na_cancel_activity);
		} else {
			((TextView) contentView.findViewById(R.id.activity_title_text))
					.setText(R.string.na_class_name);
			((TextView) contentView.findViewById(R.id.activity_des_text))
					.setText(R.string.na_class_des);
			cancel_activity.setText(R.string.na_cancel_class);
		}

		// The finish button is made visible and wired only for status 0 or 1; a successful finish
		// sets status 2. Without the listener a click would never reach onClick's finish_apply
		// case.
		if (enrollInfo.status == 0 || enrollInfo.status == 1) {
			contentView.findViewById(R.id.finish_apply).setVisibility(
					View.VISIBLE);
			contentView.findViewById(R.id.finish_apply).setOnClickListener(this);
		}

		((TextView) contentView.findViewById(R.id.commo_title_text))
				.setText(enrollInfo.group.name);

		((TextView) contentView.findViewById(R.id.activity_title))
				.setText(enrollInfo.group.name);
		((TextView) contentView.findViewById(R.id.activity_des))
				.setText(enrollInfo.content);
		memberButton.setText(R.string.na_member);

		cancel_activity.setOnClickListener(this);
		contentView.findViewById(R.id.send_message).setOnClickListener(this);
		memberButton.setOnClickListener(this);
		

	}
	@Override
	public void onClick(View v) {
		// Only the four views given this listener in bindViews can arrive here.
		switch (v.getId()) {
		case R.id.common_title_right:
			Bundle bn = new Bundle();
			// bn is handed to the page callback, carrying the group under "group".
			bn.putSerializable("group", enrollInfo.group);
			((BundleCallback) activity).onPageArguments(bn,
					611, true, false);
			break;
		case R.id.send_message:
			Bundle b = new Bundle();
			// For a group chat the friend fields are zero and groupId carries the target; type and
			// the page id 606 are passed as they stand.
			b.putLong("friendId", 0);
			b.putInt("friendType", 0);
			b.putLong("groupId", enrollInfo.group.id);
			b.putInt("type", 1);
			// The name gets a suffix by group type: type 2 the activity suffix, 0 or 1 the class
			// suffix, anything else none. For example, a type 1 group "Art" becomes "Art" followed
			// by the me_class_group string.
			if(enrollInfo.group.type == 2){
				b.putString("groupName", enrollInfo.group.name
						+ getString(R.string.me_activity_group));
			}else if(enrollInfo.group.type == 0 || enrollInfo.group.type == 1){
				b.putString("groupName", enrollInfo.group.name
						+ getString(R.string.me_class_group));
			}else{
				b.putString("groupName", enrollInfo.group.name);
			}
			
			((BundleCallback) activity).onPageArguments(b, 606,
					true, false);
			break;
		case R.id.finish_apply:
			ConfirmDialog finishDialog = new ConfirmDialog(activity);

			if(enrollInfo.group.type == 2){
				finishDialog.setMessage(R.string.na_message_dialog_over_activity);
			}else{
				finishDialog.setMessage(R.string.na_message_dialog_over_temp_class);
			}
			finishDialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The loading dialog opened here is closed as the first step of
					// FinishApplyCallback, whatever the result code.
					LoadingDialog.show(activity, true);
					// A fresh EnrollInfo carries only the id and the new status 2. The fragment's
					// own enrollInfo keeps its old status until FinishApplyCallback reports
					// success.
					EnrollInfo info = new EnrollInfo();
					info.status = 2;
					info.id = enrollInfo.id;
					EnrollService.updateEnroll(activity,info,
							new FinishApplyCallback(ApplyActivityFragment.this));
				}
			});
			finishDialog.setNegativeButton(R.string.cancel, null);
			finishDialog.show();
			break;	
		case R.id.cancel_activity:
			ConfirmDialog dialog = new ConfirmDialog(activity);
			if(enrollInfo.group.type == 2){
				dialog.setMessage(R.string.na_message_dialog_del_activity);
			}else{
				dialog.setMessage(R.string.na_message_dialog_del_temp_class);
			}
			dialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoadingDialog.show(activity, true);
					// The request names both the group id and the enrollment id. On success
					// QuitGroupCallback removes that group from the cached user and the local
					// tables.
					EnrollService.deleteEnroll(activity,
							enrollInfo.groupId,
							enrollInfo.id,
							new QuitGroupCallback(ApplyActivityFragment.this));
				}
			});
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
			break;	
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.apply_activity_fragment,
				null);
		// Both the arguments and the key must be non-null. Otherwise bindViews never runs,
		// enrollInfo stays null and no view is returned.
		if (getArguments() != null && getArguments().get("enrollInfo") != null) {
			enrollInfo = (EnrollInfo) getArguments().get("enrollInfo");
		} else {
			activity.onBackPressed();
			return null;
		}
		bindViews(contentView);
		return contentView;
	}
}
