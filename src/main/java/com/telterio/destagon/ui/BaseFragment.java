/*
 * Base for screens that must react to account failures. While a fragment is resumed it listens for
 * the auth, account, token-expired and session error broadcasts. On one of them it clears the
 * cached user and shows a dialog that cannot be cancelled, whose button restarts the app at the
 * login screen. onAttach must run first, because the receiver and the dialog use the stored
 * activity.
 */
package com.telterio.destagon.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.ag.cache.UserCache;
import com.ag.common.constant.Actions;
import com.telterio.destagon.ui.login.LoginActivity;
import com.telterio.destagon.widget.BaseDialog;
import com.telterio.destagon.widget.ConfirmDialog;
import com.tomatotown.app.teacher.R;

public abstract class BaseFragment extends Fragment {

	public Activity activity;
	
	BaseDialog alertDialog;

	BroadcastReceiver authErrorReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is sticky, so it is removed here; otherwise it would be delivered
			// again on every later registration in onResume.
			context.removeStickyBroadcast(intent);
			// Several error actions can arrive close together; while a dialog is already on
			// screen, later ones are ignored.
			if (alertDialog == null || (!alertDialog.isShowing())) {
				UserCache.clear(activity);
				showAuthError(intent.getAction());
			}
		}
	};

	private void showAuthError(String action) {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setCancelable(false);
		// Only TOKEN_EXPIRED gets its own title; the other three actions share the again_hint
		// title.
		if (Actions.TOKEN_EXPIRED.equals(action)) {
			dialog.setTitle(R.string.token_past_due);
		} else {
			dialog.setTitle(R.string.again_hint);
		}
		dialog.setPositiveButton(R.string.ensure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity,
								LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(intent);
					}
				});
		alertDialog = dialog.show();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is active only between resume
		// and pause.
		activity.unregisterReceiver(authErrorReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Actions.AUTH_ERROR);
		intentFilter.addAction(Actions.ACCOUNT_ERROR);
		intentFilter.addAction(Actions.TOKEN_EXPIRED);
		intentFilter.addAction(Actions.SESSION_ERROR);
		activity.registerReceiver(authErrorReceiver, intentFilter);
	}

}
