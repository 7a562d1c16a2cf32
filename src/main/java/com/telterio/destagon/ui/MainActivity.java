/*
 * Hosts the teacher home screen: a left menu of tabs, a class selector and one content pane. Each
 * tab number maps to a fragment through createFragment and is shown with switchFragment. A number
 * with no fragment opens in ChildActivity instead, and that activity's result codes later steer
 * this screen to other tabs. currentTab and currentFragment track what is on screen and must stay
 * in step, because the spinner and result handlers cast currentFragment by tab number. A broadcast
 * receiver registered in onCreate refreshes the class list and the work and message badges.
 */
package com.telterio.destagon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ag.cache.TimeCache;
import com.ag.cache.UnreadCounter;
import com.ag.cache.UserCache;
import com.ag.cache.db.dao.UserDao;
import com.ag.cache.db.dao.WorkDao;
import com.ag.common.constant.Actions;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.ag.update.VersionChecker;
import com.telterio.destagon.adapter.TextSpinnerAdapter;
import com.telterio.destagon.callback.BackListener;
import com.telterio.destagon.callback.BundleActionCallback;
import com.telterio.destagon.camera.ActivityListImageAndVideo;
import com.telterio.destagon.service.EasemobLibTeacherService;
import com.telterio.destagon.service.InterfaceTeacherService;
import com.telterio.destagon.ui.friendscircle.FriendsCircleFragment;
import com.telterio.destagon.ui.login.LoginActivity;
import com.telterio.destagon.util.DateUtils;
import com.tomatotown.app.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener, BundleActionCallback {
	private ImageView avatarView;
	private Spinner classSpinner;
	private View homeContactView, workView, messageView, weekRecipeView;
	private PackageInfo packageInfo;
	/**
	 * A changed group list rebuilds the spinner, a work count or status change recounts the work
	 * badge from WorkDao, and an unread-message change refreshes the message dot.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Actions.GROUP_LIST_CHANGED)) {
				setupClassSpinner();
			} else if (action.equals(Actions.WORK_COUNT_CHANGED) || action.equals(Actions.WORK_STATUS_CHANGED)) {
				setBadgeCount(new WorkDao(context).getCount());
			} else if (action.equals(Actions.UNREAD_MESSAGE_CHANGED)) {
				updateMessageBadge();
			}
		}
	};
	/**
	 * Tab number on screen, 1 to 12 as mapped in createFragment; the casts in the spinner listener
	 * and onActivityResult rely on it matching the type of currentFragment.
	 */
	int currentTab;
	Fragment currentFragment;
	/**
	 * Colored bar of the last selected menu item; it is hidden when another item is selected.
	 */
	private View selectedIndicator;
	/**
	 * Set by buildGroupNames to the spinner index of the user's selected group; it is never reset,
	 * so it keeps its old value if no group matches.
	 */
	private int selectedGroupPosition;
	User user;
	/**
	 * Time in ms of the last back press that the fragment did not consume; it drives the
	 * double-press exit.
	 */
	private long lastBackPressTime;
	/**
	 * Set in setupClassSpinner and cleared at the end of every onItemSelected call, so only the
	 * first callback after a rebuild is skipped.
	 */
	boolean ignoreSpinnerSelection;

	final void setBadgeCount(int count) {
		TextView countView = (TextView) workView.findViewById(R.id.item_count);
		// A count of zero or less hides the badge instead of showing "0".
		if (count > 0) {
			countView.setText(count + "");
			countView.setVisibility(View.VISIBLE);
		} else {
			countView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageArguments(Bundle bundle, int tab, boolean fresh,
			boolean animate) {
		// createFragment is called twice. This call only tests whether the tab has an in-place
		// fragment, so currentTab stays unchanged when the tab opens in ChildActivity; the second
		// call builds the instance that is actually shown.
		if (createFragment(tab) != null) {
			currentTab = tab;
		}
		switchFragment(bundle, createFragment(tab), tab);
	}

	private void switchFragment(Bundle fragmentArgs, Fragment fragment,
			int fragmentId) {
		if (fragment != null) {
			currentFragment = fragment;
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (fragmentArgs != null) {
				fragment.setArguments(fragmentArgs);
			}
			transaction.replace(R.id.common_fragment, fragment);
			// commitAllowingStateLoss lets this run from onActivityResult even after the instance
			// state was saved; the change is then lost if the activity is restored.
			transaction.commitAllowingStateLoss();
		} else {
			// Tabs without a fragment, such as 0 or any number above 12, open in ChildActivity
			// with the number as "fragmentId"; request code 1 routes that activity's result to the
			// second branch of onActivityResult.
			Intent i = new Intent(MainActivity.this, ChildActivity.class);
			if (fragmentArgs != null) {
				i.putExtra("arg", fragmentArgs);
			}
			i.putExtra("fragmentId", fragmentId);
			startActivityForResult(i, 1);
		}
	}

	private void selectMenuItem(View itemRoot, int backgroundId) {
		if (selectedIndicator != null) {
			selectedIndicator.setVisibility(View.INVISIBLE);
		}
		// Each menu item layout holds its own indicator view with id show; backgroundId is a color
		// resource, not a color value.
		selectedIndicator = itemRoot.findViewById(R.id.show);
		selectedIndicator.setBackgroundColor(getResources().getColor(
				backgroundId));
		selectedIndicator.setVisibility(View.VISIBLE);
	}

	private void setupMenuItem(View itemRoot, int itemName, int drawableId) {
		((TextView) itemRoot.findViewById(R.id.item_name)).setText(itemName);
		((ImageView) itemRoot.findViewById(R.id.item_image)).setImageDrawable(getResources().getDrawable(drawableId));
		itemRoot.setOnClickListener(this);
	}

	/**
	 * Maps tab numbers to new fragment instances: 1 password, 2 attendance, 3 home contact, 4
	 * notify, 5 message, 6 and 7 week plan, 8 feedback, 9 about, 10 share friend, 11 work and 12
	 * friends circle; any other number gives null.
	 */
	private Fragment createFragment(int tab) {
		return tab == 1 ? new PasswordFragment() : tab == 2 ? new AttendanceFragment()
				: tab == 3 ? new HomeContactFragment()
						: tab == 4 ? new NotifyActivityFragment()
								: tab == 5 ? new MessageFragment()
										: tab == 6 ? new WeekPlanFragment()
												: tab == 7 ? new WeekPlanFragment()
														: tab == 8 ? new FeedbackFragment()
																: tab == 9 ? new AboutFragment()
																		: tab == 10 ? new ShareFriendFragment()
																				: tab == 11 ? new WorkFragment()
																						: tab == 12 ? new FriendsCircleFragment()
																								: null;
	}

	/**
	 * Runs once per onCreate; afterwards only the login is retried, on each resume, while the
	 * saved status is not logged in.
	 */
	private void startBackgroundServices() {
		InterfaceTeacherService.startService(this, 1);
		InterfaceTeacherService.startService(this, 3);
		InterfaceTeacherService.startService(this, 4);
		EasemobLibTeacherService.LoginEasemobSystem(this);
	}

	/**
	 * Lists the names of the user's groups whose type is neither 2 nor 3 and records where the
	 * selected group lands. Example: types [1, 2, 1] with the third group selected give the names
	 * of entries 0 and 2, and selectedGroupPosition 1, because one name was already added when the
	 * match was seen. The spinner listener must filter with the same rule so that positions map to
	 * the same groups.
	 */
	private List<String> buildGroupNames() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < user.groupList.size(); i++) {
			if (user != null && user.groupList != null && user.groupList.get(i) != null
					&& user.groupList.get(i).type != 2
					&& user.groupList.get(i).type != 3) {
				if (user.selectGroupId == user.groupList.get(i).id) {
					selectedGroupPosition = result.size();
				}
				result.add(user.groupList.get(i).name);
			}
		}
		return result;
	}

	final void setupClassSpinner() {
		// the selection event fired after setting a new adapter is ignored
		ignoreSpinnerSelection = true;
		TextSpinnerAdapter spinnerAdapter = new TextSpinnerAdapter(this,
				R.layout.item_spinner_text_down_icon, buildGroupNames());
		classSpinner.setAdapter(spinnerAdapter);
		// buildGroupNames has just filled selectedGroupPosition, so it must run before this line.
		classSpinner.setSelection(selectedGroupPosition);
		spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_down);
		classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				if (!ignoreSpinnerSelection) {
					// Rebuilds the filtered list with the same rule as buildGroupNames, so
					// position picks the group the user actually chose.
					List<Group> choiceGroups = new ArrayList<Group>();
					for (Group g : user.groupList) {
						if (g != null && g.type != 2 && g.type != 3) {
							choiceGroups.add(g);
						}
					}
					user.selectGroupId = choiceGroups.get(position).id;
					// The choice is saved with the user record, and updateMenuForSchoolType later
					// reads selectGroupId from this same object.
					new UserDao(MainActivity.this).save(user);
					try {
						// The "kids" time is set to 0 before any open fragment reloads its kids
						// for the new group.
						TimeCache.putTime(MainActivity.this, "kids", 0L);
						// Only the open tab reloads. Any exception here is printed and swallowed,
						// and the menu update below is then skipped.
						if(currentTab == 2){
							((AttendanceFragment) currentFragment).updateCountLabels();
							((AttendanceFragment) currentFragment).loadKids(true);
						} else if(currentTab == 3){
							// In a schoolType 1 group the home contact and recipe tabs are hidden,
							// so they are not reloaded; updateMenuForSchoolType then moves away
							// from them.
							if(choiceGroups.get(position).schoolType != 1){
								((HomeContactFragment) currentFragment).resetForm();
								((HomeContactFragment) currentFragment).loadKids(true);
							}
						}else if(currentTab == 6){
							((WeekPlanFragment) currentFragment).loadWeekContent();
						}else if(currentTab == 7){
							if(choiceGroups.get(position).schoolType != 1){
								((WeekPlanFragment) currentFragment).loadWeekContent();
							}
						}else if(currentTab == 12){
							((FriendsCircleFragment) currentFragment).refresh(true);
						}
						updateMenuForSchoolType();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ignoreSpinnerSelection = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * schoolType 1 hides the week recipe and home contact items and relabels the message item with
	 * message_early; any other type shows both and restores the normal message label. If tab 3 or
	 * 7 is open when they are hidden, the screen falls back to tab 2, My class.
	 */
	final void updateMenuForSchoolType() {
		if (User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1) {
			weekRecipeView.setVisibility(View.GONE);
			homeContactView.setVisibility(View.GONE);
			messageView = findViewById(R.id.message);
			setupMenuItem(messageView, R.string.message_early,
					R.drawable.common_mainicon_news);
			if (currentTab == 3 || currentTab == 7) {
				currentTab = 2;
				selectMenuItem(findViewById(R.id.myclass), R.color.left_green);
				// fragmentId 0 goes unused here, because createFragment(2) never returns null.
				switchFragment(null, createFragment(currentTab), 0);
			}

		} else {
			weekRecipeView.setVisibility(View.VISIBLE);
			homeContactView.setVisibility(View.VISIBLE);
			messageView = findViewById(R.id.message);
			setupMenuItem(messageView, R.string.message,
					R.drawable.common_mainicon_news);
		}
	}

	private void initViews() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(
				R.id.left_control).getLayoutParams();
		// The left menu takes 3/12, that is a quarter, of the screen width: on a 1080-pixel screen
		// it is 270 pixels wide.
		params.width = metrics.widthPixels * 3 / 12;
		classSpinner = ((Spinner) findViewById(R.id.sp_class));
		// The spinner is set up first. messageView and workView are assigned before
		// updateMessageBadge and setBadgeCount read them at the end.
		setupClassSpinner();
		((TextView) findViewById(R.id.user_name)).setText(user.name);
		avatarView = (ImageView) findViewById(R.id.iv_avator);
		// Loads the avatar now that avatarView has been found.
		onDone();
		findViewById(R.id.teacher_info).setOnClickListener(this);
		setupMenuItem(findViewById(R.id.myclass), R.string.my_class,
				R.drawable.common_mainicon_class);
		homeContactView = findViewById(R.id.home_contact);
		setupMenuItem(homeContactView, R.string.home_contact,
				R.drawable.common_mainicon_home);
		setupMenuItem(findViewById(R.id.notify_activity),
				R.string.notify_activity, R.drawable.common_mainicon_activities);
		messageView = findViewById(R.id.message);
		setupMenuItem(messageView, R.string.message,
				R.drawable.common_mainicon_news);
		setupMenuItem(findViewById(R.id.friend_circle), R.string.friend_cricle,
				R.drawable.common_mainicon_firendcircle);
		workView = findViewById(R.id.work);
		setupMenuItem(workView, R.string.work, R.drawable.common_mainicon_download);
		setupMenuItem(findViewById(R.id.week_plan), R.string.week_plan,
				R.drawable.common_mainicon_plan);
		weekRecipeView = findViewById(R.id.week_recipe);
		setupMenuItem(weekRecipeView, R.string.week_recipe,
				R.drawable.common_mainicon_food);
		setupMenuItem(findViewById(R.id.feedback), R.string.feedback,
				R.drawable.common_mainicon_feedback);
		setupMenuItem(findViewById(R.id.about), R.string.about,
				R.drawable.common_mainicon_about);
		setupMenuItem(findViewById(R.id.camera), R.string.take_photo_share,
				R.drawable.common_mainicon_camera);
		updateMenuForSchoolType();
		updateMessageBadge();
		setBadgeCount(new WorkDao(this).getCount());
	}

	/**
	 * Shows tab 2, attendance, with an empty argument bundle as the first screen. Plain commit is
	 * used here because onCreate runs before any state is saved.
	 */
	private void showDefaultFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		currentFragment = new AttendanceFragment();
		Bundle arg = new Bundle();
		currentFragment.setArguments(arg);
		transaction.replace(R.id.common_fragment, currentFragment).commit();
		currentTab = 2;
		selectMenuItem(findViewById(R.id.myclass), R.color.left_green);
	}

	final void updateMessageBadge() {
		View pointView = messageView.findViewById(R.id.item_point);
		if (UnreadCounter.getUnreadCount(MainActivity.this) <= 0) {
			pointView.setVisibility(View.GONE);
		} else {
			pointView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDone() {
		// Redraws the avatar from the cached user's avatar and gender; it runs from initViews and
		// as the BundleActionCallback hook.
		new AvatarLoader(this).displayAvatar(user.avatar, avatarView, user.gender);
	}

	public void checkEasemobLogin() {
		SharedPreferences preferences = getSharedPreferences("easemob",
				Context.MODE_PRIVATE);
		// A missing "Status" reads as 0, so the login is retried unless the saved status equals
		// STATUS_LOGGED_IN.
		if (preferences.getInt("Status", 0) != EasemobLibTeacherService.STATUS_LOGGED_IN) {
			EasemobLibTeacherService.LoginEasemobSystem(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 comes from the camera picker in onClick; request 1 comes from ChildActivity,
		// started in switchFragment.
		if (requestCode == 0) {
			if (data != null) {
				Bundle arg = new Bundle();
				// A missing ShareType counts as 1. Types 1 and 2 copy "data_url" the same way, and
				// any other type leaves an empty bundle.
				int shareType = data.getIntExtra("ShareType", 1);
				if (shareType == 1) {
					arg.putInt("ShareType", shareType);
					arg.putSerializable("data_url",
							data.getSerializableExtra("data_url"));
				} else if (shareType == 2) {
					arg.putInt("ShareType", shareType);
					arg.putSerializable("data_url",
							data.getSerializableExtra("data_url"));
				}
				// Opens the share screen, tab 10, and marks the camera item with a transparent
				// color.
				currentTab = 10;
				selectMenuItem(findViewById(R.id.camera), android.R.color.transparent);
				switchFragment(arg, createFragment(currentTab), 0);
			}
		} else if (requestCode == 1) {
			// ChildActivity result codes: 100 carries selected kids for home contact, 200 rebuilds
			// the class spinner, 300 opens notifications, 400 passes week content and 500 opens
			// messages.
			if(resultCode == 100){
				// If home contact is already open, the kids are handed to it in place instead of
				// replacing the fragment.
				if(currentTab == 3){
					((HomeContactFragment) currentFragment).updateKids((ArrayList) data.getSerializableExtra("selectKids"));
					return;
				} else{
					currentTab = 3;
					Bundle arg = new Bundle();
					arg.putSerializable("selectKids", data.getSerializableExtra("selectKids"));
					selectMenuItem(findViewById(R.id.home_contact), R.color.left_blue);
					onPageArguments(arg, 3, false, false);
				} 
			} else if(resultCode == 200){
				setupClassSpinner();
			} else if(resultCode == 300){
				if(currentTab != 4){
					currentTab = 4;
					selectMenuItem(findViewById(R.id.notify_activity), R.color.left_red);
					onPageArguments(null, 4, false, false);
				}
			} else if(resultCode == 400){
				// The content is shown only while a week plan or recipe tab is open and the
				// returned Monday equals this week's Monday as computed by DateUtils.getMondayOf.
				if((currentTab == 6 || currentTab == 7) && data.getLongExtra("monday", System.currentTimeMillis()) == DateUtils.getMondayOf(System.currentTimeMillis())){
					((WeekPlanFragment) currentFragment).showWeekContent(data.getStringExtra("weekContent"));
				} 
			} else if(resultCode == 500){
				currentTab = 5;
				selectMenuItem(findViewById(R.id.message), R.color.left_yellow);
				onPageArguments(null, 5, false, false);
			} 
		}
	}
	
	@Override
	public void onBackPressed() {
		boolean consumed = false;
		// The current fragment gets the back press first; the exit logic runs only if it returns
		// false.
		if (currentFragment instanceof BackListener) {
			consumed = ((BackListener) currentFragment).onBack();
		}
		if (!consumed) {
			// A second press within 2000 ms exits. Example: a press at 10000 ms shows the toast,
			// and a press at 11500 ms finishes; a press at 12500 ms would instead show the toast
			// again and restart the timer.
			if (System.currentTimeMillis() - lastBackPressTime < 2000) {
				finish();
			} else {
				lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(this, getString(R.string.kc_press_exit_app),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case acts only when its tab is not already open, so tapping the current item does
		// not recreate its fragment.
		Bundle arg = new Bundle();
		switch (v.getId()) {
		case R.id.teacher_info:
			if (currentTab != 1) {
				currentTab = 1;
				// The profile entry has no indicator of its own, so the previous indicator is only
				// hidden.
				if (selectedIndicator != null) {
					selectedIndicator.setVisibility(View.INVISIBLE);
				}
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.myclass:
			if (currentTab != 2) {
				currentTab = 2;
				selectMenuItem(findViewById(R.id.myclass), R.color.left_green);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.home_contact:
			if (currentTab != 3) {
				currentTab = 3;
				selectMenuItem(findViewById(R.id.home_contact), R.color.left_blue);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.notify_activity:
			if (currentTab != 4) {
				currentTab = 4;
				selectMenuItem(findViewById(R.id.notify_activity), R.color.left_red);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.message:
			if (currentTab != 5) {
				currentTab = 5;
				selectMenuItem(findViewById(R.id.message), R.color.left_yellow);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.friend_circle:
			if (currentTab != 12) {
				currentTab = 12;
				selectMenuItem(findViewById(R.id.friend_circle), R.color.left_light_green);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.work:
			if (currentTab != 11) {
				currentTab = 11;
				selectMenuItem(findViewById(R.id.work), R.color.left_orangen);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.week_plan:
			if (currentTab != 6) {
				currentTab = 6;
				selectMenuItem(findViewById(R.id.week_plan), R.color.left_gray);
				// Tabs 6 and 7 both build a WeekPlanFragment; the "model" value, 1 or 2, is the
				// only difference between them.
				arg.putInt("model", 1);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.week_recipe:
			if (currentTab != 7) {
				currentTab = 7;
				selectMenuItem(findViewById(R.id.week_recipe), R.color.left_red);
				arg.putInt("model", 2);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.feedback:
			if (currentTab != 8) {
				currentTab = 8;
				selectMenuItem(findViewById(R.id.feedback), R.color.left_green);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.about:
			if (currentTab != 9) {
				currentTab = 9;
				selectMenuItem(findViewById(R.id.about), R.color.left_blue);
				switchFragment(arg, createFragment(currentTab), 0);
			}
			break;
		case R.id.camera:
			Intent intent = new Intent(MainActivity.this,
					ActivityListImageAndVideo.class);
			// Request code 0 sends the picked media to the share branch of onActivityResult.
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no cached user, the login screen opens and this activity ends before any view,
		// service or receiver is set up.
		user = UserCache.getUser(this);
		if (user == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			setContentView(R.layout.activity_main);
			startBackgroundServices();
			// initViews must come before showDefaultFragment, which marks the My class item, and
			// before the receiver, whose handlers read the badge views.
			initViews();
			showDefaultFragment();
			packageInfo = DesApplication.getPackageInfo(this);
			// AppVersionCallback handles the reply; unlike the About screen, no loading dialog is
			// shown here.
			VersionChecker.check(this, packageInfo.packageName, packageInfo.versionCode + "",
					new AppVersionCallback(this));
			IntentFilter filter = new IntentFilter();
			filter.addAction(Actions.WORK_COUNT_CHANGED);
			filter.addAction(Actions.WORK_STATUS_CHANGED);
			filter.addAction(Actions.GROUP_LIST_CHANGED);
			filter.addAction(Actions.UNREAD_MESSAGE_CHANGED);
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the receiver is only registered when a user was logged in
		if (user != null) {
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the friends circle screen reacts to a new intent, by refreshing its content.
		if(currentFragment instanceof FriendsCircleFragment){
			((FriendsCircleFragment) currentFragment).refresh(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.c.a.a_2.b(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login is checked on every resume, not only at creation.
		checkEasemobLogin();
		com.c.a.a_2.a(this);
	}
}
