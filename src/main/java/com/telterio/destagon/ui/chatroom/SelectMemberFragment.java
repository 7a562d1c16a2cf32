/*
 * Shows the stored friends with toggles and, on commit, either rewrites the members of an existing
 * private chat or sends shared media to each picked friend. The arguments fix the mode in
 * onCreateView: a non-null priGroupId means add mode, otherwise share mode. loadFriends fills
 * friends and, in add mode, preselects from the shared ChildActivity.selectedMembers; the adapter
 * toggles picked; onClick then runs addMembers, or share, which calls privateChat and then
 * sendShareMessage for every file.
 */
package com.telterio.destagon.ui.chatroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.cache.db.dao.ChatRecordDao;
import com.ag.cache.db.dao.FriendDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.UserDao;
import com.ag.cache.db.dao.WorkDao;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.JsonUtil;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Friends;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.VideoInfo;
import com.ag.server.kg.model.Work;
import com.ag.service.FriendService;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.service.InterfaceTeacherService;
import com.telterio.destagon.ui.BaseFragment;
import com.telterio.destagon.ui.ChildActivity;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The member picker (609): the friends with check marks. With "pri_groupId" the picked friends
 * become the members of that private chat (ChildActivity.selectedMembers preselected); with
 * "ShareType" and "data_url" each picked friend gets the shared pictures or video as private
 * messages, queued as a Work like SelectClassFragment does for a class.
 */
public class SelectMemberFragment extends BaseFragment implements View.OnClickListener {

	List<User> friends;
	/**
	 * Survives reloads of friends; entries are matched by id and role through indexOf, not by
	 * reference, so check marks still line up after the list is replaced.
	 */
	List<User> picked = new ArrayList<User>();
	private String priGroupId;
	private int shareType;
	private MemberAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select_member_fragment, null);
		((TextView) v.findViewById(R.id.commo_title_text)).setText(R.string.chat_select_friend);
		Button commit = (Button) v.findViewById(R.id.common_title_right);
		commit.setText(R.string.ensure);
		commit.setOnClickListener(this);
		priGroupId = getArguments().getString("pri_groupId");
		// getInt gives 0 when ShareType is absent; with 0, share creates the chats but sends no
		// file.
		shareType = getArguments().getInt("ShareType");
		loadFriends();
		adapter = new MemberAdapter();
		((ListView) v.findViewById(R.id.lv_member)).setAdapter(adapter);
		FriendService.getFriends(activity, UserCache.getUserId(activity), new ZBaseService.ICallBack<List<Friends>>() {
			@Override
			public void onRequestDone(ZResult<List<Friends>> result) {
				// The answer can arrive after the fragment has left its activity, so nothing is
				// saved or redrawn then; on success the friends are stored first and read back
				// through loadFriends, so the list shown always comes from FriendDao.
				if (getActivity() != null && result.resultCode == 0 && result.t != null) {
					new FriendDao(activity).save(result.t);
					loadFriends();
					adapter.notifyDataSetChanged();
				}
			}
		});
		return v;
	}

	/** The stored friends; in add mode the chat's members among them are picked. */
	private void loadFriends() {
		friends = new FriendDao(activity).getFriends(0);
		if (friends == null) {
			friends = new ArrayList<User>();
		}
		if (priGroupId != null) {
			for (User friend : friends) {
				// indexOf keeps the second run of loadFriends, after the network refresh, from
				// adding the same member twice.
				if (isMember(((ChildActivity) activity).selectedMembers, friend) && indexOf(picked, friend) < 0) {
					picked.add(friend);
				}
			}
		}
	}

	private static boolean isMember(List<long[]> members, User user) {
		for (long[] pair : members) {
			// A member matches only on both id and role, so the same id with another role is a
			// different member.
			if (pair.length == 2 && pair[0] == user.id && pair[1] == user.roleType) {
				return true;
			}
		}
		return false;
	}

	private static int indexOf(List<User> users, User user) {
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).id == user.id && users.get(i).roleType == user.roleType) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		// Add mode commits even with nothing picked, keeping only the chat's non-friend members;
		// share mode needs at least one friend.
		if (priGroupId != null) {
			addMembers();
		} else if (picked.isEmpty()) {
			ToastUtil.show(activity, R.string.chat_select_friend_empty);
		} else {
			share();
		}
	}

	/**
	 * The chat's members become its earlier members that are not in the friend list (the user
	 * among them) plus the picked friends, stored as [[id, role], ...] like ChatRoomInfoFragment
	 * does; the title names every member but the user.
	 */
	private void addMembers() {
		List<long[]> members = new ArrayList<long[]>();
		long myId = UserCache.getUserId(activity);
		// The user goes in first with role 1, the role privateChat also uses, and the user's own
		// pair is skipped below so it is not added twice.
		members.add(new long[] { myId, 1 });
		String names = "";
		for (long[] pair : ((ChildActivity) activity).selectedMembers) {
			if (pair.length != 2 || (pair[0] == myId && pair[1] == 1)) {
				continue;
			}
			User member = new User();
			member.id = pair[0];
			member.roleType = (int) pair[1];
			// Friends are dropped here and come back only if still picked, so unchecking removes
			// them. Example: members me, 5_2 (friend) and 9_2 (not a friend), with 5_2 unchecked
			// and 6_2 checked, give me, 9_2, 6_2.
			if (indexOf(friends, member) < 0) {
				members.add(pair);
				// A non-friend member unknown to UserDao stays in the chat but is left out of the
				// title.
				User user = new UserDao(activity).getUser(pair[0], (int) pair[1]);
				if (user != null && user.name != null) {
					names += user.name + ",";
				}
			}
		}
		for (User friend : picked) {
			members.add(new long[] { friend.id, friend.roleType });
			names += friend.name + ",";
		}
		LatelyChatDao latelyDao = new LatelyChatDao(activity);
		LatelyChat chat = latelyDao.find(-1, priGroupId);
		if (chat != null) {
			// The stored key is rebuilt from the new members, so findPrigroupId finds this chat
			// under the new member set.
			chat.receiverIds = ChatIdBuilder.build(members);
			latelyDao.insert(chat);
		}
		new ChatRecordDao(activity).saveMembers(priGroupId, JsonUtil.toJson(members));
		if (names.length() > 0) {
			// Drops the trailing comma: "Ann,Bob," becomes "Ann,Bob". With no names the stored
			// title is left unchanged.
			latelyDao.updateMembers(priGroupId, names.substring(0, names.length() - 1));
		}
		((ChildActivity) activity).selectedMembers.clear();
		((ChildActivity) activity).selectedMembers.addAll(members);
		// The shared list was replaced in place above, so the page returned to sees the new
		// members through the same ChildActivity list.
		activity.onBackPressed();
	}

	/**
	 * The private chat with a friend, created (as AddFriendFragment does) when there is none.
	 */
	private LatelyChat privateChat(User friend) {
		LatelyChatDao dao = new LatelyChatDao(activity);
		// The user is always role 1 here, matching addMembers; the sorted string is the key
		// findPrigroupId looks up.
		String receiverIds = ChatIdBuilder.build(friend.id, friend.roleType, UserCache.getUserId(activity), 1);
		String prigroupId = dao.findPrigroupId(receiverIds);
		if (prigroupId != null) {
			return dao.find(-1, prigroupId);
		}
		LatelyChat chat = new LatelyChat();
		chat.type = 0;
		chat.group_id = -1;
		chat.receiverIds = receiverIds;
		// The id joins a random UUID, the user id and the digit 0; for user 42 it ends in "420".
		chat.prigroup_id = UUID.randomUUID().toString() + UserCache.getUserId(activity) + 0;
		chat.groupName = friend.name;
		dao.insert(chat);
		return chat;
	}

	@SuppressWarnings("unchecked")
	private void share() {
		List<LatelyChat> chats = new ArrayList<LatelyChat>();
		for (User friend : picked) {
			// All chats exist before any file is sent, so every message can carry its chat's
			// prigroup_id and receiverIds.
			chats.add(privateChat(friend));
		}
		if (shareType == 1) {
			// Each picture becomes its own Work with length 0; a video (type 2) is one file whose
			// duration is cast to int.
			for (VideoInfo pic : (ArrayList<VideoInfo>) getArguments().getSerializable("data_url")) {
				sendShareMessage(pic.filePath, 0, chats);
			}
		} else if (shareType == 2) {
			VideoInfo info = (VideoInfo) getArguments().getSerializable("data_url");
			sendShareMessage(info.filePath, (int) info.duration, chats);
		}
		if (picked.size() == 1) {
			User friend = picked.get(0);
			Bundle bundle = new Bundle();
			bundle.putLong("friendId", friend.id);
			bundle.putInt("friendType", friend.roleType);
			bundle.putLong("groupId", -1L);
			bundle.putInt("type", 0);
			bundle.putString("groupName", friend.name);
			bundle.putString("prigroupId", chats.get(0).prigroup_id);
			((BundleCallback) activity).onPageArguments(bundle, 606, true, false);
		} else {
			// MainActivity shows the message tab
			activity.setResult(500);
			activity.finish();
		}
	}

	/**
	 * One Work for the file with one private message per chat, in SelectClassFragment's order:
	 * the Work first (its id goes into the messages), then the messages (their ids go into
	 * work.msgIds as id → chat name), then the work is updated and sending starts.
	 */
	private void sendShareMessage(String path, int length, List<LatelyChat> chats) {
		Work work = new Work();
		work.type = Work.TYPE_SHARE_LOCAL;
		work.status = Work.STATUS_ING;
		work.createTime = System.currentTimeMillis();
		// Joins the path and the share type: "/sdcard/a.jpg" with type 1 gives "/sdcard/a.jpg1".
		work.requestParam = path + shareType;
		// save returns the id every message needs, so the Work is stored before any message is
		// created.
		work.id = new WorkDao(activity).save(work);

		HashMap<Long, String> msgChatNames = new HashMap<Long, String>();
		List<MessageChat> queued = new ArrayList<MessageChat>();
		String chatNames = "";
		for (LatelyChat chat : chats) {
			MessageChat mc = new MessageChat();
			// Pictures are content type 1 and videos 3; only videos carry a length.
			mc.contentType = shareType == 1 ? 1 : 3;
			mc.shareType = 1;
			mc.workId = work.id;
			mc.content = path;
			mc.type = 0;
			mc.senderName = UserCache.getUser(activity).name;
			mc.group_id = -1;
			mc.priGroupId = chat.prigroup_id;
			mc.receiverIds = chat.receiverIds;
			mc.senderId = UserCache.getUserId(activity);
			mc.typeSender = 1;
			if (mc.contentType == 3) {
				mc.length = length;
			}
			mc.createTime = System.currentTimeMillis();
			mc.status = 1;
			mc._id = new MessageChatDao(activity).insert(mc);
			msgChatNames.put((long) mc._id, chat.groupName);
			chatNames += (chatNames.length() > 0 ? "," : "") + chat.groupName;
			queued.add(mc);
			// The chat preview is overwritten per message, so after several pictures the last one
			// sent shows.
			chat.lastMessage = InterfaceTeacherService.describe(activity, mc);
			chat.lastTime = mc.createTime;
			new LatelyChatDao(activity).insert(chat);
		}
		// Each message row id maps to its chat name, e.g. {17:"Ann", 18:"Bob"} for two friends.
		work.msgIds = JsonUtil.toJson(msgChatNames);
		work.desc = activity.getString(shareType == 1 ? R.string.z_content_share_pic_to
				: R.string.z_content_share_video_to, chatNames);
		new WorkDao(activity).save(work);
		// Sending starts only after the second save has stored msgIds and desc on the Work.
		for (MessageChat mc : queued) {
			InterfaceTeacherService.startServiceForSendMsg(activity, mc);
		}
	}

	/**
	 * The friends with their check buttons (the row of ClassListAdapter).
	 */
	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.z_listview_item_user_check, null);
			}
			final User friend = friends.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(friend.name);
			new AvatarLoader(activity).displayAvatar(friend.avatar,
					(ImageView) convertView.findViewById(R.id.image), friend.gender);
			View check = convertView.findViewById(R.id.btnCheck);
			// Rows are reused, so the check state and the listener are set again for the friend
			// now shown.
			check.setSelected(indexOf(picked, friend) >= 0);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A picked friend is removed at its index, otherwise added; the redraw updates
					// every row's mark.
					int index = indexOf(picked, friend);
					if (index >= 0) {
						picked.remove(index);
					} else {
						picked.add(friend);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
