/*
 * Shows the profile of a user passed under "user": display name with a gender icon, description,
 * name and phone rows, and avatar. Its send-message button opens a chat with that user, reusing
 * the prigroup id that LatelyChatDao holds for the same receiver key or creating and storing a new
 * one, then hands the chat arguments to the activity. The button is hidden when the shown user has
 * the cached user's id and roleType 1.
 */
package com.telterio.destagon.ui.chatroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.cache.UserCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.BaseFragment;
import com.tomatotown.app.teacher.R;

import java.util.UUID;

public class UserDetailFragment extends BaseFragment implements View.OnClickListener{

	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.z_fragment_user_details, null);
		initView(v);
		return v;
	}
	
	private void initView(View v) {
		Bundle bundle = getArguments();
		user = (User) bundle.getSerializable("user");
		
		TextView title = (TextView) v.findViewById(R.id.commo_title_text);
		title.setText(R.string.z_ui_title_user_details);
		View holderView = v.findViewById(R.id.common_title_right);
		holderView.setVisibility(View.INVISIBLE);
		
		// The nickname wins over the real name; when both are null the header text and gender icon
		// stay as laid out.
		String name = user.nickName;
		if(name == null){
			name = user.name;
		}
		if(name != null){
			((TextView)v.findViewById(R.id.text1)).setText(name);
			// Gender 2 shows the female icon; any other value, including 0, shows the male icon.
			if (user.gender == 2) {
				((TextView) v.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.ic_female, 0);
			}else{
				((TextView) v.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.ic_male, 0);
			}
		}
		
		String des = user.des;
		if(des != null){
			((TextView)v.findViewById(R.id.text2)).setText(des);
		}

		// Both rows reuse one row layout: text1 gets the label and text2 the value, and a null
		// value leaves text2 unchanged.
		View nameModule = v.findViewById(R.id.item_name);
		((TextView)nameModule.findViewById(R.id.text1)).setText(R.string.z_item_name);
		View phoneModule = v.findViewById(R.id.item_phone);
		((TextView)phoneModule.findViewById(R.id.text1)).setText(R.string.z_item_phone);
		
		if(user.name != null){
			((TextView)nameModule.findViewById(R.id.text2)).setText(user.name);
		}
		if(user.phoneNumber != null){
			((TextView)phoneModule.findViewById(R.id.text2)).setText(user.phoneNumber);
		}
		
		ImageView avatar = (ImageView) v.findViewById(R.id.image);
		new AvatarLoader(getActivity()).displayAvatar( user.avatar, avatar , user.gender);

		// Both conditions must hold; the same id with another roleType still shows the button.
		if(user.id == UserCache.getUserId(activity) && user.roleType == 1){
			v.findViewById(R.id.send_msg).setVisibility(View.GONE);
		}
		v.findViewById(R.id.send_msg).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.send_msg:{
				// The shown user's id and roleType plus the cached user's id and 1 form the
				// receiver key used to look up an existing chat.
				String receiverIds = ChatIdBuilder.build(user.id, user.roleType, UserCache.getUserId(activity), 1);
				String prigroup_id = new LatelyChatDao(getActivity()).findPrigroupId(receiverIds);
				if(prigroup_id == null){
					// A new id is a random UUID followed by the cached user's id and a 0, so for
					// user 42 it ends in "420".
					prigroup_id = UUID.randomUUID().toString() + UserCache.getUserId(activity) + 0;
					LatelyChat chat = new LatelyChat();
					chat.type = 0;
					chat.receiverIds = receiverIds;
					chat.prigroup_id = prigroup_id;
					chat.groupName = user.name;
					new LatelyChatDao(getActivity()).insert(chat);
				}
				Bundle bundle = new Bundle();  
		        bundle.putLong("friendId", user.id);  
				bundle.putInt("friendType", user.roleType);
		        // groupId -1 and type 0 replace the group id and type 1 that SelectClassFragment
		        // sends, and prigroupId is added so the chat page gets the stored or new id.
		        bundle.putLong("groupId", -1);
		        bundle.putInt("type", 0);
		        bundle.putString("groupName",user.name);
		        bundle.putString("prigroupId",prigroup_id);
				((BundleCallback) activity).onPageArguments(bundle, 606,
						true, false);  
				break;
			}
		}
	}

}
