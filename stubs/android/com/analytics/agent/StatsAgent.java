// Stand-in for the analytics SDK's page statistics (StatsAgent; the app's callers all use this package).
// Nothing is collected here, so onResume and onPause do nothing.
package com.analytics.agent;

import android.app.Activity;

public class StatsAgent {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
