/*
 * Shows one notification taken from the fragment arguments under "msg", writing its title, sender,
 * content and formatted creation time into the inflated detail layout before the view is returned.
 */
package com.telterio.destagon.ui.chatroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ag.server.kg.model.NotificationMsg;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NotificationDetailFragment extends BaseFragment {
	
	private void loadDetails(View v){
		Bundle bundle = getArguments();
		NotificationMsg msg = (NotificationMsg) bundle.getSerializable("msg");
		// A null title, sender or content leaves that view's layout text in place; with no message
		// at all, nothing is filled.
		if(msg != null){
			if(msg.title != null){
				TextView title = (TextView) v.findViewById(R.id.commo_title_text);
				title.setText(msg.title);
			}
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView content = (TextView) v.findViewById(R.id.content);
			TextView time = (TextView) v.findViewById(R.id.time);
			if(msg.senderName != null){
				name.setText(msg.senderName);
			}
			if(msg.content != null){
				content.setText(msg.content);
			}
			// The time pattern comes from the z_format_time_full string resource, applied in the
			// device's default locale.
			SimpleDateFormat f = new SimpleDateFormat(getResources().getString(R.string.z_format_time_full), Locale.getDefault());
			time.setText(f.format(msg.createTime));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.z_fragment_notify_details, null);
		loadDetails(v);
		return v;
	}

}
