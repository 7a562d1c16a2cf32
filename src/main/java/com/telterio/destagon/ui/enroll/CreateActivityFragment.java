/*
 * Collects a title and description and asks the server to create a new enrollment together with a
 * new group. The "model" argument sets mode, which chooses the texts and the group type. onClick
 * validates the input, builds the EnrollInfo and its Group from the cached user, and sends them
 * with EnrollService.createEnroll. CreateCallback handles the reply and, on success, closes the
 * host activity.
 */
package com.telterio.destagon.ui.enroll;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.InputUtil;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.EnrollInfo;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.User;
import com.ag.service.EnrollService;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

public class CreateActivityFragment extends BaseFragment implements
		View.OnClickListener {

	private EditText titleInput;
	private EditText descInput;
	// 1 creates an activity, anything else a temporary class
	private int mode;

	private void bindViews(View contentView) {
		((TextView) contentView.findViewById(R.id.commo_title_text))
				.setText(R.string.na_launch_activity);

		titleInput = (EditText) contentView.findViewById(R.id.activity_title);
		descInput = (EditText) contentView.findViewById(R.id.activity_des);

		if(mode == 1){
			((TextView) contentView.findViewById(R.id.commo_title_text))
					.setText(R.string.na_launch_activity);
			titleInput.setHint(R.string.na_activity_name_hint);
			descInput.setHint(R.string.na_activity_des_hint);
		}else{
			((TextView) contentView.findViewById(R.id.commo_title_text))
					.setText(R.string.na_launch_temp_class);
			titleInput.setHint(R.string.na_class_name_hint);
			descInput.setHint(R.string.na_class_des_hint);
		}
		
		contentView.findViewById(R.id.ensure).setOnClickListener(this);
		
		// InputUtil.limitLength is given 20 for the title and 500 for the description.
		InputUtil.limitLength(titleInput, activity, 20);
		InputUtil.limitLength(descInput, activity, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure:
			
			// Checks run in order: an empty title is rejected first, then a description shorter
			// than 8 characters. A title with description "short" fails as too short; spaces count
			// toward the length.
			if (titleInput.getText().toString().equals("")) {
				ToastUtil.show(activity, R.string.na_commit_failed_null);
			} else if (descInput.getText().toString().length() < 8) {
				ToastUtil.show(activity,
						R.string.na_commit_failed_too_short);
			} else {
				User user = UserCache.getUser(activity);

				LoadingDialog.show(activity, true);
				EnrollInfo enrollInfo = new EnrollInfo();

				// groupId, schoolId and creatorName all come from the cached user; schoolId is
				// taken from the group that User.getSelectGroup returns for selectGroupId.
				enrollInfo.groupId = UserCache.getUser(activity).selectGroupId;

				enrollInfo.content = descInput.getText().toString();
				// New enrollments start at status 1, one of the two values for which
				// ApplyActivityFragment offers the finish button.
				enrollInfo.status = 1;

				enrollInfo.schoolId = User.getSelectGroup(user.groupList,
						user.selectGroupId).schoolId;

				enrollInfo.creatorName = UserCache.getUser(activity).name;
				Group group = new Group();
				group.name = titleInput.getText().toString();
				group.createrType = 1;
				group.createrId = UserCache.getUserId(activity);
				group.startDate = System.currentTimeMillis();
				
				group.mainTeacherId = UserCache.getUserId(activity);
				// Mode 1 gives type 2 and any other mode gives 0, the two type cases that
				// ApplyActivityFragment labels as activity or class.
				group.type = mode == 1 ? 2 : 0;
			
				group.schoolId = enrollInfo.schoolId;
				// Only the group description is cut to its first 100 characters; content keeps the
				// full text. A 300-character entry gives des of 100 characters and content of 300.
				if (descInput.getText().toString().length() > 100) {
					group.des = descInput.getText().toString()
							.substring(0, 100);
				} else {
					group.des = descInput.getText().toString();
				}
				enrollInfo.group = group;
				EnrollService.createEnroll(activity, enrollInfo,
						new CreateCallback(this));
			}

			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.create_activity_fragment,
				null);
		// Bundle.getInt returns 0 for a missing key, so an absent "model" also triggers the back
		// press; the view is still built below.
		if (getArguments() == null || getArguments().getInt("model") == 0) {
			activity.onBackPressed();
		}
		if (getArguments() != null) {
			// Without arguments mode keeps its default 0 and the temporary class texts are shown.
			mode = getArguments().getInt("model");
		}
		bindViews(contentView);
		return contentView;
	}
}
