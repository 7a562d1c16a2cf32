/*
 * Shows a kid's summary, the kid's service badges and the main parent's details. From here the
 * user can open the full profile, start a chat with the main parent, return the kid as a selection
 * result or toggle the parent's capacity flag. onCreate reads the Kid from the "kid" argument,
 * onCreateView merges in the note stored by KidDao, and initViews binds the views. initViews then
 * either reuses already loaded parents or asks UserService to load them, and ParentsCallback fills
 * parents and parentUser later. Because setRetainInstance(true) keeps these fields, a recreated
 * view can skip the request. onPause writes the edited note back through KidDao.
 */
package com.telterio.destagon.ui.kidprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.service.UserService;
import com.ag.cache.CapacityCache;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.common.util.LoadingDialog;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.ServiceDes;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.BaseFragment;
import com.telterio.destagon.ui.chatroom.ChatIdBuilder;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KidInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The kid's parents, filled in by ParentsCallback and passed on to the full profile page as
	 * the "parents" argument.
	 */
	ArrayList<User> parents;
	private Kid kid;
	/**
	 * The parent with role 0, chosen by ParentsCallback; showParentInfo and the capacity toggle
	 * both read it.
	 */
	User parentUser;
	private ImageView capacityIcon;
	/**
	 * Package-visible so that ParentsCallback can reveal it once the parents arrive.
	 */
	View parentLayout;
	private EditText desEdit;
	private TextView nameView;
	private TextView relationView;
	private TextView phoneView;

	/**
	 * Writes parentUser's name, relation and phone into views created by initViews, so it must run
	 * after initViews. The relation value indexes the relation string array directly. The capacity
	 * flag is reread from CapacityCache each time, replacing what the User object held, and the
	 * icon shows a check for true and a delete mark for false.
	 */
	final void showParentInfo() {

		nameView.setText(getString(R.string.mc_name) + ":" + parentUser.name);
		relationView.setText(getString(R.string.mc_relation)
				+ ":"
				+ getResources().getStringArray(R.array.relation)[parentUser.relation]);
		phoneView.setText(getString(R.string.ti_phone_number) + ":"
				+ parentUser.phoneNumber);
		parentUser.isCapacity = CapacityCache.isCapacity(parentUser.id,
				activity);
		if (parentUser.isCapacity) {
			capacityIcon.setImageResource(R.drawable.common_checkicon);
		} else {
			capacityIcon.setImageResource(R.drawable.common_delete);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The locally stored kid supplies the note and replaces any value carried by the argument;
		// when no record is stored, the note becomes empty.
		Kid k = new KidDao(activity).getKid(kid.id);
		kid.des = k != null ? k.des : "";

		View v = inflater.inflate(R.layout.kid_info_fragment, null);

		initViews(v);
		return v;
	}

	private void initViews(View v) {
		((TextView) v.findViewById(R.id.commo_title_text))
				.setText(R.string.mc_kid_info);
		TextView nameText = (TextView) v.findViewById(R.id.kid_name);

		ImageView avatarView = (ImageView) v.findViewById(R.id.kid_avator);
		loadAvatar(avatarView);
		nameText.setText(kid.name);

		setLabelText((TextView) v.findViewById(R.id.info_kid_name),
				getString(R.string.mc_name), kid.name);
		setLabelText((TextView) v.findViewById(R.id.info_kid_nike_name),
				getString(R.string.ti_nick_name), kid.nickName);
		setLabelText((TextView) v.findViewById(R.id.info_kid_sex),
				getString(R.string.sex),
				getResources().getStringArray(R.array.gender)[kid.gender]);
		setLabelText((TextView) v.findViewById(R.id.info_kid_alert_concat),
				getString(R.string.mc_alert_number), kid.contactPhone);
		setLabelText((TextView) v.findViewById(R.id.info_kid_allergy),
				getString(R.string.mc_allergy), kid.allergyHistory);

		parentLayout = v.findViewById(R.id.parent);

		v.findViewById(R.id.kid_base_info).setOnClickListener(this);
		v.findViewById(R.id.is_capacity).setOnClickListener(this);
		desEdit = (EditText) v.findViewById(R.id.info_des);
		desEdit.setText(kid.des);

		// capacity start
		capacityIcon = (ImageView) v.findViewById(R.id.capacity_icon);
		nameView = (TextView) v.findViewById(R.id.name);
		relationView = (TextView) v.findViewById(R.id.relation);
		phoneView = (TextView) v.findViewById(R.id.phone_number);
		// capacity end

		if (kid.serviceDesList == null) {
			// Falls back to the stored kid when the argument carries no service list, else to none.
			List<ServiceDes> stored = new KidDao(activity).getServiceDesList(kid.id);
			kid.serviceDesList = stored != null ? stored : new ArrayList<ServiceDes>();
		}
		// Each service type reveals one badge: 1 shows attention, 2 leave, 3 school bus and 4
		// delayed. Other types are ignored, and a repeated type just makes the same view visible
		// again.
		for (ServiceDes des : kid.serviceDesList) {
			if (des.type == 1) {
				v.findViewById(R.id.attention).setVisibility(View.VISIBLE);
			} else if (des.type == 2) {
				v.findViewById(R.id.leave).setVisibility(View.VISIBLE);
			} else if (des.type == 3) {
				v.findViewById(R.id.school_bus).setVisibility(View.VISIBLE);
			} else if (des.type == 4) {
				v.findViewById(R.id.delayed).setVisibility(View.VISIBLE);
			}
		}

		// Start capacity
		if (parentUser != null && parents != null) {
			parentLayout.setVisibility(View.VISIBLE);
			showParentInfo();
		} else {
			LoadingDialog.show(activity);
			UserService.loadParents(this.activity, kid.id, new ParentsCallback(
					this));
		}
		// Stop capacity
		User user = UserCache.getUser(activity);
		// Hides the to_cantact button when the selected group's schoolType is 1; its click
		// listener is still attached below.
		if (User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1) {
			v.findViewById(R.id.to_cantact).setVisibility(View.GONE);
		}

		v.findViewById(R.id.to_cantact).setOnClickListener(this);
		v.findViewById(R.id.to_parents).setOnClickListener(this);
	}

	private void loadAvatar(ImageView avatarView) {
		AvatarLoader loader = new AvatarLoader(this.getActivity());
		loader.displayAvatar(kid.avatar, avatarView, kid.gender);
	}

	private void setLabelText(TextView view, String prefix, String value) {
		view.setText(prefix + ":" + (value == null ? "" : value));
	}

	@Override
	public void onClick(View v) {
		// Hands the kid back to the calling activity as a one-element "selectKids" list with
		// result code 100, then closes that activity.
		if (v.getId() == R.id.to_cantact) {
			ArrayList<Kid> kids = new ArrayList<Kid>();
			kids.add(kid);

			Intent data = new Intent();
			data.putExtra("selectKids", kids);
			activity.setResult(100, data);

			activity.finish();
		} else if (v.getId() == R.id.kid_base_info) {
			Bundle arguments = new Bundle();
			arguments.putSerializable("kid", kid);
			arguments.putSerializable("parents", parents);
			((BundleCallback) activity).onPageArguments(arguments, 203, true,
					false);
		} else if (v.getId() == R.id.is_capacity) {
			// Flips the flag, updates the icon to match and saves the new value in CapacityCache;
			// parentUser must already have been set by ParentsCallback.
			if (parentUser.isCapacity) {
				parentUser.isCapacity = false;
				capacityIcon.setImageResource(R.drawable.common_delete);
			} else {
				parentUser.isCapacity = true;
				capacityIcon.setImageResource(R.drawable.common_checkicon);
			}
			CapacityCache.setCapacity(parentUser.id, parentUser.isCapacity,
					activity);
		} else if (v.getId() == R.id.to_parents) {
			// Reuses the private group id that LatelyChatDao holds for the main parent and the
			// current user, if there is one. Otherwise it builds a new id from a random UUID, the
			// selected group id and a trailing 0, and records it as a recent chat named after the
			// kid. Page 606 is then opened with that id.
			String receiverIds = ChatIdBuilder.build(kid.mainParentId, 0,
					UserCache.getUserId(activity), 1);
			LatelyChatDao dao = new LatelyChatDao(getActivity());
			String prigroupId = dao.findPrigroupId(receiverIds);
			if (prigroupId == null) {
				prigroupId = UUID.randomUUID().toString()
						+ UserCache.getSelectGroupId(activity)
						+ 0;
				LatelyChat lately = new LatelyChat();
				lately.type = 0;
				lately.receiverIds = receiverIds;
				lately.prigroup_id = prigroupId;
				lately.groupName = kid.name;
				new LatelyChatDao(getActivity()).insert(lately);
			}
			Bundle arguments = new Bundle();
			arguments.putLong("friendId", kid.mainParentId);
			arguments.putInt("friendType", 0);
			arguments.putLong("groupId", -1);
			arguments.putInt("type", 0);
			arguments.putString("groupName", kid.name);
			arguments.putString("prigroupId", prigroupId);
			((BundleCallback) activity).onPageArguments(arguments,
					606, true, false);
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// Keeps fields such as parents and parentUser when the activity is recreated, which is
		// what lets initViews skip reloading them.
		setRetainInstance(true);
		kid = (Kid) getArguments().getSerializable("kid");
		// Without a kid argument, the activity is asked to go back.
		if (kid == null) {
			activity.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the edited note each time the fragment pauses, so the text is kept whether the
		// user goes back or opens another page.
		kid.des = desEdit.getText().toString();
		new KidDao(activity).updateKid(kid);
	}
}
