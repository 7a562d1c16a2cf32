/*
 * Runs one conversation from locally stored data. Messages come from the message store, and the
 * conversation's row in the recent-chat store carries its unread count, last message and member
 * ids. New text is written to both stores before the service is asked to send it. While the page
 * is resumed, the service is asked every 10 seconds to fetch messages. A receiver reloads the list
 * and clears the unread count when the service reports a new message or a download result.
 */
package com.telterio.destagon.ui.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.UnreadCounter;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.ChatRecordDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.common.constant.Actions;
import com.ag.common.util.JsonUtil;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.User;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon.adapter.ChatMessageAdapter;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.service.InterfaceTeacherService;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat page (606): a group chat (type 1, by groupId), a private chat (type 0, by its
 * prigroupId) or the chat with the school leader (type 2). Shows the stored messages oldest
 * first, sends typed text, and asks the service for new messages while it is shown.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {

	private static final long POLL_INTERVAL = 10000;

	long friendId;
	int friendType;
	long groupId;
	int type;
	String groupName;
	String priGroupId;

	private ListView listView;
	private EditText input;
	private ChatMessageAdapter adapter;
	private List<MessageChat> messages = new ArrayList<MessageChat>();
	private Handler handler = new Handler();

	/**
	 * Posted once in onResume, it reschedules itself after each run and is removed in onPause, so
	 * a single chain runs only while the page is shown.
	 */
	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			InterfaceTeacherService.startService(activity, 3);
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMessages();
			clearUnread();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chat_fragment, null);
		Bundle args = getArguments();
		friendId = args.getLong("friendId");
		friendType = args.getInt("friendType");
		groupId = args.getLong("groupId");
		type = args.getInt("type");
		groupName = args.getString("groupName");
		// Only private chats are keyed by prigroupId; the other types use groupId together with a
		// null priGroupId in every store lookup.
		priGroupId = type == 0 ? args.getString("prigroupId") : null;
		// MainActivity shows the message tab when this page's activity returns
		activity.setResult(500);

		TextView title = (TextView) v.findViewById(R.id.commo_title_text);
		if (type == 2) {
			title.setText(R.string.z_item_leader);
		} else {
			title.setText(groupName);
		}
		v.findViewById(R.id.common_title_left).setOnClickListener(this);
		Button info = (Button) v.findViewById(R.id.common_title_right);
		// The leader chat has no info page, so its right button is hidden, and openInfo only ever
		// sees types 0 and 1.
		if (type == 2) {
			info.setVisibility(View.GONE);
		} else {
			info.setText(R.string.chat_info);
			info.setOnClickListener(this);
		}
		listView = (ListView) v.findViewById(R.id.chat_list);
		input = (EditText) v.findViewById(R.id.chat_input);
		v.findViewById(R.id.chat_send).setOnClickListener(this);
		adapter = new ChatMessageAdapter(activity, messages);
		listView.setAdapter(adapter);
		// This also runs at creation, so opening a chat clears its unread count even before any
		// broadcast arrives.
		clearUnread();
		return v;
	}

	final void loadMessages() {
		messages.clear();
		List<MessageChat> stored = new MessageChatDao(activity).getMessages(groupId, priGroupId);
		if (stored != null) {
			messages.addAll(stored);
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is the last one in the list.
		listView.setSelection(messages.size() - 1);
	}

	/**
	 * Opening the chat reads its messages: its unread mark is taken off the "chat" counter.
	 */
	final void clearUnread() {
		LatelyChatDao dao = new LatelyChatDao(activity);
		LatelyChat chat = dao.find(groupId, priGroupId);
		if (chat != null && chat.unread > 0) {
			// For a row with 3 unread messages, the "chat" counter drops by 3 and the row is
			// stored with 0. The broadcast lets the message tab refresh.
			UnreadCounter.add(activity, "chat", -chat.unread);
			chat.unread = 0;
			dao.insert(chat);
			activity.sendBroadcast(new Intent(Actions.UNREAD_MESSAGE_CHANGED));
		}
	}

	/**
	 * The chat's recent-chat row, created when the chat has none yet (the leader's chat, or a
	 * group chat opened from its class).
	 */
	private LatelyChat findOrCreateChat() {
		LatelyChatDao dao = new LatelyChatDao(activity);
		LatelyChat chat = dao.find(groupId, priGroupId);
		if (chat == null) {
			chat = new LatelyChat();
			chat.type = type;
			chat.group_id = groupId;
			chat.prigroup_id = priGroupId;
			chat.groupName = groupName;
			if (type == 0) {
				// The new row's members are the friend with its type and the user with role 1, the
				// pairing the message tab reads back.
				chat.receiverIds = ChatIdBuilder.build(friendId, friendType, UserCache.getUserId(activity), 1);
			}
			dao.insert(chat);
		}
		return chat;
	}

	private void sendText() {
		String text = input.getText().toString().trim();
		// Text that is empty after trimming is not sent.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		LatelyChat chat = findOrCreateChat();
		User user = UserCache.getUser(activity);
		MessageChat mc = new MessageChat();
		mc.contentType = 0;
		mc.content = text;
		mc.status = 1;
		mc.type = type;
		mc.group_id = groupId;
		mc.priGroupId = priGroupId;
		// a private chat's members as its info page (611) last stored them, else its receiver ids
		List<long[]> members = JsonUtil.fromJson(new LatelyChatDao(activity).getMembers(priGroupId), new TypeToken<List<long[]>>() {});
		// A private chat with stored members [[7,1],[12,2]] builds its receiver ids from those
		// pairs. Without stored members it uses the row's receiver ids, and group and leader chats
		// use an empty string.
		mc.receiverIds = type != 0 ? "" : members != null ? ChatIdBuilder.build(members) : chat.receiverIds;
		mc.senderId = UserCache.getUserId(activity);
		mc.senderName = user.name;
		mc.typeSender = 1;
		mc.createTime = System.currentTimeMillis();
		// The message is stored first so it has its id before the recent-chat row and the service
		// see it.
		mc._id = new MessageChatDao(activity).insert(mc);
		chat.lastMessage = InterfaceTeacherService.describe(activity, mc);
		chat.lastTime = mc.createTime;
		new LatelyChatDao(activity).insert(chat);
		InterfaceTeacherService.startServiceForSendMsg(activity, mc);
		input.setText("");
		messages.add(mc);
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/**
	 * Opens the chat's information page (611): the group, or the private chat's members, stored
	 * first as [[id, role], ...] when the chat has none yet.
	 */
	private void openInfo() {
		Bundle bundle = new Bundle();
		bundle.putLong("groupId", groupId);
		if (type == 1) {
			User user = UserCache.getUser(activity);
			if (user.groupList != null) {
				for (Group g : user.groupList) {
					// The loop does not stop at a match, so if the list held the group twice, the
					// last copy would be passed.
					if (g != null && g.id == groupId) {
						bundle.putSerializable("group", g);
					}
				}
			}
		} else {
			// Members are stored only when none exist yet, so a member list already stored for the
			// chat is kept.
			if (TextUtils.isEmpty(new LatelyChatDao(activity).getMembers(priGroupId))) {
				List<long[]> members = ChatIdBuilder.parse(findOrCreateChat().receiverIds);
				new ChatRecordDao(activity).saveMembers(priGroupId, JsonUtil.toJson(members));
			}
			bundle.putString("pri_groupId", priGroupId);
		}
		((BundleCallback) activity).onPageArguments(bundle, 611, true, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send:
			sendText();
			break;
		case R.id.common_title_right:
			openInfo();
			break;
		case R.id.common_title_left:
			activity.onBackPressed();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.NEW_MESSAGE);
		filter.addAction(Actions.ACTION_DOWNLOAD_RESULT);
		activity.registerReceiver(receiver, filter);
		loadMessages();
		handler.post(poll);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping the poll and the receiver here keeps the service idle and the list untouched
		// while the page is hidden; onResume starts both again.
		handler.removeCallbacks(poll);
		activity.unregisterReceiver(receiver);
		adapter.release();
	}
}
