/*
 * Installs the crash handler when the process starts and offers a static lookup of this app's own
 * package info.
 */
package com.telterio.destagon.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telterio.destagon.crash.CrashHandler;

/**
 * The application: installs the crash handler and answers the package info.
 */
public class DesApplication extends Application {

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns null when the package cannot be found, so callers must check the result.
			return null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
	}
}
