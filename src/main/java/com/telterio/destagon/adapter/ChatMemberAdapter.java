/*
 * Positions below items.size() are members, and anything past them is a tile. getItem returns null
 * for the tiles, so a click handler tells them apart by position. setDeleteMode redraws every row
 * to show or hide the marks.
 */
package com.telterio.destagon.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.ui.chatroom.ShareItem;
import com.tomatotown.app.teacher.R;

import java.util.List;

/**
 * The members of a chat (avatar and name), then an "add" tile at items.size() and a "delete"
 * tile at items.size()+1. In delete mode every member shows a remove mark. type is 1 for a
 * group and 2 for a private chat; a group's members are fixed, so it has no tiles.
 */
public class ChatMemberAdapter extends BaseAdapter {

	private Activity activity;
	private List<ShareItem> items;
	private int type;
	private boolean deleteMode;

	public ChatMemberAdapter(Activity activity, List<ShareItem> items, int type) {
		this.activity = activity;
		this.items = items;
		this.type = type;
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A private chat with 3 members gives a count of 5: positions 0 to 2 are members, 3 is add
		// and 4 is delete. Any other type shows only the members.
		return type == 2 ? items.size() + 2 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.chat_member_adapter_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		View mark = convertView.findViewById(R.id.remove_mark);
		if (position < items.size()) {
			ShareItem item = items.get(position);
			// A new AvatarLoader per bind; it holds only the activity.
			new AvatarLoader(activity).displayAvatar(item.avatar, image, item.gender);
			name.setText(item.name);
			mark.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
		} else {
			// Tiles reuse the member layout, so the name is cleared and the mark hidden; otherwise
			// a recycled member row would keep its old name and mark.
			image.setImageResource(position == items.size() ? android.R.drawable.ic_input_add
					: android.R.drawable.ic_menu_delete);
			name.setText("");
			mark.setVisibility(View.GONE);
		}
		return convertView;
	}
}
