/*
 * Shows the members of a discussion group or of a private chat in a grid. It lets the user clear
 * the chat record, remove the chat from the recent list, and add or remove members through extra
 * grid cells. onCreateView calls initViews, which reads either a group id, or a private chat id
 * plus its stored member pairs, from the arguments. fetchMembers draws the cached members with
 * loadItems and then requests fresh ones; handleResult saves the reply into the local DAOs and
 * calls loadItems again. items and memberPairs are shared: loadItems rebuilds items,
 * saveMemberList rebuilds memberPairs from items, and onItemClick indexes items by grid position.
 */
package com.telterio.destagon.ui.chatroom;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ag.service.GroupService;
import com.ag.service.UserService;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.ChatRecordDao;
import com.ag.cache.db.dao.GroupDao;
import com.ag.cache.db.dao.KidListDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.UserDao;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.common.util.JsonUtil;
import com.ag.common.util.LoadingDialog;
import com.ag.common.util.ToastUtil;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.GroupMember;
import com.ag.server.kg.model.GroupUser;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon.adapter.ChatMemberAdapter;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.BaseFragment;
import com.telterio.destagon.ui.ChildActivity;
import com.telterio.destagon.widget.ConfirmDialog;
import com.telterio.destagon.widget.MyGridView;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 讨论组详细页或私聊聊天信息页
 *
 */
public class ChatRoomInfoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private MyGridView gridView;
    private ChatMemberAdapter adapter;
    /**
     * A groupId above zero selects discussion-group mode. Otherwise a non-empty priGroupId selects
     * private-chat mode. With neither set, initViews stops before wiring the views.
     */
    long groupId;
    String priGroupId;

    private List<ShareItem> items = new ArrayList<ShareItem>();
    /**
     * Each entry is a two-element array of member id and roleType, parsed from stored JSON in
     * initViews and rewritten by saveMemberList. Pairs of any other length are skipped by
     * loadItems and fetchMembers.
     */
    private List<long[]> memberPairs = new ArrayList<long[]>();

    /**
     * Rebuilds items in place. For a group, teachers come first with roleType 1, then kids with
     * roleType 0. For a private chat, the current user is always item 0, which onItemClick relies
     * on. In every case the item's id field holds the member id.
     */
    private void loadItems(){
        // type only reaches the adapter when the adapter is first created; later calls keep the
        // first adapter and its type.
        int type = 1;
        if(groupId > 0){ //讨论组
            items.clear();
            KidListDao kidListDao = new KidListDao(getActivity());
            GroupUser group = kidListDao.getGroupUser(groupId);
            if(group != null){
                if(group.userList != null && group.userList.size() > 0){
                    for(User teacher : group.userList){
                        ShareItem shareItem = new ShareItem();
                        shareItem.avatar = teacher.avatar;
                        shareItem.id = teacher.id;
                        shareItem.roleType = 1;
                        shareItem.gender = teacher.gender;
                        // A null teacher name becomes "" before it is formatted into the item's name.
                        if(teacher.name == null){
                            teacher.name = "";
                        }
                        shareItem.name = getResources().getString(R.string.z_content_teacher_name,teacher.name);
                        items.add(shareItem);
                    }
                }
                if(group.kidList != null && group.kidList.size() > 0){
                    for(Kid kid : group.kidList){
                        ShareItem shareItem = new ShareItem();
                        shareItem.avatar = kid.avatar;
                        shareItem.id = kid.id;
                        shareItem.roleType = 0;
                        shareItem.name = kid.name;
                        shareItem.gender = kid.gender;
                        items.add(shareItem);
                    }
                }
            }
            type = 1;
        } else if(!TextUtils.isEmpty(priGroupId)){ //个人
            items.clear();
            User user = UserCache.getUser(getActivity());
            //加入自已
            ShareItem selfItem = new ShareItem();
            selfItem.id = user.id;
            selfItem.avatar = user.avatar;
            selfItem.name = user.name;
            selfItem.roleType = user.roleType;
            selfItem.gender = user.gender;
            items.add(selfItem);
            if(memberPairs != null && memberPairs.size() > 0){
                String members = "";
                for (long[] pair : memberPairs) {
                    // A pair is skipped as the current user only when both id and roleType match,
                    // so the same id under another role still counts as a member.
                    if(pair.length == 2 && (pair[0] != user.id || pair[1] != user.roleType)){ //不是自已
                        UserDao userDao = new UserDao(getActivity());
                        // Only members already cached in UserDao are shown. Pairs without a local
                        // record stay out of the grid until handleResult saves the fetched users
                        // and calls loadItems again.
                        User member = userDao.getUser(pair[0], (int) pair[1]);
                        if(member != null){
                            ShareItem shareItem = new ShareItem();
                            shareItem.id = member.id;
                            shareItem.avatar = member.avatar;
                            shareItem.name = member.name;
                            shareItem.roleType = member.roleType;
                            shareItem.gender = member.gender;
                            if(!TextUtils.isEmpty(member.name)) {
                                members += member.name+",";
                            }
                            items.add(shareItem);
                        }
                    }
                }
                //最近联系人标题去掉自己名字
                if(members.length() > 0) {
                    members = members.substring(0, members.length() - 1);
                    new LatelyChatDao(getActivity()).updateMembers(priGroupId, members);
                }
            }
            type = 2;
        }
        // items is cleared and refilled in place, so the adapter built on the first call is reused
        // and only rebound to the grid on later calls.
        if(adapter == null){
            adapter = new ChatMemberAdapter(getActivity(), items, type);
        }
        gridView.setAdapter(adapter);
    }

    private void initViews(View view) {
        // A serialized Group argument takes precedence over a plain groupId long; a missing
        // groupId reads as 0 from getLong.
        Group group = (Group) getArguments().getSerializable("group");
        groupId = group != null ? group.id : getArguments().getLong("groupId");
        if(groupId < 1) {
            priGroupId = getArguments().getString("pri_groupId");
            // When nothing is stored, memberPairs keeps its empty list, so the member loops later
            // run zero times.
            String memberStr = new LatelyChatDao(getActivity()).getMembers(priGroupId);
            if(!TextUtils.isEmpty(memberStr)) {
                memberPairs = JsonUtil.fromJson(memberStr, new TypeToken<List<long[]>>(){});
            }
        }
        // With neither id, the method returns before gridView is set and before fetchMembers, so
        // adapter stays null and onItemClick ignores taps.
        if(groupId < 1 && TextUtils.isEmpty(priGroupId)) {
            return;
        }
        ((TextView)view.findViewById(R.id.commo_title_text)).setText(R.string.z_ui_title_chat_room_info);
        gridView = (MyGridView) view.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        // The delete button is hidden for groups; only a private chat gets its click listener.
        if(groupId > 0){
            view.findViewById(R.id.btn_del).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btn_del).setOnClickListener(this);
        }
        fetchMembers();
    }

    /**
     * Shared callback for the server requests, told apart by tag. Tag 1 carries a GroupMember, tag
     * 3 a list of Users, and tag 2 only produces delete toasts. It dismisses the loading dialog
     * first and returns if the fragment has no activity, because every later step needs
     * getActivity().
     */
    final <T> void handleResult(ZResult<T> result, int tag){
        LoadingDialog.dismiss();
        if(getActivity() == null){
            return;
        }
        switch (result.resultCode) {
            case 0:
                if (tag == 1) {
                    GroupMember groupMember = (GroupMember)result.t;
                    if(groupMember != null) {
                        KidListDao kidListDao = new KidListDao(getActivity());
                        GroupUser groupUser = kidListDao.getGroupUser(groupId);
                        //老师列表
                        if(groupMember.staffList != null && groupMember.staffList.size() > 0 ) {
                            for(User user : groupMember.staffList){
                                boolean isNew = true;
                                if(groupUser.userList != null && groupUser.userList.size() > 0) {
                                    for (User teacher : groupUser.userList) {
                                        if (user.id == teacher.id) {
                                            isNew = false;
                                            break;
                                        }
                                    }
                                    if (isNew) {
                                        kidListDao.syncMember(0, user.id, groupId);

                                    }
                                }
                            }
                        } else {
                            kidListDao.clearStaff(groupId);
                        }
                        //小朋友列表
                        if(groupMember.kidList != null && groupMember.kidList.size() > 0 ) {
                            for(Kid kid : groupMember.kidList){
                                boolean isNew = true;
                                if(groupUser.kidList != null && groupUser.kidList.size() > 0) {
                                    for (Kid localKid : groupUser.kidList) {
                                        if (kid.id == localKid.id) {
                                            isNew = false;
                                            break;
                                        }
                                    }
                                    if (isNew) {
                                        kidListDao.syncMember(kid.id,0,  groupId);

                                    }
                                }
                            }
                        } else {
                            kidListDao.clearKids(groupId);
                        }
                        // saveGroupMember stores the whole reply, and loadItems then rereads the
                        // group from KidListDao so the grid matches it.
                        kidListDao.saveGroupMember(groupId, groupMember);
                        loadItems();
                    }
                } else if (tag == 2) {
                    ToastUtil.show(getActivity(), R.string.z_toast_del_success);
                } else if (tag == 3) {
                    List<User> members = (List<User>)result.t;
                    if(members != null && members.size() > 0) {
                        for(User user : members) {
                            // Each fetched user is saved to UserDao so loadItems can find it by id
                            // and role.
                            new UserDao(getActivity()).save(user);
                        }
                        loadItems();
                    }
                }
                break;
            // Codes 2 and 3 both show the network-error toast and 4 the server-error toast. Any
            // other non-zero code is silent unless tag is 2.
            case 2:
                ToastUtil.showNetworkError(getActivity());
                break;
            case 3:
                ToastUtil.showNetworkError(getActivity());
                break;
            case 4:
                ToastUtil.showServerError(getActivity());
                break;
            default:
                if (tag == 2) {
                    ToastUtil.show(getActivity(), R.string.z_toast_del_fail);
                }
                break;
        }
    }

    /**
     * 获取成员列表
     */
    private void fetchMembers(){
        // Drawing from the cache first gives the grid content while the request runs. For a group,
        // the loading dialog appears only when fewer than two members are cached, and the cached
        // Group from GroupDao is sent along with the id.
        loadItems();
        if(groupId > 0) { //讨论组
            if(items.size() < 2) {
                LoadingDialog.show(getActivity());
            }
            GroupService.getMembers(getActivity(), groupId, new GroupDao(activity).findById(groupId), new ZBaseService.ICallBack<GroupMember>(){
                @Override
                public void onRequestDone(com.ag.common.net.ZResult<GroupMember> result) {
                    handleResult(result,1);
                }
            });
        } else if(!TextUtils.isEmpty(priGroupId)){
            //本地缺少成员信息时显示加载框
            boolean isMiss = false;
            // A pair counts as missing when no item matches both its id and its roleType. One
            // missing pair is enough to show the loading dialog.
            for(long[] member : memberPairs) {
                if (member != null && member.length == 2) {
                    boolean missing = true;
                    for(ShareItem shareItem : items) {
                        if(shareItem.id == member[0] && shareItem.roleType == member[1]) {
                            missing = false;
                            break;
                        }
                    }
                    if(missing) {
                        isMiss = true;
                        break;
                    }
                }
            }
            if(isMiss) {
                LoadingDialog.show(getActivity());
            }
            // All pairs, cached or not, are sent to UserService. handleResult with tag 3 saves the
            // reply and redraws.
            UserService.getUsers(getActivity(), memberPairs, new ZBaseService.ICallBack<List<User>>(){
                @Override
                public void onRequestDone(com.ag.common.net.ZResult<List<User>> result) {
                    handleResult(result, 3);
                }
            });
        }
    }

    /**
     * Asks before deleting the chat. On confirm it deletes the recent-chat row for this group or
     * private id and finishes the host activity on success, or shows a failure toast and stays.
     * Cancel only closes the dialog.
     */
    private void showDeleteRecordDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(R.string.me_del_chat_record);
        dialog.setPositiveButton(R.string.ensure,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LatelyChatDao latelyDao = new LatelyChatDao(getActivity());
                if(latelyDao.delete(groupId,priGroupId)){
                    ToastUtil.show(activity, R.string.z_toast_del_success);
                    activity.finish();
                } else {
                    ToastUtil.show(getActivity(), R.string.z_toast_exit_fail);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel,null);
        dialog.show();
    }

    /**
     * 保存成员列表到本地并刷新列表
     */
    private void saveMemberList() {
        // Rebuilds memberPairs from items, including the current user's own pair. The user is left
        // out only of the title text, and only when the item's roleType is 1.
        if(memberPairs == null) {
            memberPairs = new ArrayList<long[]>();
        }
        memberPairs.clear();
        String members = "";
        for(ShareItem item : items) {
            long[] member = new long[2];
            member[0] = item.id;
            member[1] = item.roleType;
            memberPairs.add(member);
            if(item.id == UserCache.getUserId(activity) &&
                    item.roleType == 1) {
                continue;
            }
            members += item.name + ",";
        }
        // The rebuilt pairs are stored as JSON under priGroupId, so the removed member is gone
        // from the pairs the next time the page is built.
        new ChatRecordDao(getActivity()).saveMembers(priGroupId, JsonUtil.toJson(memberPairs));
        //最近联系人标题去掉自己名字
        if(members.length() > 0) {
            members = members.substring(0,members.length()-1);
            new LatelyChatDao(getActivity()).updateMembers(priGroupId, members);
        }
        // The grid is refreshed after onItemClick has shortened items, and the loading dialog that
        // onItemClick opened is dismissed last.
        adapter.notifyDataSetChanged();
        LoadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Clearing the record keeps the page open. btn_del deletes the chat at once, without the
        // confirmation used by showDeleteRecordDialog, and closes the activity on success.
        case R.id.btn_clear: {
            ChatRecordDao dao = new ChatRecordDao(getActivity());
            if (dao.clear(groupId, priGroupId)) {
                ToastUtil.show(getActivity(), R.string.z_toast_clear_success);
            } else {
                ToastUtil.show(getActivity(), R.string.z_toast_clear_fail);
            }
            break;
        }
        case R.id.btn_del:
            LatelyChatDao latelyDao = new LatelyChatDao(getActivity());
            if(latelyDao.delete(groupId,priGroupId)){
                ToastUtil.show(activity, R.string.z_toast_del_success);
                activity.finish();
            } else {
                ToastUtil.show(getActivity(), R.string.z_toast_exit_fail);
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ChildActivity)activity).selectedMembers.clear();
        ((ChildActivity)activity).selectedExtras.clear();
        // The host activity's selectedMembers and selectedExtras are emptied before initViews
        // runs, so the add-member tap in onItemClick fills selectedMembers from memberPairs alone.
        View view = inflater.inflate(R.layout.z_fragment_chat_room_info, null);
        initViews(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below items.size() are member cells; items.size() is handled as the add cell
        // and items.size()+1 as the delete-mode cell.
        if(adapter == null){
            return;
        }
        if (adapter.isDeleteMode()) {
            // In delete mode, position 0 (the current user in a private chat) cannot be removed.
            // When only two items remain, removing the other member goes to the delete-chat
            // dialog. A tap past the members leaves delete mode. For example, with three items,
            // tapping position 2 removes that item and saveMemberList rewrites two pairs.
            if(position == 0) {
                ToastUtil.show(getActivity(), R.string.z_toast_chat_room_del_error_no_me);
            } else if(position < items.size()){
                if(items.size() == 2) { //只剩一个成员时确认删除会话
                    showDeleteRecordDialog();
                } else {
                    LoadingDialog.show(getActivity());
                    items.remove(position); //删除
                    saveMemberList();
                }
            } else {
                adapter.setDeleteMode(false);
            }
        } else if (position < items.size()) {
            return;
        } else if (position == items.size()){ //加成员
            ((ChildActivity)activity).selectedMembers.addAll(memberPairs);
            Bundle bundle = new Bundle();
            bundle.putString("pri_groupId", priGroupId);
            ((BundleCallback)activity).onPageArguments(bundle, 609, true, false);
        } else if(position == items.size()+1){ //删除
            if (!adapter.isDeleteMode()) {
                adapter.setDeleteMode(true);
            }
        }
    }
}
