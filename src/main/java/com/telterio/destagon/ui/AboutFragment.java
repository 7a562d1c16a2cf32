/*
 * Shows the app version and a tappable privacy policy link, and starts an update check when the
 * update row is tapped. onCreateView loads the package info before setupViews reads it. The tap
 * handler shows a loading dialog and hands the server reply to VersionCheckCallback, which
 * dismisses that dialog.
 */
package com.telterio.destagon.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ag.common.util.LoadingDialog;
import com.ag.update.VersionChecker;
import com.tomatotown.app.teacher.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Filled in onCreateView; setupViews and onClick both read it, so it must be set before either
	 * of them runs.
	 */
	private PackageInfo packageInfo = null;
	private TextView privacyPolicyView;

	private void setupViews(View view) {
		((TextView)view.findViewById(R.id.tv_version)).setText(getString(R.string.ab_version) + "：V"
				+ packageInfo.versionName);
		view.findViewById(R.id.update_version).setOnClickListener(this);
		privacyPolicyView = ((TextView) view.findViewById(R.id.tv_privacy_policy));
		SpannableString s = new SpannableString(getString(R.string.z_privacy_policy));
		// The span runs from 0 to the string's length, so a tap anywhere on the text opens the
		// link.
		s.setSpan(new URLSpan("http://www.vendor.example/about/privacy.html"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		privacyPolicyView.setText(s);
		// Without a link movement method the URLSpan would be drawn but taps on it would do
		// nothing.
		privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_version:
			// The dialog stays up until VersionCheckCallback gets the reply.
			LoadingDialog.show(activity);
			VersionChecker.check(activity, packageInfo.packageName, packageInfo.versionCode + "",
					new VersionCheckCallback(this));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.about_fragment, null);
		packageInfo = DesApplication.getPackageInfo(activity);
		setupViews(rootView);
		return rootView;
	}
}
