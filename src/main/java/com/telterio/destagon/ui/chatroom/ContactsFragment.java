/*
 * Shows the contacts page: a header with two fixed rows (new friends, leader) and one row per
 * group of the cached user, above the friend list read from FriendDao. On creation it asks
 * FriendService for the friends, saves the reply to FriendDao and redraws from the database;
 * onResume redraws from the database each time the page shows. A long press stores selectedUser,
 * and on confirm a delete request is sent whose reply removes that friend locally and reloads.
 * friendItems is shared with the adapter and refilled in place, and list positions are offset by
 * one for the header.
 */
package com.telterio.destagon.ui.chatroom;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ag.cache.UnreadCounter;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.FriendDao;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Friends;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.MyUser;
import com.ag.server.kg.model.User;
import com.ag.service.FriendService;
import com.telterio.destagon.adapter.FriendListAdapter;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.BaseFragment;
import com.telterio.destagon.widget.ConfirmDialog;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final int ACTION_FRIENDS_LIST = 1;
	private static final int ACTION_DELETE_FRIEND = 2;

	private ListView friendListView;// 好友列表
	/**
	 * Wrappers around each User, shared by reference with friendAdapter and refilled in place by
	 * showFriends.
	 */
	private List<MyUser> friendItems = new ArrayList<MyUser>();
	private FriendListAdapter friendAdapter;// 我的好友

	private LinearLayout headerLayout;
	private TableLayout headerTable;

	private TextView friendTitle;
	private ImageView newFriendDot;// 新的朋友小红点
	/**
	 * Set by a long press and read when the delete is confirmed and when its reply arrives; a
	 * later long press replaces it.
	 */
	User selectedUser = null;

	private void reloadFriends() {
		// Reads friends from the local database with argument 0, not from the server.
		List<User> friends = new FriendDao(getActivity()).getFriends(0);
		// A null result hides the friends title; any list, even an empty one, goes to showFriends.
		if (friends != null && friends.size() >= 0) {
			showFriends(friends);
		} else {
			friendTitle.setVisibility(View.GONE);
		}
	}

	private void initViews(View view) {
		view.findViewById(R.id.common_title_right).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.commo_title_text))
				.setText(R.string.z_item_contacts);// 联系人

		friendListView = (ListView) view.findViewById(R.id.item_listview);
		friendListView.setOnItemClickListener(this);
		friendListView.setOnItemLongClickListener(this);

		// The header is built before the request, so friendTitle and the adapter exist when the
		// reply reaches reloadFriends.
		buildHeader(UserCache.getUser(getActivity()).groupList);
		FriendService.getFriends(getActivity(), UserCache.getUserId(getActivity()), new ZBaseService.ICallBack<List<Friends>>() {
			@Override
			public void onRequestDone(ZResult<List<Friends>> result) {
				handleResult(result, ACTION_FRIENDS_LIST);
			}
		});
	}

	private class DeleteFriendCallback implements ZBaseService.ICallBack<String> {

		@Override
		public void onRequestDone(ZResult<String> result) {
			handleResult(result, ACTION_DELETE_FRIEND);
		}
	}

	/**
	 * Returns early once detached; otherwise dismisses the loading dialog and switches on
	 * resultCode, with action telling friend-list replies from delete replies.
	 */
	final <T> void handleResult(ZResult<T> result, int action) {
		if (getActivity() == null) {
			return;
		}
		LoadingDialog.dismiss();
		switch (result.resultCode) {
		case 0:
			if (action == ACTION_FRIENDS_LIST) {
				List<Friends> friends = (List<Friends>) result.t;
				if (friends != null) {
					// Server friends are saved first, then the list is redrawn from the database
					// rather than from the reply.
					new FriendDao(getActivity()).save(friends);
					reloadFriends();
				}

			} else if (action == ACTION_DELETE_FRIEND) {
                if (selectedUser!=null){
                    new FriendDao(getActivity()).delete(selectedUser.id,selectedUser.roleType);
                }
				ToastUtil.show(getActivity(), R.string.z_toast_del_success);
				reloadFriends();
			}
			break;
		// For the friend-list request, codes 2, 3 and other nonzero codes show nothing; code 4
		// shows the network error for either action.
		case 2:
		case 3:
			if (action == ACTION_DELETE_FRIEND) {
				ToastUtil.showFailure(getActivity());
			}
			break;
		case 4:
			ToastUtil.showNetworkError(getActivity());
			break;
		default:
			if (action == ACTION_DELETE_FRIEND) {
				ToastUtil.show(getActivity(), R.string.z_toast_del_fail);// 删除好友失败
			}
			break;
		}
	}

	private void deleteFriend(User user) {
		// Shows a loading dialog that handleResult dismisses when the reply arrives.
		LoadingDialog.show(activity, true);
		FriendService.deleteFriend(getActivity(), UserCache.getUserId(getActivity()), user.id, user.roleType,
				new DeleteFriendCallback());
	}

	private void buildHeader(List<Group> groups) {

		friendListView.removeHeaderView(headerTable);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		headerLayout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.z_layout_list_head_contacts, null);
		headerTable = (TableLayout) headerLayout.findViewById(R.id.head);
		friendTitle = (TextView) headerLayout.findViewById(R.id.friend);

		// Two fixed rows plus one per group. For example, 3 groups give 5 rows: indexes 0 and 1
		// are fixed, and 2 to 4 map to groups.get(0) to groups.get(2).
		int count = 2;
		if (groups != null) {
			count += groups.size();
		}
		for (int i = 0; i < count; i++) {
			TableRow tableRow = new TableRow(getActivity());
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.z_listview_item_user_arrow, null);

			switch (i) {
			case 0:
				((ImageView) view.findViewById(R.id.image)).
				setImageResource(R.drawable.ic_addfirend);// 新的朋友
				((TextView) view.findViewById(R.id.name))
						.setText(R.string.z_item_new_friends);
				newFriendDot = (ImageView) view.findViewById(R.id.msg_point);
				break;
			case 1:
				((ImageView) view.findViewById(R.id.image)).
				setImageResource(R.drawable.p_dad);
				((TextView) view.findViewById(R.id.name))
						.setText(R.string.z_item_leader);
				break;
			default:
				// This branch is reached only when count exceeds 2, which needs non-null groups.
				if (i - 2 < groups.size()) {
					((ImageView) view.findViewById(R.id.image)).setImageResource(
									groups.get(i - 2).type == 2 ? R.drawable.common_icon_activities
									                          :R.drawable.ic_class);
					((TextView) view.findViewById(R.id.name)).setText(groups.get(
									i - 2).name);
				}
				break;
			}
			// Each row is the screen width less 41 density-scaled pixels; at density 2 on a
			// 1080-pixel-wide screen that is 1080 - 82 = 998 pixels.
			tableRow.addView(view, displayMetrics.widthPixels
					- (int) (displayMetrics.density * 41), ViewGroup.LayoutParams.WRAP_CONTENT);

			// The listener gets the row index and the same groups list, so it can map the index
			// back to a group.
			tableRow.setOnClickListener(new HeaderClickListener(this, i, groups));
			headerTable.addView(tableRow);
		}
		// The header is added before setAdapter is called, which ListView on older platform
		// versions requires.
		friendListView.addHeaderView(headerLayout);

		if (friendAdapter == null) {
			friendAdapter = new FriendListAdapter(friendItems, getActivity());
		}
		friendListView.setAdapter(friendAdapter);
	}

    private void showFriends(List<User> users){
        // A null list changes nothing; an empty list hides the title and clears the items.
        if (users != null && users.size() == 0) {
            friendTitle.setVisibility(View.GONE);
            friendItems.clear();
            if (friendAdapter != null) {
                friendAdapter.notifyDataSetChanged();
            }
        } else if (users != null && users.size() > 0) {
            friendTitle.setVisibility(View.VISIBLE);
            friendItems.clear();
            for (User user : users) {
                MyUser u = new MyUser();
                u.user = user;
                friendItems.add(u);
            }
            // buildHeader has set the adapter; a reload only notifies it, keeping the scroll position.
            friendAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.z_fragment_contacts, null);
		initViews(view);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 减去列表头
		position--;
		// Position 0 is the header, so friend rows become 0 to friendItems.size() - 1; a tap at
		// list position 3 opens friendItems.get(2).
		if (position > -1 && position < friendItems.size()) {
			User user = friendItems.get(position).user;
			if (user != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				((BundleCallback) activity).onPageArguments(bundle, 608, true, false);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same one-row header offset as onItemClick.
		position--;
		if (position >= 0 && position < friendItems.size()) {
			selectedUser = friendItems.get(position).user;
			SpannableStringBuilder style = new SpannableStringBuilder(
					getString(R.string.me_del_friends, selectedUser.name));
			// Colours the text from index 8 up to two characters before its end red; these offsets
			// follow the wording of me_del_friends around the name.
			style.setSpan(new ForegroundColorSpan(Color.RED), 8, style
					.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			new ConfirmDialog(getActivity()).setMessage(style)
					.setPositiveButton(R.string.ensure, new DeleteConfirmListener())
					.setNegativeButton(R.string.cancel, null).create().show();
		}

		// Returns true even outside friend rows, so each long press is consumed and no click
		// follows it.
		return true;
	}

	private class DeleteConfirmListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Deletes whichever user selectedUser holds at the moment the button is pressed.
			deleteFriend(selectedUser);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The dot shows when the "contacts" unread counter is above zero; newFriendDot is set only
		// once buildHeader has run.
		int count = UnreadCounter.get(getActivity(), "contacts");
		if (newFriendDot != null) {
			if (count > 0) {
				newFriendDot.setVisibility(View.VISIBLE);
			} else {
				newFriendDot.setVisibility(View.GONE);
			}
		}
		// Redraws from the database on every resume, picking up changes saved while the page was
		// hidden.
		reloadFriends();
	}
}
