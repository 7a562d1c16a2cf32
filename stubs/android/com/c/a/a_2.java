// Stand-in for the analytics SDK's lifecycle hooks that MainActivity calls as com.c.a.a_2
// (a in onResume, b in onPause). Nothing is collected here, so both do nothing.
package com.c.a;

import android.app.Activity;

public class a_2 {

    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }
}
