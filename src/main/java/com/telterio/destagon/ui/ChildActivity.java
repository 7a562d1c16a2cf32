/*
 * Maps numeric page codes to fragments and shows them in one container. The first page comes from
 * the start intent and gets no back-stack entry, so Back on it finishes the activity. Later pages,
 * requested through onPageArguments, replace the current one and are pushed, so Back returns to
 * the page that opened them. The current page may claim a Back press through BackListener first.
 * The two public lists live as long as the activity, so pages stacked on one another can read the
 * same member-picker selection.
 */
package com.telterio.destagon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ag.server.kg.model.User;
import com.telterio.destagon.callback.BackListener;
import com.telterio.destagon.callback.BundleCallback;
import com.telterio.destagon.ui.chatroom.AddFriendFragment;
import com.telterio.destagon.ui.chatroom.ChatFragment;
import com.telterio.destagon.ui.chatroom.ChatRoomInfoFragment;
import com.telterio.destagon.ui.chatroom.ContactsFragment;
import com.telterio.destagon.ui.chatroom.NotificationDetailFragment;
import com.telterio.destagon.ui.chatroom.NotificationListFragment;
import com.telterio.destagon.ui.chatroom.ReleaseNotifyFragment;
import com.telterio.destagon.ui.chatroom.SelectClassFragment;
import com.telterio.destagon.ui.chatroom.SelectMemberFragment;
import com.telterio.destagon.ui.chatroom.UserDetailFragment;
import com.telterio.destagon.ui.enroll.ApplyActivityFragment;
import com.telterio.destagon.ui.enroll.CreateActivityFragment;
import com.telterio.destagon.ui.kidprofile.KidBaseInfoFragment;
import com.telterio.destagon.ui.kidprofile.KidInfoFragment;
import com.telterio.destagon.ui.kidprofile.ServicesFragment;
import com.telterio.destagon.ui.kidselect.KidSelectFragment;
import com.telterio.destagon.ui.profile.ChangePasswordFragment;
import com.telterio.destagon.ui.profile.ModifyInfoFragment;
import com.telterio.destagon.ui.profile.MoreInfoFragment;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts every page that is not a MainActivity tab. MainActivity starts it for result 1 with the
 * page code under "fragmentId" and the page arguments under "arg". A page opened from a hosted
 * page goes onto this activity's back stack, so setResult still reaches MainActivity.
 */
public class ChildActivity extends FragmentActivity implements BundleCallback {

	/** [id, roleType] pairs preselected in the member picker (609). */
	public List<long[]> selectedMembers = new ArrayList<long[]>();
	/** The users picked in the member picker. */
	public List<User> selectedExtras = new ArrayList<User>();

	/**
	 * Unknown codes, including 0, give null, and both callers treat null as nothing to show.
	 */
	private Fragment createFragment(int page) {
		switch (page) {
		case 1:
			return new PasswordFragment();
		case 102:
			return new ModifyInfoFragment();
		case 104:
			return new MoreInfoFragment();
		case 105:
			return new ChangePasswordFragment();
		case 201:
			return new ServicesFragment();
		case 202:
			return new KidInfoFragment();
		case 203:
			return new KidBaseInfoFragment();
		case 301:
			return new KidSelectFragment();
		case 401:
			return new ApplyActivityFragment();
		case 402:
			return new CreateActivityFragment();
		case 501:
			// the page's week editor, not the tab of the same simple name in this package
			return new com.telterio.destagon.ui.week.WeekPlanFragment();
		case 601:
			return new ContactsFragment();
		case 602:
			return new NotificationListFragment();
		case 603:
			return new AddFriendFragment();
		case 604:
			return new NotificationDetailFragment();
		case 606:
			return new ChatFragment();
		case 608:
			return new UserDetailFragment();
		case 609:
			return new SelectMemberFragment();
		case 611:
			return new ChatRoomInfoFragment();
		case 613:
			return new ReleaseNotifyFragment();
		case 614:
			return new SelectClassFragment();
		default:
			return null;
		}
	}

	@Override
	public void onPageArguments(Bundle bundle, int page, boolean isFiltered,
			boolean isSync) {
		// An unknown code is ignored here and the current page stays; isFiltered and isSync are
		// not read.
		Fragment fragment = createFragment(page);
		if (fragment != null) {
			if (bundle != null) {
				fragment.setArguments(bundle);
			}
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// replace removes the current page's view, and the back-stack entry brings it back on
			// Back.
			transaction.replace(R.id.child_container, fragment);
			transaction.addToBackStack(null);
			// commitAllowingStateLoss lets a page open even after the activity's state was saved,
			// at the cost of losing the transaction if the activity is then recreated.
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_activity);
		// On recreation the fragment manager restores the page itself, so adding it again would
		// put a second copy in the container.
		if (savedInstanceState == null) {
			Fragment fragment = createFragment(getIntent().getIntExtra(
					"fragmentId", 0));
			// A missing or unknown fragmentId leaves nothing to host, so the activity closes at
			// once.
			if (fragment == null) {
				finish();
				return;
			}
			Bundle arg = getIntent().getBundleExtra("arg");
			if (arg != null) {
				fragment.setArguments(arg);
			}
			// A plain commit is enough here, because it runs inside onCreate, before any state is
			// saved.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.child_container, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager().findFragmentById(
				R.id.child_container);
		// A page whose onBack returns true has handled the press itself, and the stack stays
		// unchanged.
		if (current instanceof BackListener && ((BackListener) current).onBack()) {
			return;
		}
		// pops the back stack, or finishes when it is empty
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// hands the result on to the page that asked for it (SetDataActivity -> page 501)
		super.onActivityResult(requestCode, resultCode, data);
	}
}
