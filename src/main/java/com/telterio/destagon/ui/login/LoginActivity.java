/*
 * Hosts the login flow in one container: onCreate puts in LoginFragment, and onFragmentChanged
 * swaps pages for fragments that call it through FragmentListener.
 */
package com.telterio.destagon.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.telterio.destagon.callback.FragmentListener;
import com.tomatotown.app.teacher.R;

/**
 * Hosts the login page and the pages it switches to (the forgotten password).
 */
public class LoginActivity extends FragmentActivity implements FragmentListener {

	@Override
	public void onFragmentChanged(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.login_container, fragment);
		// true keeps the current page on the back stack
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		// Allowing state loss keeps a swap requested after the state is saved from throwing.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// On recreation the fragment manager restores the page shown, so the first page is added
		// only on a fresh start.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.login_container, new LoginFragment()).commit();
		}
	}
}
