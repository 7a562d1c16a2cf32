/*
 * Lists the fixed entries and the recent chats, reading the chats from the local recent-chat store
 * rather than the network. The chats list is shared by the fragment and its adapter, and refresh
 * rebuilds it in place, then redraws. While the tab is resumed, a receiver refreshes it on every
 * unread-count change or new message; the chat page sends such a broadcast when it clears a chat's
 * unread count. Every entry and row opens its page through the activity's BundleCallback.
 */
package com.telterio.destagon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.UnreadCounter;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.common.constant.Actions;
import com.ag.server.kg.model.LatelyChat;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.chatroom.ChatIdBuilder;
import com.tomatotown.app.teacher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The message tab (5): entries to the contacts (601), the notifications (602, with their unread
 * mark) and adding a friend (603), then the recent chats with their unread counts, each opening
 * its chat (606).
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Only refresh fills this list. The adapter reads it directly, so it must be changed in place,
	 * never replaced.
	 */
	List<LatelyChat> chats = new ArrayList<LatelyChat>();
	ChatListAdapter adapter;
	private View notificationDot;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.message_fragment, null);
		((TextView) v.findViewById(R.id.commo_title_text)).setText(R.string.message);
		v.findViewById(R.id.common_title_left).setVisibility(View.GONE);
		v.findViewById(R.id.common_title_right).setVisibility(View.GONE);
		setupEntry(v.findViewById(R.id.entry_contacts), R.string.z_item_contacts, R.drawable.p_dad);
		setupEntry(v.findViewById(R.id.entry_notification), R.string.z_item_notification,
				R.drawable.common_mainicon_activities);
		setupEntry(v.findViewById(R.id.entry_add_friend), R.string.z_menu_add_friends, R.drawable.ic_addfirend);
		// The dot inside the notification entry: setupEntry hides all three dots, and refresh
		// shows only this one.
		notificationDot = v.findViewById(R.id.entry_notification).findViewById(R.id.msg_point);
		ListView listView = (ListView) v.findViewById(R.id.chat_list);
		adapter = new ChatListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return v;
	}

	private void setupEntry(View entry, int name, int icon) {
		((TextView) entry.findViewById(R.id.name)).setText(name);
		((ImageView) entry.findViewById(R.id.image)).setImageResource(icon);
		entry.findViewById(R.id.msg_point).setVisibility(View.GONE);
		entry.setOnClickListener(this);
	}

	final void refresh() {
		chats.clear();
		// A null answer from the store leaves the list empty instead of failing.
		List<LatelyChat> all = new LatelyChatDao(activity).getAll();
		if (all != null) {
			chats.addAll(all);
		}
		adapter.notifyDataSetChanged();
		// The dot shows while the "my_notification" counter is above zero: a count of 2 shows it,
		// 0 hides it.
		notificationDot.setVisibility(UnreadCounter.get(activity, "my_notification") > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entry_contacts:
			((BundleCallback) activity).onPageArguments(null, 601, false, false);
			break;
		case R.id.entry_notification:
			((BundleCallback) activity).onPageArguments(null, 602, false, false);
			break;
		case R.id.entry_add_friend:
			((BundleCallback) activity).onPageArguments(null, 603, false, false);
			break;
		}
	}

	/**
	 * Opens the chat with the keys the other openers of 606 use.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LatelyChat chat = chats.get(position);
		Bundle bundle = new Bundle();
		long friendId = 0;
		int friendType = 0;
		// Type 2 chats always open with friend id -2 and friend type 1; group chats keep 0 for
		// both.
		if (chat.type == 2) {
			friendId = -2L;
			friendType = 1;
		} else if (chat.type == 0) {
			// the other member of a private chat: the first one in its receiver ids that is not the user
			for (long[] pair : ChatIdBuilder.parse(chat.receiverIds)) {
				// The user appears as role 1, so a pair is skipped only when its id is the user's
				// and its role is 1. For pairs [[7,1],[12,2]] and user 7, friend 12 with type 2 is
				// chosen.
				if (pair[0] != UserCache.getUserId(activity) || pair[1] != 1) {
					friendId = pair[0];
					friendType = (int) pair[1];
					break;
				}
			}
		}
		bundle.putLong("friendId", friendId);
		bundle.putInt("friendType", friendType);
		// Private chats are keyed by prigroupId on the chat page, so they pass -1 as group id.
		bundle.putLong("groupId", chat.type == 0 ? -1L : chat.group_id);
		bundle.putInt("type", chat.type);
		bundle.putString("groupName", chat.groupName);
		bundle.putString("prigroupId", chat.prigroup_id);
		((BundleCallback) activity).onPageArguments(bundle, 606, false, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.UNREAD_MESSAGE_CHANGED);
		filter.addAction(Actions.NEW_MESSAGE);
		// The receiver is registered only while resumed and removed in onPause. Broadcasts sent
		// while another page is shown are missed, and the refresh here catches up instead.
		activity.registerReceiver(receiver, filter);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(receiver);
	}

	/**
	 * A recent chat: its icon, title, last message, time and unread count.
	 */
	class ChatListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chats.size();
		}

		@Override
		public Object getItem(int position) {
			return chats.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every field below is set again for each position.
				convertView = LayoutInflater.from(activity).inflate(R.layout.message_fragment_item, null);
			}
			// Group chats (type 1) get the class icon and the others the person icon. Leader chats
			// (type 2) show a fixed title instead of the stored group name. A last time of 0 or
			// less leaves the time blank.
			LatelyChat chat = chats.get(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageResource(
					chat.type == 1 ? R.drawable.ic_class : R.drawable.p_dad);
			((TextView) convertView.findViewById(R.id.name)).setText(
					chat.type == 2 ? getString(R.string.z_item_leader) : chat.groupName);
			((TextView) convertView.findViewById(R.id.content)).setText(chat.lastMessage);
			((TextView) convertView.findViewById(R.id.time)).setText(chat.lastTime > 0
					? new SimpleDateFormat(getString(R.string.z_format_time_4)).format(new Date(chat.lastTime)) : "");
			// The count is hidden when there are no unread messages.
			TextView count = (TextView) convertView.findViewById(R.id.item_count);
			count.setText(chat.unread + "");
			count.setVisibility(chat.unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
