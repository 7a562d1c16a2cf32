/*
 * Lets the user pick one of their groups and share pictures or a video into it. initView takes the
 * groups from the cached user and shows them through ClassListAdapter, whose check buttons set
 * selectedGroup through GroupCheckListener. Confirming with a selection records the group as a
 * recent chat, queues one send per shared item, then opens the chat page; without a selection it
 * only shows a toast. ShareType picks the content: 1 reads a list of picture VideoInfo entries
 * from data_url, 2 a single video.
 */
package com.telterio.destagon.ui.chatroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.WorkDao;
import com.ag.common.util.JsonUtil;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.VideoInfo;
import com.ag.server.kg.model.Work;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.service.InterfaceTeacherService;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectClassFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Read and written by ClassListAdapter and GroupCheckListener; selectedGroup is null until a
	 * row is checked and again after the checked row is tapped a second time.
	 */
	List<Group> groups;
	Group selectedGroup;
	ClassListAdapter adapter;
	private int shareType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select_class_fragment, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		TextView title = (TextView) v.findViewById(R.id.commo_title_text);
		title.setText(R.string.me_select_class);
		Button commit = (Button)v.findViewById(R.id.common_title_right);
		commit.setText(R.string.ensure);
		commit.setOnClickListener(this);
		// Bundle.getInt returns 0 when ShareType is absent, and saveRecentChat then sends nothing.
		shareType = getArguments().getInt("ShareType");
		ListView listView = (ListView) v.findViewById(R.id.lv_class);
		User user = UserCache.getUser(activity);
		groups = user.groupList;
		adapter = new ClassListAdapter(this);
		listView.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		if (selectedGroup != null) {
			// Runs first, so the recent chat entry and the outgoing messages exist before the chat
			// page opens.
			saveRecentChat();
			Bundle bundle = new Bundle();  
	        // These keys match the ones UserDetailFragment sends to page 606, but with friendId 0,
	        // the group's id and type 1 where it sends the user's id, -1 and type 0.
	        bundle.putLong("friendId", 0);  
			bundle.putInt("friendType", 0);
	        bundle.putLong("groupId", selectedGroup.id);
	        bundle.putInt("type", 1);
	        // Type 2 adds the activity-group suffix, types 1 and 0 the class-group suffix, any
	        // other type uses the bare name; saveRecentChat and sendShareMessage repeat this rule,
	        // so a change must be made in all three places.
	        if(selectedGroup.type == 2){
	       		bundle.putString("groupName", selectedGroup.name + getString(R.string.me_activity_group));
	        }else if(selectedGroup.type == 1 || selectedGroup.type == 0){
	       		bundle.putString("groupName", selectedGroup.name + getString(R.string.me_class_group));
	        }else{
				bundle.putString("groupName",selectedGroup.name);
	        }
			((BundleCallback) activity).onPageArguments(bundle, 606,
					true, false); 
			
		}else{
			ToastUtil.show(activity, R.string.me_share_class_is_not_null);
		}

	}
	
	private void saveRecentChat() {
		LatelyChatDao dao = new LatelyChatDao(getActivity());
		// A recent chat is inserted only when the DAO reports none for this group id, so repeated
		// shares to one group keep a single entry.
		if (!dao.exists(selectedGroup.id)) {
			LatelyChat chat = new LatelyChat();
			chat.type = 1;
			chat.receiverIds = null;
			chat.prigroup_id = null;
			chat.group_id = selectedGroup.id;
			if(selectedGroup.type == 2){
				chat.groupName = selectedGroup.name + getString(R.string.me_activity_group);
			}else if(selectedGroup.type == 1 || selectedGroup.type == 0){
				chat.groupName = selectedGroup.name + getString(R.string.me_class_group);
			}else{
				chat.groupName = selectedGroup.name;
			}
			dao.insert(chat);
		}
		
		// Pictures send one message each, so three entries give three Work records and three
		// messages; a video sends one message carrying its duration cast to int.
		if(shareType == 1){
			ArrayList<VideoInfo> pics = (ArrayList<VideoInfo>) getArguments().getSerializable("data_url");
			for(VideoInfo pic : pics){
				sendShareMessage(pic.filePath , 0);
			}
		}else if (shareType == 2) {
			VideoInfo info = (VideoInfo) getArguments().getSerializable("data_url");
			sendShareMessage(info.filePath , (int)info.duration);
		}
	}

	 /**
	  * Each share is stored before it is sent: the Work is saved to get its id, the message is
	  * inserted with that workId to get its own id, the Work is saved again with the message id,
	  * group name and a description, and only then does the send service receive the message.
	  */
	 private void sendShareMessage(final String path , final int length) {
			Work work = new Work();
			work.type = Work.TYPE_SHARE_LOCAL;
			work.status = Work.STATUS_ING;
			work.createTime = System.currentTimeMillis();
			
			MessageChat mc = new MessageChat();
			if(shareType == 1){
				// contentType is 1 for pictures and 3 for video; only video messages get a length.
				mc.contentType = 1;
			}else if(shareType == 2){
				mc.contentType = 3;
			}
			// Path and share type are joined with no separator, so "/sdcard/a.jpg" with type 1
			// gives "/sdcard/a.jpg1".
			work.requestParam = path+shareType;
			int id = new WorkDao(activity).save(work);
			work.id = id;

			mc.shareType = 1;
			mc.workId = id;
			mc.content = path;
			mc.type = 1;
			mc.senderName = UserCache.getUser(getActivity()).name;
			mc.group_id = selectedGroup.id;
			mc.senderId = UserCache.getUserId(activity);
			mc.typeSender = 1;
			if(mc.contentType == 3){
				mc.length = length;
			}
			mc.createTime = System.currentTimeMillis();
			mc.status = 1;
			int msgId = new MessageChatDao(getActivity()).insert(mc);
			mc._id = msgId;
			HashMap<Long, String> msgGroupNames = new HashMap<Long, String>();
			String groupName = null;
			if(selectedGroup.type == 2){
			    groupName = selectedGroup.name + getString(R.string.me_activity_group);
			}else if(selectedGroup.type == 1 || selectedGroup.type == 0){
				groupName = selectedGroup.name + getString(R.string.me_class_group);
			}else{
				groupName = selectedGroup.name;
			}
			// msgIds maps the message's local id to the display group name and holds exactly one
			// entry per Work.
			msgGroupNames.put((long)msgId, groupName);
			work.msgIds = JsonUtil.toJson(msgGroupNames);
			if(shareType == 1){
				work.desc = activity.getString(R.string.z_content_share_pic_to , groupName);
			}else{
				work.desc = activity.getString(R.string.z_content_share_video_to , groupName);
			}
			new WorkDao(activity).save(work);
			InterfaceTeacherService.startServiceForSendMsg(getActivity(),mc);
		}

}
