/*
 * Lets the user write and publish a notification to the group selected in the cached user.
 * initView loads that user once and wires the form. Tapping publish checks the input, builds a
 * NotificationMsg from the form and the user, and sends it with NotificationRequest, whose answer
 * arrives in ReleaseResultCallback. The keyboard is hidden whenever the fragment pauses.
 */
package com.telterio.destagon.ui.chatroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ag.api.NotificationRequest;
import com.ag.cache.UserCache;
import com.ag.common.util.InputUtil;
import com.ag.common.util.KeyboardUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.NotificationMsg;
import com.ag.server.kg.model.User;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

public class ReleaseNotifyFragment extends BaseFragment implements View.OnClickListener{
	private EditText titleEdit , contentEdit;
	/**
	 * Loaded in initView and reused when the message is built, so sender and group are those at
	 * view creation.
	 */
	private User user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.release_notify_fragment, null);
		initView(v);
		return v;
	}
	
	private void initView(View v){
		user = UserCache.getUser(activity);
		
		TextView title = (TextView) v.findViewById(R.id.commo_title_text);
		// The heading is followed by the selected group's name in parentheses, looked up by
		// selectGroupId.
		title.setText(getString(R.string.me_releace_class_notify) + "(" + User.getSelectGroup(user.groupList, user.selectGroupId).name+ ")");
		titleEdit = (EditText) v.findViewById(R.id.notify_name);
		contentEdit = (EditText) v.findViewById(R.id.notify_des);
		v.findViewById(R.id.ensure_releace).setOnClickListener(this);
		// Caps of 20 for the title and 500 for the content are passed to InputUtil.limitLength.
		InputUtil.limitLength(titleEdit, activity, 20);
		InputUtil.limitLength(contentEdit, activity, 500);
		// SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing or panning when the keyboard
		// opens.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	public void onClick(View v) {
		// An empty title stops publishing first; then content shorter than 8 characters is
		// rejected, so "abcdefg" fails and "abcdefgh" passes.
		if(TextUtils.isEmpty(titleEdit.getText().toString())){
			ToastUtil.show(activity, R.string.na_commit_failed_null);
			return;
		}
		String allText = contentEdit.getText().toString();
		if(allText.length() < 8){
			ToastUtil.show(activity, R.string.na_commit_failed_too_short);
		}else{
			// ReleaseResultCallback dismisses this dialog in every branch of its result switch.
			LoadingDialog.show(activity, true);
			NotificationMsg msg = new NotificationMsg();
			msg.content = contentEdit.getText().toString();
			msg.senderName = user.name;
			msg.schoolId = User.getSelectGroup(user.groupList, user.selectGroupId).schoolId;
			msg.createrId = user.id;
			msg.type = 1;
			msg.title = titleEdit.getText().toString();
			// receiverId is the selected group's id, and schoolId above comes from that same
			// group.
			msg.receiverId = user.selectGroupId;
			NotificationRequest.releaseNotification(activity, msg, new ReleaseResultCallback(this));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard for both fields so it does not stay open over the next screen.
		KeyboardUtil.hideKeyboard(activity, titleEdit , contentEdit);
	}

}
