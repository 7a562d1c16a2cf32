/*
 * Lets the user search for other users by phone number, lists the matches, and from each row
 * either opens a one-to-one chat or sends a friend request. Searches go through UserService and
 * requests through FriendService, and both replies reach handleResult. They are tagged
 * ACTION_USER_LIST or ACTION_ADD_FRIEND, so one switch on resultCode serves both. The users list
 * is shared state: showSearchResults refills it in place, and the adapter, made on the first
 * non-empty result, keeps reading it, so row positions index that same list. initViews runs in
 * onCreateView before any request, so the views that results touch already exist.
 */
package com.telterio.destagon.ui.chatroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.cache.db.dao.FriendDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.User;
import com.ag.service.FriendService;
import com.ag.service.UserService;
import com.telterio.destagon.adapter.UserListAdapter;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.callback.RangeListener;
import com.telterio.destagon.ui.BaseFragment;
import com.telterio.destagon.widget.SearchBarListener;
import com.telterio.destagon.widget.SearchBarView;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddFriendFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RangeListener, SearchBarListener {
    /**
     * Stays hidden (GONE); its clickable flag only follows whether the last search returned rows.
     */
    private Button addButton;// 添加按钮

    private UserListAdapter userAdapter;
    /**
     * Handed to the adapter by reference, then cleared and refilled rather than replaced, so the
     * adapter never needs rebuilding.
     */
    private List<User> users = new ArrayList<User>();
    private ListView listView;
    private SearchBarView searchBar;

    /**
     * user is the user from the add request, and it is null for searches. The early return covers
     * results that arrive after detach.
     */
    final <T> void handleResult(ZResult<T> result, int action, User user) {
        if (getActivity() == null) {
            return;
        }
        // Dismissed before branching so every outcome, success or failure, closes the dialog
        // opened by onSearchClick or onRowButtonClick.
        LoadingDialog.dismiss();
        switch (result.resultCode) {
            case 0:
                if (action == ACTION_USER_LIST) {

                    // result.t is the List<User> payload of a search reply, cast here without a
                    // check.
                    showSearchResults((List<User>) result.t);

                } else if (action == ACTION_ADD_FRIEND) {
                    // result.data values "0" and "1" both count as success and are stored as the
                    // friend status through saveAddResult; they differ only in the toast. Any
                    // other value, null included, shows the failure toast and keeps the page open.
                    if (result.data != null && result.data.equals("0")) {
                        saveAddResult(result.data, user);
                        getActivity().finish();
                        ToastUtil.show(getActivity(), R.string.z_toast_add_vice_success);
                    } else if (result.data != null && result.data.equals("1")) {
                        saveAddResult(result.data, user);
                        getActivity().finish();
                        ToastUtil.show(getActivity(), R.string.z_toast_add_ing_success);
                    } else {
                        ToastUtil.show(getActivity(), R.string.z_toast_add_vice_fail);
                    }
                }
                break;
            // Codes 2 and 3 share the generic failure toast and 4 shows the network error; every
            // other nonzero code falls to default.
            case 2:
            case 3:
                ToastUtil.showFailure(getActivity());
                break;
            case 4:
                ToastUtil.showNetworkError(getActivity());
                break;
            default:
                // An unrecognised code on a search clears the list just as an empty result would.
                if (action == ACTION_USER_LIST) {
                    showSearchResults(null);
                } else if (action == ACTION_ADD_FRIEND) {
                    ToastUtil.show(getActivity(), R.string.z_toast_add_vice_fail);
                }
                break;
        }
    }

    /**
     * data is parsed as the status integer for FriendDao; a non-numeric string or a DAO error is
     * caught and printed, and the caller goes on to finish the page. A null user skips saving.
     */
    private void saveAddResult(String data, User user) {
        if (user != null) {
            try {
                new FriendDao(getActivity()).save(user.id, Integer
                        .parseInt(data), user.roleType, user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty list clears users, disables the add button and shows the no-content toast;
     * the adapter is notified only if it already exists.
     */
    private void showSearchResults(List<User> list) {
        if (list != null && list.size() > 0) {
            users.clear();
            users.addAll(list);
            // Built once, on the first non-empty result, with this fragment as the row-button
            // listener.
            if (userAdapter == null) {
                userAdapter = new UserListAdapter(users, getActivity(), this);
                listView.setAdapter(userAdapter);
            }
            userAdapter.notifyDataSetChanged();
            addButton.setClickable(true);
        } else {
            users.clear();
            if (userAdapter != null) {
                userAdapter.notifyDataSetChanged();
            }
            addButton.setClickable(false);
            ToastUtil.show(getActivity(), R.string.z_toast_no_content);// 没有相关内容
        }
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.commo_title_text))
                .setText(R.string.z_menu_add_friends);
        addButton = (Button) view.findViewById(R.id.common_title_right);
        addButton.setText(R.string.z_btn_add);
        addButton.setVisibility(View.GONE);
        addButton.setOnClickListener(this);
        addButton.setClickable(false);

        searchBar = (SearchBarView) view.findViewById(R.id.searchBar);
        searchBar.setOnButtonClickListener(this);
        searchBar.setTipText(R.string.z_hint_input_phone_l);// 输入手机号

        listView = (ListView) view.findViewById(R.id.listview);
    }

    /**
     * Tags passed with each reply so handleResult knows which request answered.
     */
    private static final int ACTION_USER_LIST = 1;
    private static final int ACTION_ADD_FRIEND = 2;

    /**
     * position indexes users, and viewId is the id of the control tapped in that row.
     */
    @Override
    public void onRowButtonClick(int position, int viewId) {
        User user = users.get(position);
        if (user != null) {
            if (viewId == R.id.send_msg) {
                // Key for the one-to-one conversation with this user, used to find an existing
                // chat in LatelyChatDao.
                String receiverIds = ChatIdBuilder.build(user.id, user.roleType, UserCache.getUserId(activity), 1);
                LatelyChatDao latelyChatDao = new LatelyChatDao(getActivity());
                String prigroupId = latelyChatDao.findPrigroupId(receiverIds);
                // With no stored conversation, a new id is made from a random UUID, the current
                // user id and a trailing 0. A LatelyChat of type 0 with that id is inserted so
                // later taps reuse it.
                if (prigroupId == null) {// 第一次新建
                    StringBuilder prigroupIdBuilder = new StringBuilder(UUID
                            .randomUUID().toString());
                    prigroupIdBuilder.append(UserCache.getUserId(activity));
                    prigroupIdBuilder.append(0);
                    prigroupId = prigroupIdBuilder.toString();
                    LatelyChat latelyChat = new LatelyChat();
                    latelyChat.type = 0;
                    latelyChat.receiverIds = receiverIds;
                    latelyChat.prigroup_id = prigroupId;
                    latelyChat.groupName = user.name;
                    latelyChatDao.insert(latelyChat);
                }
                // 跳转进入一对一聊天
                Bundle bundle = new Bundle();
                // Page 606 receives the friend id, role and name together with the conversation
                // id; groupId is -1 and type is 0 here.
                bundle.putLong("friendId", user.id);
                bundle.putInt("friendType", user.roleType);
                bundle.putLong("groupId", -1L);
                bundle.putInt("type", 0);
                bundle.putString("groupName", user.name);
                bundle.putString("prigroupId", prigroupId);
                ((BundleCallback) activity).onPageArguments(bundle, 606, true, false);
            } else if (viewId == R.id.add_friend) {
                // 向服务端发送好友请求
                LoadingDialog.show(activity, true);
                // The user is captured in the callback so that a successful reply can be saved
                // with that user's id and role.
                FriendService.addFriend(getActivity(), UserCache.getUserId(getActivity()),
                        user.id, user.roleType, new AddFriendCallback(user));
            }
        }
    }

    /**
     * Keeps the user the request was sent for, because the reply carries only a status string.
     */
    private class AddFriendCallback implements ZBaseService.ICallBack<String> {

        private final User user;

        public AddFriendCallback(User user) {
            super();
            this.user = user;
        }

		@Override
		public void onRequestDone(ZResult<String> result) {
			handleResult(result, ACTION_ADD_FRIEND, user);		
		}
    }

    @Override
    public void onSearchClick(View v) {
        searchBar.hideSoftInput();
        // Searching for one's own phone number is refused with a toast and sends no request.
        if (searchBar.getContent().equals(UserCache.getUser(activity).phoneNumber)) {
            ToastUtil.show(activity, R.string.me_seek_in_me);
        } else {
            LoadingDialog.show(activity);
            UserService.searchUser(getActivity(), searchBar.getContent(), 0, new SearchUserCallback());
        }

    }

    /**
     * Search replies carry no user, so handleResult gets null and skips saving.
     */
    private class SearchUserCallback implements ZBaseService.ICallBack<List<User>> {

        public SearchUserCallback() {

        }

		@Override
		public void onRequestDone(ZResult<List<User>> result) {
			handleResult(result, ACTION_USER_LIST, null);			
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_right:
                if (users.size() == 0) {
                    return;
                }
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; initViews binds the title, search bar and list before the
        // view is returned.
        View view = inflater.inflate(R.layout.z_fragment_contacts_add, null);
        initViews(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open when the fragment leaves the screen.
        searchBar.hideSoftInput();
    }
}
